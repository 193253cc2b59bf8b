/*
 * Plays a radio entry through a bound web player service, with a bottom bar for play, favorite and
 * settings, plus navigation buttons for reload and close. The book map from the intent is merged
 * over a cached copy read from disk into oldBookDic, which then drives the title, the favorite
 * lookup and the script load. Once the service connects, its play-state callback updates the play
 * button and loadData fetches the chapter script, then hands the book, the fetched script and a
 * local script to the service. Favorites live in a list read from a JSON file and written back
 * after each toggle.
 */
package com.telvivia.bizhi1.you.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.HUAN_PublicAd;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.activity.HUAN_PublicActivity;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.telvivia.bizhi1.you.utils.HUAN_MusicService;
import com.telvivia.bizhi1.you.utils.HUAN_WebPlayerService;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_DataRequest;
import com.example.guard.HUAN_F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HUAN_YouRadioPlayerActivity extends HUAN_PublicActivity implements View.OnClickListener {
    private static String TAG = "HUAN_YouRadioPlayerActivity";
    /**
     * Merged book data: cached values first, then intent values, so the intent wins on any shared
     * key.
     */
    private Map oldBookDic;

    ImageView playBtn;

    ImageView setBtn;

    ImageView favoriteBtn;

    /**
     * Favorites loaded once in onCreate; the toggle edits this list in memory and then writes it
     * back.
     */
    private List favoritedArr;
    HUAN_DataRequest getJSRequest;


    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        oldBookDic = new HashMap();


        Intent intent= getIntent();
        String jsonStr = intent.getStringExtra("KEY_BOOK");
        Map bookDic = new Gson().fromJson(jsonStr, new TypeToken<Map>() {}.getType());

        String ID = HUAN_F.getStr(bookDic, "ID");
        if (ID == null){
            Log.e(TAG, "ID can't be null");
            ID.equals("");
        }
        // The cache file name is keyed by the book ID, so ID 42 reads FILE_42_bookDic.json.
        String fileName = String.format("FILE_%s_bookDic.json", ID);
        Map cachedBookDic = HUAN_F.toMap(HUAN_F.read(fileName));
        // Cached fields fill in what the intent lacks; putting the intent map in afterwards means
        // its values replace cached ones.
        if (HUAN_F.len(cachedBookDic) > 0){
            oldBookDic.putAll(cachedBookDic);
        }
        oldBookDic.putAll(bookDic);
        titleBtn.setText(HUAN_F.getStr(oldBookDic, "title"));

        {
            ImageButton btn = new ImageButton(this);
            btn.setImageResource(R.drawable.public_refresh_blue);
            
            btn.setBackgroundColor(Color.TRANSPARENT);
            // The reload button sits in the rightmost 44 by 44 square of the navigation bar and
            // reruns loadData.
            naviView.addView(btn, HUAN_D.FRAME(HUAN_D.WIDTH(naviView) - 44, 0, 44, 44));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    loadData();
                }
            });
        }

        {
            Button btn = new Button(this);
            btn.setText(HUAN_AbStrUtil.l10n("关闭"));
            
            btn.setBackgroundColor(Color.TRANSPARENT);
            btn.setTextColor(getResources().getColor(com.telvivia.bizhi1.R.color.DoderBlue));
            // Close ends the activity directly, unlike goBack, which first walks back through the
            // web view history.
            naviView.addView(btn, HUAN_D.FRAME(40, 0, 88, 44));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    finish();
                }
            });
        }


        FrameLayout toolView = new FrameLayout(this);

        toolView.setBackgroundColor(Color.parseColor("#f7f7f7"));
        // The tool bar occupies the bottom 50 of the screen height across the full width.
        selfview.addView(toolView, HUAN_D.FRAME(0, HUAN_D.HEIGHT_SCREEN() - 50, HUAN_D.WIDTH_SCREEN(), 50));

        playBtn = new ImageView(this);
        toolView.addView(playBtn, HUAN_D.FRAME(20, 4, 44, 44));
        
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(15);
        shape.setStroke(2, Color.parseColor("#000000"));
        shape.setShape(GradientDrawable.OVAL);
        playBtn.setBackground(shape);

        
        playBtn.setImageResource(R.drawable.you_player_start);
        playBtn.setOnClickListener(this);


        setBtn = new ImageView(this);
        // Settings starts 64 from the right edge and favorite 128, so with 44-wide buttons a gap
        // of 20 separates them.
        toolView.addView(setBtn, HUAN_D.FRAME(HUAN_D.WIDTH_SCREEN() - 64, 4, 44, 44));
        setBtn.setImageResource(R.drawable.you_player_setting);
        setBtn.setOnClickListener(this);


        

        favoriteBtn = new ImageView(this);
        toolView.addView(favoriteBtn, HUAN_D.FRAME(HUAN_D.WIDTH_SCREEN() - 128, 4, 44, 44));
        favoriteBtn.setImageResource(R.drawable.huan1_you_player_favorite);
        favoriteBtn.setOnClickListener(this);

        this.favoritedArr = HUAN_F.toList(HUAN_F.read("FILE_favoriteArr.json"));

        initFavoriteStatus();


        Intent service = new Intent(this, HUAN_WebPlayerService.class);
        // Binding with BIND_AUTO_CREATE and also starting the service keeps it running after
        // unbindService in onDestroy, rather than tying its life to this screen alone.
        bindService(service, sc, Context.BIND_AUTO_CREATE);
        startService(service);

        //停止音频
        {
            Intent musicServiceIntent = new Intent(this, HUAN_MusicService.class);
            stopService(musicServiceIntent);
        }

        HUAN_PublicAd.shared().mayShowFullScreenAd();
    }

    private HUAN_WebPlayerService radioWebPlayerService;
    private ServiceConnection sc = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            HUAN_WebPlayerService.MyBinder binder = (HUAN_WebPlayerService.MyBinder) iBinder;
            // The service reference exists only from here on; until then it is null, which the
            // play click and goBack check for.
            radioWebPlayerService = binder.getService();

            radioWebPlayerService.setRadioPlayerListener(new HUAN_WebPlayerService.RadioPlayerListener() {
                // The service reports play state, and the icon shows pause while playing and start
                // otherwise.
                @Override public void onStart(boolean playing) {
                    //正在播放
                    if (playing){
                        playBtn.setImageResource(R.drawable.huan1_you_player_pause);
                    } else {
                        //停止播放
                        playBtn.setImageResource(R.drawable.you_player_start);
                    }
                }
            });

            // The first load waits for the connection because loadData passes its result to the
            // service.
            loadData();
        }

        @Override public void onServiceDisconnected(ComponentName componentName) {
            radioWebPlayerService = null;
        }
    };


    @Override public void goBack() {
        // Back first navigates the service's web view history and closes the screen only when
        // there is nothing to go back to or no service yet.
        if (radioWebPlayerService != null && radioWebPlayerService.loadWebView.canGoBack()){
            radioWebPlayerService.loadWebView.goBack();
        } else {
            finish();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        // The pending script request is cancelled before the service is unbound.
        if (getJSRequest != null) getJSRequest.cancel();
        unbindService(sc);
    }

    private void loadData(){
        // Nothing loads when the book has no chapterjs value; otherwise any earlier script request
        // is cancelled and replaced.
        if (HUAN_F.len(HUAN_F.getStr(this.oldBookDic, "chapterjs")) > 0){
            showProgressView();
            if (getJSRequest != null) getJSRequest.cancel();
            getJSRequest = new HUAN_DataRequest();
            getJSRequest.delegate = new HUAN_DataRequest.DataRequestDelegate() {
                @Override public void finishedBlock(Map dic) {
                    // The progress view stays up for two seconds after the script arrives rather
                    // than closing at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            dismissProgressView();
                        }
                    }, 2000);

                    // The service receives the merged book map, the script this request fetched
                    // and a local script derived from the same map.
                    radioWebPlayerService.loadUrl(oldBookDic, getJSRequest.webjs, getJSRequest.getLocalJS(oldBookDic));
                }
            };
            getJSRequest.loadWithHref("X", HUAN_F.getStr(this.oldBookDic, "chapterjs"));
        }
    }

    // ---------- 点击事件
    @Override public void onClick(View view) {
        // Views are compared by identity; play only acts once the service is connected.
        if (view == setBtn){
            //播放设置
            Intent intent = new Intent();
            intent.setClass(this, HUAN_YouSettingActivity.class);
            startActivity(intent);
        } else if (view == favoriteBtn){
            updateFavoriteStatus();
        } else if (view == playBtn) {
            if (radioWebPlayerService != null) radioWebPlayerService.play();
        }
    }


    /**
     * Shows the favorited icon when a saved entry has the same ID as this book; otherwise the
     * default icon set in onCreate stays.
     */
    private void initFavoriteStatus(){
        String bookID = HUAN_F.getStr(oldBookDic, "ID");
        for (int ii = 0; ii < HUAN_F.len(favoritedArr); ii++) {
            Map fav = HUAN_F.getMap(this.favoritedArr, ii);
            String favoriteBookID = HUAN_F.getStr(fav, "ID");
            if (favoriteBookID.equals(bookID)){
                this.favoriteBtn.setImageResource(R.drawable.you_player_favorited);
                break;
            }
        }
    }

    /**
     * Toggles this book in the favorites list: a match by ID is removed, while no match inserts a
     * filtered copy of the book map at index 0, so the newest favorite comes first.
     */
    private void updateFavoriteStatus(){
        boolean isFound = false;
        int foundIdx = -1;
        String bookID = HUAN_F.getStr(oldBookDic, "ID");
        for (int ii = 0; ii < this.favoritedArr.size(); ii++) {
            Map fav = HUAN_F.getMap(this.favoritedArr, ii);
            String favoriteBookID = HUAN_F.getStr(fav, "ID");
            if (favoriteBookID.equals(bookID)){
                isFound = true;
                foundIdx = ii;
                break;
            }
        }
        if (isFound == false){
            Map favoriteBook = HUAN_DataRequest.filterBookDic(this.oldBookDic);
            this.favoritedArr.add(0, favoriteBook);
            this.favoriteBtn.setImageResource(R.drawable.you_player_favorited);
        } else {
            if (foundIdx >= 0 && foundIdx < this.favoritedArr.size()){
                this.favoritedArr.remove(foundIdx);
                this.favoriteBtn.setImageResource(R.drawable.huan1_you_player_favorite);
            }
        }
        // The whole list is saved after each toggle, keeping the file in step with the in-memory
        // list.
        HUAN_F.write("FILE_favoriteArr.json", this.favoritedArr);
    }

}
