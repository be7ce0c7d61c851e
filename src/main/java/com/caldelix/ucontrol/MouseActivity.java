/*
 * Runs the touchpad screen of a remote-control app: touches, sensor motion, on-screen buttons and
 * a soft keyboard become mouse, scroll and key messages sent through mSender. onCreate builds the
 * gestures and wires the views. onStart re-reads the shared preferences each time, so settings
 * changed in SettingsActivity apply on return, and then either shows the welcome dialog or sets
 * mReconnectRequiered. onResume connects when that flag is set and starts the sensor engine in
 * pointer mode, and onPause stops it. Touch events on the activity reach the four gestures in
 * mGestures, while the scrollbar view feeds its own two gestures.
 */
package com.caldelix.ucontrol;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.model.MessageSender;
import com.caldelix.ucontrol.model.action.ClickerAction;
import com.caldelix.ucontrol.model.action.DpadAction;
import com.caldelix.ucontrol.model.action.MouseMoveAction;
import com.caldelix.ucontrol.model.action.UAction;
import com.caldelix.ucontrol.model.action.VerticalScrollAction;
import com.caldelix.ucontrol.model.gesture.ClickerGesture;
import com.caldelix.ucontrol.model.gesture.Gesture;
import com.caldelix.ucontrol.model.gesture.MovementGesture;
import com.caldelix.ucontrol.model.gesture.OneFingerMovementGesture;
import com.caldelix.ucontrol.model.gesture.PointerMovementGesture;
import com.caldelix.ucontrol.model.gesture.SingleHandClickerGesture;
import com.caldelix.ucontrol.model.gesture.SwipeGesture;
import com.caldelix.ucontrol.model.gesture.TwoFingerMovementGesture;
import com.caldelix.ucontrol.utils.InputListener;
import com.caldelix.ucontrol.utils.PointerCapabilityChecker;
import com.caldelix.ucontrol.view.InputView;
import com.caldelix.ucontrol.view.WelcomeDialog;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Activity to control the mouse of the remote computer.
 */
public class MouseActivity extends ControlActivity implements UAction.ActionDelegate {
	/**
	 * Intent extra holding a boolean; onCreate reads it once into pointerMode, and it defaults to
	 * false (touch mode) when absent.
	 */
	public static final String EXTRA_POINTER_MODE = "MouseActivity.EXTRA_POINTER_MODE";
	
	/**
	 * Separate "show welcome" preference keys, so the touch and pointer welcome dialogs can each
	 * be turned off on their own.
	 */
	private static final String PREFERENCE_SHOW_WELCOME_TOUCH = "ControlActivity.PREFERENCE_SHOW_WELCOME_TOUCH";
	private static final String PREFERENCE_SHOW_WELCOME_POINTER = "ControlActivity.PREFERENCE_SHOW_WELCOME_POINTER";
	/**
	 * Vibration length in milliseconds that is handed to every ClickerAction built in
	 * updateGesturePreferences.
	 */
	private static final int VIBRATION_MILLIS = 20;
	/**
	 * Compared with the version_name string resource in onCreate; only a build whose version name
	 * equals this value skips loading the ad.
	 */
	private static final String ADS_FREE_VERSION_NAME = "pro";

	/**
	 * Scale values that updateGesturePreferences passes to cuadraticValue or
	 * cuadraticValueFromZero together with a 0..100 slider value. They are the base values the
	 * sliders adjust around, not final settings.
	 */
	public static final float DEFAULT_MOUSE_SENSITIVITY = 1.2f;
	public static final float DEFAULT_MOUSE_ACCELERATION = 0.9f;
	public static final float DEFAULT_WHEEL_SENSITIVITY = 0.075f;
	public static final float DEFAULT_WHEEL_ACCELERATION = 0.4f;
	public static final float DEFAULT_GYRO_SENSITIVITY = 12;
	public static final float DEFAULT_GYRO_ACCELERATION = 0.006f;
	public static final float DEFAULT_DIRECTIONS_DEAD_ZONE = 50;
	public static final float DEFAULT_DEAD_ZONE = 10;
	public static final float DEFAULT_GYRO_DEAD_ZONE = 1;
	/**
	 * Tap timing bases in milliseconds. After scaling, the long-click time is forced above twice
	 * the click time in updateGesturePreferences.
	 */
	public static final int DEFAULT_LONG_CLICK_MILLIS = 500;
	public static final int DEFAULT_CLICK_MAX_MILLIS = 150;
	public static final int DEFAULT_CLICK_DELAY = 150;
	/**
	 * Scrollbar width base in dp, multiplied by a factor from 0.5 to 2.0 in updateViewPreferences.
	 */
	public static final float DEFAULT_SCROLLBAR_SIZE = 22;

