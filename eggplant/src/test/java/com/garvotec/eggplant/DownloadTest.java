/*
 * Downloads a picture with DownloadHelper while the Services shadows are in place, then checks the
 * callback's reports and the saved file. Each report is added to a list as "current/total" or
 * "finished", and the test waits for "finished". The bytes on disk are compared with the picture
 * resource that EggplantServer serves at the same path.
 */
package com.garvotec.eggplant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.garvotec.eggplant.helper.DownloadHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.eggplant.EggplantServer;
import standin.host.Services;

/**
 * DownloadHelper through FileDownloader, whose download service the phone's system runs.
 */
@Config(shadows = Services.class)
public class DownloadTest extends StandInTest {

    @Test
    public void aPictureIsDownloadedReportingProgressThenTheEnd() throws Exception {
        String url = "http://api.eggplant.example/img/photo.png";
        // the phone's pictures folder has room (FileDownloader checks)
        ShadowStatFs.registerStats(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 1000, 1000, 1000);

        List<String> reports = new ArrayList<>();
        DownloadHelper.download(url, new DownloadHelper.DownloadCallback() {
            @Override
            public void onProgress(int current, int total) {
                // The parse below expects each total to be 100, so current is read as a
                // percentage.
                reports.add(current + "/" + total);
            }

            @Override
            public void onFinished() {
                reports.add("finished");
            }
        });
        waitUntil(() -> reports.contains("finished"));
        // progress as the parts arrive (the picture is larger than one read), then the end
        assertEquals("finished", reports.get(reports.size() - 1));
        List<String> progress = reports.subList(0, reports.size() - 1);
        assertFalse(progress.isEmpty());
        for (String report : progress) {
            // For example, "37/100" gives 37. A report with any other total makes indexOf return
            // -1, and substring then throws, failing the test.
            int percent = Integer.parseInt(report.substring(0, report.indexOf("/100")));
            // Strictly between 0 and 100: neither 0% nor 100% may come through onProgress, since
            // the end is reported only by onFinished.
            assertTrue(report, percent > 0 && percent < 100);
        }

        ByteArrayOutputStream served = new ByteArrayOutputStream();
        try (InputStream in = EggplantServer.class.getResourceAsStream("img/photo.png")) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                served.write(buffer, 0, n);
            }
        }
        // The path the helper builds for this address, with null as the second argument, must be
        // where the download landed, inside a folder named qhmh.
        File saved = new File(DownloadHelper.buildFilePath(url, null));
        assertEquals("qhmh", saved.getParentFile().getName());
        assertArrayEquals(served.toByteArray(), Files.readAllBytes(saved.toPath()));
    }
}
