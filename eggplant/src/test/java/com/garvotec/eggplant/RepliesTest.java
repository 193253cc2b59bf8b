/*
 * Tests CommentDetailActivity, opened from the reply total of post 1's newest comment. The reply
 * list is checked in order, a like is taken back, and a reply is answered; the new reply shows up
 * after the list reloads. Post 1 is opened through PostTest.openPost, which also signs in.
 */
package com.garvotec.eggplant;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.garvotec.eggplant.activity.ArticleDetailActivity;
import com.garvotec.eggplant.activity.CommentDetailActivity;
import com.garvotec.eggplant.model.entity.CommentDetailEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class RepliesTest extends StandInTest {

    @Test
    public void aCommentsRepliesAnswerAReplyAndLikeOne() {
        ArticleDetailActivity post = PostTest.openPost(this, 1);
        PostTest.comment(post, 0).findViewById(R.id.tvReplyTotal).performClick();
        CommentDetailActivity replies = startedActivity(CommentDetailActivity.class);
        // The title carries the comment's reply count of 3.
        assertEquals("3条回复", replies.getTitle().toString());
        RecyclerView list = replies.findViewById(R.id.recycler);
        waitUntil(() -> replies.adapter.getData().size() == 3);
        List<View> rows = rows(list);
        assertEquals("期待下一张", text(rows.get(0), R.id.tvContent));
        // A reply to the comment itself shows no mention line, while a reply to another reply
        // names the person it answers.
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.tvRemind).getVisibility());
        assertEquals("@小茄：", text(rows.get(1), R.id.tvRemind));
        assertEquals("马上就画", text(rows.get(1), R.id.tvContent));

        // I liked 马上就画: the thumb takes the like back
        assertEquals("1", text(rows.get(1), R.id.num));
        rows.get(1).findViewById(R.id.imgGood).performClick();
        // Rows are fetched again because the count is read after the server's answer has been
        // bound.
        waitUntil(() -> text(rows(list).get(1), R.id.num).equals("0"));

        // answering 马上就画 names its author
        rows.get(1).performClick();
        // Tapping a reply opens a dialog whose reply item opens the same reply dialog as on the
        // post page.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "回复").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etSecondComment)).setText("等你");
        dialog.findViewById(R.id.btRelease).performClick();
        // the list loads again once the server has the reply
        waitUntil(() -> replies.adapter.getData().size() == 4);
        CommentDetailEntity answer = replies.adapter.getData().get(3);
        assertEquals("等你", answer.getContent());
        // The answer's first target user is the author of the reply that was answered.
        assertEquals("画师阿紫", answer.getToUserinfo().get(0).getUsername());
        // After the reload the like taken back earlier still reads 0.
        assertEquals("0", text(rows(list).get(1), R.id.num));
    }
}
