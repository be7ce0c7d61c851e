/*
 * Turns gamepad model values into text for the user interface: an action, a button, a key code or
 * a mouse button each becomes a label. Button, key-code and mouse labels come from string
 * resources through the given Resources, while a character action becomes its own character in
 * upper case. Every method tests its input against a fixed set of known values and returns an
 * empty string, not null, when nothing matches.
 */
package com.caldelix.ugamepad.utis;

import android.content.res.Resources;

import com.caldelix.ugamepad.R;
import com.caldelix.ugamepad.model.ButtonType;
import com.caldelix.ugamepad.model.CharButtonAction;
import com.caldelix.ugamepad.model.IButtonAction;
import com.caldelix.ugamepad.model.KeyButtonAction;
import com.caldelix.ugamepad.model.MouseButtonAction;

public class UIStringUtils {
	
	/**
	 * Dispatches on the concrete action class and delegates to the matching helper below, so the
	 * text for an action agrees with the text shown for a bare key code or mouse button.
	 */
	public static String actionStringRepresentation(IButtonAction action, Resources resources) {
		if (action instanceof CharButtonAction) {
			// Concatenating with an empty string turns the char into a String before upper-casing,
			// so a stored 'j' displays as "J".
			return (""+ ((CharButtonAction)action).getChar()).toUpperCase();
		} else if (action instanceof KeyButtonAction) {
			// For example, the default up-arrow action holds 16777217, which
			// keyCodeStringRepresentation maps to the keycode_arrow_up string.
			return keyCodeStringRepresentation(((KeyButtonAction)action).getKeyCode(), resources);
		} else if (action instanceof MouseButtonAction) {
			return mouseButtonStringRepresentation( ((MouseButtonAction)action).getButton(), resources);
		}
		// A null action, or an action of any other class, fails every instanceof test and gets an
		// empty label.
		return "";
	}
	
	/**
	 * Maps each of the sixteen ButtonType codes to its own string resource. Each code is compared
	 * one by one against the class constants, and the group plays no part.
	 */
	public static String buttonTypeStringRepresentation(ButtonType button, Resources resources) {
		int code = button.getCode();
		// The checks follow ButtonType's groups in order: direction, round, center, then shoulder.
		// Since the codes are distinct, reordering the checks would not change any result.
		if (code == ButtonType.BUTTON_UP) return resources.getString(R.string.button_up);
		else if (code == ButtonType.BUTTON_DOWN) return resources.getString(R.string.button_down);
		else if (code == ButtonType.BUTTON_LEFT) return resources.getString(R.string.button_left);
		else if (code == ButtonType.BUTTON_RIGHT) return resources.getString(R.string.button_right);
		
		else if (code == ButtonType.BUTTON_A) return resources.getString(R.string.button_a);
		else if (code == ButtonType.BUTTON_B) return resources.getString(R.string.button_b);
		else if (code == ButtonType.BUTTON_C) return resources.getString(R.string.button_c);
		else if (code == ButtonType.BUTTON_X) return resources.getString(R.string.button_x);
		else if (code == ButtonType.BUTTON_Y) return resources.getString(R.string.button_y);
		else if (code == ButtonType.BUTTON_Z) return resources.getString(R.string.button_z);
		
		else if (code == ButtonType.BUTTON_START) return resources.getString(R.string.button_start);
		else if (code == ButtonType.BUTTON_SELECT) return resources.getString(R.string.button_select);
		
		else if (code == ButtonType.BUTTON_L1) return resources.getString(R.string.button_l1);
		else if (code == ButtonType.BUTTON_L2) return resources.getString(R.string.button_l2);
		else if (code == ButtonType.BUTTON_R1) return resources.getString(R.string.button_r1);
		else if (code == ButtonType.BUTTON_R2) return resources.getString(R.string.button_r2);
		
		// Reached only for a code that matches none of the constants, which factory-built
		// ButtonType instances never carry.
		return "";
	}
	
