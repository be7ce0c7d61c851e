package com.caldelix.ugamepad.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Button with a circular hit area centred on the view, scaled by mActionArea.
 */
public class RoundGamepadButton extends GamepadButton {
	
	/**
	 * When enabled, FAT_FINGER_A enlarges only the circle drawn in drawOverlay.
	 */
	private static final boolean FAT_FINGER_ENABLED = false;
	private static final float FAT_FINGER_A = 2.0f;
	private static final float FAT_FINGER_B = 0.6f;

	// Maximum action area radius relative to the button radius.
	private float mActionArea = 1f;
	
	public RoundGamepadButton(Context context) {
		super(context);
		init();
	}
	
	public RoundGamepadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public RoundGamepadButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		
	}
	
	/**
	 * Maximum action area radius relative to the button radius.
	 */
	public float getActionArea() {
		return mActionArea;
	}
	
	/**
	 * Maximum action area radius relative to the button radius.
	 */
	public void setActionArea(float actionRadarRatio) {
		// The hit radius is (width+height)/4 times this ratio. A 100×100 button with 1.2 gets a 60
		// px radius.
		mActionArea = actionRadarRatio;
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
		
		// Calculate the unvisible button radar
		float r = (float) (this.getWidth() + this.getHeight()) / 4.0f * mActionArea;
		float centerX = left + this.getWidth() / 2;
		float centerY = top + this.getHeight() / 2;
		
		Paint paint = new Paint();
		paint.setColor(Color.argb(0x64, 0x00, 0x00, 0xFF));
		if (FAT_FINGER_ENABLED) {
			r = r * FAT_FINGER_A;
		}
		canvas.drawCircle(centerX, centerY, r, paint);
	}
	
	@Override
	protected boolean hitTest(MotionEvent event) {
		// Same radius formula as drawOverlay, so the drawn circle matches the hit area while fat
		// finger is off.
		float actionRadar = (float) (this.getWidth() + this.getHeight()) / 4.0f * mActionArea;
		
		if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
			return false;
		}
		
		// Action up is particular because there may be pointers that are down but actually lifted. Those pointers have to be skipped for Buttons.
		int actionUpPointer = -1;
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			actionUpPointer = ((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		}
		
		// Check if any touch is located in this button...
		int[] coords = new int[2];
		int[] screenPosition = new int[2];
		// Window coordinates, like the pointer coordinates of the activity's touch events.
		this.getLocationInWindow(screenPosition);
		// Integer division: for odd sizes the centre is truncated by half a pixel.
		coords[0] = screenPosition[0] + this.getWidth()/2;
		coords[1] = screenPosition[1] + this.getHeight()/2;
		
		int pointerCount = event.getPointerCount();
		for (int n = 0; n < pointerCount; ++n) {
			if (n == actionUpPointer) continue;
			if (hitTest(event, n, coords[0], coords[1], actionRadar)) {
				return true;
			}
		}
		return false;
	}
	
	@SuppressLint("FloatMath")
	private boolean hitTest(MotionEvent event, int pointerIndex, int centerX, int centerY, float maxDistance) {
		float x = event.getX(pointerIndex);
		float y = event.getY(pointerIndex);
		
		// Discard the event if it lies beyond the right or bottom edge of the square around the action radar circle.
		if (x > centerX + maxDistance) {
			return false;
		}
		if (y > centerY + maxDistance) {
			return false;
		}
		
		// Calculate the distance from this event to the origin of the radar circle
		float distX = x - centerX;
		float distY = y - centerY;
		float distance =  (float) Math.sqrt(distX * distX + distY * distY);

		return distance < maxDistance;
	}
}
