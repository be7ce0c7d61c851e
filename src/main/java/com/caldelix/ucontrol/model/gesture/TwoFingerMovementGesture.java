/*
 * Reuses the one-finger movement tracking, but reports offsets only for moves with exactly two
 * pointers down.
 */
package com.caldelix.ucontrol.model.gesture;

public class TwoFingerMovementGesture extends OneFingerMovementGesture {

	private boolean mCompatibilityMode = false;
	
	public TwoFingerMovementGesture() {
		// Moves with another pointer count only arm a skip, so the next two-pointer move just
		// resets positions.
		mFingersCout = 2;
	}
	
	public TwoFingerMovementGesture(float density) {
		super(density);
		mFingersCout = 2;
	}
}
