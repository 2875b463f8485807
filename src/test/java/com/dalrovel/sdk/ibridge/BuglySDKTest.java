package com.dalrovel.sdk.ibridge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuglySDKTest
{
    // Bugly puts its crash handler first; the tests of this process keep theirs
    private final Thread.UncaughtExceptionHandler m_Handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler()
    {
        Thread.setDefaultUncaughtExceptionHandler(m_Handler);
    }

    @Test
    public void initStartsBuglyWithTheAppIdThenCallsBack()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Bugly's reports go to this machine, not to Bugly's server
        CrashReport.setServerUrl("http://127.0.0.1:18080/bugly");
        final String[] appIdAtCallback = {null};
        BuglySDK.Init(activity, () -> appIdAtCallback[0] = CrashReport.getAppID());
        assertEquals("0000000000", appIdAtCallback[0]);
    }
}
