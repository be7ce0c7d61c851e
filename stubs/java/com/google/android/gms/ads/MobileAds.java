// Stand-in for the ad service's SDK (not served by any registry here): called members only.
// No ad network is reached and no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Nothing to set up: the stand-in serves no ads. */
    public static void initialize(Context context) {
    }
}
