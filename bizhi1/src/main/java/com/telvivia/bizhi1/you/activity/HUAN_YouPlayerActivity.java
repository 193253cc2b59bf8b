/*
 * Runs the audiobook player screen for one chapter of a book and hands the actual playback to a
 * bound HUAN_MusicService. onCreate builds the book map from a per-book file and the chapter map
 * from the intent's JSON, builds the ring of speed values and the views, then binds and starts the
 * music service and stops HUAN_WebPlayerService. When the connection arrives, the activity
 * registers a listener on the service and passes it the start offset and both maps. From then on
 * the listener pushes play state, progress, chapter changes and errors back into the views. Button
 * clicks call into the service, and bookmarks are written to a file map and to SharedPreferences.
 */
package com.telvivia.bizhi1.you.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.telvivia.bizhi1.HUAN_PublicAd;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.activity.HUAN_PublicActivity;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.telvivia.bizhi1.pub.utils.HUAN_BitmapUtil;
import com.telvivia.bizhi1.pub.utils.HUAN_BookMark;
import com.telvivia.bizhi1.pub.view.HUAN_ImgLoadView;
import com.telvivia.bizhi1.you.utils.HUAN_ListNode;
import com.telvivia.bizhi1.you.utils.HUAN_MusicService;
import com.telvivia.bizhi1.you.utils.HUAN_WebPlayerService;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_DataRequest;
import com.example.guard.HUAN_F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes chapterDic, bookDic and speedNode from both the click handler and the service
 * callbacks, all on the main thread.
 */
public class HUAN_YouPlayerActivity extends HUAN_PublicActivity implements View.OnClickListener {
    /**
     * The service is usable only between onServiceConnected and onServiceDisconnected, so every
     * caller checks musicService for null first.
     */
    private ServiceConnection sc = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            musicService = ((HUAN_MusicService.MyBinder) iBinder).getService();
            // The listener is registered before load so the request and progress callbacks that
            // load may trigger already reach this activity.
            initUtils();
            if(begin!=0){
                musicService.setBegin(begin);
            }

