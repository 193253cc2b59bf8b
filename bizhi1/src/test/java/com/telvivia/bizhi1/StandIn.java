package com.telvivia.bizhi1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.example.guard.HUAN_F;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.bizhi1.Bizhi1Server;
import standin.host.Phone;

/** Test base: the stand-in server behind the JVM's proxy setting, the phone, and waiting on it. */
public abstract class StandIn {
    protected Bizhi1Server server;
    protected Phone phone;

    @Before
    public void startServer() {
        server = Bizhi1Server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** Leaves the app as a person does and stops the server. */
    @After
    public void stopServer() {
        leave(phone);
        server.stop();
    }

    /** Caches the config as the stand-in serves it, as an earlier start of the app would have. */
    public void cacheConfig() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://keys-one.example/asdf/MobKey.php").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().close();
        try (InputStream in = connection.getInputStream()) {
            HUAN_F.write("FILE_keysDic_20130117.json", HUAN_F.toJsonObj(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    /** Lets the phone (or, with none, the main looper) run until done holds; fails after 15 s. */
    public static void until(Phone phone, String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + (phone == null ? "" : "\n" + phone.screen()));
            }
            if (phone != null) {
                phone.settle(100);
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Lets the app run until done holds, failing after 20 s. */
    public static void until(Phone phone, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            phone.settle(100);
        }
    }

    /** Presses Back until the app's activities are gone, as a person leaving it. */
    public static void leave(Phone phone) {
        for (int i = 0; phone != null && phone.top() != null && i < 10; i++) {
            phone.step("back");
        }
    }

    /** The first view of this class under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
