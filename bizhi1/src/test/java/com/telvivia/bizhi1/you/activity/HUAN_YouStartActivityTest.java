/*
 * Checks two parts of start-up. First, a second launch reaches the tab screen with the server
 * stopped and restores the server name stored by the first launch. Second, the decompressor
 * returns the full text from a zlib stream that is missing its trailing bytes.
 */
package com.telvivia.bizhi1.you.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.guard.HUAN_ABC;
import com.telvivia.bizhi1.pub.activity.HUAN_TabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

import standin.bizhi1.Bizhi1Server;
import standin.host.Phone;
import standin.host.Services;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Services.class)
public class HUAN_YouStartActivityTest {

    @Test
    public void aSecondStartGoesThroughTheCachedKeysWithTheServerGone() {
        // Port 0 lets the server take any free port; the http proxy properties then send the app's
        // requests to it.
        Bizhi1Server server = Bizhi1Server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Phone first = new Phone(HUAN_YouStartActivity.class);
        assertTrue(first.top() instanceof HUAN_TabActivity);
        // The first phone is closed, and the null check confirms no activity is left, before the
        // server stops.
        first.top().finish();
        first.settle(500);
        assertNull(first.top());
        server.stop();
        // The name is overwritten, so the assert below passes only if the second start restores
        // the cached value.
        HUAN_ABC.shared().server = "server.example";

        Phone second = new Phone(HUAN_YouStartActivity.class);

        assertTrue(second.top() instanceof HUAN_TabActivity);
        assertEquals("you.example", HUAN_ABC.shared().server);
    }

    @Test
    public void aReplyCutShortStillDecompresses() throws Exception {
        byte[] text = "{\"server_bk\":\"server.example\"}".getBytes(StandardCharsets.UTF_8);
        Deflater deflater = new Deflater();
        deflater.setInput(text);
        deflater.finish();
        byte[] whole = new byte[100];
        // Deflater writes the zlib format, whose last 4 bytes are the Adler-32 checksum; cutting
        // them leaves the compressed data whole but the stream unterminated. 100 bytes is ample
        // for this short text.
        byte[] cut = Arrays.copyOf(whole, deflater.deflate(whole) - 4);
        // Running on another thread with a 5 second limit makes a decompress that never returns
        // fail the test instead of hanging it.
        Future<String> reply = Executors.newSingleThreadExecutor().submit(() -> HUAN_ABC.decompress(cut));
        assertEquals(new String(text, StandardCharsets.UTF_8), reply.get(5, TimeUnit.SECONDS));
    }
}
