/*
 * Tests the gesture lock through real touch events on the pattern view. draw turns cell numbers
 * into a down, moves and an up at the cell centers; drawOnTop does that on the front screen and
 * checks the hint that follows; stored reads the saved pattern as its digit string. The first test
 * sets a pattern, refusing a repeat that differs, then changes it after a wrong and a right check,
 * then turns it off. The second expects a return from the background to open a check that Back
 * does not close and only the right pattern finishes. The third expects a cold start to open the
 * check after the tab screen.
 */
package com.telvivia.bizhi1.pub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.telvivia.bizhi1.StandIn;
import com.telvivia.bizhi1.passwordset.HUAN_DefaultPatternCheckingActivity;
import com.telvivia.bizhi1.passwordset.HUAN_DefaultPatternSettingActivity;
import com.telvivia.bizhi1.passwordset.HUAN_PatternHelper;
import com.telvivia.bizhi1.passwordset.HUAN_PatternLockView;
import com.telvivia.bizhi1.you.activity.HUAN_YouStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.host.Phone;

/** The pattern lock: set, change and turn off from 设置密码, and the check on coming back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class HUAN_PasswordSetActivityTest extends StandIn {
    /**
     * Robolectric's application, used to read which activities were started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** A finger drawn over the cells (0 to 8, row by row) of the pattern view on screen. */
    private static void draw(Activity screen, int... cells) {
        HUAN_PatternLockView view = StandIn.find(screen.getWindow().getDecorView(), HUAN_PatternLockView.class);
        // Cells are squares of a third of the shorter side, centered in the view. A 300x400 view
        // has 100-pixel cells starting at y=50, so cell 5 (row 1, column 2) is at (250, 200).
        float size = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = (view.getWidth() - 3 * size) / 2 + (cells[i] % 3 + 0.5f) * size;
            float y = (view.getHeight() - 3 * size) / 2 + (cells[i] / 3 + 0.5f) * size;
            // All events share one down time, making them a single gesture, with event times one
            // millisecond apart.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            // The up comes at the last cell's position, ending the gesture there.
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(down, down + i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    private void drawOnTop(String hint, int... cells) {
        draw(phone.top(), cells);
        // Gives the screen time to react, such as switching hints or finishing, before the hint is
        // looked up; a null hint skips the check for steps that leave the screen.
        phone.settle(1500);
        if (hint != null) {
            assertNotNull(hint, phone.find(hint));
        }
    }

    private static String stored() {
        return new HUAN_PatternHelper().getFromStorage();
    }

    @Test
    public void setChangeAndTurnOffThePattern() {
        phone = new Phone(HUAN_YouStartActivity.class);
        phone.step("tap:更多");
        phone.step("tap:设置密码");
        phone.step("tap:打开密码设置");
        assertTrue(phone.top() instanceof HUAN_DefaultPatternSettingActivity);
        drawOnTop("请再次绘制手势密码", 0, 1, 2, 5);
        // A second drawing that differs brings back the first step with an error hint, and nothing
        // is saved.
        drawOnTop("两次绘制不一致，请重新绘制", 0, 1, 2, 4);
        // An empty string means that no pattern is stored.
        assertEquals("", stored());
        drawOnTop("请再次绘制手势密码", 0, 1, 2, 5);
        drawOnTop(null, 0, 1, 2, 5);
        // The pattern is stored as its cell digits, in the order drawn.
        assertEquals("0125", stored());
        assertTrue(phone.top() instanceof HUAN_PasswordSetActivity);
        assertNotNull(phone.find("关闭密码设置"));

        phone.step("tap:修改密码");
        // Changing the pattern asks for the current one first, and a wrong drawing keeps the check
        // screen up.
        drawOnTop("密码错误，请重新绘制", 6, 7, 8, 5);
        assertTrue(phone.top() instanceof HUAN_DefaultPatternCheckingActivity);
        drawOnTop("请绘制手势密码", 0, 1, 2, 5);
        assertTrue(phone.top() instanceof HUAN_DefaultPatternSettingActivity);
        drawOnTop("请再次绘制手势密码", 6, 7, 8, 5);
        drawOnTop(null, 6, 7, 8, 5);
        assertEquals("6785", stored());
        assertTrue(phone.top() instanceof HUAN_PasswordSetActivity);

        phone.step("tap:关闭密码设置");
        // Turning the lock off asks for the current pattern, then clears it.
        drawOnTop(null, 6, 7, 8, 5);
        assertEquals("", stored());
        assertTrue(phone.top() instanceof HUAN_PasswordSetActivity);
        assertNotNull(phone.find("打开密码设置"));
    }

    @Test
    public void comingBackChecksThePatternAndRefusesAWrongOne() {
        // Saved directly, so the screen starts locked without going through the setting flow.
        new HUAN_PatternHelper().saveToStorage("0125");
        ActivityController<HUAN_PasswordSetActivity> screen = Robolectric.buildActivity(HUAN_PasswordSetActivity.class).setup();
        // Drops the starts made during setup, so only those caused by the later lifecycle calls
        // are seen.
        shadowOf(app).clearNextStartedActivities();
        screen.pause().stop();
        // Going to the background alone starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        screen.restart().resume();
        Intent check = shadowOf(app).getNextStartedActivity();
        assertEquals(HUAN_DefaultPatternCheckingActivity.class.getName(), check.getComponent().getClassName());
        // The check is started with TYPE 4, and the same intent is used to build the lock screen
        // below.
        assertEquals(4, check.getIntExtra("TYPE", 0));

        ActivityController<HUAN_DefaultPatternCheckingActivity> lock = Robolectric.buildActivity(HUAN_DefaultPatternCheckingActivity.class, check).setup();
        lock.get().onBackPressed();
        // Back must not close the lock, and neither may the wrong pattern below.
        assertFalse(lock.get().isFinishing());
        draw(lock.get(), 0, 1, 2, 4);
        assertFalse(lock.get().isFinishing());
        draw(lock.get(), 0, 1, 2, 5);
        assertTrue(lock.get().isFinishing());
        // A correct check leaves the stored pattern as it was.
        assertEquals("0125", stored());
        lock.pause().stop().destroy();
        screen.pause().stop().destroy();
    }

    @Test
    public void coldStartOpensTheCheckOverTheTabScreen() {
        new HUAN_PatternHelper().saveToStorage("0125");
        ActivityController<HUAN_YouStartActivity> start = Robolectric.buildActivity(HUAN_YouStartActivity.class).setup();
        // With no Phone, until drives the main looper until the start activity has finished on its
        // own.
        StandIn.until(null, "the tab screen", () -> start.get().isFinishing());
        List<String> started = new ArrayList<>();
        // Drains every recorded start; each one is inserted at the front, reversing the order in
        // which they are handed back.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(0, next.getComponent().getShortClassName());
        }
        // The check comes after the tab screen, so it opens on top of it.
        assertEquals(List.of(".pub.activity.HUAN_TabActivity", ".passwordset.HUAN_DefaultPatternCheckingActivity"), started);
        start.pause().stop().destroy();
    }
}
