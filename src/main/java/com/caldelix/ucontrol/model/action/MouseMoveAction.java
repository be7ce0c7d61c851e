/*
 * Converts drag offsets into relative mouse movement on the sender. Each step is scaled by
 * sensitivity and then boosted in proportion to its own speed, so fast swipes travel further than
 * slow ones over the same distance.
 */
package com.caldelix.ucontrol.model.action;

import com.caldelix.ucontrol.model.gesture.MovementGesture;

public class MouseMoveAction extends UAction implements MovementGesture.MovementGestureDelegate {
	
	private float mSensitivity = 1;
    private float mAcceleration = 1;
    private boolean mSkipMove;

	public MouseMoveAction(ActionDelegate delegate, float sensitivity, float acceleration) {
		super(delegate);
		mSensitivity = sensitivity;
		mAcceleration = acceleration;
	}

	@Override
	public void onMovementStart(MovementGesture.MovementGestureEvent event) {
		// Makes onMovementOffset skip the first offset event that follows each start.
		mSkipMove = true;
	}

	@Override
	public void onMovementStop(MovementGesture.MovementGestureEvent event) {}

	@Override
	public void onMovementOffset(MovementGesture.MovementGestureEvent event) {

        if (mSkipMove) {
            mSkipMove = false;
            return;
        }

        float elapsedMillis = event.getElapsedMillis();
        float offsetX = event.getOffsetX();
        float offsetY = event.getOffsetY();

        // Acceleration Factors
        float accFactorX = offsetX > 0? offsetX/elapsedMillis : -offsetX/elapsedMillis;
        float accFactorY = offsetY > 0? offsetY/elapsedMillis : -offsetY/elapsedMillis;
        offsetX *= mSensitivity;
        offsetY *= mSensitivity;
        offsetX += offsetX * accFactorX * mAcceleration;
        offsetY += offsetY * accFactorY * mAcceleration;

		// Update the sender
		if (getSender() != null) {
			getSender().addMouseOffsetX(offsetX);
			getSender().addMouseOffsetY(offsetY);
		}
	}

}