	/**
	 * Only the gestures in this list receive the events from onTouchEvent, in the order added in
	 * onCreate. The scrollbar and swipe gestures are kept out of it.
	 */
	private ArrayList<Gesture> mGestures = new ArrayList<Gesture>();
	private OneFingerMovementGesture mOneFingerGesture;
	private TwoFingerMovementGesture mTwoFingerGesture;
	private PointerMovementGesture mPointerGesture;
	private ClickerGesture mClickerGesture;
	/**
	 * A second one-finger gesture instance that is used only on the scroll area. Its delegate is
	 * always a VerticalScrollAction, so drags there scroll instead of moving the pointer.
	 */
	private OneFingerMovementGesture mScrollbarGesture;
	private SwipeGesture mSwipeGesture;
	private WelcomeDialog welcomeDialog;
	
	/**
	 * Fixed for the life of the activity from EXTRA_POINTER_MODE. It selects the gesture
	 * delegates, the orientation, the welcome key and whether the sensor engine runs.
	 */
	private boolean pointerMode = false;
    /**
     * Tracks only what toggleKeyboard last requested; it is not read back from the input method.
     */
    private boolean keyboardVisible = false;
    
    protected InputView inputView;
    protected Button buttonLeft, buttonMiddle, buttonRight;
    protected ImageButton keyboardButton, settingsButton;
	
	/**
	 * UAction.ActionDelegate method. The actions built in updateGesturePreferences and
	 * setDpadAction receive this activity as their delegate, and this method gives them the
	 * current sender, which may be null.
	 */
	@Override
	public MessageSender getSender() {
		return mSender;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mouse_frame);
        
        // Display density, for example 1.0 on a 160 dpi screen and 2.0 on a 320 dpi screen, passed
        // to each touch-based gesture.
        float resolutionFactor = getResources().getDisplayMetrics().density;

		// Initialize gestures
		mClickerGesture = new SingleHandClickerGesture(resolutionFactor);
		mOneFingerGesture = new OneFingerMovementGesture(resolutionFactor);
		mTwoFingerGesture = new TwoFingerMovementGesture(resolutionFactor);
		// Unlike the touch gestures, the pointer gesture is built from the SensorManager. Its
		// engine runs only between onResume and onPause, and only in pointer mode.
		mPointerGesture = new PointerMovementGesture((SensorManager)getSystemService(SENSOR_SERVICE));
		// The clicker goes in first, so it sees each event before the movement gestures do.
		mGestures.add(mClickerGesture);
		mGestures.add(mOneFingerGesture);
		mGestures.add(mTwoFingerGesture);
		mGestures.add(mPointerGesture);

		// Initialize scrollbar and swipe gestures
        mScrollbarGesture = new OneFingerMovementGesture(resolutionFactor);
		// Neither the scrollbar gesture nor the swipe gesture is added to mGestures. Both are
		// driven only by the scroll area's touch listener below.
		mSwipeGesture = new SwipeGesture(resolutionFactor);
		
		// Check if we should use pointer mode
        pointerMode = getIntent().getBooleanExtra(EXTRA_POINTER_MODE, false);
        
