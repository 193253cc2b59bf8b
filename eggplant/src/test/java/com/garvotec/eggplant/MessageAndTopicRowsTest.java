/*
 * Binds message and topic adapters to rows built from JSON with RowsTest's helpers (entities,
 * show, showAgain, picture, waitForPicture, clicks) and checks what each row shows. It covers
 * recycled rows bound again, MessageAdapter's types 4 and 1, private message rows, followed topics
 * and their button click, category marking, topic post counts, and home topic title and picture
 * rows. Dates are compared through dateTime, so the expected text follows the machine's time zone.
 */
package com.garvotec.eggplant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garvotec.eggplant.adapter.CommentDetailAdapter;
import com.garvotec.eggplant.adapter.HomeTopicAdapter;
import com.garvotec.eggplant.adapter.MessageAdapter;
import com.garvotec.eggplant.adapter.MessagePrivateAdapter;
import com.garvotec.eggplant.adapter.TopicAdapter;
import com.garvotec.eggplant.adapter.TopicLeftAdapter;
import com.garvotec.eggplant.adapter.TopicRightAdapter;
import com.garvotec.eggplant.adapter.TopicTextFormatter;
import com.garvotec.eggplant.model.entity.CircleMsgEntity;
import com.garvotec.eggplant.model.entity.CommentDetailEntity;
import com.garvotec.eggplant.model.entity.HomeTopicEntity;
import com.garvotec.eggplant.model.entity.MessageEntity;
import com.garvotec.eggplant.model.entity.TopicDetailEntity;
import com.garvotec.eggplant.model.entity.TopicEntity;

import org.junit.Test;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

public class MessageAndTopicRowsTest extends RowsTest {

