/*
 * Builds one list of IButtonAction choices in a fixed order, plus a label list from UIStringUtils
 * made in the same order for a plain ListView. The order is: every mouse button from BUTTON_LEFT
 * to BUTTON_RIGHT, then each code in KEY_CODES, then each character in CHARACTERS. Because the two
 * lists line up, a tapped row's position indexes straight into mActions. A tap saves that action
 * for the intent's button in the default shared preferences, returns RESULT_OK and closes.
 */
package com.caldelix.ugamepad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.caldelix.ugamepad.model.ButtonType;
import com.caldelix.ugamepad.model.CharButtonAction;
import com.caldelix.ugamepad.model.IButtonAction;
import com.caldelix.ugamepad.model.KeyButtonAction;
import com.caldelix.ugamepad.model.MouseButtonAction;
import com.caldelix.ugamepad.utis.PreferenceUtils;
import com.caldelix.ugamepad.utis.UIStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Key picker for one gamepad button: the mouse buttons, every key that UIStringUtils has a label
 * for, and the letters and digits. The chosen action is stored for the button in EXTRA_BUTTON_TYPE.
 */
public class ActionSelectionActivity extends Activity implements AdapterView.OnItemClickListener {

	public static final String EXTRA_BUTTON_TYPE = "ActionSelectionActivity.EXTRA_BUTTON_TYPE";

	/**
	 * Each character becomes its own CharButtonAction row, so the list ends with the 26 letters
	 * followed by the ten digits.
	 */
	private static final String CHARACTERS = "abcdefghijklmnopqrstuvwxyz0123456789";

	/** The key codes labelled by UIStringUtils.keyCodeStringRepresentation. */
	private static final int[] KEY_CODES = {
			13, 27, 32, 9, 8, 127,
			16777217, 16777218, 16777219, 16777220,
			131072, 262144, 65536, 4194304, 1118211, 1118210, 1118208, 1118209,
			16777223, 16777224, 16777221, 16777222, 16777225, 16777297,
			16777298, 16777299, 16777300, 16777301, 16777302, 16777303,
			16777226, 16777227, 16777228, 16777229, 16777230, 16777231, 16777232, 16777233,
			16777234, 16777235, 16777236, 16777237, 16777238, 16777239, 16777240, 16777241,
			16777242, 16777243, 16777244, 16777245,
			16777264, 16777265, 16777266, 16777267, 16777268, 16777269, 16777270, 16777271,
			16777272, 16777273, 16777259, 16777261, 16777258, 16777263, 16777262, 16777277,
			16777296,
	};

	/**
	 * The button whose action is being chosen, read from the intent; it is null if the extra is
	 * missing.
	 */
	private ButtonType mButton;
	/**
	 * Choices in row order; onItemClick depends on row position matching the index here.
	 */
	private List<IButtonAction> mActions = new ArrayList<IButtonAction>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mButton = (ButtonType) getIntent().getSerializableExtra(EXTRA_BUTTON_TYPE);

		// Adds a row for every int from BUTTON_LEFT to BUTTON_RIGHT inclusive, so every value
		// between them is treated as a mouse button.
		for (int button = MouseButtonAction.BUTTON_LEFT; button <= MouseButtonAction.BUTTON_RIGHT; button++)
			mActions.add(new MouseButtonAction(button));
		for (int keyCode : KEY_CODES)
			mActions.add(new KeyButtonAction(keyCode));
		for (char character : CHARACTERS.toCharArray())
			mActions.add(new CharButtonAction(character));

		// Labels are built in mActions order so the adapter's positions match the actions.
		List<String> labels = new ArrayList<String>(mActions.size());
		for (IButtonAction action : mActions)
			labels.add(UIStringUtils.actionStringRepresentation(action, getResources()));

		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		PreferenceUtils.saveActionForButton(mActions.get(position), mButton, pref);
		// No data intent is set; the caller learns only that a choice was made, and the choice
		// itself is in the preferences.
		setResult(RESULT_OK);
		finish();
	}
}
