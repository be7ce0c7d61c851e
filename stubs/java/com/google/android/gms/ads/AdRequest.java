// Stand-in for the ad service's SDK (not served by any registry here): called members only.
// No ad network is reached and no ad is ever served.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
