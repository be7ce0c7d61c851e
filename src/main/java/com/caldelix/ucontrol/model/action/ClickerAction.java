/*
 * Turns clicker-gesture button events into press, release and click calls on the current sender,
 * and can vibrate when the right button is tapped.
 */
package com.caldelix.ucontrol.model.action;

import android.os.Vibrator;

import com.caldelix.ucontrol.model.gesture.ClickerGesture;

public class ClickerAction extends UAction implements ClickerGesture.ClickerGestureDelegate {

	private int mVibrationMillis = 0;
	private Vibrator mVibrator;

	public ClickerAction(UAction.ActionDelegate delegate) {
		super(delegate);
	}

	/**
	 * Only this constructor sets a vibrator; with the other one, mVibrationMillis stays 0, so
	 * vibrate is never reached.
	 */
	public ClickerAction(ActionDelegate delegate, Vibrator vibrator, int vibrationMillis) {
		super(delegate);
		mVibrator = vibrator;
		mVibrationMillis = vibrationMillis;
	}

	@Override
	public void onButtonDown(int button) {
		if (getSender() != null) getSender().setButtonPressed(translateButton(button), true);
	}

	@Override
	public void onButtonUp(int button) {
		if (getSender() != null) getSender().setButtonPressed(translateButton(button), false);
	}

	@Override
	public void onButtonTap(int button) {
		if (getSender() != null) getSender().performClick(translateButton(button));
		// The vibration runs even when there is no sender to receive the click.
		if (button == ClickerGesture.BUTTON_RIGHT && mVibrationMillis > 0)
			mVibrator.vibrate(mVibrationMillis);	// Vibrate when the right button is tapped
	}

}
