/*
 * Shows a list of gamepad buttons passed in the launching intent, where each row has a group icon,
 * a description and the action currently stored for that button in the default shared preferences.
 * The activity is its own ListAdapter, backed by three parallel lists (buttons, descriptions,
 * actions) that share one index per row. Tapping a row remembers its button and position, then
 * opens ActionSelectionActivity. When that activity returns, the remembered row's action is
 * reloaded from preferences and the list is redrawn. The remembered button is carried across a
 * configuration change through the non-configuration instance.
 */
package com.caldelix.ugamepad;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.caldelix.ugamepad.model.ButtonType;
import com.caldelix.ugamepad.model.IButtonAction;
import com.caldelix.ugamepad.utis.PreferenceUtils;
import com.caldelix.ugamepad.utis.UIStringUtils;
import com.caldelix.ugamepad.view.MenuItemViewWithText;

import java.util.ArrayList;
import java.util.List;

public class ButtonConfigActivity extends Activity 
	implements ListAdapter, AdapterView.OnItemClickListener {

	/**
	 * Key for the extra that must hold a Serializable List of ButtonType; onCreate reads it
	 * unconditionally and casts it without a check.
	 */
	public static final String EXTRA_BUTTON_LIST = "ButtonConfigActivity.EXTRA_BUTTON_LIST";

	private ListView mListView;
	/**
	 * Holds the same index for each row as mDescriptions and mActions, so all three must stay the
	 * same length and order.
	 */
	private List<ButtonType> mButtons;
	private List<String> mDescriptions;
	private List<IButtonAction> mActions;
	/**
	 * Set by onItemClick before the selection screen starts, and read back by onActivityResult to
	 * know which row to refresh.
	 */
	private ButtonType mSelectedButton;
	private int mSelectedPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.button_config);


		Bundle extras = getIntent().getExtras();
		mButtons = (List<ButtonType>) extras.getSerializable(EXTRA_BUTTON_LIST);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		Resources res = getResources();
		mActions = new ArrayList<IButtonAction>(mButtons.size());
		mDescriptions = new ArrayList<String>(mButtons.size());
		for (ButtonType button : mButtons) {
			// The action may be null; getView then shows an empty right-hand text.
			mActions.add(PreferenceUtils.getActionForButton(button, pref));
			mDescriptions.add(UIStringUtils.buttonTypeStringRepresentation(button, res));
		}

		mListView = (ListView) findViewById(R.id.listView);
		mListView.setAdapter(this);
		mListView.setOnItemClickListener(this);
		
		// After a configuration change, restore the button chosen before recreation, and its row,
		// so onActivityResult can reload its action.
		final Object lastConfig = getLastNonConfigurationInstance();
		if (lastConfig != null) {
			mSelectedButton = (ButtonType) lastConfig;
			// Recomputes the row from the button's position in the freshly read list, rather than
			// carrying the index across recreation.
			mSelectedPosition = mButtons.indexOf(mSelectedButton);
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The returned value becomes what getLastNonConfigurationInstance gives to the new
		// instance's onCreate.
		final Object result = mSelectedButton;
		mSelectedButton = null; // Set it to null so we don't read again on recreate
		return result; // Return the selected button
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Neither resultCode nor data is read; the action is taken from preferences, so a
		// cancelled selection just reloads the value already stored.
		IButtonAction action = PreferenceUtils.getActionForButton(mSelectedButton, pref);
		mActions.set(mSelectedPosition, action);
		
		// Registered observers are ignored by this adapter, so change notifications cannot refresh
		// the rows; invalidating the views forces getView to run again for each visible row.
		mListView.invalidateViews();
	}
	
	@Override
	public int getCount() {
		return mButtons.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItemViewWithText item;
		// A recycled view is reused only when it is the expected item type; otherwise a new one is
		// built.
		if (convertView == null || !(convertView instanceof MenuItemViewWithText))
			item = new MenuItemViewWithText(parent.getContext());
		else 
			item = (MenuItemViewWithText) convertView;
		
		final ButtonType button = mButtons.get(position);
		switch (button.getGroup()) {
			case ButtonType.GROUP_DIRECTION: 		
				item.setImageResource(R.drawable.button_group_dpad);
				break;
			case ButtonType.GROUP_ROUND:
				item.setImageResource(R.drawable.button_group_round);
				break;
			case ButtonType.GROUP_SHOULDER: 		
				item.setImageResource(R.drawable.button_group_shoulder);
				break;
			case ButtonType.GROUP_CENTER: 		
				item.setImageResource(R.drawable.button_group_center);
				break;
		}
		
		item.setText(mDescriptions.get(position));
		
		final IButtonAction action = mActions.get(position);
		item.setTextRight(action == null ? "" : UIStringUtils.actionStringRepresentation(action, getResources()));
		return item;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(ButtonConfigActivity.this, ActionSelectionActivity.class);
		mSelectedPosition = position;
		mSelectedButton = mButtons.get(position);
		intent.putExtra(ActionSelectionActivity.EXTRA_BUTTON_TYPE, mSelectedButton);
		// The request code is not checked in onActivityResult, which treats every result as coming
		// from this selection.
		startActivityForResult(intent, 0);
	}

	/**
	 * Observers are dropped, because the list length never changes after onCreate.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// A row's id is its position.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}
	
}
