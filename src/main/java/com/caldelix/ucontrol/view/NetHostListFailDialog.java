/*
 * Shows a one-button dialog with the welcome title and the HTML-formatted welcome message,
 * scrollable and with web addresses made into links.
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
import android.widget.TextView;

import com.caldelix.ucontrol.library.R;

public class NetHostListFailDialog extends AlertDialog {
	
	private TextView editText;
	
	
	public NetHostListFailDialog (Context context) {
		super(context);
	
		Resources resources = getContext().getResources();
				
		setTitle(R.string.welcome_title);
		// The no-op listener only creates the button; onCreate replaces its click handling.
		setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.welcome_close), new OnClickListener() {public void onClick(DialogInterface dialog, int which) {} } );
		
		editText = new TextView(getContext());
		editText.setText(Html.fromHtml(resources.getString(R.string.welcome_message)));
		editText.setMovementMethod(ScrollingMovementMethod.getInstance());
		editText.setClickable(false);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		// Pins the text to the default color of its current color state list.
		editText.setTextColor( editText.getTextColors().getDefaultColor() );
		Linkify.addLinks(editText, Linkify.WEB_URLS);
		setView(editText);

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getButton returns the button only once super.onCreate has built the views; the new
		// listener replaces the automatic dismiss with cancel, so cancel listeners run.
		this.getButton( DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				acceptAction();
			}
		});
	}

	private void acceptAction() {
		cancel();
	}
}
