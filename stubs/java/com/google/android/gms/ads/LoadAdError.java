// Stand-in for Google Mobile Ads' LoadAdError: why an ad failed to load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The SDK's code and message for a request without an ad unit id. */
    static LoadAdError missingUnitId() {
        return new LoadAdError(1, "Invalid request: missing ad unit ID", MobileAds.ERROR_DOMAIN);
    }

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
