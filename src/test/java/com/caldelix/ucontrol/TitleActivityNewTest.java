package com.caldelix.ucontrol;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.caldelix.ucontrol.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class TitleActivityNewTest {

    @Test
    public void startsWithTheWifiAndBluetoothTabs() {
        TitleActivityNew activity = Robolectric.buildActivity(TitleActivityNew.class).setup().get();

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        View wifiPage = pager.getChildAt(0);
        assertNotNull(wifiPage.findViewById(R.id.listView));
        // No gyroscope here, so the mode stays touch.
        assertEquals(activity.getString(R.string.mode_touch),
                ((Button) activity.findViewById(R.id.spinnerButton)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.indicator).getVisibility());
    }
}
