package com.telvivia.bizhi1.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.example.guard.HUAN_D;
import com.example.guard.HUAN_F;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.activity.HUAN_PublicActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat screen: the message list, a text field with its send button and a button to send a
 * picture from storage. Subclasses load, send and clear the messages. Each message is a map:
 * UserName (who sent it), type (HUAN_ChatListViewAdapter's row types), time, and UserContent or
 * the picture's imageLocal or imageUrl.
 */
public abstract class HUAN_BaseActivity extends HUAN_PublicActivity {
    private static final int REQUEST_IMAGE = 1001;

    /** UserName of a message this user sent from here. */
    public String userSend = "userSend";
    /** UserName of a reply pushed to this user. */
    public String pushReceived = "pushRecived";
    /** UserName of a message from the server's history. */
    public String FromAdviseList = "FromAdviseList";

    public List<Map> tblist = new ArrayList<>();
    public List<Map> pagelist = new ArrayList<>();
    public ArrayList<String> imageList = new ArrayList<>();
    public HashMap<Integer, Integer> imagePosition = new HashMap<>();
    /** The number of rows loaded; the list shows row position - 1 after a load. */
    public int position;
    /** True while the history is being loaded. */
    public boolean isDown;
    public EditText mEditTextContent;
    public Button mess_send;
    private Button imageBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View chatView = View.inflate(this, R.layout.public_activity_chat, null);
        selfview.addView(chatView, HUAN_D.FRAME(0, HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR, HUAN_D.WIDTH_SCREEN(),
                HUAN_D.HEIGHT_SCREEN() - (HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR)));
        findView();
        init();
    }

    protected void findView() {
        mEditTextContent = (EditText) findViewById(R.id.mess_et);
        mess_send = (Button) findViewById(R.id.mess_send);
        imageBtn = (Button) findViewById(R.id.mess_image);
    }

    /** Subclasses set up their list, then call this to load the history. */
    protected void init() {
        imageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_IMAGE);
            }
        });
        loadRecords();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = copyToChatFolder(data.getData());
        if (path != null) {
            sendImage(path);
        }
    }

    /** A copy of the picked picture in the app's chat folder, so it stays readable; null if it cannot be read. */
    private String copyToChatFolder(Uri uri) {
        File file = new File(HUAN_F.getFilePathDirectory("chat"), System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (IOException e) {
            HUAN_F.log("chat image: " + e.getMessage());
            return null;
        }
    }

    /** Puts the input back to plain typing: the text field loses its focus. */
    public void reset() {
        mEditTextContent.clearFocus();
    }

    /** The current time as the messages show it. */
    public String returnTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * A new message sent now by userName, with its text or picture; the arguments that are null
     * are left out. The chat holds no icons or voice, so those arguments are not kept.
     */
    public Map getTbub(String userName, int type, String content, String imageIconUrl, String imageUrl,
                       String imageLocal, String userVoicePath, String userVoiceUrl, float userVoiceTime) {
        Map message = new HashMap();
        message.put("UserName", userName);
        message.put("type", type);
        message.put("time", returnTime());
        putIfSet(message, "UserContent", content);
        putIfSet(message, "imageUrl", imageUrl);
        putIfSet(message, "imageLocal", imageLocal);
        return message;
    }

    private static void putIfSet(Map message, String key, String value) {
        if (value != null) {
            message.put(key, value);
        }
    }

    protected abstract void loadRecords();

    protected abstract void clearRecords();

    protected abstract void sendMessage();

    protected abstract void sendImage(String filePath);
}