        this.inputView = (InputView) findViewById(R.id.viewInput);
        // Characters typed on the soft keyboard into inputView are forwarded to the remote side.
        // Special keys go through keyPress and plain characters through typeChar.
        this.inputView.addInputListener(new InputListener() {
			@Override
			public void OnSpecialKey(int key) {
				// Without a sender (not connected yet), keystrokes are dropped silently. An
				// IOException is only printed, so a failed send loses that key without telling the
				// user.
				if (mSender != null) {
					try {
						mSender.keyPress(key);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void OnInput(char character) {
				// Same null guard as OnSpecialKey; the sender check sits inside the try here, but
				// the outcome is the same.
				try {
					if (mSender != null)
						mSender.typeChar(character);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Handle events on the scrollbar
		final OnTouchListener onScrollbarTouchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each scroll-area event goes to both the scrollbar gesture and the swipe gesture,
				// in that order.
				mScrollbarGesture.processGesture(event);
				mSwipeGesture.processGesture(event);
				// Returning true consumes the event in the view, so scroll-area touches are not
				// also handled by the activity's onTouchEvent gestures.
				return true;
			}
		};
		// The touch listener is attached once here. Later visibility changes in
		// updateViewPreferences do not remove it.
		findViewById(R.id.viewScrollArea).setOnTouchListener(onScrollbarTouchListener);
		
		buttonLeft = (Button) findViewById(R.id.buttonLeft);
		buttonMiddle = (Button) findViewById(R.id.buttonMiddle);
		buttonRight = (Button) findViewById(R.id.buttonRight);
		final OnClickListener onClickButtonListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored while there is no sender, and the button's held state is left
				// as it was.
				if (mSender == null)
					return;
				// Determine the button ID
				int button = MessageSender.INDEX_BUTTON_1;
				// Shared listener for the three buttons. The index defaults to button 1, so any
				// view other than the middle or right button counts as left.
				if (v == buttonMiddle) button = MessageSender.INDEX_BUTTON_2;
				if (v == buttonRight) button = MessageSender.INDEX_BUTTON_3;
				// A non-null tag means a long click left this button held down. A short click then
				// releases it and resets the indicator instead of sending a click, so the remote
				// button is never left stuck.
				if (v.getTag() != null) {
					mSender.setButtonPressed(button, false);
					((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.presence_invisible, 0);
					v.setTag(null);
				} else {
					mSender.performClick(button);
				}
			}
		};
		buttonLeft.setOnClickListener(onClickButtonListener);
		buttonMiddle.setOnClickListener(onClickButtonListener);
		buttonRight.setOnClickListener(onClickButtonListener);
		// A long click toggles the button between held down and released.
		final OnLongClickListener onLongClickButtonListener = new OnLongClickListener() {
			// A long click toggles the button between held down and released. The view tag stores
			// that state, and the compound drawable shows it as an online or invisible presence
			// icon.
			@Override
			public boolean onLongClick(View v) {
				if (mSender == null)
					return true;
				// Determine the button ID
				int button = MessageSender.INDEX_BUTTON_1;
				if (v == buttonMiddle) button = MessageSender.INDEX_BUTTON_2;
				if (v == buttonRight) button = MessageSender.INDEX_BUTTON_3;
				
				// For example, a first long click on Left sends a press and sets the tag. A second
				// long click, or a short click, sends the release and clears the tag.
				if (v.getTag() != null) {
					mSender.setButtonPressed(button, false);
					((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.presence_invisible, 0);
					v.setTag(null);
				} else {
					mSender.setButtonPressed(button, true);
					((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.presence_online, 0);
					v.setTag(new Object());
				}
				// Returns true even when there is no sender, so a long press never also fires the
				// short-click listener.
				return true;
			}
		};
		buttonLeft.setOnLongClickListener(onLongClickButtonListener);
		buttonMiddle.setOnLongClickListener(onLongClickButtonListener);
		buttonRight.setOnLongClickListener(onLongClickButtonListener);

        keyboardButton = (ImageButton) findViewById(R.id.imageButtonKeyboard);
		keyboardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleKeyboard();
			}
		});
        
        // Opens the settings screen and tells it whether pointer mode can be offered on this
        // device. Returning from it runs onStart again, which applies any new settings.
        settingsButton = (ImageButton) findViewById(R.id.imageButtonSettings);
        settingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        Intent activity = new Intent(MouseActivity.this, SettingsActivity.class);
		        boolean pointerSupported = PointerCapabilityChecker.isPointerSupported(MouseActivity.this);
		        activity.putExtra(SettingsActivity.EXTRA_POINTER_MODE_AVAILABLE, pointerSupported);
		        startActivity(activity);
			}
		});

