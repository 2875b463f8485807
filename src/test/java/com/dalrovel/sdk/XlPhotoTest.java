/*
 * Checks that saving picture bytes to the album goes through a permission prompt and reports the
 * outcome to the event listener. setUp clears the singleton and binds a new one to a fresh
 * activity, so no state carries over between tests. askAndAnswer drives the save request, the
 * dialog answer and the permission result in that order. The tests then inspect the content
 * resolver's recorded insert, the stored bytes and the listener messages.
 */
package com.dalrovel.sdk;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XlPhotoTest
{
    /**
     * Eight bytes handed to SavePictureToAlbum and later compared byte for byte with what the
     * resolver returns for the saved row.
     */
    static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 };

    Activity m_kAC;
    XlPhoto m_kPhoto;
    /**
     * Each event is recorded as "message firstParam", for example "XLSDK_PHOTO_SAVE_STATE 1"; only
     * params[0] is kept.
     */
    List<String> m_kStates = new ArrayList<>();

    @Before
    public void setUp()
    {
        // Clears the static singleton so getInstance below binds to this test's activity rather
        // than to one from an earlier test.
        XlPhoto.m_Inst = null;
        m_kAC = Robolectric.buildActivity(Activity.class).setup().get();
        m_kPhoto = XlPhoto.getInstance(m_kAC);
        m_kPhoto.setOnEventListener((kMsg, params) -> m_kStates.add(kMsg + " " + params[0]));
    }

    /**
     * The dialog is answered before the permission result is delivered. On a grant, the shadow
     * application also holds the permission, so later permission checks agree with the result. The
     * final idle runs any work posted to the main looper before the caller asserts.
     */
    void askAndAnswer(int nResult)
    {
        m_kPhoto.SavePictureToAlbum(PNG);
        XlPermissionCheckTest.click(BUTTON_POSITIVE);
        if (nResult == PERMISSION_GRANTED)
            shadowOf(m_kAC.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        m_kPhoto.onRequestPermissionsResult(XlPermissionCheck.PERMISSION_XLPHOTO,
                new String[]{ WRITE_EXTERNAL_STORAGE }, new int[]{ nResult });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedSaveWritesThePngUnderDcimAppName() throws Exception
    {
        askAndAnswer(PERMISSION_GRANTED);

        // The shadow resolver keeps every insert; the first one carries the values the save wrote.
        ContentValues kValues = shadowOf(m_kAC.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("DCIM/Dalrovel", kValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(kValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("IMG_\\d+\\.png"));
        // The test reads back id 1 under the external images URI, expecting the bytes stored by
        // the insert above.
        try (InputStream kFile = m_kAC.getContentResolver().openInputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"))) {
            assertArrayEquals(PNG, kFile.readAllBytes());
        }
        assertEquals(List.of("XLSDK_PHOTO_SAVE_STATE 1"), m_kStates);
    }

    @Test
    public void deniedSaveReportsZero()
    {
        askAndAnswer(PERMISSION_DENIED);
        // After a denial a dialog is still open; its negative button is clicked before the single
        // "0" state is expected.
        XlPermissionCheckTest.click(BUTTON_NEGATIVE);
        assertEquals(List.of("XLSDK_PHOTO_SAVE_STATE 0"), m_kStates);
    }
}
