/*
 * Runs a tabbed start screen whose two pages list network and Bluetooth hosts, with an action bar
 * menu and optional refresh, settings and about buttons. One fragment array backs both the pager
 * adapter and the refresh actions, so refresh goes to the page in view. The pointer/touch choice
 * lives in mPointerMode and is copied onto a spinner button and a menu item when they exist; it is
 * loaded from preferences, then overridden by saved instance state. While the activity is resumed,
 * discovery progress from the network fragment drives the refresh button, the progress bar and the
 * refresh item.
 */
package com.caldelix.ucontrol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.caldelix.ucontrol.fragment.BluetoothHostListFragment;
import com.caldelix.ucontrol.fragment.NetHostListFragment;
import com.caldelix.ucontrol.fragment.Refreshable;
import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.utils.PointerCapabilityChecker;

public class TitleActivityNew extends AppCompatActivity {

    /**
     * Same key string as in TitleActivity, so both screens read the same stored pointer choice.
     */
    private static final String PREFERENCE_POINTER_MODE = "TitleActivity.POINTER_MODE";

    private NetHostListFragment mNetFragment;
    private BluetoothHostListFragment mBluetoothFragment;
    /**
     * Index 0 is the network page and index 1 the Bluetooth page; the adapter and the refresh
     * handlers index into it by pager position.
     */
    private Fragment[] mFragments;
    private ViewPager mViewPager;
    private Button mSpinnerButton;
    private MenuItem mPointerMenuItem;
    private MenuItem mRefreshMenuItem;
    private ImageButton mRefresh;
    private ImageButton mSettings;
    private ImageButton mAbout;
    private ProgressBar mProgressBar;
    /**
     * Bundle key for the mode across recreation; its value wins over the stored preference.
     */
    private static final String STATE_POINTER_MODE = "TitleActivity.STATE_POINTER_MODE";

    private boolean mGyroSupported;
    /**
     * Stays false on devices without pointer support unless the spinner, the menu item or saved
     * state changes it.
     */
    private boolean mPointerMode = false;
    private static final String PREFERENCE_SHOW_WELCOME = "TitleActivity.SHOW_WELCOME";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested after the
        // content is set.
        requestWindowFeature (Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.title_actionbar);


        mViewPager = (ViewPager) findViewById(R.id.pager);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mBluetoothFragment = new BluetoothHostListFragment();
        mFragments = new Fragment[]{
                mNetFragment = new NetHostListFragment(),
                mBluetoothFragment,
        };
        FragmentManager fm = getSupportFragmentManager();
        // After a recreate the pager shows the fragments that the FragmentManager restored.
        for (Fragment restored : fm.getFragments()) {
            // The pager reuses restored fragments instead of calling getItem, so the fields must
            // point at those instances; otherwise the discovery listener set in onResume would go
            // to a fragment that is never shown.
            if (restored instanceof NetHostListFragment) mFragments[0] = mNetFragment = (NetHostListFragment) restored;
            if (restored instanceof BluetoothHostListFragment) mFragments[1] = mBluetoothFragment = (BluetoothHostListFragment) restored;
        }
        TitleFragmentPagerAdapter adapter = new TitleFragmentPagerAdapter(fm);
        mViewPager.setAdapter(adapter);

        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        tabStrip.setViewPager(mViewPager);

