package com.caldelix.ucontrol.model.gesture;

import android.view.MotionEvent;

/**
 * Reports drag offsets, divided by screen density, once the finger has moved past the dead zone
 * from where it touched down.
 */
public class OneFingerMovementGesture extends MovementGesture {
	
	public static final float DEFAULT_DEAD_ZONE = 10f; 
	
	// Values used for the dead zone calculation. They keep track of the original touch start.
	private float mOriginalX;
	private float mOriginalY;

	// Values used to provide the offset from the previous position.
	private float mPreviousX;
	private float mPreviousY;
	private long mPreviousTime;
	private float mCurrentX;
	private float mCurrentY;
	private long mCurrentTime;

	// Dead Zone
	private boolean mDeadZoneFlag;
	private float mDeadZone = DEFAULT_DEAD_ZONE;

	/**
	 * Set on every down and up, and on moves with another finger count. The next matching move
	 * then only refreshes the positions, so a jump caused by a changed pointer set never reaches
	 * the offsets.
	 */
	private boolean mSkipMove;

	/**
	 * Pixel distances are divided by this. It is 1 by default, so the dead zone and offsets are
	 * then in raw pixels.
	 */
	protected float mScreenDensity;
	
	/** Count of fingers that must be detect to process the gesture. */ 
	protected int mFingersCout = 1;
	
	public OneFingerMovementGesture() {
		mScreenDensity = 1f;
	}
	
	public OneFingerMovementGesture(float density) {
		this.mScreenDensity = density;
	}
	
	public float getDeadZone() {
		return mDeadZone;
	}

	public void setDeadZone(float deadZone) {
		mDeadZone = deadZone;
	}
	
	/**
	 * Process a touch screen motion event.
	 *
	 * @param event The motion event.
	 * @return True if the event was consumed by the view, false otherwise.
	 */
	@Override
	public boolean processGesture(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if(event.getPointerCount() == mFingersCout) {
				mPreviousX = mCurrentX;
				mPreviousY = mCurrentY;
				mPreviousTime = mCurrentTime;
				mCurrentX = getX(event);
				mCurrentY = getY(event);
				mCurrentTime = event.getEventTime();
				
				if(mSkipMove) {
					mSkipMove = false;
				}
				// Check dead zone and perform delegate call if dead zone exceeded.
				else if(mDeadZoneFlag) {
					// Dead zone test per axis in density-scaled units. For example, density 2 with
					// the default 10 needs more than 20 pixels. The move that leaves the zone
					// sends nothing; offsets start with the next move.
					if(Math.abs(mCurrentX - mOriginalX) / mScreenDensity > mDeadZone) {
						mDeadZoneFlag = false;
					} 
					else if(Math.abs(mCurrentY - mOriginalY) / mScreenDensity > mDeadZone) {
						mDeadZoneFlag = false;
					} 
				}
				else if (mDelegate != null && mPreviousTime != mCurrentTime) {
					mDelegate.onMovementOffset(mEvent);
				}
			}
			else {
				mSkipMove = true;
			}
		}
		// Down and up are handled after the move branch. The masked checks are needed because
		// pointer down and up actions carry the pointer index in their high bits.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			fingerDown(event);
		}
		else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
			fingerDown(event);
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			fingerUp(event);
		}
		else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
			fingerUp(event);
		}
		
		return false;
	}
	
	/** Gives access to the event value to the inner class. */
	protected MovementGestureEvent mEvent = new MovementGestureEvent() {
		@Override
		public float getTimeSpan() {
			return mCurrentTime;
		}
		
		@Override
		public float getElapsedMillis() {
			// Milliseconds between the last two accepted events.
			return (mCurrentTime - mPreviousTime);
		}
		
		@Override
		public float getOriginalX() {
			return mOriginalX;
		}
		
		@Override
		public float getOriginalY() {
			return mOriginalY;
		}

		@Override
		public float getOffsetX() {
			return (mCurrentX - mPreviousX) / mScreenDensity;
		}

		@Override
		public float getOffsetY() {
			return (mCurrentY - mPreviousY) / mScreenDensity;
		}
		
		@Override
		public float getTotalOffsetX() {
			return (mCurrentX - mOriginalX) / mScreenDensity;
		}

		@Override
		public float getTotalOffsetY() {
			return (mCurrentY - mOriginalY) / mScreenDensity;
		}
	};

	/** Allow subclasses to define their current X value. */
	protected float getX(MotionEvent event) {
		return event.getX();
	}

	/** Allow subclasses to define their current Y value. */
	protected float getY(MotionEvent event) {
		return event.getY();
	}
	
	private void fingerDown(MotionEvent event) {
		// All three positions reset to the touch point, so offsets and total offsets restart from
		// zero.
		mCurrentX = mPreviousX = mOriginalX = getX(event);
		mCurrentY = mPreviousY = mOriginalY = getY(event);
		mCurrentTime = event.getEventTime();
		mSkipMove = true;
		mDeadZoneFlag = true;
		if (mDelegate != null) mDelegate.onMovementStart(mEvent);
	}
	
	private void fingerUp(MotionEvent event) {
		// Any finger lifting, including a second one, ends the movement. Positions are reset
		// first, so onMovementStop sees zero offsets.
		mCurrentX = mPreviousX = mOriginalX = getX(event);
		mCurrentY = mPreviousY = mOriginalY = getY(event);
		mCurrentTime = event.getEventTime();
		mSkipMove = true;
		mDeadZoneFlag = true;
		if (mDelegate != null) mDelegate.onMovementStop(mEvent);
	}
}
