package com.caldelix.ucontrol.model.gesture;

import android.util.Log;
import android.view.MotionEvent;

/**
 * Triggers when the finger lifts at least MIN_SWIPE_LENGTH from its start horizontally. The slope
 * is checked only while the finger is left of the start.
 */
public class SwipeGesture extends TriggerGesture {
	
	/** Minimum width in density-independent pixels for the swipe to be considered a swipe gesture. */
	private static float MIN_SWIPE_LENGTH = 50f;
	
	/** Maximum slope for which the swipe movement will be considered
	 * a legit horizontal movement. 
	 */
	private static float MIN_SWIPE_RATIO = 0.45f;
	
	private boolean mGestureCancelled;
	private float mOriginalX;
	private float mOriginalY;
	
	private float mScreenDensity;
	
	public SwipeGesture() {
		mScreenDensity = 1f;
	}
	
	public SwipeGesture(float density) {
		mScreenDensity = density;
	}

	@Override
	public boolean processGesture(MotionEvent event) {
		// Moves are checked before the down branch. Once cancelled, a swipe stays cancelled until
		// the next down.
		if(!mGestureCancelled && event.getAction() == MotionEvent.ACTION_MOVE) {
			float swipeLengthMms = (event.getX() - mOriginalX) / mScreenDensity;
			if(swipeLengthMms < -MIN_SWIPE_LENGTH) {
				// For example, 60 left and 30 down gives 0.5, above 0.45, which cancels; 20 down
				// gives 0.33 and is kept.
				float ratio = (event.getY() - mOriginalY) / swipeLengthMms;
				Log.i("", "-----ratio: " + Math.abs(ratio));
				if(Math.abs(ratio) > MIN_SWIPE_RATIO) {
					// Mark as inclined swipe gesture, so no more processing will be done.
					mGestureCancelled = true;
				}
			} else {
				Log.i("", "-----NOT YET...");
			}
		}
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			mOriginalX = event.getX();
			mOriginalY = event.getY();
			mGestureCancelled = false;
		}
		else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
			// A second finger cancels the swipe until the next down.
			mGestureCancelled = true;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			float swipeLengthMms = (event.getX() - mOriginalX) / mScreenDensity;
			if(Math.abs(swipeLengthMms) < MIN_SWIPE_LENGTH) {
				Log.i("", "-----SWIPE TOO SHORT");
				return false;
			}
			if(!mGestureCancelled && mDelegate != null) {
				mDelegate.onGestureTriggered();
			}
		}
		return false;
	}

}
