/*
 * Drives the sender's scroll wheel from vertical drags. While the finger moves, the wheel's
 * friction is zero and it follows accelerated offsets directly. On release, friction is restored
 * and the last measured speed is handed over so the wheel coasts.
 */
package com.caldelix.ucontrol.model.action;

import com.caldelix.ucontrol.model.gesture.MovementGesture;

public class VerticalScrollAction extends UAction implements MovementGesture.MovementGestureDelegate {

	private static float DEAD_ANGLE_RATIO = 0.45f;
	
	private float mSensitivity = 1;
    private float mAcceleration = 1;
    private float mSpeedY;
    private boolean mSkipMove;
    private boolean mAngleDeadZoneFlag = true;
    private float mAngleDeadZoneRatio = DEAD_ANGLE_RATIO;	// Minimum |dy/dx| ratio for the movement to start scrolling
    
	public VerticalScrollAction(ActionDelegate delegate, float sensitivity, float acceleration) {
		super(delegate);
		mSensitivity = sensitivity;
		mAcceleration = acceleration;
	}

	@Override
	public void onMovementStart(MovementGesture.MovementGestureEvent event) {
		mSkipMove = true;
        mSpeedY = 0.0f;
        mAngleDeadZoneFlag = true;
		// Stop the velocity of the wheel to control it manually
		if (getSender() != null) getSender().setWheelFriction(0f);
	}

	@Override
	public void onMovementStop(MovementGesture.MovementGestureEvent event) {
		// Restore the friction of the wheel to let it move by inertia
		if (getSender() != null) getSender().setWheelFriction(0.05f);
        if (getSender() != null) getSender().setWheelSpeed(mSpeedY);
	}

	@Override
	public void onMovementOffset(MovementGesture.MovementGestureEvent event) {
        if (mSkipMove) {
            mSkipMove = false;
            return;
        }
        // Scrolling starts only once the total drag is steep enough, with |dy/dx| above 0.45; a
        // zero dx gives infinity and passes, while zero dx and dy give NaN and keep waiting. Once
        // passed, the check stays off until the next start.
        if (mAngleDeadZoneFlag) {
            if (Math.abs(event.getTotalOffsetY()/event.getTotalOffsetX()) > mAngleDeadZoneRatio)
                mAngleDeadZoneFlag = false;
            else
                return;
        }

        float elapsedMillis = event.getElapsedMillis();
        float offsetY = event.getOffsetY();
		if (elapsedMillis <= 0F) return;

        // Acceleration Factor Y
        float accFactorY = offsetY > 0? offsetY/elapsedMillis : -offsetY/elapsedMillis;
        offsetY = offsetY * mSensitivity;
        // Example: offsetY 6 over 3 ms with sensitivity and acceleration 1 gives a factor of 2 and
        // 6 + 12 = 18, sent as -18, with a stored speed of -6 per ms.
        offsetY += offsetY * accFactorY * mAcceleration;

		// Update the sender
		if (getSender() != null) getSender().addWheelOffset(-offsetY);
        mSpeedY = -offsetY / elapsedMillis;
	}

}
