// Stand-in for Google Mobile Ads' AdRequest: a request for one ad (no targeting is set by the game).
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
