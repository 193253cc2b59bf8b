/*
 * Tests ArticleDetailActivity, where the post is the list's header and its comments are the rows.
 * openPost signs in, starts the page as the app does and waits through shown. shown holds until
 * the header is in and refreshing has stopped. comment turns a comment index into an adapter
 * position past the header and makes sure that row is bound. The tests cover the shown post, the
 * picture viewer, paging, sending, likes, replies, reports and a paid post.
 */
package com.garvotec.eggplant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvotec.eggplant.activity.ArticleDetailActivity;
import com.garvotec.eggplant.activity.MainActivity;
import com.garvotec.eggplant.fragment.CommentFragment;
import com.garvotec.eggplant.popupwindow.HistoryPopupWindow;
import com.garvotec.eggplant.popupwindow.ReportPopup;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PostTest extends StandInTest {

    /** Waits until the post and the first page of its comments are in. */
    static ArticleDetailActivity shown(ArticleDetailActivity post) {
        SwipeRefreshLayout refresh = post.findViewById(R.id.refresh);
        // Both conditions are needed, since neither the header alone nor a stopped refresh alone
        // proves that the post and its first comment page have arrived.
        waitUntil(() -> post.adapter.getHeaderLayoutCount() == 1 && !refresh.isRefreshing());
        return post;
    }

    /** Signed in as reader, the post's page as the app opens it. */
    static ArticleDetailActivity openPost(StandInTest test, int articleId) {
        MainActivity main = test.startMain();
        assertTrue(FollowedTest.signIn(test, main, "reader", "123456").isFinishing());
        test.returnToMain();
        ArticleDetailActivity.start(main, articleId);
        return shown(test.startedActivity(ArticleDetailActivity.class));
    }

    /** The row of the comment at that place, scrolled to (the post itself is the list's header). */
    static View comment(ArticleDetailActivity post, int index) {
        RecyclerView recycler = post.findViewById(R.id.recycler);
        // Adapter position 0 is the post header, so comment 0 sits at position 1.
        recycler.scrollToPosition(index + 1);
        // Idling runs the layout that scrollToPosition requests, so the holder for that position
        // exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return recycler.findViewHolderForAdapterPosition(index + 1).itemView;
    }

    private static String text(ArticleDetailActivity post, int id) {
        // Searches the whole window, so it reaches views in the list header as well as in the
        // page.
        return text(post.getWindow().getDecorView(), id);
    }

    @Test
    public void aPostFromMyCommentsShowsWithItsPicturesTopicsAndCommentsPageByPage() {
        MainActivity main = startMain();
        // The second of the reader's own post comments is on post 1.
        View mine = rows(MyCommentsTest.myComments(this, main, CommentFragment.TYPE_ARTICLE, 2)).get(1);
        assertEquals("大海好美", text(mine, R.id.tvComment));
        mine.performClick();
        ArticleDetailActivity post = shown(startedActivity(ArticleDetailActivity.class));
        assertEquals("画了茄子去看海的同人图", text(post, R.id.tvContent));
        assertEquals("画师阿紫", text(post, R.id.tvNickname));
        assertEquals("#同人绘", text(post, R.id.topic));
        assertEquals("#茄子日常", text(post, R.id.topicOne));
        assertEquals("#追更打卡", text(post, R.id.topicTwo));
        // Post 1 has 11 comments and 1 like; the send test below expects this count to rise to 12.
        assertEquals("11", text(post, R.id.msgNum));
        assertEquals("1", text(post, R.id.goodNum));
        // the newest comment first, with its first two replies and their count
        assertEquals("谢谢大家喜欢", text(comment(post, 0), R.id.tvComment));
        assertEquals("期待下一张", text(comment(post, 0), R.id.tvReplyContent));
        assertEquals("马上就画", text(comment(post, 0), R.id.tvReplyContentOne));
        assertEquals("共有3条回复>", text(comment(post, 0), R.id.tvReplyTotal));

        // a picture opens the viewer over the page; Back closes the viewer first
        post.findViewById(R.id.picture).performClick();
        // The viewer adds its page counter to the activity's own window, showing the first of
        // three pictures.
        assertNotNull(withText(post.getWindow().getDecorView(), "1 / 3"));
        // Back closes only the viewer; the activity stays open.
        post.onBackPressed();
        assertNull(withText(post.getWindow().getDecorView(), "1 / 3"));
        assertFalse(post.isFinishing());

        // ten comments a page: the last comes when the list is scrolled to its end
        assertEquals(10, post.adapter.getData().size());
        RecyclerView recycler = post.findViewById(R.id.recycler);
        recycler.scrollToPosition(post.adapter.getItemCount() - 1);
        waitUntil(() -> post.adapter.getData().size() == 11);
        assertEquals("第一张就很有感觉", post.adapter.getData().get(10).getTextX());
    }

    @Test
    public void anEmptyCommentShowsTheHintAndASentOneComesFirstWithoutReplies() {
        ArticleDetailActivity post = openPost(this, 1);
        EditText edit = post.findViewById(R.id.editComment);
        // A comment of spaces counts as empty and only raises the hint toast.
        edit.setText("   ");
        post.findViewById(R.id.btnSend).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();    // a button takes one tap a frame

        edit.setText("这周能更吗");
        post.findViewById(R.id.btnSend).performClick();
        // The box clears as soon as send is tapped, before any answer arrives.
        assertEquals("", edit.getText().toString());
        // the post (with its count) and its comments come back by two requests
        waitUntil(() -> post.adapter.getData().get(0).getTextX().equals("这周能更吗")
                && text(post, R.id.msgNum).equals("12"));
        // Waits for the reload that follows the send to finish.
        shown(post);
        assertEquals("12", text(post, R.id.msgNum));
        // its row showed the replies of the comment before it, and shows none now
        View row = comment(post, 0);
        assertEquals("这周能更吗", text(row, R.id.tvComment));
        assertEquals(View.GONE, row.findViewById(R.id.llReply).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tvReplyTotal).getVisibility());
        assertEquals("共有3条回复>", text(comment(post, 1), R.id.tvReplyTotal));
    }

    @Test
    public void likesOfThePostAndOfACommentToggleTheirCountsAndStay() {
        ArticleDetailActivity post = openPost(this, 1);
        // Each tap flips the post's like: 1 becomes 0, and then 0 becomes 1 again.
        post.findViewById(R.id.goodNum).performClick();
        waitUntil(() -> text(post, R.id.goodNum).equals("0"));
        post.findViewById(R.id.goodNum).performClick();
        waitUntil(() -> text(post, R.id.goodNum).equals("1"));

        assertEquals("0", text(comment(post, 0), R.id.num));
        // The newest comment starts unliked, and one tap raises its count to 1.
        comment(post, 0).findViewById(R.id.imgGood).performClick();
        waitUntil(() -> text(comment(post, 0), R.id.num).equals("1"));

        // loaded again, the server has kept both
        post.onRefresh();
        shown(post);
        assertEquals("1", text(post, R.id.goodNum));
        // After the reload the comment's likeStatus is 1, so the server kept the like.
        assertEquals(1, post.adapter.getData().get(0).getLikeStatus());
        assertEquals("1", text(comment(post, 0), R.id.num));
    }

    @Test
    public void aReplyGoesThroughThePopupAndTheDialogButNotForMyOwnComment() {
        ArticleDetailActivity post = openPost(this, 1);
        Dialog before = ShadowDialog.getLatestDialog();
        // Tapping one's own comment opens no dialog, so the latest dialog stays the same object.
        comment(post, 1).performClick();            // 大海好美 is mine
        assertEquals(before, ShadowDialog.getLatestDialog());

        comment(post, 0).performClick();
        // Another user's comment opens a ReportPopup, whose reply item opens the reply dialog.
        ReportPopup popup = (ReportPopup) ShadowDialog.getLatestDialog();
        withText(popup.getWindow().getDecorView(), "回复").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btRelease).performClick();
        // An empty reply only shows a hint and keeps the dialog open.
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.etSecondComment)).setText("画得真快");
        dialog.findViewById(R.id.btRelease).performClick();
        // A reply with text closes the dialog, and the server's reply count for that comment goes
        // from 3 to 4.
        assertFalse(dialog.isShowing());
        // the page loads again once the server has the reply
        waitUntil(() -> post.adapter.getData().get(0).getReply_num() == 4);
        shown(post);
        assertEquals("共有4条回复>", text(comment(post, 0), R.id.tvReplyTotal));
    }

    @Test
    public void aReportTakesOneOfTheServersReasons() {
        ArticleDetailActivity post = openPost(this, 1);
        post.findViewById(R.id.btnReport).performClick();
        // The reasons dialog appears only once the server has sent its four reasons; picking the
        // second ends in the success toast.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView reasons = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(4, reasons.getCount());
        assertEquals("色情低俗", reasons.getItemAtPosition(1));
        shadowOf(reasons).performItemClick(1);
        waitUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPaidPostShowsItsPriceAndStaysLockedAsThePurchaseIsUnpaid() {
        // Post 2 is paid: the purchase mark shows and the pictures are hidden.
        ArticleDetailActivity post = openPost(this, 2);
        assertEquals(View.VISIBLE, post.findViewById(R.id.needBuy).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.messagePictures).getVisibility());
        assertEquals("12人", text(post, R.id.watchNum));

        post.findViewById(R.id.needBuy).performClick();
        // The purchase mark opens a HistoryPopupWindow with the post's title and its price of 30
        // coins.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof HistoryPopupWindow);
        HistoryPopupWindow price = (HistoryPopupWindow) ShadowDialog.getLatestDialog();
        assertEquals("番茄恋曲番外原稿", text(price.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("30 金币", text(price.getWindow().getDecorView(), R.id.tvPrice));
        price.findViewById(R.id.btnBuy).performClick();
        // The purchase ends unpaid, so the post stays locked and the paid badge stays hidden.
        waitUntil(() -> "支付未完成，购买失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, post.findViewById(R.id.needBuy).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.imgPaid2).getVisibility());
    }
}