	/**
	 * A flat lookup from the numeric key codes held by KeyButtonAction to named string resources.
	 * It covers the four codes the directional defaults use as well as many further codes.
	 */
	public static String keyCodeStringRepresentation(int keyCode, Resources resources) {
		// Each test is an exact match against a distinct value, so branch order does not affect
		// the result, and adding a key means adding one branch plus its string resource. The
		// fallback key code 13 used by PreferenceUtils is matched here to keycode_enter.
		if (keyCode == 65536) return resources.getString(R.string.keycode_alt);
		else if(keyCode == 16777218) return resources.getString(R.string.keycode_arrow_down);
		else if(keyCode == 16777219) return resources.getString(R.string.keycode_arrow_left);
		else if(keyCode == 16777220) return resources.getString(R.string.keycode_arrow_right);
		else if(keyCode == 16777217) return resources.getString(R.string.keycode_arrow_up);
		else if(keyCode == 16777302) return resources.getString(R.string.keycode_break);
		else if(keyCode == 8) return resources.getString(R.string.keycode_backspace);
		else if(keyCode == 16777298) return resources.getString(R.string.keycode_caps_lock);
		else if(keyCode == 4194304) return resources.getString(R.string.keycode_command);
		else if(keyCode == 262144) return resources.getString(R.string.keycode_control);
		else if(keyCode == 16777224) return resources.getString(R.string.keycode_end);
		else if(keyCode == 13) return resources.getString(R.string.keycode_enter);
		else if(keyCode == 16777226) return resources.getString(R.string.keycode_f1);
		else if(keyCode == 16777227) return resources.getString(R.string.keycode_f2);
		else if(keyCode == 16777228) return resources.getString(R.string.keycode_f3);
		else if(keyCode == 16777229) return resources.getString(R.string.keycode_f4);
		else if(keyCode == 16777230) return resources.getString(R.string.keycode_f5);
		else if(keyCode == 16777231) return resources.getString(R.string.keycode_f6);
		else if(keyCode == 16777232) return resources.getString(R.string.keycode_f7);
		else if(keyCode == 16777233) return resources.getString(R.string.keycode_f8);
		else if(keyCode == 16777234) return resources.getString(R.string.keycode_f9);
		else if(keyCode == 16777235) return resources.getString(R.string.keycode_f10);
		else if(keyCode == 16777236) return resources.getString(R.string.keycode_f11);
		else if(keyCode == 16777237) return resources.getString(R.string.keycode_f12);
		else if(keyCode == 16777238) return resources.getString(R.string.keycode_f13);
		else if(keyCode == 16777239) return resources.getString(R.string.keycode_f14);
		else if(keyCode == 16777240) return resources.getString(R.string.keycode_f15);
		else if(keyCode == 16777241) return resources.getString(R.string.keycode_f16);
		else if(keyCode == 16777242) return resources.getString(R.string.keycode_f17);
		else if(keyCode == 16777243) return resources.getString(R.string.keycode_f18);
		else if(keyCode == 16777244) return resources.getString(R.string.keycode_f19);
		else if(keyCode == 16777245) return resources.getString(R.string.keycode_f20);
		else if(keyCode == 16777297) return resources.getString(R.string.keycode_help);
		else if(keyCode == 16777223) return resources.getString(R.string.keycode_home);
		else if(keyCode == 16777225) return resources.getString(R.string.keycode_insert);
		else if(keyCode == 16777264) return resources.getString(R.string.keycode_keypad_0);
		else if(keyCode == 16777265) return resources.getString(R.string.keycode_keypad_1);
		else if(keyCode == 16777266) return resources.getString(R.string.keycode_keypad_2);
		else if(keyCode == 16777267) return resources.getString(R.string.keycode_keypad_3);
		else if(keyCode == 16777268) return resources.getString(R.string.keycode_keypad_4);
		else if(keyCode == 16777269) return resources.getString(R.string.keycode_keypad_5);
		else if(keyCode == 16777270) return resources.getString(R.string.keycode_keypad_6);
		else if(keyCode == 16777271) return resources.getString(R.string.keycode_keypad_7);
		else if(keyCode == 16777272) return resources.getString(R.string.keycode_keypad_8);
		else if(keyCode == 16777273) return resources.getString(R.string.keycode_keypad_9);
		else if(keyCode == 16777259) return resources.getString(R.string.keycode_keypad_add);
		else if(keyCode == 16777296) return resources.getString(R.string.keycode_keypad_enter);
		else if(keyCode == 16777262) return resources.getString(R.string.keycode_keypad_decimal);
		else if(keyCode == 16777263) return resources.getString(R.string.keycode_keypad_divide);
		else if(keyCode == 16777277) return resources.getString(R.string.keycode_keypad_equal);
		else if(keyCode == 16777258) return resources.getString(R.string.keycode_keypad_multiply);
		else if(keyCode == 16777261) return resources.getString(R.string.keycode_keypad_subtract);
		else if(keyCode == 16777299) return resources.getString(R.string.keycode_num_lock);
		else if(keyCode == 16777222) return resources.getString(R.string.keycode_page_down);
		else if(keyCode == 16777221) return resources.getString(R.string.keycode_page_up);
		else if(keyCode == 16777301) return resources.getString(R.string.keycode_pause);
		else if(keyCode == 16777303) return resources.getString(R.string.keycode_print_screen);
		else if(keyCode == 16777300) return resources.getString(R.string.keycode_scroll_lock);
		else if(keyCode == 131072) return resources.getString(R.string.keycode_shift);
		else if(keyCode == 127) return resources.getString(R.string.keycode_delete);
		else if(keyCode == 9) return resources.getString(R.string.keycode_tab);
		else if(keyCode == 32) return resources.getString(R.string.keycode_space);
		else if(keyCode == 27) return resources.getString(R.string.keycode_esc);
		else if(keyCode == 1118208) return resources.getString(R.string.keycode_right_alt);
		else if(keyCode == 1118209) return resources.getString(R.string.keycode_right_command);
		else if(keyCode == 1118210) return resources.getString(R.string.keycode_right_control);
		else if(keyCode == 1118211) return resources.getString(R.string.keycode_right_shift);
		// A code with no branch above yields an empty label rather than a number. An unlisted key
		// code saved in preferences still sends its code, but it shows no text.
		return "";
	}
	
	/**
	 * Takes one of MouseButtonAction's three constants, 0 for left, 1 for center and 2 for right,
	 * and returns its string resource.
	 */
	public static String mouseButtonStringRepresentation(int button, Resources resources) {
		// Right is checked before center, which makes no difference because each test is an exact
		// match.
		if (button == MouseButtonAction.BUTTON_LEFT) return resources.getString(R.string.button_mouse_button_left);
		else if (button == MouseButtonAction.BUTTON_RIGHT) return resources.getString(R.string.button_mouse_button_right);
		else if (button == MouseButtonAction.BUTTON_CENTER) return resources.getString(R.string.button_mouse_button_center);
		// Any other value, such as one read from preferences outside 0 to 2, gets an empty label.
		return "";
	}

}
