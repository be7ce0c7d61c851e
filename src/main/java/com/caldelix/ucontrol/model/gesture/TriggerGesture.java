package com.caldelix.ucontrol.model.gesture;

/** 
 * Gestures that produce only a trigger event should use this class. Use #setDelegate(TriggerGestureDelegate)
 * to give the class an implementation of the interface to which to return the trigger.
 */
public abstract class TriggerGesture extends Gesture {

	public interface TriggerGestureDelegate {
		void onGestureTriggered();
	}
	
	/**
	 * Null until setDelegate is called. SwipeGesture checks it before triggering.
	 */
	protected TriggerGestureDelegate mDelegate;

	public TriggerGestureDelegate getDelegate() {
		return mDelegate;
	}

	public void setDelegate(TriggerGestureDelegate delegate) {
		this.mDelegate = delegate;
	}
}
