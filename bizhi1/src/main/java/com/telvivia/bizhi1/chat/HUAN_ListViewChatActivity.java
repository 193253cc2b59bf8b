/*
 * Shows a chat list backed by the shared `tblist` rows, which are saved to `FILE_chat.json` and
 * merged with a list fetched from the server. `loadRecords` first restores the saved rows and then
 * calls `getAdviseList`. `getAdviseList` sends the two stored timestamps to the server. Its
 * callback replaces the locally sent and pushed rows with the server's rows, saves the result and
 * rebuilds the image index maps. Sending text or an image adds a row right away and fires a
 * request whose reply is ignored. All list refreshes go through `SendMessageHandler` message
 * codes, and `init` needs `myList` from `findView` to already be set.
 */
package com.telvivia.bizhi1.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.chat.chatutils.KeyBoardUtils;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.telvivia.bizhi1.pub.utils.HUAN_SharedPreferencesUtils;
import com.example.guard.HUAN_DataRequest;
import com.example.guard.HUAN_F;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HUAN_ListViewChatActivity extends HUAN_BaseActivity {
    /**
     * The single pending history request; `getAdviseList` cancels and replaces it, and `onDestroy`
     * cancels it.
     */
    private HUAN_DataRequest dataRequest;
    public HUAN_ChatListViewAdapter tbAdapter;
    public ListView myList;
    private TextView title_tv;
    private SendMessageHandler sendMessageHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Teardown empties the list and detaches the adapter, then drops every queued handler message
     * so no refresh runs against a destroyed screen.
     */
    @Override
    protected void onDestroy() {

        tblist.clear();
        tbAdapter.notifyDataSetChanged();
        myList.setAdapter(null);
        sendMessageHandler.removeCallbacksAndMessages(null);

        if (dataRequest !=null) {
            dataRequest.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void findView() {
        super.findView();

        // `init` calls methods on `myList` and `title_tv` through listeners and the adapter, so
        // these lookups must run before `init`.
        myList = (ListView) findViewById(R.id.content_lv);
        title_tv= (TextView) findViewById(R.id.title_tv);
        title_tv.setText(HUAN_AbStrUtil.l10n("联系我们"));
    }
    @Override
    protected void init() {
        setTitle("ListView");
        // The handler is created on the thread running `init`, so its messages are handled on that
        // thread's looper.
        sendMessageHandler = new SendMessageHandler(this);

        tbAdapter = new HUAN_ChatListViewAdapter(this);
        // The adapter gets the `tblist` reference itself, so later edits to `tblist` appear after
        // the next `notifyDataSetChanged`.
        tbAdapter.setUserList(tblist);
        myList.setAdapter(tbAdapter);
        tbAdapter.isPicRefresh = true;
        tbAdapter.notifyDataSetChanged();

        mess_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        // Returning false leaves the touch unconsumed, so the list still scrolls after the panel
        // is reset and the keyboard is hidden.
        myList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                reset();
                KeyBoardUtils.hideKeyBoard(HUAN_ListViewChatActivity.this,mEditTextContent);

                return false;
            }
        });

        myList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {

                    // When scrolling stops, pending adapter messages are dropped, gifs are turned
                    // back on and `isPicRefresh` is cleared before one full redraw.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                        tbAdapter.handler.removeCallbacksAndMessages(null);
                        tbAdapter.setIsGif(true);
                        tbAdapter.isPicRefresh = false;
                        tbAdapter.notifyDataSetChanged();
                        break;
                    // A finger drag turns gifs off and sets `isPicRefresh` without redrawing, and
                    // it also closes the input panel and keyboard.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                        tbAdapter.handler.removeCallbacksAndMessages(null);
                        tbAdapter.setIsGif(false);
                        tbAdapter.isPicRefresh = true;
                        reset();
                        KeyBoardUtils.hideKeyBoard(HUAN_ListViewChatActivity.this, mEditTextContent);
                        break;

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // The base `init` runs only after the adapter and listeners above are in place.
        super.init();
    }
    @Override
    protected void clearRecords() {

        if( pagelist !=null ){
            pagelist.clear();
        }
        tblist.clear();
        if( imageList !=null ){
            imageList.clear();
        }
        if( imagePosition !=null ){
            imagePosition.clear();
        }
        tbAdapter.setImageList(imageList);
        tbAdapter.setImagePosition(imagePosition);

        position =0;
        sendMessageHandler.sendEmptyMessage(273);
        HUAN_F.write("FILE_chat.json",tblist);
    }
    @Override
    protected void loadRecords() {
        // `isDown` stays true until message 273 is handled. When the file yields no rows, only a
        // non-empty server reply clears it.
        isDown = true;
        if( pagelist !=null ){
            pagelist.clear();
        }
        // `position` is set to the number of restored rows, and message 273 later uses it to
        // select row `position - 1`.
        pagelist = HUAN_F.toList(HUAN_F.read("FILE_chat.json"));
        position = pagelist.size();
        if(pagelist.size()!=0){//如果pagelist不为空,加载pagelist
            tblist.clear();
            tblist.addAll(pagelist);

            if( imageList !=null ){ imageList.clear();}
            if( imagePosition !=null ){ imagePosition.clear();}

            // Rebuilds the map from row index to image index, preferring `imageLocal` over
            // `imageUrl`. For example, rows [text, image, text, image] give two `imageList`
            // entries and `imagePosition` {1→0, 3→1}.
            int count = 0;
            int imageCount =0;
            for (Map map : tblist) {
                if (HUAN_F.getInt(map,"type")== HUAN_ChatListViewAdapter.FROM_USER_IMG || HUAN_F.getInt(map,"type")== HUAN_ChatListViewAdapter.TO_USER_IMG) {
                    String imageUrl = HUAN_F.getStr(map,"imageLocal");
                    if (HUAN_F.len(imageUrl)==0) {
                        imageUrl = HUAN_F.getStr(map,"imageUrl");
                    }
                    imageList.add(imageUrl);
                    imagePosition.put(count, imageCount);
                    imageCount += 1;
                }
                count += 1;
            }
            tbAdapter.setImageList(imageList);
            tbAdapter.setImagePosition(imagePosition);
            sendMessageHandler.sendEmptyMessage(273);
        }

        getAdviseList();

    }

    /**
     * Last timestamps seen from the server, cached here and in shared preferences under the same
     * keys.
     */
    private String timestampStr = "";
    private String icontimestampStr = "";
    /**
     * Sends the cached timestamps, empty on first use, and installs a callback that stores any
     * changed timestamp before merging the returned `bookArr` rows.
     */
    public void getAdviseList() {
        timestampStr = (String) HUAN_SharedPreferencesUtils.getParam(this,"timestamp", "");
        icontimestampStr = (String) HUAN_SharedPreferencesUtils.getParam(this,"icontimestamp", "");

        Map param = new HashMap();
        param.put("timestamp",timestampStr);
        param.put("icontimestamp",icontimestampStr);
        // Only one history request is kept. Starting another cancels the one still pending; sends
        // have their own requests.
        if( dataRequest !=null ){ dataRequest.cancel();}
        dataRequest = new HUAN_DataRequest();
        dataRequest.adviseList(param);
        dataRequest.delegate = new HUAN_DataRequest.DataRequestDelegate() {
            public void finishedBlock(Map data) {
                String timestamp = HUAN_F.getStr(data,"timestamp");
                String icontimestamp = HUAN_F.getStr(data,"icontimestamp");

                if (!timestampStr.equals(timestamp)) {
                    HUAN_SharedPreferencesUtils.setParam(HUAN_ListViewChatActivity.this,"timestamp", timestamp);
                    timestampStr = timestamp;
                }
                if (!icontimestampStr.equals(icontimestamp)) {
                    HUAN_SharedPreferencesUtils.setParam(HUAN_ListViewChatActivity.this,"icontimestamp", icontimestamp);
                    icontimestampStr = icontimestamp;
                }
                HUAN_F.log("Chat:" + data.toString());
                // An empty `bookArr` leaves `tblist`, the file and the view untouched; only the
                // timestamps may have been updated.
                List<Map> arrTM = HUAN_F.getList(data,"bookArr");
                if( arrTM.size()>0 ) {

                    List<Map>  dataArray = new ArrayList<>();
                    // Drops every row whose UserName is userSend or pushReceived; the server list
                    // below stands in for them. The i-- keeps the index on the element that
                    // shifted into the freed slot, so adjacent matches are not skipped.
                    for (int i = 0; i < tblist.size(); i++) {
                        Map mTM  = tblist.get(i);
                        if (HUAN_F.getStr(mTM,"UserName").equals(userSend) || HUAN_F.getStr(mTM,"UserName").equals(pushReceived)) {
                            dataArray.add(mTM);
                            tblist.remove(i);
                            i--;
                        }
                    }

                    List<Map>  dataArrayAll = new ArrayList<>();
                    // The server array is read from its last entry to its first. For example,
                    // `bookArr` [a, b, c] is appended as c, b, a after the rows left in `tblist`.
                    for( int k = arrTM.size()-1; k >= 0; k--) {
                        Map mTM  = HUAN_F.getMap(arrTM,k);
                        String content = HUAN_F.getStr(mTM,"content");
                        String src = HUAN_F.getStr(mTM,"src");
                        String isReply = HUAN_F.getStr(mTM,"isReply");

                        Map dic = new HashMap();

                        dic.put("UserName",FromAdviseList);

                        dic.put("time",HUAN_F.getStr(mTM,"time"));

                        // A non-empty `src` makes an image row even when `content` is also set.
                        // `isReply` equal to "1" selects the FROM types and any other value the TO
                        // types. A row with neither `src` nor `content` is still added, with no
                        // type.
                        if (src.length()>0) {
                            dic.put("imageUrl",src);
                            if (isReply.equals("1")) {
                                dic.put("type",HUAN_ChatListViewAdapter.FROM_USER_IMG);
                            }else {
                                dic.put("type",HUAN_ChatListViewAdapter.TO_USER_IMG);
                            }
                        }else if (content.length() > 0) {
                            dic.put("UserContent",content);
                            if (isReply.equals("1")) {
                                dic.put("type",HUAN_ChatListViewAdapter.FROM_USER_MSG);
                            }else {
                                dic.put("type",HUAN_ChatListViewAdapter.TO_USER_MSG);
                            }
                        }
                        dataArrayAll.add(dic);
                    }

                    tblist.addAll(dataArrayAll);
                    // The merged list is saved before the image index is rebuilt, so the file
                    // holds the same rows the view will show.
                    HUAN_F.write("FILE_chat.json",tblist);

                    //更新消息列表
                    position = tblist.size();
                    if(imageList !=null){
                        imageList.clear();
                    }
                    if(imagePosition !=null){
                        imagePosition.clear();
                    }

                    int count = 0;
                    int imageCount =0;
                    for (Map map : tblist) {
                        if (HUAN_F.getInt(map,"type")== HUAN_ChatListViewAdapter.FROM_USER_IMG || HUAN_F.getInt(map,"type")== HUAN_ChatListViewAdapter.TO_USER_IMG) {
                            String imageUrl = HUAN_F.getStr(map,"imageLocal");
                            if (HUAN_F.len(imageUrl)==0) {
                                imageUrl = HUAN_F.getStr(map,"imageUrl");
                            }
                            imageList.add(imageUrl);
                            imagePosition.put(count, imageCount);
                            imageCount += 1;
                        }
                        count += 1;
                    }
                    tbAdapter.setImageList(imageList);
                    tbAdapter.setImagePosition(imagePosition);
                    sendMessageHandler.sendEmptyMessage(273);
                }
            }
        };
    }
    /**
     * Holds the most recently sent text; it is only assigned after the row is added.
     */
    String content = "";
    @Override
    protected void sendMessage()   {
        reset();
        KeyBoardUtils.hideKeyBoard(this,mEditTextContent);

        if (mEditTextContent.getText().toString().length() == 0) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The text is read before message 4368 is posted; that message clears the input
                // field.
                final String msg = mEditTextContent.getText().toString();
                Map param = new HashMap();
                param.put("content",msg);

                HUAN_DataRequest adviseRequest = new HUAN_DataRequest();
                adviseRequest.advise(param);
                adviseRequest.delegate = new HUAN_DataRequest.DataRequestDelegate() {
                    @Override
                    public void finishedBlock(Map data) {

                    }
                };

                //自己发送文本消息时
                tblist.add(getTbub(userSend,HUAN_ChatListViewAdapter.TO_USER_MSG,msg,null,null,null,null,null,0F));
                //写入聊天记录
                HUAN_F.write("FILE_chat.json",tblist);

                // Message 4368 clears the input field, redraws and scrolls to the newly added last
                // row.
                sendMessageHandler.sendEmptyMessage(4368);

                content = msg;
            }
        });

    }

    /**
     * Adds a pushed reply as a `FROM_USER_MSG` row under `pushReceived` and saves it, so the next
     * server merge removes it too.
     */
    public void receiveMsgText(final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final String msg = "" + content;
                //通知UIHandler,消息改变,更新UI
                sendMessageHandler.sendEmptyMessage(4369);
                // 接到服务器回复的消息

                Map dic = new HashMap();
                dic.put("UserName",pushReceived);
                dic.put("type",HUAN_ChatListViewAdapter.FROM_USER_MSG);
                dic.put("UserContent",content);
                dic.put("time",returnTime());
                tblist.add(dic);
                //写入聊天记录
                HUAN_F.write("FILE_chat.json",tblist);
            }
        });
    }
    /**
     * Cycles 0, 1, 2 and then back to 0 through the reset to -1 and the increment. Every branch
     * adds the same `TO_USER_IMG` row.
     */
    int sendImageCount = 0;
    String filePath = "";
    @Override
    protected void sendImage(final String filePath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(sendImageCount == 0){
                    tblist.add(getTbub(userSend,HUAN_ChatListViewAdapter.TO_USER_IMG,null,null,null,filePath,null,null,0F));
                }else if(sendImageCount == 1){
                    tblist.add(getTbub(userSend,HUAN_ChatListViewAdapter.TO_USER_IMG,null,null,null,filePath,null,null,0F));
                }else if(sendImageCount == 2){
                    tblist.add(getTbub(userSend,HUAN_ChatListViewAdapter.TO_USER_IMG,null,null,null,filePath,null,null,0F));
                    sendImageCount = -1;
                }
                // Registers the new row in the image index. For example, adding a fourth image as
                // the fifth row makes `tblist` size 5 and `imageList` size 4, which stores {4→3}.
                String imageUrl = HUAN_F.getStr(tblist.get(tblist.size()-1),"imageLocal");
                imageList.add(imageUrl);
                imagePosition.put(tblist.size() - 1, imageList.size() - 1);

                sendMessageHandler.sendEmptyMessage(4368);

                HUAN_ListViewChatActivity.this.filePath = filePath;
                sendImageCount+=1;
            }
        });


        // Encoding and upload run on their own thread, independently of the row added on the main
        // thread. The image is sent as a base64 JPEG at quality 100.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A file that cannot be decoded gives null, and then nothing is uploaded. The row
                // already queued on the main thread stays in the list.
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                if(bitmap == null){
                    return;
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress( Bitmap.CompressFormat.JPEG, 100, stream);
                String imgBase64Str = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                Map param = new HashMap();
                param.put("imgBase64Str",imgBase64Str);

                HUAN_DataRequest adviseRequest = new HUAN_DataRequest();
                adviseRequest.advise(param);
                adviseRequest.delegate = new HUAN_DataRequest.DataRequestDelegate() {
                    @Override
                    public void finishedBlock(Map data) {

                    }
                };
            }
        }).start();
    }

    /**
     * Holds the activity through a weak reference so queued messages do not keep it alive; a
     * message that arrives after collection is ignored.
     */
    static class SendMessageHandler extends Handler {
        WeakReference<HUAN_ListViewChatActivity> mActivity;
        SendMessageHandler(HUAN_ListViewChatActivity chatActivity) {
            mActivity = new WeakReference<HUAN_ListViewChatActivity>(chatActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            final HUAN_ListViewChatActivity theChatActivity = mActivity.get();
            if(theChatActivity != null){

                switch (msg.what) {
                    // Codes 4369 and 17 do the same thing: they force picture refresh, redraw, and
                    // scroll to the last row of `tblist`.
                    case 4369:  // 更新内容

                        theChatActivity.tbAdapter.isPicRefresh = true;
                        theChatActivity.tbAdapter.notifyDataSetChanged();
                        theChatActivity.myList.setSelection(theChatActivity.tblist.size() - 1);

                        break;
                    case 4368:

                        // Only code 4368 also clears the text input, which is why `sendMessage`
                        // reads the text before posting it.
                        theChatActivity.mEditTextContent.setText("");

                        /* 滚动到最后1行 */
                        theChatActivity.tbAdapter.isPicRefresh = true;
                        theChatActivity.tbAdapter.notifyDataSetChanged();
                        theChatActivity.myList.setSelection(theChatActivity.tblist.size() - 1);

                        break;
                    case 17:

                        /* 滚动到最后1行 */
                        theChatActivity.tbAdapter.isPicRefresh = true;
                        theChatActivity.tbAdapter.notifyDataSetChanged();
                        theChatActivity.myList.setSelection(theChatActivity.tblist.size() - 1);

                        break;

                    // Selects row `position - 1` rather than the last row, and clears `isDown` to
                    // end the load that `loadRecords` started.
                    case 273:

                        theChatActivity.tbAdapter.notifyDataSetChanged();
                        theChatActivity.myList.setSelection(theChatActivity.position - 1);
                        theChatActivity.isDown = false;
                        break;

                }
            }
        }
    }
}
