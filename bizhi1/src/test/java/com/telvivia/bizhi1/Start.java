/*
 * Runs the app on the host as a single Robolectric test. It starts Bizhi1Server and points the
 * JVM's HTTP proxy at its port, so the app's plain HTTP requests reach it. It then passes the
 * start activity, the steps in the "steps" property and a screenshot file (the "screen" property,
 * by default target/screen.png) to Phone.run, and stops the server even when the run throws.
 */
package com.telvivia.bizhi1;

import com.telvivia.bizhi1.you.activity.HUAN_YouStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.bizhi1.Bizhi1Server;
import standin.host.Phone;
import standin.host.Services;

/** ./start bizhi1: the app on the host against its stand-in server, with the steps in -Dsteps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Services.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Bizhi1Server server = Bizhi1Server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            Phone.run(HUAN_YouStartActivity.class, System.getProperty("steps"),
                    new File(System.getProperty("screen", "target/screen.png")));
        } finally {
            server.stop();
        }
    }
}
