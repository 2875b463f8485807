package com.dalrovel.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;
import java.util.Random;

/**
 * Small helpers shared by the SDK classes: resource lookup by name, dialogs, the saved language,
 * the loading indicator.
 */
public class XlUtil
{
    static final String PREF_NAME = "xlsdk";
    static final String PREF_LANGUAGE = "language";

    static ProgressDialog m_kLoadingProgress = null;

    /**
     * The id of the resource <type>/<name> in the application's package, or 0 when it is missing.
     */
    public static int GetResourseIdByName(Context context, String type, String name)
    {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static AlertDialog.Builder GetDialog(Activity ac, String title, String msg)
    {
        return new AlertDialog.Builder(ac).setTitle(title).setMessage(msg);
    }

    /**
     * The language saved by setLanguage, or "" when none was chosen.
     */
    public static String loadLanguage(Context context)
    {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREF_LANGUAGE, "");
    }

    /**
     * Saves the language tag (such as "en" or "zh-TW") and applies it to the resources' locale.
     * An empty tag keeps the device's locale.
     */
    public static void setLanguage(Context context, String language)
    {
        if (language == null || language.isEmpty())
            return;

        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_LANGUAGE, language).apply();

        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(Locale.forLanguageTag(language));
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    public static String getApplicationName(Context context)
    {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * Keeps the layouts at their designed size whatever text size the user set.
     */
    public static void DisableFontScale(Activity ac)
    {
        Resources res = ac.getResources();
        Configuration conf = res.getConfiguration();
        if (conf.fontScale != 1.0f) {
            conf.fontScale = 1.0f;
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }
    }

    /**
     * Seconds since the epoch, as text.
     */
    public static String getTimeStamp()
    {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static void ShowLoadingProgress(final Activity ac, final String msg)
    {
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_kLoadingProgress == null) {
                    m_kLoadingProgress = new ProgressDialog(ac);
                    m_kLoadingProgress.setCancelable(false);
                }
                m_kLoadingProgress.setMessage(msg);
                m_kLoadingProgress.show();
            }
        });
    }

    public static void HideLoadingProgress(Activity ac)
    {
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_kLoadingProgress != null) {
                    m_kLoadingProgress.dismiss();
                    m_kLoadingProgress = null;
                }
            }
        });
    }

    /**
     * Letters and digits, n of them.
     */
    public static String GetRandomString(int n)
    {
        final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++)
            sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }
}
