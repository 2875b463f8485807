/*
 * Builds a full-screen NativeAdView with the headline in the centre and a close button at the top
 * right, ties the ad to it and lays it over the activity's content. Nothing here removes the view
 * except its close button, which also releases the ad.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * A native ad shown over the game in the ad's frame, with its headline and a close button that
 * takes it away and destroys the ad.
 */
public class XlNativeAdFragment
{
    static final String TAG = "XlNativeAdFragment";

    public static void instanceView(Activity ac, final NativeAd ad, String unitId)
    {
        Log.i(TAG, "native ad of " + unitId);
        final NativeAdView adView = new NativeAdView(ac);
        // Alpha 204 of 255 makes the backdrop 80% opaque black, so the game stays faintly visible
        // behind it.
        adView.setBackgroundColor(Color.argb(204, 0, 0, 0));

        TextView headline = new TextView(ac);
        headline.setText(ad.getHeadline());
        headline.setTextColor(Color.WHITE);
        adView.addView(headline, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ImageButton closeBtn = new ImageButton(ac);
        closeBtn.setImageResource(XlUtil.GetResourseIdByName(ac, "drawable", "closebutton"));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) adView.getParent()).removeView(adView);
                // The view is taken off its parent first and only then is the ad destroyed, so no
                // view on screen still shows a destroyed ad.
                ad.destroy();
            }
        });
        adView.addView(closeBtn, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

        adView.setNativeAd(ad);
        // This goes into the activity's content, not into XlAccountAPI.m_ParentView.
        ac.addContentView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