        mSpinnerButton = (Button) findViewById(R.id.spinnerButton);
        // The spinner button may be absent from the layout in use, as may the refresh, settings
        // and about buttons, which is why each is null-checked.
        if (mSpinnerButton != null) {
            mSpinnerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPointerMode( ! getPointerMode());
                }
            });
        }

        // Pointer support only decides whether the stored preference, default true, is loaded; the
        // mode itself can still be toggled on any device.
        mGyroSupported = PointerCapabilityChecker.isPointerSupported(this);
        if (mGyroSupported) {
            boolean savedPointerMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREFERENCE_POINTER_MODE, true);
            setPointerMode(savedPointerMode);
        }
        // Applied after the preference, so a recreated activity keeps the mode it had when its
        // state was saved rather than the stored one.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_POINTER_MODE)) {
            boolean savedPointerMode = savedInstanceState.getBoolean(STATE_POINTER_MODE);
            setPointerMode(savedPointerMode);
        }

        initButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is attached only while the activity is resumed and cleared in onPause; the
        // current state is applied at once because changes during the pause were not delivered.
        mNetFragment.setListener(new NetHostListFragment.DiscoveryStateListener() {
            @Override
            public void onDiscoveryStateChanged(boolean isOngoing) {
                setDiscoveryOngoing(isOngoing);
            }
        });
        setDiscoveryOngoing(mNetFragment.isDiscoveryOngoing());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mNetFragment.setListener(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.title_actionbar, menu);
        // The menu items exist only from here on; earlier setPointerMode and setDiscoveryOngoing
        // calls skipped them, so both are applied again to set icon, title and enabled state.
        mPointerMenuItem = menu.findItem(R.id.menu_pointer_mode);
        mRefreshMenuItem = menu.findItem(R.id.menu_refresh);
        setPointerMode(getPointerMode());
        setDiscoveryOngoing(mNetFragment.isDiscoveryOngoing());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_pointer_mode) {
            setPointerMode( ! getPointerMode());
            return true;
        } else if (id == R.id.menu_refresh) {
            // Refresh goes to the fragment on the visible page; the cast requires that fragment to
            // implement Refreshable, otherwise a ClassCastException is thrown.
            int currentIndex = mViewPager.getCurrentItem();
            ((Refreshable)mFragments[currentIndex]).refresh();
            return true;
        } else if (id == R.id.menu_preferences) {
            startPreferenceActivity();
            return true;
        } else if (id == R.id.menu_about) {
            startAboutActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the live mode so onCreate can restore it on top of the preference.
        outState.putBoolean(STATE_POINTER_MODE, getPointerMode());
        super.onSaveInstanceState(outState);
    }

    private class TitleFragmentPagerAdapter extends FragmentPagerAdapter {

        public TitleFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The adapter keeps no list of its own; count and items come straight from mFragments,
            // so the pages follow the array's order.
            return mFragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page title is empty, so the tab strip gets no title text.
            return "";
        }

    }

    /**
     * Shows either the refresh button or the progress bar, never both, and disables the refresh
     * menu item while discovery runs; any target that is null is skipped.
     */
    private void setDiscoveryOngoing(boolean isOngoing) {
        if (mRefresh != null)
            mRefresh.setVisibility( ! isOngoing ? View.VISIBLE : View.INVISIBLE);
        if (mProgressBar != null)
            mProgressBar.setVisibility(isOngoing ? View.VISIBLE : View.INVISIBLE);
        // Also toggles the window's indeterminate progress feature requested in onCreate.
        setSupportProgressBarIndeterminateVisibility(isOngoing);
        if (mRefreshMenuItem != null)
            mRefreshMenuItem.setEnabled( ! isOngoing);
    }

    public boolean getPointerMode() {
        return mPointerMode;
    }

    /**
     * Updates the field, then copies it onto whichever of the spinner button and menu item exist;
     * for example, true gives the pointer text with ic_pointer on the button and ic_menu_pointer
     * on the menu item.
     */
    private void setPointerMode(boolean mode) {
        mPointerMode = mode;

        int text = mPointerMode ? R.string.mode_pointer : R.string.mode_touch;
        int iconSpinner = mPointerMode ? R.drawable.ic_pointer : R.drawable.ic_touch;
        int iconMenu = mPointerMode ? R.drawable.ic_menu_pointer : R.drawable.ic_menu_touch;


        if (mSpinnerButton != null) {
            mSpinnerButton.setText(text);
            // Puts the icon on the left; the zeros leave the other three sides without drawables.
            mSpinnerButton.setCompoundDrawablesWithIntrinsicBounds(iconSpinner, 0, 0, 0);
        }
        if (mPointerMenuItem != null) {
            mPointerMenuItem.setIcon(iconMenu);
            mPointerMenuItem.setTitle(text);
        }

    }

    /**
     * Row adapter that pairs each string with the icon at the same position, so the icons array
     * needs at least as many entries as there are items.
     */
    public class MyCustomAdapter extends ArrayAdapter<String>{

        private int[] mIcons;

        public MyCustomAdapter(Context context, int textViewResourceId, String[] objects, int[] icons) {
            super(context, textViewResourceId, objects);
            mIcons = icons;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // A new row is built on every call and convertView is not reused; the stock one-line
            // item supplies the text view found below through android.R.id.text1.
            View view = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
            LinearLayout layout = new LinearLayout(TitleActivityNew.this);
            ImageView icon = new ImageView(TitleActivityNew.this);
            icon.setImageResource(mIcons[position]);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The icon fills the row height with 20-pixel top and bottom margins, while the text
            // view takes the remaining width through weight 1.
            params1.setMargins(0, 20, 0, 20);
            layout.addView(icon, params1);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            layout.addView(view, params2);

            TextView textView = (TextView) layout.findViewById(android.R.id.text1);
            textView.setText(getItem(position));
            return layout;
        }
    }

    private void initButtons() {
        mRefresh = (ImageButton) findViewById(R.id.refresh);
        if (mRefresh != null) {
            mRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same routing as the refresh menu item: the fragment on the visible page is
                    // refreshed.
                    int currentIndex = mViewPager.getCurrentItem();
                    ((Refreshable)mFragments[currentIndex]).refresh();
                }
            });
            mRefresh.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press shows the button's content description as a toast, giving
                    // icon-only buttons a visible label.
                    Toast.makeText(TitleActivityNew.this, mRefresh.getContentDescription(), Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        }
        mSettings = (ImageButton) findViewById(R.id.settings);
        if (mSettings != null) {
            mSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPreferenceActivity();
                }
            });
            mSettings.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Toast.makeText(TitleActivityNew.this, mSettings.getContentDescription(), Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        }
        mAbout = (ImageButton) findViewById(R.id.about);
        if (mAbout != null) {
            mAbout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAboutActivity();
                }
            });
            mAbout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Toast.makeText(TitleActivityNew.this, mAbout.getContentDescription(), Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        }
    }

    protected void startPreferenceActivity() {
        Intent intent = new Intent(this, SettingsActivity.class);
        // Pointer support is checked again and passed on, so the settings screen picks its
        // pointer-aware layout.
        intent.putExtra(SettingsActivity.EXTRA_POINTER_MODE_AVAILABLE, PointerCapabilityChecker.isPointerSupported(this));
        startActivity(intent);
    }

    protected void startAboutActivity() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

}
