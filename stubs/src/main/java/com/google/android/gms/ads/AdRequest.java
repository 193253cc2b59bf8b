// Stand-in for Google Mobile Ads' AdRequest (see MobileAds): a request with no targeting.
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