    /**
     * Formats epoch seconds as "yyyy-MM-dd HH:mm" in the system zone, so the expected text matches
     * rows formatted in that same zone.
     */
    private static String dateTime(long seconds) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault())
                .format(Instant.ofEpochSecond(seconds));
    }

    @Test
    public void postsAndRepliesBoundAgainHideTheTopicsAndTargetTheyShowedBefore() {
        // A tap callback that does nothing, with position 0, since only text and visibility are
        // checked.
        TopicTextFormatter posts = new TopicTextFormatter((v, imageGroup, urls, position) -> { }, 0);
        posts.setNewData(entities(CircleMsgEntity.class, "[{text:'大海好美',topics:[{id:1,topic:'风景'},{id:2,topic:'大海'},"
                + "{id:3,topic:'夏天'}]},{text:'谢谢大家喜欢',topics:[{id:1,topic:'风景'},{id:4,topic:'画画'}]}]"));
        List<View> rows = show(posts);
        // The first post has three topics, so the second topic view shows.
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.topicTwo).getVisibility());
        // showAgain binds the same row views to posts with one topic each. topicOne and topicTwo
        // must then be GONE, so a reused row cannot keep topics it showed before.
        for (View row : showAgain(rows, posts, entities(CircleMsgEntity.class,
                "[{text:'求更新',topics:[{id:1,topic:'风景'}]},{text:'好看',topics:[{id:2,topic:'大海'}]}]"))) {
            assertEquals(View.GONE, row.findViewById(R.id.topicOne).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.topicTwo).getVisibility());
        }

        CommentDetailAdapter replies = new CommentDetailAdapter();
        replies.setNewData(entities(CommentDetailEntity.class, "[{username:'小茄',content:'画得真好',toUserinfo:[{username:'画师阿紫'}]},"
                + "{username:'画师阿紫',content:'谢谢',toUserinfo:[{username:'小茄'}]}]"));
        rows = show(replies);
        // The reply target comes from the first toUserinfo entry, shown as "@name：".
        assertEquals("@画师阿紫：", text(rows.get(0), R.id.tvRemind));
        for (View row : showAgain(rows, replies, entities(CommentDetailEntity.class,
                "[{username:'小茄',content:'马上就画',toUserinfo:[]},{username:'reader',content:'好',toUserinfo:[]}]"))) {
            // An empty toUserinfo list hides tvRemind on rows that showed a target before.
            assertEquals(View.GONE, row.findViewById(R.id.tvRemind).getVisibility());
        }
    }

    @Test
    public void systemMessagesOfType4ShowTitleContentAndDate() {
        // Type 4 rows show title, content and date, with no head picture in their layout.
        MessageAdapter adapter = new MessageAdapter(app, 4);
        adapter.setNewData(entities(MessageEntity.class, "[{title:'系统通知',content:'新漫画上架了',date:1709620200},"
                + "{title:'活动',content:'签到送金币',date:1709706600}]"));
        List<View> rows = show(adapter);
        assertEquals("系统通知", text(rows.get(0), R.id.tvTitle));
        assertEquals("新漫画上架了", text(rows.get(0), R.id.tvContent));
        // The date field is in epoch seconds, passed through dateTime for the expected text.
        assertEquals(dateTime(1709620200), text(rows.get(0), R.id.tvDate));
        assertEquals("活动", text(rows.get(1), R.id.tvTitle));
        assertEquals(dateTime(1709706600), text(rows.get(1), R.id.tvDate));
        assertNull(rows.get(0).findViewById(R.id.imgHead));
    }

    @Test
    public void repliesShowTheUserAndThePostPictureOnlyWhenItIsALink() {
        // Type 1 rows show a user's name, avatar, reply text, create_time, and the post's picture.
        MessageAdapter adapter = new MessageAdapter(app, 1);
        adapter.setNewData(entities(MessageEntity.class, "[{username:'reader',userface:'" + picture("cover_a.png")
                + "',content:'好看',create_time:1709620200,article_content:'" + picture("cover_b.png") + "'},"
                + "{username:'painter',userface:'" + picture("cover_c.png")
                + "',content:'谢谢',create_time:1709706600,article_content:'只有文字的帖子'}]"));
        List<View> rows = show(adapter);
        assertEquals("reader", text(rows.get(0), R.id.tvNicknam));
        assertEquals("好看", text(rows.get(0), R.id.tvContent));
        assertEquals(dateTime(1709620200), text(rows.get(0), R.id.tvDataDown));
        // article_content that is a picture link shows the right-hand image; the second row's
        // plain text hides it.
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.ivRightImg).getVisibility());
        waitForPicture(rows.get(0), R.id.imgHead);
        waitForPicture(rows.get(0), R.id.ivRightImg);
        assertEquals("painter", text(rows.get(1), R.id.tvNicknam));
        assertEquals(dateTime(1709706600), text(rows.get(1), R.id.tvDataDown));
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.ivRightImg).getVisibility());
        waitForPicture(rows.get(1), R.id.imgHead);
    }

    @Test
    public void privateMessagesLeaveTheirRowsAsLaidOut() {
        MessagePrivateAdapter adapter = new MessagePrivateAdapter();
        adapter.setNewData(entities(MessageEntity.class, "[{title:'私信',content:'你好'},{title:'私信',content:'在吗'}]"));
        for (View row : show(adapter)) {
            // Private message rows keep the layout's empty title and content, whatever the data
            // holds.
            assertEquals("", text(row, R.id.tvTitle));
            assertEquals("", text(row, R.id.tvContent));
        }
    }

    @Test
    public void followedTopicsShowTheirButtonAndReportItsClick() {
        TopicAdapter adapter = new TopicAdapter();
        adapter.setNewData(entities(TopicDetailEntity.class, "[{title:'#茄子大冒险#',thumb:'" + picture("cover_a.png")
                + "'},{title:'#番茄恋曲#',thumb:'" + picture("cover_b.png") + "'}]"));
        List<View> rows = show(adapter);
        assertEquals("#茄子大冒险#", text(rows.get(0), R.id.tvTitle));
        assertEquals("#番茄恋曲#", text(rows.get(1), R.id.tvTitle));
        for (View row : rows) {
            assertEquals("已关注", text(row, R.id.btnFollow));
            waitForPicture(row, R.id.imgThumb);
        }
        rows.get(1).findViewById(R.id.btnFollow).performClick();
        // clicks records each click as "viewName@position", here the follow button of row 1.
        assertEquals(Arrays.asList("btnFollow@1"), clicks);
    }

    @Test
    public void topicCategoriesMarkTheSelectedOne() {
        TopicLeftAdapter adapter = new TopicLeftAdapter();
        adapter.setNewData(entities(TopicEntity.class, "[{categoryTitle:'热门'},{categoryTitle:'同人',selected:true}]"));
        List<View> rows = show(adapter);
        assertEquals("热门", text(rows.get(0), R.id.text));
        // An unselected category has a hidden line, design_background_2 background and grey text;
        // a selected one has a visible line, white background and yellow text.
        assertEquals(View.INVISIBLE, rows.get(0).findViewById(R.id.vLine).getVisibility());
        assertEquals(ContextCompat.getColor(app, R.color.design_background_2), backgroundColor(rows.get(0)));
        assertEquals(ContextCompat.getColor(app, R.color.grey), textColor(rows.get(0)));
        assertEquals("同人", text(rows.get(1), R.id.text));
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.vLine).getVisibility());
        assertEquals(ContextCompat.getColor(app, R.color.white), backgroundColor(rows.get(1)));
        assertEquals(ContextCompat.getColor(app, R.color.yellow), textColor(rows.get(1)));
    }

    private static int backgroundColor(View row) {
        // The cast holds only while the item background is a plain color drawable.
        return ((android.graphics.drawable.ColorDrawable) row.findViewById(R.id.layoutItem).getBackground()).getColor();
    }

    private static int textColor(View row) {
        return ((TextView) row.findViewById(R.id.text)).getCurrentTextColor();
    }

    @Test
    public void topicsShowTheirPostCount() {
        TopicRightAdapter adapter = new TopicRightAdapter();
        adapter.setNewData(entities(TopicEntity.ListBean.class, "[{topicTitle:'茄子大冒险',topicNum:12,topicThumb:'"
                + picture("cover_a.png") + "'},{topicTitle:'番茄恋曲',topicNum:0,topicThumb:'" + picture("cover_b.png") + "'}]"));
        List<View> rows = show(adapter);
        assertEquals("茄子大冒险", text(rows.get(0), R.id.title));
        // The count is shown as "N个帖子", including 0.
        assertEquals("12个帖子", text(rows.get(0), R.id.num));
        assertEquals("番茄恋曲", text(rows.get(1), R.id.title));
        assertEquals("0个帖子", text(rows.get(1), R.id.num));
        waitForPicture(rows.get(0), R.id.thumb);
        waitForPicture(rows.get(1), R.id.thumb);
    }

    @Test
    public void homeTopicsShowTitleRowsAndPictureRows() {
        // This adapter takes its data in the constructor. itemType 1 gives a title row and
        // itemType 2 a row with a large picture.
        HomeTopicAdapter adapter = new HomeTopicAdapter(entities(HomeTopicEntity.class,
                "[{itemType:1,title:'热门话题'},{itemType:2,title:'茄子大冒险',thumb:'" + picture("page_1.png")
                        + "'},{itemType:2,title:'番茄恋曲',thumb:'" + picture("page_2.png") + "'}]"));
        List<View> rows = show(adapter);
        assertEquals("热门话题", text(rows.get(0), R.id.tvTitle));
        // The title row's layout has no imgBig view.
        assertNull(rows.get(0).findViewById(R.id.imgBig));
        assertEquals("茄子大冒险", text(rows.get(1), R.id.tvTitle));
        assertEquals("番茄恋曲", text(rows.get(2), R.id.tvTitle));
        waitForPicture(rows.get(1), R.id.imgBig);
        waitForPicture(rows.get(2), R.id.imgBig);
    }
}
