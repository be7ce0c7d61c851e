/*
 * A RelativeLayout that, after drawing its children, lets each registered gamepad component paint
 * its overlay onto the same canvas, passing itself as the reference view for positions.
 */
package com.caldelix.ugamepad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class GamepadRelativeLayout extends RelativeLayout {
	
	private List<IGamepadComponent> mComponents;
	
	public GamepadRelativeLayout(Context context) {
		super(context);
	}
	
	public GamepadRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GamepadRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Redraws at once; a null list turns the overlays off.
	 */
	public void setComponents(List<IGamepadComponent> components) {
		mComponents = components;
		this.invalidate();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The children are drawn first, so every overlay appears on top of them.
		super.dispatchDraw(canvas);
		
		if (mComponents == null) return;
		
		// Copy the components to avoid interference
		List<IGamepadComponent> components = new ArrayList<IGamepadComponent>(mComponents);
		for (IGamepadComponent component : components) {
			component.drawOverlay(canvas, this);
		}
	}
}
