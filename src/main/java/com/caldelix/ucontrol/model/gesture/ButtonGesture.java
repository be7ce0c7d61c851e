package com.caldelix.ucontrol.model.gesture;

/** 
 * Gestures that produce button up/down events should use this class. Use #setDelegate(ButtonGestureDelegate)
 * to give the class an implementation of the interface to which to return the clicks. 
 */
public abstract class ButtonGesture extends Gesture {

	/**
	 * Callbacks for a single button; unlike the clicker delegate, no button id is passed.
	 */
	public interface ButtonGestureDelegate {
		void onButtonDown();
		void onButtonTap();
		void onButtonUp();
	}
	
	/**
	 * Null until setDelegate is called.
	 */
	protected ButtonGestureDelegate mDelegate;

	public ButtonGestureDelegate getDelegate() {
		return mDelegate;
	}

	public void setDelegate(ButtonGestureDelegate delegate) {
		this.mDelegate = delegate;
	}
}
