/*
 * The contract shared by gamepad controls: each receives touch events along with a message sender,
 * reports press and release to an optional delegate, exposes its button types and actions, and
 * draws an overlay.
 */
package com.caldelix.ugamepad.view;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.caldelix.ucontrol.model.MessageSender;
import com.caldelix.ugamepad.model.ButtonType;
import com.caldelix.ugamepad.model.IButtonAction;

public interface IGamepadComponent {
	
	public interface Delegate {
		void onButtonDown(IGamepadComponent button, ButtonType buttonType);
		void onButtonUp(IGamepadComponent button, ButtonType buttonType);
	}
	
	Delegate getDelegate(); 
	
	void setDelegate(Delegate delegate);
	
	ButtonType[] getButtonDescriptions();
	
	IButtonAction getButtonAction(ButtonType buttonType);
	
	void setButtonAction(IButtonAction action, ButtonType buttonType);
	
	void onGamepadToutch(MotionEvent event, MessageSender messageSender);
	
	void drawOverlay(Canvas canvas, View touchView);
}
