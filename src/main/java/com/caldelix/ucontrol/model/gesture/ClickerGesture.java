package com.caldelix.ucontrol.model.gesture;

/** 
 * Gestures that produce left/right clicks should use this class. Use #setDelegate(ClickerGestureDelegate)
 * to give the class an implementation of the interface to which to return the clicks. 
 */
public abstract class ClickerGesture extends Gesture {

	/**
	 * Button ids passed to the delegate. SingleHandClickerGesture sends LEFT for taps and drags,
	 * and RIGHT for long clicks.
	 */
	public static final int BUTTON_LEFT = 0;
	public static final int BUTTON_RIGHT = 1;
	public static final int BUTTON_MIDDLE = 2;
	
	public interface ClickerGestureDelegate {
		void onButtonDown(int buttonId);
		void onButtonTap(int buttonId);
		void onButtonUp(int buttonId);
	}
	
	/**
	 * Null until setDelegate is called.
	 */
	protected ClickerGestureDelegate mDelegate;

	public ClickerGestureDelegate getDelegate() {
		return mDelegate;
	}

	public void setDelegate(ClickerGestureDelegate delegate) {
		this.mDelegate = delegate;
	}
}
