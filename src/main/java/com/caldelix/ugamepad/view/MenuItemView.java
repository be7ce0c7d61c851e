/*
 * Lays out a horizontal row in code with three children. The icon is a square six times an 8 dp
 * padding, the text takes the leftover width through its layout weight, and a check box sits on
 * the right. The setters and the checked getter just forward to these children. Subclasses can
 * hide the box and add views after it.
 */
package com.caldelix.ugamepad.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A menu row: icon, text and an optional check box that shows a state but takes no touches, so
 * the list gets the row's clicks.
 */
public class MenuItemView extends LinearLayout {

	private ImageView mImageView;
	private TextView mTextView;
	private CheckBox mCheckBox;

	public MenuItemView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Converts 8 dp to pixels for this display; at a density of 2 that gives 16 px, which
		// makes the icon 96 px square.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		setPadding(padding, padding, padding, padding);

		mImageView = new ImageView(context);
		int size = padding * 6;
		addView(mImageView, new LayoutParams(size, size));

		mTextView = new TextView(context);
		mTextView.setPadding(padding, 0, padding, 0);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// A width of zero with weight 1 lets the text fill whatever the icon and check box leave.
		addView(mTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mCheckBox = new CheckBox(context);
		mCheckBox.setFocusable(false);
		mCheckBox.setClickable(false);
		addView(mCheckBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setText(CharSequence text) {
		mTextView.setText(text);
	}

	public void setImageResource(int resId) {
		mImageView.setImageResource(resId);
	}

	public void setCheckBoxChecked(boolean checked) {
		mCheckBox.setChecked(checked);
	}

	public boolean isCheckBoxChecked() {
		return mCheckBox.isChecked();
	}

	public void setCheckBoxVisible(boolean visible) {
		// GONE rather than INVISIBLE, so the text's weight also takes over the space the box would
		// have used.
		mCheckBox.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
