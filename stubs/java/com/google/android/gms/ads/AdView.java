// Stand-in for the ad service's SDK (not served by any registry here): called members only.
// No ad network is reached and no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A view for a layout to hold. It is asked for ads but never gets one, so it stays as laid out. */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is ever loaded, so the listener is never called. */
    public void setAdListener(AdListener listener) {
    }

    /** No ad is served. */
    public void loadAd(AdRequest request) {
    }
}
