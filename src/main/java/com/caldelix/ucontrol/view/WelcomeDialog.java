/*
 * Shows a scrollable HTML message with web links above a check box, closed by a single button. The
 * caller can preset the check box with setNeverShowAgain and read it after closing through
 * getNeverAgain.
 */
package com.caldelix.ucontrol.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelix.ucontrol.library.R;

public class WelcomeDialog extends AlertDialog {
	
	private TextView editText;
	private CheckBox checkBox;
	
	public WelcomeDialog(Context context) {
		// Default texts come from the welcome string resources; the five-argument constructor
		// takes any resource ids for title, button, message and check box.
		this(context, R.string.welcome_title, R.string.welcome_close, R.string.welcome_message, R.string.welcome_check_text);
	}
	
	public WelcomeDialog(Context context, int titleId, int closeId, int messageId, int checkTextId) {
		super(context);
		
		Resources resources = getContext().getResources();
		
		setTitle(titleId);
		// The no-op listener only creates the button; onCreate replaces its click handling so it
		// calls cancel.
		setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(closeId), new OnClickListener() {public void onClick(DialogInterface dialog, int which) {} } );
		
		float scale = context.getResources().getDisplayMetrics().density;
		
		editText = new TextView(getContext());
		editText.setText(Html.fromHtml(resources.getString(messageId)));
		editText.setMovementMethod(ScrollingMovementMethod.getInstance());
		editText.setClickable(false);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		editText.setTextColor( editText.getTextColors().getDefaultColor() );
		Linkify.addLinks(editText, Linkify.WEB_URLS);
		
		checkBox = new CheckBox(getContext());
		checkBox.setText(checkTextId);
		checkBox.setChecked(false);
		
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		// Weight 1 with match_parent gives the message all the space the check box leaves, keeping
		// the check box visible below long text.
		layout.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		layout.addView(checkBox, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// Side padding of 20 dp in pixels; density 1.5 gives 30.
		int scalePx = (int)(scale * 20);
		
		setView(layout, scalePx, 0, scalePx, 0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.getButton( DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				acceptAction();
			}
		});
	}

	private void acceptAction() {
		cancel();
	}
	
	/**
	 * Reads the check box's current state, so it reflects the user's choice once the dialog is
	 * closed.
	 */
	public boolean getNeverAgain() {
		return checkBox.isChecked();
	}
	
	public void setNeverShowAgain(boolean neverShowAgain) {
		checkBox.setChecked(neverShowAgain);
	}
}
