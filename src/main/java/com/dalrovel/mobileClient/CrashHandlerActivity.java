/*
 * Turns every extra of the starting intent into one key=value line and shows the text in a dialog
 * that only its two buttons can close. The same text is what Send writes, so the file matches what
 * the player saw, and the folder comes from three keys of that same bundle.
 */
package com.dalrovel.mobileClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The crash report screen CrashHandler starts with its bundle: shows the report and asks whether to
 * send it. Send writes every entry as key=value lines to a file in
 * RESOURCE_PATH + ASSETS_PATH + "/" + m_WorkDir; either way the screen closes.
 */
public class CrashHandlerActivity extends Activity
{
	private static final String TAG = "CrashHandlerActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final Bundle kBundle = getIntent().getExtras();
		StringBuilder kReport = new StringBuilder();
		for (String kKey : kBundle.keySet())
		{
			// Bundle.getString gives null for a value that is not a String, and the builder writes
			// that as the text null.
			kReport.append(kKey).append('=').append(kBundle.getString(kKey)).append('\n');
		}
		final String kText = kReport.toString();

		new AlertDialog.Builder(this)
			.setTitle("Crash report")
			.setMessage(kText + "\nSend this report?")
			.setCancelable(false)
			.setPositiveButton("Send", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					SaveReport(kBundle, kText);
					finish();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			})
			.show();
	}

	private void SaveReport(Bundle kBundle, String kText)
	{
		// With the bundle the crash report test checks, this is RESOURCE_PATH + "mobilepack" + "/"
		// + "crashreport/", so reports land in mobilepack/crashreport.
		File kDir = new File(kBundle.getString("RESOURCE_PATH") + kBundle.getString("ASSETS_PATH") + "/" + kBundle.getString("m_WorkDir"));
		kDir.mkdirs();
		File kFile = new File(kDir, "crash_" + System.currentTimeMillis() + ".txt");
		try
		{
			FileOutputStream kOut = new FileOutputStream(kFile);
			kOut.write(kText.getBytes("UTF-8"));
			kOut.close();
			Log.i(TAG, "report saved to " + kFile);
		}
		catch (IOException e)
		{
			// A failed write is only logged; the click handler still finishes the activity.
			Log.e(TAG, "report not saved", e);
		}
	}
}
