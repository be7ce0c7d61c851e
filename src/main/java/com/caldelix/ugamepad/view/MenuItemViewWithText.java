package com.caldelix.ugamepad.view;

import android.content.Context;
import android.widget.TextView;

/**
 * A menu row with a second text on its right in place of the check box.
 */
public class MenuItemViewWithText extends MenuItemView {

	private TextView mTextRight;

	public MenuItemViewWithText(Context context) {
		super(context);
		setCheckBoxVisible(false);
		mTextRight = new TextView(context);
		addView(mTextRight, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setTextRight(CharSequence text) {
		mTextRight.setText(text);
	}
}
