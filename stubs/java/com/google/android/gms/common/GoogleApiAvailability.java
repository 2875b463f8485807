// Stand-in for Google Play services' GoogleApiAvailability (the served basement has only its
// Light base): Play services count as available when their package, com.google.android.gms, is
// installed on the device; when missing, the resolution is the Play Store's page to install them.
package com.google.android.gms.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class GoogleApiAvailability {
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailability m_Inst = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return m_Inst;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /** The install page for SERVICE_MISSING, else null (no resolution). */
    public PendingIntent getErrorResolutionPendingIntent(Context context, int errorCode, int requestCode) {
        if (errorCode != ConnectionResult.SERVICE_MISSING) {
            return null;
        }
        Intent install = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PLAY_SERVICES_PACKAGE));
        return PendingIntent.getActivity(context, requestCode, install, PendingIntent.FLAG_IMMUTABLE);
    }
}
