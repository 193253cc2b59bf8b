/*
 * Tests the followed page: signing in from its empty view, the followed comics listed after that,
 * refusing a wrong password, and unfollowing through a confirmation dialog. signIn is also used by
 * other test classes. It returns the sign-in activity, which is either finishing after success or
 * still open with a toast. signedInFollows signs in as reader, returns to the main activity and
 * waits for the expected number of bound rows.
 */
package com.garvotec.eggplant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.garvotec.eggplant.activity.ComicThemeActivity;
import com.garvotec.eggplant.activity.LoginActivity;
import com.garvotec.eggplant.activity.MainActivity;
import com.garvotec.eggplant.base.App;
import com.garvotec.eggplant.fragment.FollowedFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class FollowedTest extends StandInTest {

    /** Signs in the way a person does: the followed page's empty view, then the sign-in page. */
    static LoginActivity signIn(StandInTest test, MainActivity main, String username, String password) {
        // While signed out, the followed page's only row is the empty view, whose image opens
        // sign-in.
        main.findViewById(R.id.rbFollowed).performClick();
        RecyclerView list = pageList(main, FollowedFragment.class);
        rows(list).get(0).findViewById(R.id.imgEmpty).performClick();
        LoginActivity login = test.startedActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // Either outcome ends the wait; callers tell them apart with isFinishing or the latest
        // toast.
        waitUntil(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return login;
    }

    private List<View> signedInFollows(MainActivity main, int count) {
        // Sign-in must succeed here, or every test built on this helper stops at this point.
        assertTrue(signIn(this, main, "reader", "123456").isFinishing());
        returnToMain();
        RecyclerView list = pageList(main, FollowedFragment.class);
        // The count alone is not enough; the first row must also be bound with its title view.
        waitUntil(() -> list.getAdapter().getItemCount() == count && rows(list).get(0).findViewById(R.id.tvTitle) != null);
        return rows(list);
    }

    @Test
    public void signInFromTheEmptyPageThenFollowsAreListed() {
        MainActivity main = startMain();
        List<View> rows = signedInFollows(main, 2);
        assertTrue(App.isLoggedIn());
        // the last followed first
        assertEquals("番茄恋曲", text(rows.get(0), R.id.tvTitle));
        assertEquals("恋爱", text(rows.get(0), R.id.tvAuthor));
        assertEquals("已关注", text(rows.get(0), R.id.btnFollow));
        assertEquals("茄子大冒险", text(rows.get(1), R.id.tvTitle));

        rows.get(1).performClick();
        // The second row is comic 1, passed to the comic page as work_id.
        assertEquals(1, startedActivity(ComicThemeActivity.class).getIntent().getIntExtra("work_id", 0));
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity login = signIn(this, startMain(), "reader", "000000");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(App.isLoggedIn());
    }

    @Test
    public void unfollowAsksThenRemovesTheRow() {
        MainActivity main = startMain();
        List<View> rows = signedInFollows(main, 2);
        rows.get(0).findViewById(R.id.btnFollow).performClick();
        // Finds the dialog's confirm button by its text in the dialog's view tree.
        View confirm = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        confirm.performClick();
        RecyclerView list = pageList(main, FollowedFragment.class);
        // The row goes only after the server answers, hence the wait.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("茄子大冒险", text(rows(list).get(0), R.id.tvTitle));

        // the server dropped it too
        returnToMain();
        // Checked again after returning to the main activity, with the same single remaining
        // comic.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("茄子大冒险", text(rows(list).get(0), R.id.tvTitle));
    }
}
