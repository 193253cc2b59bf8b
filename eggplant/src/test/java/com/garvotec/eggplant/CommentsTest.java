/*
 * Tests the chapter comments page opened from the reader's comments button: its rows newest first,
 * and praising a comment. Praise needs sign-in, raises the count once, sets RESULT_OK on the
 * comments activity and refuses a second praise with a toast. openComments reads comic 1, chapter
 * 101 through ReaderTest.read, taps comments, then waits until two comments are listed and the
 * first row is bound.
 */
package com.garvotec.eggplant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garvotec.eggplant.activity.CommentsActivity;
import com.garvotec.eggplant.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class CommentsTest extends StandInTest {

    /** The reader's comments button on chapter 101 of comic 1, and its comments once listed. */
    private CommentsActivity openComments(MainActivity main) {
        ReaderTest.read(this, main, 1, 101).findViewById(R.id.btnComments).performClick();
        CommentsActivity comments = startedActivity(CommentsActivity.class);
        RecyclerView list = comments.findViewById(R.id.recycler);
        // The count can reach 2 before any row is bound, so the wait also requires a name view in
        // the first row.
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && rows(list).get(0).findViewById(R.id.tvName) != null);
        return comments;
    }

    private static List<View> rows(CommentsActivity comments) {
        return rows((RecyclerView) comments.findViewById(R.id.recycler));
    }

    @Test
    public void theReaderOpensTheChaptersCommentsNewestFirst() {
        CommentsActivity comments = openComments(startMain());
        List<View> rows = rows(comments);
        assertEquals("等更新", text(rows.get(0), R.id.tvComment));
        assertEquals("小茄", text(rows.get(0), R.id.tvName));
        assertEquals("茄子好可爱", text(rows.get(1), R.id.tvComment));
        assertEquals("画师阿紫", text(rows.get(1), R.id.tvName));
        // The second comment's praise count before any praise.
        assertEquals("3", text(rows.get(1), R.id.num));
    }

    @Test
    public void praiseNeedsSignInCountsOnceThenToasts() {
        MainActivity main = startMain();
        CommentsActivity signedOut = openComments(main);
        rows(signedOut).get(1).findViewById(R.id.imgGood).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(rows(signedOut).get(1), R.id.num));
        // A refused praise changes nothing, so the activity's result is not OK.
        assertNotEquals(Activity.RESULT_OK, shadowOf(signedOut).getResultCode());

        FollowedTest.signIn(this, main, "reader", "123456");
        // Back on the main activity, so the next openComments goes through the reader again from
        // there.
        returnToMain();
        CommentsActivity comments = openComments(main);
        rows(comments).get(1).findViewById(R.id.imgGood).performClick();
        waitUntil(() -> "4".equals(text(rows(comments).get(1), R.id.num)));
        // RESULT_OK is set once a praise has gone through.
        assertEquals(Activity.RESULT_OK, shadowOf(comments).getResultCode());

        // praised: the second tap sends nothing and says so
        ShadowToast.reset();
        rows(comments).get(1).findViewById(R.id.imgGood).performClick();
        assertEquals("您已点赞哦", ShadowToast.getTextOfLatestToast());
        // the server kept one praise from this user
        CommentsActivity again = openComments(main);
        // A fresh page reads the count again and still shows 4.
        assertEquals("4", text(rows(again).get(1), R.id.num));
    }
}
