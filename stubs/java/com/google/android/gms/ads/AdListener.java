// Stand-in for the ad service's SDK (not served by any registry here): called members only.
// No ad network is reached and no ad is ever served.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when an ad has loaded; the stand-in never loads one. */
    public void onAdLoaded() {
    }
}
