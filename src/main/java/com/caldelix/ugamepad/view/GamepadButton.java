package com.caldelix.ugamepad.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.caldelix.ucontrol.model.MessageSender;
import com.caldelix.ugamepad.model.ButtonType;
import com.caldelix.ugamepad.model.CharButtonAction;
import com.caldelix.ugamepad.model.IButtonAction;

/**
 * Rectangular button that never consumes its own touches. It reacts only when a containing view
 * passes events to onGamepadToutch.
 */
@SuppressLint("NewApi")
public class GamepadButton extends Button implements IGamepadComponent {
	
	protected Delegate mDelegate;
	
	protected ButtonType mButtonType;
	private IButtonAction mAction;
	
	private boolean mPressed = false;
	
	public GamepadButton(Context context) {
		super(context);
		init();
	}
	
	public GamepadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public GamepadButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		// Default action, kept until setButtonAction replaces it.
		mAction = new CharButtonAction('a');
	}

	@Override
	public Delegate getDelegate() {
		return mDelegate;
	}

	@Override
	public void setDelegate(Delegate delegate) {
		mDelegate = delegate;
	}
	
	@Override
	public ButtonType[] getButtonDescriptions() {
		// Holds null until setButtonType has been called.
		return new ButtonType[]{mButtonType};
	}

	@Override
	public IButtonAction getButtonAction(ButtonType buttonType) {
		// Reference comparison; any other ButtonType instance gets null.
		return (buttonType == mButtonType) ? mAction : null;
	}
	
	@Override
	public void setButtonAction(IButtonAction action, ButtonType buttonType) {
		if (buttonType == mButtonType) {
			mAction = action;
		}
	}
	
	public ButtonType getButtonType() {
		return mButtonType;
	}
	
	public void setButtonType(ButtonType buttonType) {
		mButtonType = buttonType;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Not consuming touches here leaves them to the view that drives onGamepadToutch.
		return false;
	}
	
	@Override
	public void onGamepadToutch(MotionEvent event, MessageSender messageSender) {
		boolean hitTest = hitTest(event);
		// The drawable state follows the hit result on every event, independent of the press
		// transition below.
		this.getBackground().setState(hitTest ? View.PRESSED_ENABLED_STATE_SET : View.ENABLED_SELECTED_STATE_SET);
		
		// Press and release fire only when the hit state changes, so a held finger does not repeat
		// the action.
		if (hitTest && !mPressed) {
			// Begin of press
			mAction.press(messageSender);
			if (mDelegate != null) {
				mDelegate.onButtonDown(this, mButtonType);
			}
		} else if (!hitTest && mPressed) {
			// End of press
			mAction.release(messageSender);
			if (mDelegate != null) {
				mDelegate.onButtonUp(this, mButtonType);
			}
		}
		
		mPressed = hitTest;
	}

	@Override
	public void drawOverlay(Canvas canvas, View touchView) {
		// The top left position of this element must be calculated relative to the touchView space.
		int[] refCoords = new int[2];
		touchView.getLocationOnScreen(refCoords);
		
		int[] coords = new int[2];
		this.getLocationOnScreen(coords);
		
		int left = coords[0] - refCoords[0];
		int top = coords[1] - refCoords[1];
		
		Rect area = new Rect(left, top, left + this.getWidth(), top + this.getHeight());
		
		Paint paint = new Paint();
		paint.setColor(Color.argb(0x32, 0x00, 0x00, 0xFF));
		canvas.drawRect(area, paint);
	}
	
	/* Due to the large view containing these buttons, the event will dispatch to all of them. We will decide which one 
	 * is the one to respond to an event according to the pointer coordinates and each of the buttons dimensions and 
	 * coordinates.
	 */
	protected boolean hitTest(MotionEvent event) {
		// After ACTION_UP or ACTION_CANCEL no pointer is down, so the coordinates are not checked.
		if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
			return false;
		}
		
		// Check if any touch is located in this button...
		int[] coords = new int[2];
		this.getLocationInWindow(coords);
		final int buttonLeft = coords[0];
		final int buttonRight = buttonLeft + this.getWidth();
		final int buttonTop = coords[1];
		final int buttonBottom = buttonTop + this.getHeight();
		
		// Action up is particular because there may be pointers that are down but actually lifted. Those pointers have to be skipped for Buttons.
		int actionUpPointer = -1;
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			actionUpPointer = ((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		}
		
		int pointerCount = event.getPointerCount();
		for (int n = 0; n < pointerCount; ++n) {
			if (n == actionUpPointer) continue;
			if (hitTest(event, n, buttonLeft, buttonTop, buttonRight, buttonBottom)) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Edges are inclusive. The bounds are window coordinates, as are the pointer coordinates of the
	 * activity's touch events.
	 */
	private boolean hitTest(MotionEvent event, int pointerIndex, int left, int top, int right, int bottom) {		
		float x = event.getX(pointerIndex);
		if (left > x) {
			return false;
		}
		if (right < x) {
			return false;
		}
		float y = event.getY(pointerIndex);
		if (top > y) {
			return false;
		}
		if (bottom < y) {
			return false;
		}
		return true;
	}
}
