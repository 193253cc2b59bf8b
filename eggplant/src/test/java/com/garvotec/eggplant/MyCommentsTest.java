/*
 * Tests the signed-in reader's own-comments pages in MainActivity: the comic and post tabs list
 * comments newest first, a tapped row opens the comic reader or the post, and a delete asks first
 * and then removes the comment from both the list and the server. Every test starts with
 * myComments, which signs in and opens a tab. After that, tab only switches tabs. Both wait on the
 * adapter data of the CommentFragment found by its type. Tests recheck deletions by calling
 * onRefresh on those fragments, which reloads the lists from the server.
 */
package com.garvotec.eggplant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvotec.eggplant.activity.ArticleDetailActivity;
import com.garvotec.eggplant.activity.ComicReadActivity;
import com.garvotec.eggplant.activity.MainActivity;
import com.garvotec.eggplant.adapter.ArticleCommentAdapter;
import com.garvotec.eggplant.fragment.CommentFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class MyCommentsTest extends StandInTest {

    /**
     * Scans the fragments the support FragmentManager holds and returns the first CommentFragment
     * whose getType matches. The AssertionError makes a missing page fail with its type named.
     */
    private static CommentFragment page(MainActivity main, int type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommentFragment && ((CommentFragment) f).getType() == type) {
                return (CommentFragment) f;
            }
        }
        throw new AssertionError("no page of type " + type);
    }

    /**
     * Both tabs' lists are read through ArticleCommentAdapter, so this cast holds for comic and
     * post comments alike.
     */
    private static List<?> data(RecyclerView list) {
        return ((ArticleCommentAdapter) list.getAdapter()).getData();
    }

    /** Signed in as reader, the my-comments page of that type once it holds count comments. */
    static RecyclerView myComments(StandInTest test, MainActivity main, int type, int count) {
        // Sign-in counts as done only when the activity it returns is finishing; returnToMain then
        // brings the test back to main.
        assertTrue(FollowedTest.signIn(test, main, "reader", "123456").isFinishing());
        test.returnToMain();
        return tab(main, type, count);
    }

    private static RecyclerView tab(MainActivity main, int type, int count) {
        // TYPE_COMIC clicks the comic tab, and any other type clicks the article tab.
        main.findViewById(type == CommentFragment.TYPE_COMIC ? R.id.rbComicComments : R.id.rbArticleComments).performClick();
        RecyclerView list = page(main, type).getView().findViewById(R.id.recycler);
        // Waits for an exact count, not a minimum. A list that settles at another size never meets
        // the condition.
        waitUntil(() -> data(list).size() == count);
        return list;
    }

    @Test
    public void myCommentsOpenTheReaderOrThePost() {
        MainActivity main = startMain();
        List<View> comics = rows(myComments(this, main, CommentFragment.TYPE_COMIC, 2));
        // the newest first, under my name
        assertEquals("等更新", text(comics.get(0), R.id.tvComment));
        assertEquals("篮子里好挤", text(comics.get(1), R.id.tvComment));
        // The second comic comment belongs to work 2, chapter 201, and the reader must receive
        // both ids as intent extras.
        comics.get(1).performClick();
        ComicReadActivity reader = startedActivity(ComicReadActivity.class);
        assertEquals(2, reader.getIntent().getIntExtra("work_id", 0));
        assertEquals(201, reader.getIntent().getIntExtra("chapter_id", 0));

        // Main is still signed in, so switching tabs is enough to load the post comments.
        List<View> posts = rows(tab(main, CommentFragment.TYPE_ARTICLE, 2));
        assertEquals("求便宜一点", text(posts.get(0), R.id.tvComment));
        assertEquals("小茄", text(posts.get(0), R.id.tvName));
        assertEquals("大海好美", text(posts.get(1), R.id.tvComment));
        posts.get(1).performClick();
        assertEquals(1, startedActivity(ArticleDetailActivity.class).getIntent().getIntExtra("article_id", 0));
    }

    /** Deletes the first comment of the list, confirming the message that names what it was on. */
    private static void deleteFirst(RecyclerView list, String on) {
        // Expects a two-row list, so that one deletion leaves a single row.
        delete(rows(list).get(0), on);
        waitUntil(() -> data(list).size() == 1);
    }

    private static void delete(View row, String on) {
        // The delete button opens a confirm dialog, which is taken as the latest dialog shown. Its
        // message must name what the comment was on before the confirm button is tapped.
        row.findViewById(R.id.btnDelete).performClick();
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(withText(confirm, "删除评论后，" + on + "中的回复 \n也会被删除，确认删除？"));
        withText(confirm, "确定").performClick();
    }

    @Test
    public void theSecondOfTwoQuickDeletesComesBackPastTheShortenedList() throws InterruptedException {
        MainActivity main = startMain();
        // The list holds two post comments; both rows are captured before either delete.
        RecyclerView posts = myComments(this, main, CommentFragment.TYPE_ARTICLE, 2);
        List<View> rows = rows(posts);
        // what a phone would end the app for, as an answer's handler throws on the main thread
        List<Throwable> crashes = new ArrayList<>();
        // The current handler is saved so it can be put back. Meanwhile the lambda collects
        // exceptions from this thread instead of letting them end the run.
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        delete(rows.get(0), "帖子");
        // the first answer waits on the main thread while the last row is deleted
        for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(500);
        // This view was the second row before the first delete, so its position now lies past the
        // end of the one-row list.
        delete(rows.get(1), "帖子");
        waitUntil(() -> data(posts).size() == 1);
        Thread.currentThread().setUncaughtExceptionHandler(handler);
        // Comparing against an empty list makes a failure print the collected throwables.
        assertEquals(new ArrayList<>(), crashes);
        // The reload must come back empty, showing that the server also removed both comments.
        page(main, CommentFragment.TYPE_ARTICLE).onRefresh();
        waitUntil(() -> data(posts).isEmpty());
    }

    @Test
    public void deleteAsksThenTakesTheCommentOffTheListAndTheServer() {
        MainActivity main = startMain();
        RecyclerView posts = myComments(this, main, CommentFragment.TYPE_ARTICLE, 2);
        deleteFirst(posts, "帖子");
        assertEquals("大海好美", text(rows(posts).get(0), R.id.tvComment));
        RecyclerView comics = tab(main, CommentFragment.TYPE_COMIC, 2);
        // Comic comments confirm with their own wording in place of the post wording.
        deleteFirst(comics, "漫画章节");
        assertEquals("篮子里好挤", text(rows(comics).get(0), R.id.tvComment));

        // loaded again, the server no longer has them
        page(main, CommentFragment.TYPE_COMIC).onRefresh();
        page(main, CommentFragment.TYPE_ARTICLE).onRefresh();
        waitUntil(() -> !((SwipeRefreshLayout) page(main, CommentFragment.TYPE_ARTICLE).getView()).isRefreshing()
                && !((SwipeRefreshLayout) page(main, CommentFragment.TYPE_COMIC).getView()).isRefreshing());
        assertEquals(1, data(comics).size());
        assertEquals("篮子里好挤", text(rows(comics).get(0), R.id.tvComment));
        assertEquals(1, data(posts).size());
        assertEquals("大海好美", text(rows(posts).get(0), R.id.tvComment));
    }
}
