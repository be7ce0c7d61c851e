package com.caldelix.ucontrol.model.gesture;

import android.view.MotionEvent;

/** 
 * Generic class for gestures. The static variable is shared among the children as a 
 * way to track global cancel events.  
 */
public abstract class Gesture {
	
	/** Used to signal that a particular gesture has been performed 
	 * and pending long actions (like the long click) should not be
	 * performed.
	 */
	protected static boolean sLongActionCancelled;

	/**
	 * Process a touch screen motion event.
	 * @param event The motion event.
	 * @return True if the event should be considered handled, false otherwise.
	 */
	public abstract boolean processGesture(MotionEvent event);
}
