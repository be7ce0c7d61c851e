/*
 * Asks for the password of one KeyPass and stores its SHA-1 hash in that object. The caller passes
 * the KeyPass with setKeyPass, which fills the message with its key and clears the field. After
 * the dialog closes, the caller reads getResult and getKeyPass. Accepting a non-empty password
 * hashes it, sets result and cancels; the negative button cancels with result false.
 */
package com.caldelix.ucontrol.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.model.KeyPass;
import com.caldelix.ucontrol.utils.CryptographicUtils;

import java.io.UnsupportedEncodingException;

public class PasswordDialog extends AlertDialog {
	
	private static final String KEY_KEYPASS = "PasswordDialog.KEY_KEYPASS";
	private static final String PASSWORD_ENCODING =  "UTF-8";
	
	private EditText editText;
	private CheckBox checkBox;
	
	private KeyPass keyPass;

	private String message;
	/**
	 * True only after a non-empty password was accepted since the last setKeyPass.
	 */
	private boolean result = false;
	
	
	public PasswordDialog (Context context) {
		super(context);
	
		Resources resources = getContext().getResources();
		
		message = resources.getString(R.string.enter_password_message);
				
		setTitle(R.string.enter_password);
		// No-op listeners only create the buttons; onCreate attaches the real handlers so the
		// dialog closes only through acceptAction or cancelAction, and an empty password keeps it
		// open.
		setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.accept), new OnClickListener() {public void onClick(DialogInterface dialog, int which) {} } );
		setButton(DialogInterface.BUTTON_NEGATIVE, resources.getString(R.string.cancel), new OnClickListener() {public void onClick(DialogInterface dialog, int which) {} } );
		
		editText = new EditText(getContext());
		editText.setSingleLine(true);
		editText.setTransformationMethod(new PasswordTransformationMethod());
		// This text is cleared by setKeyPass.
		editText.setText("******");
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView view, int actionId,  KeyEvent event) {
				// The keyboard's editor action accepts just like the positive button; returning
				// false leaves the event unconsumed.
				acceptAction();
				return false;
			}
		});
		
		checkBox = new CheckBox(getContext());
		checkBox.setText(R.string.show_password);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,  boolean isChecked) {
				// A null transformation shows the password as typed.
				editText.setTransformationMethod( isChecked ? null : new PasswordTransformationMethod() );	
			}
		});
		
				
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(editText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(checkBox, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// Side padding of 20 dp in pixels; at density 2.0 this is 40.
		int scale = (int)(context.getResources().getDisplayMetrics().density * 20);
		
		// An empty message is set before the dialog is built so the message view exists and
		// setKeyPass can change it afterwards.
		setMessage("");
		setView(layout, scale, 0, scale, 0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.getButton( DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				acceptAction();
			}
		});
		this.getButton( DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelAction();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restoring goes through setKeyPass, so the prompt is rebuilt, the field is cleared and
		// result goes back to false.
		if (savedInstanceState.containsKey(KEY_KEYPASS)) {
			setKeyPass((KeyPass) savedInstanceState.getSerializable(KEY_KEYPASS));
		}
	}
	
	@Override
	public Bundle onSaveInstanceState() {
	 	Bundle savedInstanceState = super.onSaveInstanceState();
	 	// KeyPass must stay Serializable for this to work.
	 	savedInstanceState.putSerializable(KEY_KEYPASS, keyPass);
	 	return savedInstanceState;
	}

	private void acceptAction() {
		
		// An empty field shows a toast and returns, leaving the dialog open and result unchanged.
		if (editText.getText().toString().equals("") ) {
			Toast.makeText(getContext(), R.string.empty_password_message, Toast.LENGTH_LONG).show();
			return;
		}
		
		byte[] passBytes;
		// The hash covers the UTF-8 bytes, so "abc" is hashed as 0x61 0x62 0x63; the platform
		// charset is used only if UTF-8 is reported unsupported.
		try {
			passBytes = editText.getText().toString().getBytes(PASSWORD_ENCODING);
		} catch (UnsupportedEncodingException e1) {
			passBytes = editText.getText().toString().getBytes();
		}
		byte[] hash = CryptographicUtils.hashSHA1(passBytes);
		
		// Writes into the KeyPass given to setKeyPass, so setKeyPass must be called before the
		// user can accept.
		keyPass.setPass(hash);
		
		result = true;
		cancel();
	}
	
	private void cancelAction() {
		result = false;
		cancel();
	}
	
	public void setKeyPass(KeyPass keyPass) {
		this.keyPass = keyPass;
		// The message resource is a format string whose argument is the key; each new KeyPass
		// empties the field and resets result.
		setMessage( String.format(message, keyPass.getKey()) );
		editText.setText("");
		result = false;
	}
	
	public KeyPass getKeyPass() {
		return keyPass;
	}
	
	public boolean getResult() {
		return result;
	}
}