		// Show the ad
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The ad is requested only when the version_name resource differs from
		// ADS_FREE_VERSION_NAME.
		String versionName = getResources().getString(R.string.version_name);
		if (! versionName.equals(ADS_FREE_VERSION_NAME)) {
			final AdView adview = (AdView) findViewById(R.id.adView);
			AdRequest adrequest = new AdRequest.Builder().build();
			// The ad view is made visible only after an ad loads, so a failed load leaves it at
			// whatever visibility the layout gives it.
			adview.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					adview.setVisibility(View.VISIBLE);
				}
			});
			adview.loadAd(adrequest);
		} else {
			// Mark this as an old user
			Editor edit = preferences.edit();
			// On the ad-free build this writes the old_user flag on every onCreate; commit writes
			// synchronously.
			edit.putBoolean("old_user", true);
			edit.commit();
		}
    }

    /**
     * Runs on first start and again after returning from another activity. All four update methods
     * rebuild their settings from the preferences each time, replacing any gesture delegates set
     * before.
     */
    @Override
	public void onStart() {
    	super.onStart();

		// Read from preferences and update all settings
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Resources res = getResources();

		// Gesture and behaviour settings are applied before the look and view settings. Behaviour
		// sets the requested orientation, which can itself cause a configuration change.
		updateGesturePreferences(preferences, res);
		updateBehaviourPreferences(preferences, res);
		updateLookAndFeelPreferences(preferences, res);
		updateViewPreferences(preferences, res);
		
		// mConfigurationChangeFlag is kept by the parent class. When it is set, this start is
		// treated as coming from a configuration change, and both the welcome dialog and the
		// reconnect request are skipped.
		if (mConfigurationChangeFlag)
			return;
		
        // Show the welcome dialog
        String showWelcomePreference;
        if (pointerMode)
        	showWelcomePreference = PREFERENCE_SHOW_WELCOME_POINTER;
        else
        	showWelcomePreference = PREFERENCE_SHOW_WELCOME_TOUCH;
        
        // The key depends on the mode, and it defaults to true, so each mode shows its welcome
        // dialog until the user ticks "never again" there.
        boolean showWelcome = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(showWelcomePreference, true);
		if (showWelcome) {
			int title = pointerMode? R.string.welcome_pointer_title : R.string.welcome_touch_title;
			int message = pointerMode? R.string.welcome_pointer_message : R.string.welcome_touch_message;
			final String preferenceKey = showWelcomePreference;
            welcomeDialog = new WelcomeDialog(this, title, R.string.welcome_close, message, R.string.welcome_check_text);
            // Connecting is postponed until the dialog is dismissed. The stored flag is the
            // inverse of the never-again box, so ticking it turns the dialog off for this mode.
            welcomeDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
		            Editor edit = PreferenceManager.getDefaultSharedPreferences(MouseActivity.this).edit();
		            edit.putBoolean(preferenceKey, !welcomeDialog.getNeverAgain());
		            edit.commit();
					connect();
				}
			});
            welcomeDialog.show();
		} else {
	        // With no dialog, this flag lets the following onResume call connect(). onStart always
	        // runs before onResume, so the flag is set in time.
	        mReconnectRequiered = true;
		}
    }

	/**
	 * Turns 0..100 slider values into gesture settings and rebuilds every gesture delegate.
	 * Speeds, dead zones and times use cuadraticValue, and accelerations use
	 * cuadraticValueFromZero, each scaled by the matching DEFAULT_ constant.
	 */
	private void updateGesturePreferences(SharedPreferences preferences, Resources res) {
		int preferenceValue;
		
		// An unset slider reads as 50, the middle of its range.
		preferenceValue = preferences.getInt(res.getString(R.string.preference_move_speed_key), 50);
		float moveSpeed = cuadraticValue(preferenceValue, DEFAULT_MOUSE_SENSITIVITY);
		preferenceValue = preferences.getInt(res.getString(R.string.preference_move_acceleration_key), 50);
		float moveAcceleration = cuadraticValueFromZero(preferenceValue, DEFAULT_MOUSE_ACCELERATION);

		preferenceValue = preferences.getInt(res.getString(R.string.preference_scroll_speed_key), 50);
		float scrollSpeed = cuadraticValue(preferenceValue, DEFAULT_WHEEL_SENSITIVITY);
		preferenceValue = preferences.getInt(res.getString(R.string.preference_scroll_acceleration_key), 50);
		float scrollAcceleration = cuadraticValueFromZero(preferenceValue, DEFAULT_WHEEL_ACCELERATION);
		
		preferenceValue = preferences.getInt(res.getString(R.string.preference_gyro_speed_key), 50);
		float gyroscopeSpeed = cuadraticValue(preferenceValue, DEFAULT_GYRO_SENSITIVITY);
		preferenceValue = preferences.getInt(res.getString(R.string.preference_gyro_acceleration_key), 50);
		float gyroscopeAcceleration = cuadraticValueFromZero(preferenceValue, DEFAULT_GYRO_ACCELERATION);
		
		preferenceValue = preferences.getInt(res.getString(R.string.preference_dead_zone_key), 50);
		float deadZone = cuadraticValue(preferenceValue, DEFAULT_DEAD_ZONE);
		preferenceValue = preferences.getInt(res.getString(R.string.preference_gyro_dead_zone_key), 50);
		float gyroscopeDeadZone = cuadraticValue(preferenceValue, DEFAULT_GYRO_DEAD_ZONE);
		preferenceValue = preferences.getInt(res.getString(R.string.preference_directions_dead_zone_key), 50);
		float directionsDeadZone = cuadraticValue(preferenceValue, DEFAULT_DIRECTIONS_DEAD_ZONE);
		
		boolean allowLongClick = preferences.getBoolean(res.getString(R.string.preference_long_tap_enabled_key), true);
		preferenceValue = preferences.getInt(res.getString(R.string.preference_tap_sensitivity_key), 50);
		int clickMaxMillis = (int)cuadraticValue(preferenceValue, DEFAULT_CLICK_MAX_MILLIS);
		preferenceValue = preferences.getInt(res.getString(R.string.preference_long_tap_time_key), 50);
		// Both times are truncated to int, then long-click is forced above twice the click time:
		// with clickMaxMillis 150 and longClickMillis 250, 250 <= 300, so it becomes 301.
		int longClickMillis = (int)cuadraticValue(preferenceValue, DEFAULT_LONG_CLICK_MILLIS);
		// Ensure that longClickMillis is greater than twice clickMaxMillis
		if (longClickMillis <= clickMaxMillis*2) 
			longClickMillis = clickMaxMillis*2 + 1;
		
		// Timing, dead zone and long-click settings apply only to a SingleHandClickerGesture.
		// onCreate creates exactly that type, but the field is typed as the more general
		// ClickerGesture.
		if (mClickerGesture instanceof SingleHandClickerGesture) {
			SingleHandClickerGesture gesture = ((SingleHandClickerGesture)mClickerGesture);
			gesture.setDeadZone(deadZone);
			gesture.setLongClickEnabled(allowLongClick);
			gesture.setClickMaxMillis(clickMaxMillis);
			gesture.setLongClickMillis(longClickMillis);
		}
		// A new ClickerAction is made on every onStart, so each pass uses the vibrator and
		// delegate state from that moment.
		mClickerGesture.setDelegate(new ClickerAction(MouseActivity.this,
				(Vibrator)getSystemService(VIBRATOR_SERVICE), VIBRATION_MILLIS));

		mOneFingerGesture.setDeadZone(deadZone);
		// Only pointer mode lets the user choose what a one-finger drag does. Index 1 is move
		// (also the default), 2 is scroll and 3 is the direction pad; index 0 or an unknown value
		// sets a null delegate, so the drag sends nothing.
		if (pointerMode) {
			String[] actions = res.getStringArray(R.array.preference_one_finger_action_values);
			String actionName = preferences.getString(res.getString(R.string.preference_one_finger_action_key), actions[1]);
			if (actionName.equals(actions[1]))
				mOneFingerGesture.setDelegate(new MouseMoveAction(MouseActivity.this, moveSpeed, moveAcceleration));
			else if (actionName.equals(actions[2]))
				mOneFingerGesture.setDelegate(new VerticalScrollAction(MouseActivity.this, scrollSpeed, scrollAcceleration));
			else if (actionName.equals(actions[3]))
				setDpadAction(mOneFingerGesture, preferences, res, directionsDeadZone);
			else
				mOneFingerGesture.setDelegate(null);
		} else {
			mOneFingerGesture.setDelegate(new MouseMoveAction(MouseActivity.this, moveSpeed, moveAcceleration));
		}

		mTwoFingerGesture.setDeadZone(deadZone);
		if (pointerMode) {
			String[] actions = res.getStringArray(R.array.preference_two_finger_action_values);
			// Same mapping as for one finger, but here the default is index 2, so an unset
			// preference makes a two-finger drag scroll. In touch mode both one-finger and
			// two-finger drags move the mouse.
			String actionName = preferences.getString(res.getString(R.string.preference_two_finger_action_key), actions[2]);
			if (actionName.equals(actions[1]))
				mTwoFingerGesture.setDelegate(new MouseMoveAction(MouseActivity.this, moveSpeed, moveAcceleration));
			else if (actionName.equals(actions[2]))
				mTwoFingerGesture.setDelegate(new VerticalScrollAction(MouseActivity.this, scrollSpeed, scrollAcceleration));
			else if (actionName.equals(actions[3]))
				setDpadAction(mTwoFingerGesture, preferences, res, directionsDeadZone);
			else
				mTwoFingerGesture.setDelegate(null);
		} else {
			mTwoFingerGesture.setDelegate(new MouseMoveAction(MouseActivity.this, moveSpeed, moveAcceleration));
		}
		
		// The sensor gesture has its own dead zone and its own speed and acceleration, taken from
		// the gyro sliders rather than the touch ones.
		mPointerGesture.setDeadZone(gyroscopeDeadZone);
	    mPointerGesture.setDelegate(new MouseMoveAction(MouseActivity.this, gyroscopeSpeed, gyroscopeAcceleration));
	    // The scrollbar always scrolls, with the same speed and acceleration as scroll actions on
	    // the touch area.
	    mScrollbarGesture.setDelegate(new VerticalScrollAction(MouseActivity.this, scrollSpeed, scrollAcceleration));
	}

	/**
	 * Builds the background of wholeLayout as layers: a gradient or plain colour at the bottom,
	 * then an optional tiled texture, then an optional gloss image on top. LayerDrawable draws its
	 * first item lowest.
	 */
	private void updateLookAndFeelPreferences(SharedPreferences preferences, Resources res) {
		ArrayList<Drawable> drawables = new ArrayList<Drawable>(2);
		
		// Background color or gradient
		
		if(preferences.getBoolean(res.getString(R.string.preference_use_gradient_key), true)) {
			
			// The two gradient colours are ARGB ints read from the preferences, with fixed
			// fallbacks.
			int gradientColor1 = preferences.getInt(res.getString(
					R.string.preference_gradient_color_1_key), 0xFF558F5F);
			int gradientColor2 = preferences.getInt(res.getString(
					R.string.preference_gradient_color_2_key), 0xFF333734);
			
			String[] directions = res.getStringArray(R.array.preference_direction_values);
			String directionValue = preferences.getString(res.getString(R.string.preference_direction_key),
					directions[7]);
			// Direction index 7 (TL_BR) is the preference default. TOP_BOTTOM is used only when
			// the stored value matches none of the eight entries.
			Orientation orientation = Orientation.TOP_BOTTOM;
			if(directionValue.equals(directions[0]))
				orientation = Orientation.BOTTOM_TOP;
			else if (directionValue.equals(directions[1]))
				orientation = Orientation.TOP_BOTTOM;
			else if (directionValue.equals(directions[2]))
				orientation = Orientation.RIGHT_LEFT;
			else if (directionValue.equals(directions[3]))
				orientation = Orientation.LEFT_RIGHT;
			else if (directionValue.equals(directions[4]))
				orientation = Orientation.BR_TL;
			else if (directionValue.equals(directions[5]))
				orientation = Orientation.BL_TR;
			else if (directionValue.equals(directions[6]))
				orientation = Orientation.TR_BL;
			else if (directionValue.equals(directions[7]))
				orientation = Orientation.TL_BR;
			
			int[] colors = new int[] { gradientColor1, gradientColor2 };
			GradientDrawable gradientDrawable = new GradientDrawable(orientation, colors);
			drawables.add(gradientDrawable);
			
		} else {
			int backgroundColor = preferences.getInt(
					res.getString(R.string.preference_backcolor_key), 0xFF000000);
			drawables.add(new ColorDrawable(backgroundColor));
		}
		
		// Background surface and gloss
		
		String[] textureArray = res.getStringArray(R.array.preference_surface_type_values);
		// The texture defaults to index 5. Index 0 or any unmatched value leaves surfaceDrawable
		// null, so no texture layer is added.
		String surfaceType = preferences.getString(res.getString(R.string.preference_surface_type_key), textureArray[5]);
		BitmapDrawable surfaceDrawable = null;
		
		if (surfaceType.equals(textureArray[1]))
			surfaceDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.tile_diagonal_dark);
		else if (surfaceType.equals(textureArray[2]))
			surfaceDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.tile_diagonal_light);
		else if (surfaceType.equals(textureArray[3]))
			surfaceDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.tile_dot_dark);
		else if (surfaceType.equals(textureArray[4]))
			surfaceDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.tile_dot_light);
		else if (surfaceType.equals(textureArray[5]))
			surfaceDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.tile_dot_odd_dark);
		else if (surfaceType.equals(textureArray[6]))
			surfaceDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.tile_dot_odd_light);
		else if (surfaceType.equals(textureArray[7]))
			surfaceDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.tile_dot_odd_spaced_dark);
		else if (surfaceType.equals(textureArray[8]))
			surfaceDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.tile_dot_odd_spaced_light);

		// The opacity comes from the surface transparency slider, 50 when unset, and is scaled to
		// 0..255 with integer maths. Multiplying before dividing keeps precision: 50 gives
		// 255*50/100 = 127, while 50/100*255 would give 0.
		if (surfaceDrawable != null) {
			int transparency = preferences.getInt(res.getString(
					R.string.preference_surface_transparency_key), 50);
			int alpha = 255 * transparency / 100;
			surfaceDrawable.setAlpha(alpha);
			// REPEAT tiles the small bitmap across the whole background instead of stretching it.
			surfaceDrawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
			drawables.add(surfaceDrawable);
		}
		
		// Lighting
		
		String[] lightTypes = res.getStringArray(R.array.preference_lighting_type_values);
		// Index 0 or an unmatched value adds no gloss layer.
		String lightingType = preferences.getString(res.getString(
				R.string.preference_lighting_type_key), textureArray[5]);
		if (lightingType.equals(lightTypes[1]))
			drawables.add(getResources().getDrawable(R.drawable.gloss_iphone));
		else if (lightingType.equals(lightTypes[2]))
			drawables.add(getResources().getDrawable(R.drawable.gloss_natural));
		else if (lightingType.equals(lightTypes[3]))
			drawables.add(getResources().getDrawable(R.drawable.gloss_diagonal_cut));
		else if (lightingType.equals(lightTypes[4]))
			drawables.add(getResources().getDrawable(R.drawable.gloss_straight_cut));
		
		// Between one and three layers, depending on whether a texture and a gloss were chosen.
		LayerDrawable layerDrawable = new LayerDrawable(drawables.toArray(new Drawable[drawables.size()]));
		findViewById(R.id.wholeLayout).setBackgroundDrawable(layerDrawable);
	}
	
	/**
	 * Applies scrollbar visibility and width, then button-bar visibility and how many mouse
	 * buttons are shown.
	 */
	@SuppressWarnings("deprecation")
	private void updateViewPreferences(SharedPreferences preferences, Resources res) {
		// Scrollbar visibility and size
		
		View viewScrollArea = findViewById(R.id.viewScrollArea);
		int scrollbarVisibility = preferences.getBoolean(
				res.getString(R.string.preference_show_scrollbar_key), true)? 
				View.VISIBLE : View.GONE;
		viewScrollArea.setVisibility(scrollbarVisibility);
		int sizePref = preferences.getInt(res.getString(R.string.preference_scrollbar_size_key), 50);
		// The factor is s*s/10000 + s/200 + 0.5 for slider s. At s = 0 it is 0.5 (11 dp), at s =
		// 50 it is 0.25 + 0.25 + 0.5 = 1.0 (22 dp), and at s = 100 it is 1 + 0.5 + 0.5 = 2.0 (44
		// dp).
		float scrollBarSizeFactor = (float)sizePref*sizePref/ 10000 + (float)sizePref / 200 + 0.5f;
		float scrollBarSizeFinal = scrollBarSizeFactor * DEFAULT_SCROLLBAR_SIZE;
		// Converts dp to pixels for this display, and the value is then truncated to whole pixels.
		float scrollBarSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollBarSizeFinal, getResources().getDisplayMetrics());
		viewScrollArea.getLayoutParams().width = (int)scrollBarSize;
		// Changing the width field alone does not update the view; setting the same params object
		// again requests a new layout.
		viewScrollArea.setLayoutParams(viewScrollArea.getLayoutParams()); //Resize!!!

		// Buttons visibility and layout
		
		int buttonsVisibility = preferences.getBoolean(
				res.getString(R.string.preference_show_buttons_key), true)? 
				View.VISIBLE : View.GONE;
		findViewById(R.id.buttonsLayout).setVisibility(buttonsVisibility);

		// Index 0 shows the left button only, index 1 (the default) shows left and right, and
		// anything else shows all three. The left button's visibility is never changed here.
		String[] layouts = res.getStringArray(R.array.preference_button_layout_values);
		String layout = preferences.getString(res.getString(R.string.preference_button_layout_key), layouts[1]);
		if (layout.equals(layouts[0])) {
			findViewById(R.id.buttonMiddle).setVisibility(View.GONE);
			findViewById(R.id.buttonRight).setVisibility(View.GONE);
		} else if (layout.equals(layouts[1])) {
			findViewById(R.id.buttonMiddle).setVisibility(View.GONE);
			findViewById(R.id.buttonRight).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.buttonMiddle).setVisibility(View.VISIBLE);
			findViewById(R.id.buttonRight).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Applies window-level settings: how the soft keyboard affects the layout, keep-screen-on,
	 * fullscreen and orientation.
	 */
	private void updateBehaviourPreferences(SharedPreferences preferences, Resources res) {
		// Soft keyboard: resize the layout or pan it
		if (preferences.getBoolean(res.getString(R.string.preference_buttons_always_visible_key), true)) {
			// ADJUST_RESIZE shrinks the layout above the keyboard, so the buttons at the bottom
			// stay visible. ADJUST_PAN slides the whole window instead. In both cases the keyboard
			// starts hidden.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}

		// Keep screen on
		if (preferences.getBoolean(res.getString(R.string.preference_keep_screen_on_key), true)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Hide status bar
		boolean hideStatusBar = preferences.getBoolean(res.getString(R.string.preference_fullscreen_key), false);
		// One flag is added and its opposite cleared, so FULLSCREEN and FORCE_NOT_FULLSCREEN are
		// never set together. This also matters when the preference is switched off again.
		getWindow().addFlags(hideStatusBar ? WindowManager.LayoutParams.FLAG_FULLSCREEN : WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(hideStatusBar ? WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN : WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Orientation
		if (pointerMode) {
			// Pointer mode always uses portrait orientation.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			// Touch mode follows the orientation preference, and index 0 (the default) leaves the
			// choice to the system. An unmatched value leaves the current requested orientation as
			// it is.
			String[] orientations = res.getStringArray(R.array.preference_orientation_values);
			String orientation = preferences.getString(res.getString(R.string.preference_orientation_key), orientations[0]);
			if (orientation.equals(orientations[0])) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} else if (orientation.equals(orientations[1])) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else if (orientation.equals(orientations[2])) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (orientation.equals(orientations[3])) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	/**
	 * Gives a movement gesture a DpadAction whose int mode comes from the directions preference: 1
	 * for index 1 (the default), 2 for index 2, and 0 for anything else.
	 */
	private void setDpadAction(MovementGesture gesture, SharedPreferences preferences, Resources res, float deadZone) {
		String[] actions = res.getStringArray(R.array.preference_directions_buttons_values);
		String actionName = preferences.getString(res.getString(R.string.preference_directions_buttons_key), actions[1]);
		
		if (actionName.equals(actions[1]))
			gesture.setDelegate(new DpadAction(this, 1, deadZone));
		else if (actionName.equals(actions[2]))
			gesture.setDelegate(new DpadAction(this, 2, deadZone));
		else
			gesture.setDelegate(new DpadAction(this, 0, deadZone));
	}

	/**
	 * Resumes the sensor engine in pointer mode and connects when onStart asked for it. Both flags
	 * are then cleared, so a later resume without a new onStart does not reconnect.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (pointerMode)
			mPointerGesture.startEngine();
		
		// Connecting here, rather than in onStart, means a start that shows the welcome dialog
		// connects only on its dismissal.
		if (mReconnectRequiered)
			connect();

		mIgnoreErrors = false;
		mReconnectRequiered = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Set before anything else is released, and reset in onResume, so errors reported while
		// the activity is paused can be ignored by the parent class.
		mIgnoreErrors = true;

		if (pointerMode)
			mPointerGesture.stopEngine();
	}
	
    /**
     * The hardware menu key toggles the soft keyboard and is consumed. All other keys go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Open/hide keyboard
    	if (keyCode == KeyEvent.KEYCODE_MENU) {
    		toggleKeyboard();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Every touch outside views that consume their events goes through each gesture in mGestures.
	 * Each gesture decides for itself whether to act, so one event can trigger more than one
	 * action.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (Gesture gesture : mGestures)
			gesture.processGesture(event);
		return true;
	}
	
    /**
     * Switches the keyboard according to keyboardVisible and swaps the button image to offer the
     * opposite action next time.
     */
    private void toggleKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboardVisible) {
        	mgr.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
            keyboardButton.setBackgroundResource(R.drawable.button_right_show_keyboard);
        	keyboardVisible = false;
        } else {
            // SHOW_FORCED opens the keyboard even though no text field has focus; inputView is the
            // view that receives the typed input.
            mgr.showSoftInput(inputView, InputMethodManager.SHOW_FORCED);
            keyboardButton.setBackgroundResource(R.drawable.button_right_hide_keyboard);
        	keyboardVisible = true;
        }
    }

}
