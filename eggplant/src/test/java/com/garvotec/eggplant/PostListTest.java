/*
 * Tests the two post lists built on BaseRefreshActivity: TopicDetailActivity, reached from a
 * post's topic tag, and UserHomeActivity, reached from a commenter's avatar. Each test starts from
 * PostTest.openPost, which signs in and waits for post 1. It then checks the listed rows and that
 * a tap opens ArticleDetailActivity with the expected article_id.
 */
package com.garvotec.eggplant;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garvotec.eggplant.activity.ArticleDetailActivity;
import com.garvotec.eggplant.activity.TopicDetailActivity;
import com.garvotec.eggplant.activity.UserHomeActivity;
import com.garvotec.eggplant.base.BaseRefreshActivity;

import org.junit.Test;

import java.util.List;

public class PostListTest extends StandInTest {

    /** The page's posts, once count of them are in. */
    private static List<View> posts(BaseRefreshActivity<?, ?, ?> page, int count) {
        waitUntil(() -> page.adapter.getData().size() == count);
        return rows(page.findViewById(R.id.recycler));
    }

    @Test
    public void aPostsTopicListsTheTopicsPostsWhichOpenTheirPage() {
        ArticleDetailActivity post = PostTest.openPost(this, 1);
        // Post 1's second topic tag is topic 1, and that topic lists one post.
        post.findViewById(R.id.topicOne).performClick();
        TopicDetailActivity topic = startedActivity(TopicDetailActivity.class);
        assertEquals(1, topic.getTopicId());
        List<View> rows = posts(topic, 1);
        assertEquals("画了茄子去看海的同人图", text(rows.get(0), R.id.tvContent));
        assertEquals("#同人绘", text(rows.get(0), R.id.topic));
        assertEquals("#茄子日常", text(rows.get(0), R.id.topicOne));

        rows.get(0).performClick();
        assertEquals(1, startedActivity(ArticleDetailActivity.class).getIntent().getIntExtra("article_id", 0));
    }

    @Test
    public void aCommentersAvatarListsTheirPostsNewestFirst() {
        ArticleDetailActivity post = PostTest.openPost(this, 1);
        // The avatar of post 1's newest comment belongs to user 1002, who has two posts.
        PostTest.comment(post, 0).findViewById(R.id.imgHead).performClick();
        UserHomeActivity user = startedActivity(UserHomeActivity.class);
        assertEquals(1002, user.getUid());
        List<View> rows = posts(user, 2);
        assertEquals("番茄恋曲番外原稿", text(rows.get(0), R.id.tvContent));
        // The newest row is post 2, the paid one, so its row shows the purchase mark.
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.needBuy).getVisibility());
        assertEquals("画了茄子去看海的同人图", text(rows.get(1), R.id.tvContent));

        // the text takes the tap itself, and opens the post too
        rows.get(0).findViewById(R.id.tvContent).performClick();
        assertEquals(2, startedActivity(ArticleDetailActivity.class).getIntent().getIntExtra("article_id", 0));
    }
}
