/*
 * Tests the age-check purchase view against a local GameServer, which records each order's
 * parameters and decides whether the picker is required. Each buy calls showAgeView and then runs
 * the main looper so that the server reply is handled. Results are checked through the stored
 * orders, the order key, the alert dialog, the views found by resource name and the events the
 * listener records as a code and its first two parameters. setUp resets the static singletons so
 * that no test sees another test's state.
 */
package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalrovel.stubs.GameServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class XlAgeViewTest
{
    GameServer m_kServer = new GameServer(new File("target"));
    Activity m_kAC;
    List<String> m_kEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception
    {
        m_kServer.start();
        // the order request runs at once, its reply waits for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        m_kAC = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing these statics makes getInstance build fresh objects for this test's activity.
        XlAccountAPI.m_ParentView = null;
        XlAccountAPI.m_Inst = new XlAccountAPI(m_kAC);
        XlAccountAPI.SetShowAgeList("0");
        XlAccountAPI.m_kUserID = "u7";
        XlWebPayData.m_Inst = null;
        XlAgeView.m_Inst = null;
        XlAgeView.getInstance(m_kAC).setOnEventListener((nCode, p) -> m_kEvents.add(nCode + " " + p[0] + " " + p[1]));
    }

    @After
    public void tearDown()
    {
        m_kServer.stop();
    }

    void buy(String kProduct)
    {
        XlAgeView.getInstance(m_kAC).showAgeView("google", kProduct, "30", "pl");
        shadowOf(Looper.getMainLooper()).idle();
    }

    View find(String kId)
    {
        // Looks up a view by its resource id name; it returns null once the picker has left the
        // activity's layout.
        return m_kAC.findViewById(m_kAC.getResources().getIdentifier(kId, "id", m_kAC.getPackageName()));
    }

    void click(String kId)
    {
        find(kId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void purchaseWithoutAgeListOrdersAtOnce()
    {
        buy("gem100");

        Map<String, String> kOrder = m_kServer.m_kOrders.get(0);
        assertEquals(List.of("", "u7", "30", "pl", "com.dalrovel.g2"), List.of(kOrder.get("agegroup"),
                kOrder.get("userid"), kOrder.get("charlevel"), kOrder.get("payload"), kOrder.get("package")));
        assertEquals("google-gem100-1", XlWebPayData.getInst().m_xlOrderKey);
        assertEquals(List.of("1 -1 google-gem100-1"), m_kEvents);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void serverAsksForThePickerWhoseButtonOrdersWithItsAgeGroup()
    {
        m_kServer.m_kAgeList = "1";
        // The first buy still orders at once; its reply turns the picker on, so the second buy
        // shows the picker instead of ordering.
        buy("gem100");
        buy("gem200");
        assertEquals("Age check", ((TextView) find("xl_ac_agecheck")).getText().toString());

        click("xl_ac_close");
        assertNull(find("xl_ac_agecheck"));
        assertEquals(1, m_kServer.m_kOrders.size());

        buy("gem200");
        // The second age button orders with age group 2 and reports its own second parameter,
        // where an order made without the picker reports -1.
        click("xl_ac_agelv2_btn");
        assertEquals("2", m_kServer.m_kOrders.get(1).get("agegroup"));
        assertEquals(List.of("1 -1 google-gem100-1", "1 20000 google-gem200-2"), m_kEvents);
        assertNull(find("xl_ac_agecheck"));
    }

    @Test
    public void refusedOrderShowsTheConnectionError()
    {
        buy("");
        assertEquals("status: -2\nmissing productid",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused order reports code 1 with two empty parameters, hence the two spaces.
        assertEquals(List.of("1  "), m_kEvents);
    }
}
