package com.telvivia.bizhi1.you;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telvivia.bizhi1.StandIn;
import com.telvivia.bizhi1.pub.activity.HUAN_TabActivity;
import com.telvivia.bizhi1.you.activity.HUAN_YouStartActivity;
import com.telvivia.bizhi1.you.utils.HUAN_MusicService;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.host.Phone;
import standin.host.Services;

/** What the catalogue, detail, player and search tests share: the stand-in server, the phone, waits. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Services.class)
public abstract class YouCase extends StandIn {
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** Closes the screens left open, so the next test's start is the app's first again. */
    @After
    @Override
    public void stopServer() {
        while (phone != null && phone.top() != null) {
            phone.top().finish();
            phone.settle(50);
        }
        for (ActivityController<? extends Activity> controller : opened) {
            controller.pause().stop().destroy();
        }
        if (Services.get(HUAN_MusicService.class) != null) {
            RuntimeEnvironment.getApplication().stopService(new Intent(RuntimeEnvironment.getApplication(), HUAN_MusicService.class));
        }
        server.stop();
    }

    /** Starts the app from its launcher, as a person does, and waits for the tabs. */
    protected Phone launch() {
        phone = new Phone(HUAN_YouStartActivity.class);
        until(() -> phone.top() instanceof HUAN_TabActivity);
        return phone;
    }

    /** Starts a screen by an Intent, as the app's own callers do. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Lets the app run until the condition holds; fails after 20 s. */
    protected void until(BooleanSupplier condition) {
        until(condition, 20);
    }

    protected void until(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting" + (phone == null ? "" : ", on " + phone.screen()));
            }
            if (phone != null) {
                phone.settle(20);
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Taps the shown view with this id name or text at once, without the phone's pause after a step. */
    protected void press(String idOrText) {
        View view = phone.find(idOrText);
        assertNotNull("nothing to tap: " + idOrText, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        phone.settle(20);
    }

    protected <T extends Activity> T top(Class<T> type) {
        until(() -> type.isInstance(phone.top()));
        return type.cast(phone.top());
    }

    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A finger pulling the list down from its top, as for pull to refresh (native graphics: it is drawn). */
    protected static void pullDown(View refreshLayout) {
        ShadowView.setUseRealViewAnimations(true);
        long t = SystemClock.uptimeMillis();
        float x = refreshLayout.getWidth() / 2f;
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 640; y += 40) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 640, 0));
        // frames drawn as a phone's screen draws them run the spinner's animation, whose end starts the refresh
        Object attachInfo = ReflectionHelpers.getField(refreshLayout, "mAttachInfo");
        Bitmap screen = Bitmap.createBitmap(refreshLayout.getWidth(), refreshLayout.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 40; frame++) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            refreshLayout.draw(new Canvas(screen));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }
}
