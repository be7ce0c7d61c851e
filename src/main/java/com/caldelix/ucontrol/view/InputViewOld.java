/*
 * Passes every character typed into it to registered InputListener objects and then empties
 * itself, so it never keeps text. onTextChanged forwards the whole buffer one character at a time
 * through OnInput, newlines included. onKeyDown sends digits and tab as characters, and Enter,
 * delete and the D-pad as special codes. Keys outside its switch return false without calling
 * TextView.
 */
package com.caldelix.ucontrol.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.caldelix.ucontrol.utils.InputListener;

import java.util.ArrayList;

public class InputViewOld extends TextView {
	
	/**
	 * Initialized at declaration, which runs only after the TextView constructor returns.
	 */
	private ArrayList<InputListener> listeners = new ArrayList<InputListener>();

	
	/**
	 * All three constructors apply the same setup: plain text without suggestions, no editor
	 * action, focusable by touch, and multi-line so Enter stays a newline.
	 */
	public InputViewOld(Context context, AttributeSet attrs, int defStyle) {
 		super(context, attrs, defStyle);

 		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		setImeOptions(EditorInfo.IME_ACTION_NONE);
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		setSingleLine(false);
	}
	
	public InputViewOld(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		setImeOptions(EditorInfo.IME_ACTION_NONE);
		setFocusable(true);
		setFocusableInTouchMode(true);

		setSingleLine(false);
	}
	
	public InputViewOld(Context context) {
		super(context);
		
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		setImeOptions(EditorInfo.IME_ACTION_NONE);
		setFocusable(true);
		setFocusableInTouchMode(true);

		setSingleLine(false);
	}

	public void addInputListener(InputListener listener) {
		listeners.add(listener);
	}
	
	public void removeInputListener(InputListener listener) {
		listeners.remove(listener);
	}
	
	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		// Reads the whole buffer, not just the changed range; clearing it below keeps each call to
		// the newly entered text.
		String textStr = "" + this.getEditableText();
		// Clearing the text re-enters this method with an empty buffer, which returns here and
		// ends the recursion.
		if (textStr.length() <= 0) {
			return;
		}
						
		// For text "hi" each listener receives OnInput('h') and then OnInput('i'); a character
		// goes to all listeners before the next one is sent.
		for (int i = 0; i < textStr.length(); i++) {
			for (InputListener listener : listeners) {		
				listener.OnInput(textStr.charAt(i));
			}
		}
		
		setText("");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys marked handled are consumed and never reach TextView, so they don't enter the
		// buffer.
		boolean handled = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_TAB:
			for (InputListener listener : listeners)
				listener.OnInput('\t');
			handled = true;
			break;
		case KeyEvent.KEYCODE_0:
			for (InputListener listener : listeners)
				listener.OnInput('0');
			handled = true;
			break;
		case KeyEvent.KEYCODE_1:
			for (InputListener listener : listeners)
				listener.OnInput('1');
			handled = true;
			break;
		case KeyEvent.KEYCODE_2:
			for (InputListener listener : listeners)
				listener.OnInput('2');
			handled = true;
			break;
		case KeyEvent.KEYCODE_3:
			for (InputListener listener : listeners)
				listener.OnInput('3');
			handled = true;
			break;
		case KeyEvent.KEYCODE_4:
			for (InputListener listener : listeners)
				listener.OnInput('4');
			handled = true;
			break;
		case KeyEvent.KEYCODE_5:
			for (InputListener listener : listeners)
				listener.OnInput('5');
			handled = true;
			break;
		case KeyEvent.KEYCODE_6:
			for (InputListener listener : listeners)
				listener.OnInput('6');
			handled = true;
			break;
		case KeyEvent.KEYCODE_7:
			for (InputListener listener : listeners)
				listener.OnInput('7');
			handled = true;
			break;
		case KeyEvent.KEYCODE_8:
			for (InputListener listener : listeners)
				listener.OnInput('8');
			handled = true;
			break;
		case KeyEvent.KEYCODE_9:
			for (InputListener listener : listeners)
				listener.OnInput('9');
			handled = true;
			break;
		// Delete leaves handled false and resets the input type to plain text, which drops the
		// no-suggestions flag the constructors set.
		case KeyEvent.KEYCODE_DEL:
			for (InputListener listener : listeners)
				listener.OnSpecialKey(8);
			setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			for (InputListener listener : listeners)
				listener.OnSpecialKey(13);
			handled = true;
			break;
		case KeyEvent.KEYCODE_ENTER:
			for (InputListener listener : listeners)
				listener.OnSpecialKey(13);
			handled = true;
			break;
 		case KeyEvent.KEYCODE_DPAD_DOWN:
			for (InputListener listener : listeners)
				listener.OnSpecialKey(0x1000002);
			handled = true;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			for (InputListener listener : listeners)
				listener.OnSpecialKey(0x1000001);
			handled = true;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			for (InputListener listener : listeners)
				listener.OnSpecialKey(0x1000004);
			handled = true;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			for (InputListener listener : listeners)
				listener.OnSpecialKey(0x1000003);
			handled = true;
			break;
		}
		// Any key not listed, letters included, returns false without passing through TextView's
		// onKeyDown.
		return handled;
	}
	
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection conn = super.onCreateInputConnection(outAttrs);
		// Overrides TextView's options: no fullscreen extract editor and no editor action.
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE;
		return conn;
	}
    
	@Override
	protected boolean getDefaultEditable() {
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
