/*
 * Shows a fixed four-row menu, with the activity acting as its own ListAdapter. Tapping the
 * full-screen row toggles its check box and saves the setting at once, without closing the menu.
 * Any other row finishes with RESULT_OK and the row position in EXTRA_SELECTED_MENU_ITEM, which
 * GamepadActivity switches on. Leaving with Back gives RESULT_CANCELED, which GamepadActivity uses
 * to reapply the full-screen setting.
 */
package com.caldelix.ugamepad;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.caldelix.ugamepad.utis.PreferenceUtils;
import com.caldelix.ugamepad.view.MenuItemView;

public class GamepadMenuActivity extends Activity implements ListAdapter, AdapterView.OnItemClickListener {

	public static final String EXTRA_SELECTED_MENU_ITEM = "GamepadMenuActivity.EXTRA_SELECTED_MENU_ITEM";
	/**
	 * These values are both row positions and the codes returned to the caller; getView and
	 * onItemClick rely on position equal to the constant.
	 */
	public static final int MENU_ITEM_BUTTONS = 0;
	public static final int MENU_ITEM_CONFIG = 1;
	public static final int MENU_ITEM_FULLSCREEN = 2;
	public static final int MENU_ITEM_QUIT = 3;
	
	/**
	 * Cached check state for the full-screen row, loaded in onCreate and updated on each toggle.
	 */
	private boolean mFullscreen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamepad_menu_table);
		
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(this);
		listView.setOnItemClickListener(this);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		mFullscreen = PreferenceUtils.getFullscreen(pref);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == MENU_ITEM_FULLSCREEN) {
			MenuItemView item = (MenuItemView) view;
			// Toggles from the row's shown state, then keeps the view, field and preference in
			// step.
			mFullscreen = !item.isCheckBoxChecked();
			item.setCheckBoxChecked(mFullscreen);
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor edit = pref.edit();
			PreferenceUtils.saveFullscreen(mFullscreen, edit);
			edit.commit();
			return;
		}
		
		Intent data = new Intent();
		// The position itself is the returned code.
		data.putExtra(EXTRA_SELECTED_MENU_ITEM, position);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Observers are not kept, because the menu contents never change.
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
	public int getCount() {
		// Must match the number of MENU_ITEM constants, or rows will be missing or will lack text.
		return 4; // 4 items in the menu
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItemView item;
		if (convertView == null || !(convertView instanceof MenuItemView))
			item = new MenuItemView(parent.getContext());
		else 
			item = (MenuItemView) convertView;

		// TODO: Use resources
		switch (position) {
			case MENU_ITEM_BUTTONS: 
				item.setText("Set buttons");
				item.setImageResource(R.drawable.menu_button);
				break;
			case MENU_ITEM_FULLSCREEN:
				item.setText("Full screen");
				item.setImageResource(R.drawable.menu_fullscreen);
				item.setCheckBoxChecked(mFullscreen);
				break;
			case MENU_ITEM_CONFIG:
				item.setText("Configuration");
				item.setImageResource(R.drawable.menu_gamepad);
				break;
			case MENU_ITEM_QUIT:
				item.setText("Quit");
				item.setImageResource(R.drawable.menu_quit);
				break;
		}
		// Set for every row, so a recycled view never keeps a visible check box outside the
		// full-screen row.
		item.setCheckBoxVisible(position == MENU_ITEM_FULLSCREEN);
		return item;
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
