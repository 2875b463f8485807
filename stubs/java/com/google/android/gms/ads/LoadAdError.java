// Stand-in for Google Mobile Ads' LoadAdError: why an ad failed to load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The SDK's message for a request without an ad unit id. */
    static LoadAdError missingUnitId() {
        return new LoadAdError("Invalid request: missing ad unit ID");
    }

    public LoadAdError(String message) {
        super(message);
    }
}
