package com.dalrovel.sdk.ibridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlusHandlerTest {
    final Activity ac = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> tokens = new ArrayList<>();

    GooglePlusHandler handler(Activity activity) {
        GooglePlusHandler h = new GooglePlusHandler(activity);
        h.setOnGetTokenListener(tokens::add);
        h.onStart(); // the activity starts: the client connects
        shadowOf(Looper.getMainLooper()).idle();
        return h;
    }

    void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(ac.getPackageManager()).installPackage(gms);
    }

    /** The sign-in page started by the login; the player's answer goes back through onActivityResult. */
    void answerSignInPage(GooglePlusHandler h, int result, String accountId) {
        ShadowActivity.IntentForResult page = shadowOf(ac).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", page.intent.getAction());
        h.onActivityResult(page.requestCode, result, new Intent(page.intent).putExtra("id", accountId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginGivesTheAccountsTokenToTheListener() {
        installPlayServices();
        GooglePlusHandler h = handler(ac);
        assertTrue(h.GooglePlusLogin());
        answerSignInPage(h, Activity.RESULT_OK, "g42");
        assertEquals(List.of("idtoken:000000000000-dalrovel.apps.googleusercontent.com:g42"), tokens);
        h.onStop();
    }

    public static class OtherAppActivity extends Activity {
        @Override
        public String getPackageName() {
            return "com.dalrovel.other"; // an app without the default_web_client_id setting
        }
    }

    @Test
    public void loginFailsWithoutClientIdOrPlayServicesAndResolvesTheirAbsence() {
        assertFalse(handler(Robolectric.buildActivity(OtherAppActivity.class).setup().get()).GooglePlusLogin());

        GooglePlusHandler h = handler(ac); // Play services missing: the connect fails, its resolution kept
        assertFalse(h.GooglePlusLogin());
        assertEquals("GooglePlayServices is not Available!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        installPlayServices(); // the next login resolves the kept failure: the page to install them
        assertTrue(h.GooglePlusLogin());
        ShadowActivity.IntentSenderRequest install = shadowOf(ac).getLastIntentSenderRequest();
        assertEquals(1, install.requestCode);
        h.onActivityResult(1, Activity.RESULT_OK, null); // back from the store: the client reconnects
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(h.GooglePlusLogin()); // now the sign-in page, where the player backs out
        answerSignInPage(h, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(), tokens);
    }

    @Test
    public void loginAfterABackedOutResolutionShowsTheSignInPage() {
        GooglePlusHandler h = handler(ac); // Play services missing: the connect fails, its resolution kept
        installPlayServices();
        assertTrue(h.GooglePlusLogin());
        assertEquals(1, shadowOf(ac).getLastIntentSenderRequest().requestCode);
        h.onActivityResult(1, Activity.RESULT_CANCELED, null); // the player backs out of the store
        assertTrue(h.GooglePlusLogin());
        answerSignInPage(h, Activity.RESULT_OK, "g42");
        assertEquals(List.of("idtoken:000000000000-dalrovel.apps.googleusercontent.com:g42"), tokens);
    }
}
