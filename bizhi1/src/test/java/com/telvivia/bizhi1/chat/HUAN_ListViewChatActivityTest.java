/*
 * Tests the support chat reached through 更多. openChat waits until the activity's isDown flag is
 * false, and rows flattens the adapter into "type:text" strings so that whole conversations can be
 * compared. The first test seeds a saved history and sends an empty message, which is ignored,
 * then a text, then a picture returned from a faked content picker. It then reopens the chat and
 * expects the replies placed after the messages they answer. The second test expects a send made
 * before the activity starts, and a reply pushed before the history brings it, to each appear only
 * once.
 */
package com.telvivia.bizhi1.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.example.guard.HUAN_F;
import com.telvivia.bizhi1.StandIn;
import com.telvivia.bizhi1.you.activity.HUAN_YouStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.host.Phone;

/** 联系客服: history, sending text and a picture to advise, the support's replies in order. */
@RunWith(RobolectricTestRunner.class)
public class HUAN_ListViewChatActivityTest extends StandIn {
    private HUAN_ListViewChatActivity openChat() {
        phone.step("tap:联系客服");
        HUAN_ListViewChatActivity chat = (HUAN_ListViewChatActivity) phone.top();
        StandIn.until(phone, "the history", () -> !chat.isDown);
        return chat;
    }

    /** Each row's text, or its picture's kind, in the order shown. */
    private static List<String> rows(HUAN_ListViewChatActivity chat) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < chat.tbAdapter.getCount(); i++) {
            Map row = (Map) chat.tbAdapter.getItem(i);
            String text = HUAN_F.getStr(row, "UserContent");
            // A row with no text reads as "picture", so a picture row of type 3 shows as
            // "3:picture".
            rows.add(HUAN_F.getInt(row, "type") + ":" + (text.length() > 0 ? text : "picture"));
        }
        return rows;
    }

    @Test
    public void historySendsAndRepliesInOrder() throws Exception {
        List<Map> history = new ArrayList<>();
        Map earlier = new HashMap();
        earlier.put("UserName", "FromAdviseList");
        earlier.put("type", 0);
        earlier.put("UserContent", "欢迎留言");
        earlier.put("time", "2024-01-01 08:00:00");
        history.add(earlier);
        // Written before the app starts, so the chat shows this as its earlier history.
        HUAN_F.write("FILE_chat.json", history);
        phone = new Phone(HUAN_YouStartActivity.class);
        phone.step("tap:更多");
        HUAN_ListViewChatActivity chat = openChat();
        assertTrue(phone.find("欢迎留言") != null);

        // Sending with the box empty adds nothing, so the count stays at the single history row.
        phone.step("tap:发送");
        assertEquals(1, chat.tbAdapter.getCount());

        phone.step("type:mess_et=怎么升级版本");
        phone.step("tap:发送");
        StandIn.until(phone, "the text sent", () -> chat.tbAdapter.getCount() == 2);
        // A successful send also clears the input box.
        assertEquals("", chat.mEditTextContent.getText().toString());

        File picture = new File(HUAN_F.getFilePathDirectory("test"), "cover.png");
        picture.getParentFile().mkdirs();
        // Copies a test resource into the app's file directory, so the URI handed back below
        // points to a real file.
        try (InputStream in = getClass().getResourceAsStream("/standin/bizhi1/www/you/cover/radio.png")) {
            Files.copy(in, picture.toPath());
        }
        phone.find("图片").performClick();
        // The picture button starts an activity for a result; the test answers that intent
        // directly with the file's URI.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        StandIn.until(phone, "the picture sent", () -> chat.tbAdapter.getCount() == 3);
        phone.settle(1500);
        // The settle lets any late reply arrive first, so the list is checked exactly as sent:
        // history, text, picture.
        assertEquals(List.of("0:欢迎留言", "1:怎么升级版本", "3:picture"), rows(chat));

        phone.step("back");
        HUAN_ListViewChatActivity again = openChat();
        // On reopening, each support reply sits right after the message it answers, five rows in
        // all.
        StandIn.until(phone, "the replies", () -> again.tbAdapter.getCount() == 5);
        assertEquals(List.of("0:欢迎留言", "1:怎么升级版本", "0:请在“更多”里点“检查版本更新”获取新版本。",
                "3:picture", "0:图片已收到，客服会尽快查看。"), rows(again));
        // The picture row carries the address the server gave the upload.
        assertTrue(HUAN_F.getStr(again.tbAdapter.getItem(3), "imageUrl").startsWith("http://bk.example/asdf/adviseImg/"));
    }

    @Test
    public void aSendKeepsTheHistoryAndAPushedReplySyncsOnce() throws Exception {
        String reply = "0:请在“更多”里点“检查版本更新”获取新版本。";
        phone = new Phone(HUAN_YouStartActivity.class);
        phone.step("tap:更多");
        phone.step("tap:联系客服");
        phone.step("type:mess_et=怎么升级版本");
        phone.step("tap:发送");
        phone.step("back");

        // sent while the history is still on its way (a slow network): the history is merged all the same
        ActivityController<HUAN_ListViewChatActivity> opened = Robolectric.buildActivity(HUAN_ListViewChatActivity.class).create();
        HUAN_ListViewChatActivity chat = opened.get();
        chat.mEditTextContent.setText("谢谢");
        chat.mess_send.performClick();
        Thread.sleep(500);
        opened.start().resume().visible();
        phone.settle(1500);
        // The earlier reply must appear once, neither lost nor doubled when the history is merged
        // with the local send.
        assertEquals(1, Collections.frequency(rows(chat), reply));

        // the support's answer to a second question, pushed before the history brings it
        chat.mEditTextContent.setText("怎么升级版本");
        chat.mess_send.performClick();
        // Delivers the reply as if it were pushed; substring(2) drops the "0:" that rows puts in
        // front.
        chat.receiveMsgText(reply.substring(2));
        phone.settle(1500);
        // The first activity is destroyed before a new one opens, so the second list comes only
        // from stored and fetched history.
        opened.pause().stop().destroy();
        HUAN_ListViewChatActivity again = openChat();
        StandIn.until(phone, "the second answer", () -> Collections.frequency(rows(again), "1:怎么升级版本") == 2);
        phone.settle(1500);
        // Two questions, two answers: the pushed reply must not be added again when the history
        // brings it.
        assertEquals(2, Collections.frequency(rows(again), reply));
    }
}
