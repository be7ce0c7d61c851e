package com.caldelix.ucontrol.model.gesture;

/** 
 * Gestures that produce movement events should use this class. Use #setDelegate(MovementGestureDelegate)
 * to give the class an implementation of the interface to which to return the movements.
 */
public abstract class MovementGesture extends Gesture {

	/**
	 * Read-only view of the movement state. Implementations read the owning gesture's fields live,
	 * so the values are only meaningful during a delegate callback.
	 */
	public abstract class MovementGestureEvent {
		public abstract float getTimeSpan();
		public abstract float getElapsedMillis();
		public abstract float getOriginalX();
		public abstract float getOriginalY();
		public abstract float getOffsetX();
		public abstract float getOffsetY();
		public abstract float getTotalOffsetX();
		public abstract float getTotalOffsetY();
	}
	
	/**
	 * Start and stop follow touch down and up. Offsets are sent only after the dead zone is left.
	 */
	public interface MovementGestureDelegate {
		void onMovementStart(MovementGestureEvent e);
		void onMovementOffset(MovementGestureEvent e);
		void onMovementStop(MovementGestureEvent e);
	}
	
	protected MovementGestureDelegate mDelegate;

	public MovementGestureDelegate getDelegate() {
		return mDelegate;
	}

	public void setDelegate(MovementGestureDelegate delegate) {
		this.mDelegate = delegate;
	}
}