            // Clearing begin means a later reconnection does not seek the service back to the
            // position the screen was opened with.
            begin=0;
            load();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            musicService = null;
        }
    };
    /**
     * Current node in a four-element ring of speeds (1.0, 1.5, 2.0, 0.5), so repeated taps cycle
     * through them without an index or a bounds check.
     */
    private HUAN_ListNode speedNode;
    private HUAN_MusicService musicService;
    /**
     * Raw maps keyed by strings: chapterDic carries chapterTitle, chapterID and UploadBook, and
     * bookDic carries ID, title, brief, src and partArr.
     */
    private Map chapterDic,bookDic;
    /**
     * Start offset taken from the long extra "begin" and narrowed to int; 0 means no offset is
     * passed on.
     */
    private int begin;

    private void bindServiceConnection() {
        Intent startIntent = new Intent(this, HUAN_MusicService.class);
        // The service is both bound and started. Binding gives this activity the binder, and as a
        // started service it keeps running after unbindService in onDestroy.
        bindService(startIntent, sc, BIND_AUTO_CREATE);
        startService(startIntent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView= View.inflate(this,R.layout.activity_you_player,null);
        selfview.addView(contentView, HUAN_D.FRAME(0, 0, HUAN_D.WIDTH_SCREEN(), HUAN_D.HEIGHT_SCREEN()));

        Intent intent=this.getIntent();
        //本次播放的起始位置
        begin=(int)intent.getLongExtra("begin",0);
        String bookid=intent.getStringExtra("ID");

        //书的信息
        Map bookInfo=HUAN_F.toMap(HUAN_F.read(String.format("FILE_%s_bookDic.json",bookid)));

        this.bookDic =new HashMap();
        // bookDic stays an empty map when the ID extra is missing or the file gives no entries, so
        // later lookups such as title or src run on an empty map rather than on null.
        if(bookid!=null&&HUAN_F.len(bookInfo)>0){
            bookDic.putAll(bookInfo);
        }
        //播放的章节信息
        String chapterDicString=intent.getStringExtra("chapterDicString");
        // A missing chapterDicString extra leaves chapterInfo null, and chapterDic then stays
        // empty.
        Map chapterInfo =new Gson().fromJson(chapterDicString,new TypeToken<Map>(){}.getType());
        this.chapterDic =new HashMap();
        if(chapterInfo!=null){
            chapterDic.putAll(chapterInfo);
        }
        Log.e("create",HUAN_F.getStr(chapterDic,"chapterTitle"));

        //语速循环链表
        float ar[]=new float[]{1.0f,1.5f,2f,0.5f};
        // The loop links each value to the next, and then the tail is pointed back at head. For
        // example, 0.5 links back to 1.0, which closes the ring.
        HUAN_ListNode head=new HUAN_ListNode(ar[0]),p=head;
        for(int i=1;i<ar.length;i++){
            p=p.next=new HUAN_ListNode(ar[i]);
        }
        p.next=head;
        speedNode=head;

        // initUI must run before the service is bound, because the connection callback sets
        // listeners on sbProgress and sbVolume.
        initUI();
        bindServiceConnection();
        // Stopping the web player service keeps only this screen's service playing audio.
        stopService(new Intent(this, HUAN_WebPlayerService.class));
    }

    private SeekBar sbVolume;
    private LinearLayout sbContainer;
    private SeekBar sbProgress;
    private AppCompatTextView chapterTitle;
    private TextView tvSpeed,tvCurTime,tvTotalTime;
    private TextView tvBookName,tvBookDesc;
    private HUAN_ImgLoadView imgLoadView;
    private TextView tvSetting,tvFastForward,tvRewind,tvNext,tvPre,tvVolume,tvBookmark,tvDirectory,tvStart;
    private void initUI() {
        chapterTitle=findViewById(R.id.tv_chapter_title);
        sbProgress=findViewById(R.id.sb_progress);tvCurTime=((TextView)findViewById(R.id.tv_current_progress));
        tvTotalTime=(TextView)findViewById(R.id.tv_total_progress);
        imgLoadView=(HUAN_ImgLoadView)findViewById(R.id.huan2_iv_book_cover);
        tvBookName=(TextView) findViewById(R.id.tv_chapter_name);
        tvBookDesc=(TextView) findViewById(R.id.tv_chapter_desc);
        sbContainer=(LinearLayout)findViewById(R.id.sb_container);
        sbVolume=(SeekBar) findViewById(R.id.sb_volume);
        tvBookmark=(TextView) findViewById(R.id.tv_bookmark);
        tvDirectory=(TextView)findViewById(R.id.tv_chapter);
        tvSpeed=((TextView)findViewById(R.id.tv_speed));
        tvSetting=(TextView)findViewById(R.id.tv_setting);
        tvVolume=(TextView)findViewById(R.id.tv_volume);
        tvRewind=(TextView)findViewById(R.id.tv_rewind);
        tvPre=(TextView)findViewById(R.id.tv_pre);
        tvStart=(TextView)findViewById(R.id.tv_start);
        tvNext=(TextView)findViewById(R.id.tv_next);
        tvFastForward=(TextView) findViewById(R.id.tv_fastforward);
        ((TextView)findViewById(R.id.back_btn)).setOnClickListener(this);
        ImageView imageView=(ImageView)findViewById(R.id.refresh_btn);
        imageView.setOnClickListener(this);
        // Chapters flagged UploadBook == 1 hide the refresh button. INVISIBLE keeps its layout
        // space, so the header does not shift.
        if(HUAN_F.getInt(chapterDic,"UploadBook")==1){
            imageView.setVisibility(View.INVISIBLE);
        }
        imgLoadView.setWithsrc(HUAN_F.getStr(bookDic,"src"), null);
        tvBookName.setText(HUAN_AbStrUtil.l10n(HUAN_F.getStr(bookDic,"title")));
        tvBookDesc.setText(HUAN_AbStrUtil.l10n(HUAN_F.getStr(bookDic,"brief")));
        tvBookmark.setText(HUAN_AbStrUtil.l10n("书签"));
        tvDirectory.setText(HUAN_AbStrUtil.l10n("章节"));
        tvSpeed.setText(HUAN_AbStrUtil.l10n("语速"));
        tvSetting.setText(HUAN_AbStrUtil.l10n("设置"));
        tvVolume.setText(HUAN_AbStrUtil.l10n("音量"));
        tvFastForward.setText(HUAN_AbStrUtil.l10n("快进"));
        tvRewind.setText(HUAN_AbStrUtil.l10n("快退"));
        tvNext.setText(HUAN_AbStrUtil.l10n("下一曲"));
        tvPre.setText(HUAN_AbStrUtil.l10n("上一曲"));
        tvStart.setText(HUAN_AbStrUtil.l10n("播放/暂停"));
        tvBookmark.setOnClickListener(this);
        tvDirectory.setOnClickListener(this);
        tvSpeed.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        tvVolume.setOnClickListener(this);
        tvFastForward.setOnClickListener(this);
        tvRewind.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        tvPre.setOnClickListener(this);
        tvStart.setOnClickListener(this);
        Drawable drawable=null;
        // h is the single icon size given to every compound drawable below, so all button icons
        // line up.
        int h= HUAN_D.DP2PX(33);
        drawable =getResources().getDrawable(R.drawable.you_player_mark);
        drawable.setBounds(0,0, h,h);
        tvBookmark.setCompoundDrawables(null,drawable,null,null);
        drawable =getResources().getDrawable(R.drawable.huan1_you_player_list);
        drawable.setBounds(0,0, h,h);
        tvDirectory.setCompoundDrawables(null,drawable,null,null);

        drawable =getResources().getDrawable(R.drawable.huan1_you_player_go15s);
        drawable.setBounds(0,0, h,h);
        tvFastForward.setCompoundDrawables(null,drawable,null,null);
        drawable =getResources().getDrawable(R.drawable.huan1_you_player_back15s);
        drawable.setBounds(0,0, h,h);
        tvRewind.setCompoundDrawables(null,drawable,null,null);

        // Both the play and pause drawables are kept in fields so onStart can swap them later. The
        // pause icon is shown first.
        start_player =getResources().getDrawable(R.drawable.you_player_start);
        start_player.setBounds(0,0, h,h);
        pause_player =getResources().getDrawable(R.drawable.huan1_you_player_pause);
        pause_player.setBounds(0,0, h,h);
        tvStart.setCompoundDrawables(null,pause_player,null,null);

        drawable =getResources().getDrawable(R.drawable.you_player_setting);
        drawable.setBounds(0,0, h,h);
        tvSetting.setCompoundDrawables(null,drawable,null,null);
        // The ring starts at its 1.0 node, so this draws the "x1.0倍" label until load replaces it
        // with the service's current speed.
        if(speedNode.num==1.0f){
            Resources res = getResources(); //resource handle
            // The speed label is drawn as text onto the rate bitmap rather than set as button
            // text, because the button's own text is the localized word for speed.
            Drawable icon = new BitmapDrawable(res,HUAN_BitmapUtil.setTextToImg(res,R.drawable.you_player_rate,"x"+speedNode.num+"倍"));
            icon.setBounds(0,0, h,h);
            tvSpeed.setCompoundDrawables(null,icon,null,null);
        }


        drawable =getResources().getDrawable(R.drawable.you_player_volume);
        drawable.setBounds(0,0, h,h);
        tvVolume.setCompoundDrawables(null,drawable,null,null);
        drawable =getResources().getDrawable(R.drawable.you_player_forward);
        drawable.setBounds(0,0, h,h);
        tvNext.setCompoundDrawables(null,drawable,null,null);
        drawable =getResources().getDrawable(R.drawable.you_player_rewind);
        drawable.setBounds(0,0, h,h);
        tvPre.setCompoundDrawables(null,drawable,null,null);

    }
    /**
     * Called once the service connects, after a directory choice and after a refresh. Each call
     * sends the current maps to the service again through musicService.load.
     */
    private void load(){
        if(musicService==null){
            return;
        }
        chapterTitle.setText(HUAN_AbStrUtil.l10n(HUAN_F.getStr(chapterDic,"chapterTitle")));
        musicService.load(bookDic, chapterDic);

        //把服务当前的语速同步到界面
        if(musicService.getSpeed()!=null){
            float speed=musicService.getSpeed();
                // If the service's speed is not one of the ring values, findByNum gives null, and
                // both speedNode and the icon stay as they were.
                if(speedNode.findByNum(speed)!=null){
                    speedNode=speedNode.findByNum(speed);
                Resources res = getResources(); //resource handle
                Drawable icon = new BitmapDrawable(res,HUAN_BitmapUtil.setTextToImg(res,R.drawable.you_player_rate,"x"+speed+"倍"));
                icon.setBounds(0,0, HUAN_D.DP2PX(33),HUAN_D.DP2PX(33));
                tvSpeed.setCompoundDrawables(null,icon,null,null);
            }
        }
    }

    private Drawable start_player,pause_player;

    private void nextChapter(boolean isNext){
        if(musicService==null){
            return;
        }
        musicService.next(isNext);
    }
    /**
     * Formats whole seconds as mm:ss. For example, 125 gives "02:05", 45 gives "00:45", 7 gives
     * "00:07" and -3 gives "00:00". There is no hours field, so 3725 gives "62:05".
     */
    private String calculateTime(int time) {
        String min,sec;
        // Minutes can exceed two digits, in which case they are printed unpadded.
        if(time>=60){
            int m = time / 60;
            int s = time % 60;
            if(m>=0&&m<10){
                min="0"+m;
            }else{
                min=""+m;
            }
            if(s>=0&&s<10){
                sec="0"+s;
            }else{
                sec=""+s;
            }
            return min+":"+sec;
        }else if(time>=0){
            if(time>=0&&time<10){
                sec="0"+time;
            }else{
                sec=""+time;
            }
            return "00:"+sec;
        }else{
            return "00:00";
        }

    }
    /**
     * Set while the user drags sbProgress, so that showProgressUI does not move the thumb out from
     * under the finger.
     */
    private boolean isSeekbarChanging;

    private AudioManager audioManager;
    /**
     * Does nothing until musicService is set, so it is safe to call only from onServiceConnected.
     */
    private void initUtils() {
        if(musicService==null){
            return;
        }
        musicService.setMediaPlayerListener(new HUAN_MusicService.MediaPlayerListener() {
            @Override
            public void onRequestStart() {
                // Every load request from the service triggers the full-screen ad check and shows
                // the progress view, and onRequestFinished hides it.
                HUAN_PublicAd.shared().mayShowFullScreenAd();
                showProgressView();
            }

            @Override
            public void onRequestFinished() {
                dismissProgressView();
            }

            @Override
            public void onStart(boolean newValue) {
                // newValue true means playback is running, so the button offers pause; false shows
                // the play icon.
                if(newValue){
                    tvStart.setCompoundDrawables(null,pause_player,null,null);
                }else {
                    tvStart.setCompoundDrawables(null,start_player,null,null);
                }
            }
            @Override
            public void onMediaButtonNext(boolean last, boolean result, Map newChapter) {
                if(!result){
                    // result false means there is no chapter in that direction. last true shows
                    // "最后一章" (last chapter), otherwise "第一章" (first chapter).
                    Toast.makeText(HUAN_YouPlayerActivity.this,last?"最后一章":"第一章",Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    // chapterDic now refers to the service's map. The replacement intent lets a
                    // later getIntent see the current chapter rather than the one the screen was
                    // opened with.
                    chapterDic=newChapter;
                    Intent intent=new Intent();
                    String chapterDicString= new Gson().toJson(newChapter);
                    intent.putExtra("ID", HUAN_F.getStr(bookDic,"ID"));
                    intent.putExtra("chapterDicString",chapterDicString);
                    setIntent(intent);
                    chapterTitle.setText(HUAN_AbStrUtil.l10n(HUAN_F.getStr(chapterDic,"chapterTitle")));
                    // The progress bar and both time labels are zeroed until the service reports
                    // progress for the new chapter.
                    sbProgress.setProgress(0);
                    tvCurTime.setText("00:00");
                    tvTotalTime.setText("00:00");
                }
            }

            @Override
            public void showTimeDialog(boolean byTime) {
                // The same dialog serves both timer kinds, and byTime chooses what the confirm
                // button does.
                new AlertDialog.Builder(HUAN_YouPlayerActivity.this).setTitle(HUAN_AbStrUtil.l10n("您设置的播放时间已到,是否继续播放?"))
                        .setNegativeButton(HUAN_AbStrUtil.l10n("取消"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).setPositiveButton(HUAN_AbStrUtil.l10n("确定"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // When byTime is true, confirming resumes through playOrPause. When it is
                        // false, confirming moves to the next chapter.
                        if(byTime){
                            musicService.playOrPause();
                        }else {
                            nextChapter(true);
                        }
                    }
                }).show();
            }

            @Override
            public void onError(int what,String s) {
                // The code goes through Float.toString, so what = 1 is shown as "1.0".
                Toast.makeText(HUAN_YouPlayerActivity.this, HUAN_AbStrUtil.l10n("播放错误，错误代码")+Float.toString(what), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void showProgressUI(int begin,int end) {
                // setProgress here fires onProgressChanged with fromUser false, and that callback
                // refreshes both time labels from the service.
                if(!isSeekbarChanging&&sbProgress!=null){
                    sbProgress.setMax(end);
                    sbProgress.setProgress(begin);
                }
            }
        });
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // During a drag the label follows the thumb. Progress is treated as milliseconds,
                // so 95000 shows "01:35".
                if(fromUser){
                    tvCurTime.setText(calculateTime(progress/1000));
                }else {
                    //非用户拖动时, 按播放器的当前位置和总时长刷新时间
                    int total=musicService.getDuration()/1000;
                    int begin=musicService.getCurrentPosition();
                    tvCurTime.setText(calculateTime(begin/1000));
                    tvTotalTime.setText(calculateTime(total));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeekbarChanging=true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeekbarChanging=false;
                // The seek uses the thumb position, which is on the scale set by showProgressUI's
                // end value, and the label is then refreshed from the service's actual position.
                musicService.seekTo(seekBar.getProgress());
                tvCurTime.setText(calculateTime(musicService.getCurrentPosition()/1000));
            }
        });

        audioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The volume bar is put on the music stream's own range, so its progress maps one to one
        // onto stream volume steps.
        int max=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        sbVolume.setMax(max);
        sbVolume.setProgress(current);
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change, including the setProgress calls in initUtils and showSeekBar, is
                // written to the stream, with no flags set.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,progress,0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
    /**
     * The first group of branches works without the service. Everything after the null check needs
     * a connected musicService.
     */
    @Override
    public void onClick(View v) {


        if(v.getId()==R.id.back_btn){
            if(musicService!=null){
                // Before leaving, the service stores a history bookmark for the current position.
                musicService.setHistoryBookMark();
            }
            finish();
        }
        if(v.getId()==R.id.tv_chapter){
            Intent intent=new Intent();
            intent.putExtra("isDirectory",true);
            Map bookCopy=new HashMap();
            bookCopy.putAll(bookDic);
            // Only the copy loses partArr, so bookDic keeps it for this screen.
            bookCopy.remove("partArr");
            intent.putExtra("KEY_BOOK", new Gson().toJson(bookCopy));
            intent.setClass(this,HUAN_YouBookDetailActivity.class);
            // Request code 1 is the one onActivityResult accepts as a chapter choice.
            startActivityForResult(intent,1);
        }else if(v.getId()==R.id.tv_setting){
            Intent intent=new Intent();
            intent.setClass(this,HUAN_YouSettingActivity.class);
            startActivity(intent);
        }else if(v.getId()==R.id.tv_volume){
            showSeekBar();
        }else if(v.getId()==R.id.refresh_btn) {
            // Refresh removes the current chapter's entry from the book's finishedDic file and
            // then calls load again for the same chapter.
            String bookid= HUAN_F.getStr(bookDic,"ID");
            Map finishedDic=HUAN_F.toMap(HUAN_F.read(String.format("FILE_%s_finishedDic.json",bookid)));
            finishedDic.remove(HUAN_F.getStr(chapterDic,"chapterID"));
            HUAN_F.write(String.format("FILE_%s_finishedDic.json",bookid),finishedDic);
            HUAN_F.refreshDownloadChapterTitle(bookid);
            load();
        }else if(v.getId()==R.id.tv_next){
            nextChapter(true);
        }else if(v.getId()==R.id.tv_pre){
            nextChapter(false);
        }

        if(musicService==null){
            return;
        }

        // Advancing one node per tap gives 1.0 → 1.5 → 2.0 → 0.5 → 1.0, and the label and the
        // service speed follow it.
        if(v.getId()==R.id.tv_speed){

            speedNode=speedNode.next;

            String text="x"+speedNode.num+"倍";
            Resources res = getResources(); //resource handle
            Drawable icon = new BitmapDrawable(res,HUAN_BitmapUtil.setTextToImg(res,R.drawable.you_player_rate,text));
            icon.setBounds(0,0,HUAN_D.DP2PX(33),HUAN_D.DP2PX(33));
            tvSpeed.setCompoundDrawables(null,icon,null,null);
            musicService.setPlayerSpeed(speedNode.num);
        }else if(v.getId()==R.id.tv_start){
            musicService.playOrPause();
        }else if(v.getId()==R.id.tv_rewind){
            // Both skip buttons move by 15000, in the same units as getCurrentPosition; false
            // moves back and true moves forward.
            musicService.fastForward(15*1000,false);
        }else if(v.getId()==R.id.tv_fastforward){
            musicService.fastForward(15*1000,true);
        }else if(v.getId()==R.id.tv_bookmark){
            // A bookmark is written in two places: the book goes to the front of bookArr in the
            // shared mark file, and a chapter entry goes into the "bookMark" preferences under the
            // book title.
            String bookName=HUAN_F.getStr(bookDic,"title");
            String bookID=HUAN_F.getStr(bookDic,"ID");
            //保存之前(删除书签里 最原始那本书)
            Map markArrDic=HUAN_F.toMap(HUAN_F.read(String.format("FILE_XIAO_markArrDic.json")));
            // Any earlier entry with this book's ID is removed first, so the book appears once and
            // sits at index 0.
            List bookArr=HUAN_F.getList(markArrDic,"bookArr");
            Iterator iterator = bookArr.iterator();
            while (iterator.hasNext()) {
                Map book = (Map) iterator.next();
                if (bookID.equals(  HUAN_F.getStr(book,"ID"))) {
                    iterator.remove();
                }
            }

            Map bookMarkBook=new HashMap();
            // What is stored is the map from HUAN_DataRequest.filterBookDic, not bookDic itself.
            bookMarkBook.putAll(HUAN_DataRequest.filterBookDic(this.bookDic));
            bookArr.add(0,bookMarkBook);

            markArrDic.put("bookArr",bookArr);
            HUAN_F.write(String.format("FILE_XIAO_markArrDic.json"),markArrDic);

            String chapterName=HUAN_F.getStr(chapterDic,"chapterTitle");
            String chapterId=HUAN_F.getStr(chapterDic,"chapterID");
            String desc=HUAN_F.getStr(this.bookDic,"brief");
            // The description is capped at 20 characters. A 50-character brief keeps its first 20,
            // and an 8-character one is kept whole.
            desc=desc.substring(0,Math.min(20,HUAN_F.len(desc)));
            SharedPreferences preferences = getSharedPreferences("bookMark", Context.MODE_PRIVATE);
            List<HUAN_BookMark> dataList = new ArrayList<>();
            // Bookmarks are grouped per book title, so two books with the same title share one
            // list.
            String dataListJson = preferences.getString(bookName, null);
            if (dataListJson != null) {
                dataList = new Gson().fromJson(dataListJson, new TypeToken<List<HUAN_BookMark>>() {}.getType());
            }
            // Removes any older bookmark for the same chapter, so each chapter has at most one
            // entry.
            if(HUAN_F.len(dataList)>0){
                for(int i=0;i<HUAN_F.len(dataList);i++){
                    HUAN_BookMark bookmark=(HUAN_BookMark)HUAN_F.get(dataList,i);
                    if((bookmark.getChapterID()!=null)&&chapterId.equals(bookmark.getChapterID())){
                        dataList.remove(i);
                        // Stepping i back re-examines the slot the removal shifted the next
                        // element into, so adjacent duplicates are not skipped.
                        i--;
                    }
                }
            }

            HUAN_BookMark bookMark=new HUAN_BookMark();
            bookMark.setBookID(bookID);
            bookMark.setBookName(bookName);
            bookMark.setChapterID(chapterId);
            bookMark.setChapterName(chapterName);
            bookMark.setDesc(desc);
            bookMark.setBegin(musicService.getCurrentPosition());
            // The newest bookmark goes to index 0, ahead of older chapters.
            dataList.add(0,bookMark);
            // apply writes the preference asynchronously, so the toast can appear before the data
            // is on disk.
            preferences.edit().putString(bookName,new Gson().toJson(dataList)).apply();
            Toast.makeText(this,"已添加至我的书签",Toast.LENGTH_SHORT).show();
        }
    }
    private void showSeekBar(){
        // Toggles the volume bar. Each time it opens, it is first re-synced to the current stream
        // volume, which may have changed through hardware keys.
        if(sbContainer.getVisibility()==View.VISIBLE){
            sbContainer.setVisibility(View.GONE);
        }else{
                // Fetched here too, as initUtils sets it only once the service is connected.
                audioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int current=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                sbVolume.setProgress(current);
                sbContainer.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if(requestCode==1&&resultCode== Activity.RESULT_OK){
            Map newChapter= null;
            if(data!=null){
                String chapterDicString=data.getStringExtra("chapterDicString");
                newChapter=new Gson().fromJson(chapterDicString,new TypeToken<Map>(){}.getType());
            }
            // Only a chapter whose chapterID differs from the current one triggers a reload. Its
            // keys are merged into chapterDic, so keys the new map lacks keep their old values.
            if(!HUAN_F.getStr(newChapter,"chapterID").equals(HUAN_F.getStr(chapterDic,"chapterID"))&&newChapter!=null) {
                chapterDic.putAll(newChapter);
                load();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(musicService!=null){
            // Detaching the listener stops the running service from touching this activity's views
            // after they are destroyed.
            musicService.setMediaPlayerListener(null);
        }
        unbindService(sc);
    }
}
