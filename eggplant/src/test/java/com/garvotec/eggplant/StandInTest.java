package com.garvotec.eggplant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvotec.eggplant.activity.MainActivity;
import com.garvotec.eggplant.helper.SQLHelper;
import com.garvotec.eggplant.model.net.Http;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.eggplant.EggplantServer;

/**
 * Runs the app under Robolectric against the stand-in server, reached through the proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected EggplantServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = EggplantServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port is read back from the server rather than taken from the argument given to
        // start.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        // singletons outlive a test in Robolectric's sandbox; each test has its own app and server
        SQLHelper.getInstance().close();
        for (Class<?> c : new Class<?>[]{Http.class, SQLHelper.class}) {
            // Each class must keep a static field named instance; nulling it leaves the next test
            // to build its own object.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Glide.tearDown();
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        // The loop runs at most 500 rounds of 20 ms of looper time plus 20 ms of real sleep, about
        // 10 s of wall time, before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // idleFor runs whatever falls due on the main looper, including callbacks posted by
            // request threads; the sleep gives those threads real time to answer.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    protected ActivityController<MainActivity> mainController;

    protected MainActivity startMain() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        return mainController.get();
    }

    /** Back on MainActivity from a page it opened. */
    protected void returnToMain() {
        // Pause then resume reruns onPause and onResume on the same activity; startMain must have
        // run first.
        mainController.pause().resume();
    }

    /** The list on MainActivity's page of that class. */
    protected static RecyclerView pageList(MainActivity main, Class<? extends Fragment> page) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView().findViewById(R.id.recycler);
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** Builds the activity the app asked to start last, which must be of that class. */
    protected <T extends Activity> T startedActivity(Class<T> type) {
        // Each call takes the next intent from the queue of started activities, so successive
        // calls walk the launches in order; with none pending the intent is null and the test
        // fails here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from that intent, so the extras the app put in reach it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The rows a list shows now, laid out. */
    protected static List<View> rows(RecyclerView recycler) {
        // Idling first lets pending layout and binding run; rows scrolled out of view are not
        // children and are left out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            rows.add(recycler.getChildAt(i));
        }
        return rows;
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The first view under root showing exactly this text. */
    protected static View withText(View root, String text) {
        // The search goes depth first in child order, so the first match in that order wins; it
        // gives null when nothing matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
