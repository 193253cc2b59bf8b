/*
 * Drives the app from its start screen through 有声, the category drop-down and 电台 to the radio book
 * 城市之声, then uses Robolectric shadows to check four things about the web player service: it was
 * started, it is in the foreground, it loaded the station page, and it loops the silent asset. The
 * silent asset's length is registered before the first tap, so the media info exists by the time
 * the service's player is prepared. A second test runs two request loads that lack a script or a
 * page and waits until the delegate has heard from both.
 */
package com.telvivia.bizhi1.you.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.example.guard.HUAN_ABC;
import com.example.guard.HUAN_DataRequest;
import com.example.guard.HUAN_F;
import com.telvivia.bizhi1.StandIn;
import com.telvivia.bizhi1.you.utils.HUAN_WebPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.host.Phone;
import standin.host.Services;

/**
 * A radio book as far as the host goes: the service in the foreground, the silent loop
 * playing, the station's page loaded into the WebView. The page's JavaScript player can't run here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Services.class)
public class HUAN_YouRadioPlayerActivityTest extends StandIn {
    /** The host reads lengths from URLs and files; an asset's descriptor gets the asset's length here. */
    private static void silentAssetLength() throws Exception {
        // The asset is copied to a real file so Phone.mediaInfo can measure its length from a
        // path.
        File copy = File.createTempFile("silent", ".mp3");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("silent.mp3")) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The lambda ignores the descriptor, so every descriptor becomes a source named only by
        // its offset, and the asset is matched by its start offset alone.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        long offset = RuntimeEnvironment.getApplication().getAssets().openFd("silent.mp3").getStartOffset();
        // This links the offset-named source to the info measured from the copy; the "asset at "
        // text must match the transform above exactly, or the lookup misses.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset at " + offset), Phone.mediaInfo(DataSource.toDataSource(copy.getPath())));
    }

    @Test
    public void radioBookLoadsItsPageInTheForegroundService() throws Exception {
        phone = new Phone(HUAN_YouStartActivity.class);
        silentAssetLength();
        phone.step("tap:有声");
        phone.step("tap:category_text");
        phone.step("tap:电台");
        // The radio list arrives over the network, so the title is polled before it is tapped.
        StandIn.until(phone, "the radio book", () -> phone.find("城市之声") != null);
        phone.step("tap:城市之声");
        assertTrue(phone.top() instanceof HUAN_YouRadioPlayerActivity);
        HUAN_WebPlayerService service = Services.get(HUAN_WebPlayerService.class);
        assertNotNull(service);
        // The page loads after the service starts, so the URL is polled rather than read at once.
        StandIn.until(phone, "the page", () -> shadowOf(service.loadWebView).getLastLoadedUrl() != null);
        assertEquals("http://you.example/you/radio/city.html", shadowOf(service.loadWebView).getLastLoadedUrl());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertFalse(shadowOf(service).isForegroundStopped());
        // silentPlayer is private and read by reflection, so renaming the field breaks this test
        // only at run time.
        Field silent = HUAN_WebPlayerService.class.getDeclaredField("silentPlayer");
        silent.setAccessible(true);
        MediaPlayer player = (MediaPlayer) silent.get(service);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
    }

    /** A script the server lacks, or a page it lacks, still ends the request for its caller. */
    @Test
    public void aMissingScriptOrPageStillCallsBack() {
        // A script is stored under the name built from the md5 of page.js, so the second load
        // finds its script and lacks only its page, while the first lacks its script.
        HUAN_F.write(String.format("JS_20140815_%s.data", HUAN_F.md5("page.js")), HUAN_ABC.base64_en("var jsInfo={\"style\":1};var jsFinished=true;"));
        // Delegates may answer off the test thread, so a copy-on-write list keeps the adds and the
        // size check apart.
        List<Map> replies = new CopyOnWriteArrayList<>();
        for (String[] load : new String[][]{{"X", "none.js"}, {"http://you.example/you/none.html", "page.js"}}) {
            HUAN_DataRequest request = new HUAN_DataRequest();
            request.delegate = replies::add;
            request.loadWithHref(load[0], load[1]);
        }
        // Both loads are started before the wait, so the replies may come in either order; only
        // their count is checked.
        StandIn.until(null, "both replies", () -> replies.size() == 2);
    }
}
