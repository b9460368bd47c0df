/*
 * Checks that SDK setup sends the game key, a device id and the channel to the server. It writes a
 * temporary APK holding only a META-INF/cxchannel_store_a entry, points the application's
 * sourceDir at it, makes a SdkTestSupport, and waits for a new init request. The channel store_a,
 * the entry name after cxchannel_, is sent as fenbaoid.
 */
package net.welbedex.sdk.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.welbedex.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initSendsGameKeyDeviceAndChannelToServer() throws Exception {
        File apk = File.createTempFile("game", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/cxchannel_store_a"));
            zip.closeEntry();
        }
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();

        int before = SdkTestSupport.requests("init").size();
        new SdkTestSupport();
        SdkTestSupport.await(() -> SdkTestSupport.requests("init").size() > before);

        Map<String, String> init = SdkTestSupport.requests("init").get(before);
        assertEquals("demo", init.get("game_key"));
        assertEquals("demo", init.get("gamekey"));
        assertEquals("store_a", init.get("fenbaoid"));
        assertEquals("1", init.get("os"));
        // 36 characters is the length of a UUID in its hyphenated text form.
        assertEquals(36, init.get("uuid").length());
    }
}
