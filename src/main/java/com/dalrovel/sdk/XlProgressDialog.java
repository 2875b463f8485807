package com.dalrovel.sdk;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog in the given theme; theme 0 takes the default one.
 */
public class XlProgressDialog extends ProgressDialog
{
    public XlProgressDialog(Context context, int theme)
    {
        super(context, theme);
    }
}
