/*
 * Runs the app on the host under Robolectric against a local EggplantServer. The server's port
 * becomes the JVM's HTTP proxy. Phone.run is given MainActivity, the steps system property and the
 * screen file, which is target/screen.png when that property is unset. The finally block stops the
 * server even when the run throws.
 */
package com.garvotec.eggplant;

import com.garvotec.eggplant.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.eggplant.EggplantServer;
import standin.host.Phone;
import standin.host.Services;

/** ./start eggplant: the app on the host against its stand-in server, with the steps in -Dsteps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Services.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        EggplantServer server = EggplantServer.start(0);
        // Java reads these two properties only for http URLs; https requests use the https.proxy
        // properties instead.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            Phone.run(MainActivity.class, System.getProperty("steps"),
                    new File(System.getProperty("screen", "target/screen.png")));
        } finally {
            server.stop();
        }
    }
}
