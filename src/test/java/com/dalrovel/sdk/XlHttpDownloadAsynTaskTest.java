/*
 * Downloads files from a local GameServer that serves a temporary folder, and checks both the
 * bytes handed to the task's listener and the file name the task logs. The helper waits for the
 * background work, runs the main looper so the listener gets its result, and takes the last
 * matching log line.
 */
package com.dalrovel.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrovel.stubs.GameServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XlHttpDownloadAsynTaskTest
{
    @Rule
    public TemporaryFolder m_kDir = new TemporaryFolder();
    GameServer m_kServer;

    @Before
    public void setUp() throws Exception
    {
        m_kServer = new GameServer(m_kDir.getRoot());
        m_kServer.start();
    }

    @After
    public void tearDown()
    {
        m_kServer.stop();
    }

    // The listener's bytes, and the file name the task logged
    static String[] download(String kPath) throws Exception
    {
        byte[][] kResult = new byte[1][];
        XlHttpDownloadAsynTask kTask = new XlHttpDownloadAsynTask(null);
        kTask.setOnTaskListener(result -> kResult[0] = result);
        // get waits up to 10 s for the background part; the idle that follows lets the result
        // reach the listener on the main thread.
        kTask.execute("http://127.0.0.1:18080/patch/" + kPath).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        String kName = ShadowLog.getLogsForTag("XlHttpDownloadAsynTask").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("Download fileName: ")).reduce((a, b) -> b).get();
        // ISO-8859-1 maps each byte to one char and back, so bytes such as 0xfe survive the round
        // trip through a String.
        return new String[]{ new String(kResult[0], StandardCharsets.ISO_8859_1), kName };
    }

    @Test
    public void downloadGivesTheBytesAndTheAttachmentName() throws Exception
    {
        byte[] kData = { 0, 1, (byte) 0xfe, 'p', 'a', 'k' };
        Files.write(m_kDir.newFile("patch1.pak").toPath(), kData);
        // With attach=1 the name comes from the server's reply; the second test shows the URL's
        // last segment being used when the reply is an error.
        String[] kGot = download("patch1.pak?attach=1");
        assertArrayEquals(kData, kGot[0].getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("Download fileName: patch1.pak", kGot[1]);
    }

    @Test
    public void non200GivesTheErrorBodyAndTheUrlName() throws Exception
    {
        assertArrayEquals(new String[]{ "file not found: gone.pak", "Download fileName: gone.pak" }, download("gone.pak"));
    }
}
