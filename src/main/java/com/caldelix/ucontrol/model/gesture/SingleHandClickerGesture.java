package com.caldelix.ucontrol.model.gesture;

import android.view.MotionEvent;

import com.caldelix.ucontrol.model.RunnableHandler;

/** Detects long click and double click on a single touch point. */
public class SingleHandClickerGesture extends ClickerGesture {

	/**
	 * Used both as the longest press that counts as a tap and as the wait for a second press
	 * before the tap fires.
	 */
	private static final int DEFAULT_CLICK_MAX_MILLIS = 100 + 85;
	private static final int DEFAULT_LONG_CLICK_MILLIS = 500;
	private static final float DEFAULT_DEAD_ZONE = 10f;
	
	private float mOriginalX;
	private float mOriginalY;
	
	private long mOriginalTime;
	/**
	 * True only while a double-click drag holds the left button.
	 */
	private boolean mButtonDown = false;
	private boolean mLongClickCancelled = false;

	
	private long mClickMaxMillis = DEFAULT_CLICK_MAX_MILLIS;
	/**
	 * Scheduled on each first press. It is removed on release, on an extra finger, or when the
	 * finger leaves the dead zone.
	 */
	private int mLongClickMillis = DEFAULT_LONG_CLICK_MILLIS;
	private boolean mLongClickEnabled = true;
	private float mDeadZone = DEFAULT_DEAD_ZONE;
	
	private float mScreenDensity;
	
	public SingleHandClickerGesture() {
		mScreenDensity = 1f;
	}
	
	public SingleHandClickerGesture(float density) {
		mScreenDensity = density;
	}
	
	public float getDeadZone() {
		return mDeadZone;
	}
	
	public void setDeadZone(float deadZone) {
		mDeadZone = deadZone;
	}
	
	public boolean getLongClickEnabled() {
		return mLongClickEnabled;
	}
	
	public void setLongClickEnabled(boolean longClickEnabled) {
		mLongClickEnabled = longClickEnabled;
	}
	
	public long getClickMaxMillis() {
		return mClickMaxMillis;
	}
	
	public void setClickMaxMillis(long maxClickTime) {
		mClickMaxMillis = maxClickTime;
	}
	
	public int getLongClickMillis() {
		return mLongClickMillis;
	}
	
	public void setLongClickMillis(int longClickTime) {
		mLongClickMillis = longClickTime;
	}

	@Override
	public boolean processGesture(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
			mOriginalTime = event.getEventTime();
			
			// A pending tap means this press came within mClickMaxMillis of a short click. It
			// becomes a drag, and the held left button is released on the next up.
			if(mClickHandler.hasMessages(0)) {
				// It was a double click, so we just cancel the click and send DOWN
				mClickHandler.removeMessages(0);
				mButtonDown = true;
				if(mDelegate != null) {
					mDelegate.onButtonDown(BUTTON_LEFT);
				}
			} else {
				// It was the first click - send the long click message and start over.
				mLongClickHandler.sendEmptyMessageDelayed(0, mLongClickMillis);
				
				// Reset the long click cancellation flags.
				mLongClickCancelled = false;
				sLongActionCancelled = false;
				
				// Save the original coordinates to be able to compare afterwards with the Dead Zone.
				mOriginalX = event.getX();
				mOriginalY = event.getY();
			}
		}
		else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
			if(event.getPointerCount() > 1) {
				// At least one additional finger was pressed, so we cancel the long click.
				if(mLongClickHandler.hasMessages(0)) {
					mLongClickHandler.removeMessages(0);
					mLongClickCancelled = true;
				}
			}
			// Only this action reports the event as handled.
			return true;
	    }
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			if(mButtonDown) {
				if(mDelegate != null) {
					mDelegate.onButtonUp(BUTTON_LEFT);
				}
				mButtonDown = false;
			}
			// For example, with the default 185 ms, a 150 ms press queues a tap. It fires 185 ms
			// after release unless another press arrives first.
			if(event.getEventTime() - mOriginalTime < mClickMaxMillis) {
				// The click was shorter than the maximum click time - wait for a while and check if 
				// another click follows. If so, start dragging.
				mClickHandler.sendEmptyMessageDelayed(0, mClickMaxMillis);
			}
			
			// When the user releases, the long click must be always cancelled
			if(mLongClickHandler.hasMessages(0)) {
				mLongClickHandler.removeMessages(0);
			}
			
			// Set even when no long click was pending. This stops dead-zone checks on later moves
			// until the next first press.
			mLongClickCancelled = true;
		}
		else if (!mLongClickCancelled && event.getAction() == MotionEvent.ACTION_MOVE) {
			// Check for out of Dead Zone to cancel the Long click.
			if(Math.abs(event.getX() - mOriginalX) / mScreenDensity > mDeadZone || 
					Math.abs(event.getY() - mOriginalY) / mScreenDensity > mDeadZone) {
				// Long click cancel it.
				if(mLongClickHandler.hasMessages(0)) {
					mLongClickHandler.removeMessages(0);
				}
				mLongClickCancelled = true;
			}
		}
		return false;
	}
	
	/**
	 * Fires the left tap once the double-click wait runs out. A new press inside that window
	 * removes it.
	 */
	private RunnableHandler mClickHandler = new RunnableHandler(new Runnable() {
		@Override
		public void run() {
			if(mDelegate != null) { mDelegate.onButtonTap(BUTTON_LEFT); }
		}
	});
	
	// Long click timer loop = used to send long click messages
	private RunnableHandler mLongClickHandler = new RunnableHandler(new Runnable() {
		@Override
		public void run() {
			// If enabled and never cancelled, send notification.
			if(mLongClickEnabled && !sLongActionCancelled) {
				if(mDelegate != null) { mDelegate.onButtonTap(BUTTON_RIGHT); }
			}
		}
	});
}
