/*
 * Shows one book's chapter list so the user can tick chapters and queue them for download.
 * onCreate loads the book and its cached-chapter map from per-book JSON files keyed by the ID
 * intent extra, then builds the navigation button and the bound layout. displayData then fills the
 * adapter with the first part's chapters and starts a one-second timer that rereads the cached map
 * and redraws the rows. The selection buttons rebuild checkedList from the adapter's data,
 * skipping chapters marked 1 in finishedMDic or with download progress, and hand the list to the
 * adapter. downloadSelected passes the book map plus that list to the shared download request, and
 * both finish and onDestroy cancel the timer.
 */
package com.telvivia.bizhi1.pub.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.adapter.HUAN_PubBookDetailListAdapter;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.telvivia.bizhi1.pub.utils.HUAN_BookMark;
import com.telvivia.bizhi1.you.utils.HUAN_YouDownloadRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_F;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HUAN_PubDownloadPatchActivity extends HUAN_PublicActivity implements View.OnClickListener,
        HUAN_PubBookDetailListAdapter.XiaoBookDetailListAdapterListener {

    @BindView(R.id.rv_chapter)
    RecyclerView rv_chapter;
    @BindView(R.id.btn_select_sequence)
    Button btn_select_sequence;
    @BindView(R.id.btn_revert)
    Button btn_revert;
    @BindView(R.id.btn_deselect)
    Button btn_deselect;
    @BindView(R.id.btn_select_all)
    Button btn_select_all;
    @BindView(R.id.btn_download_selected)
    Button btn_download_selected;

    private Button downloadAllBtn;

    private Timer downloadProgressTimer;
    /**
     * Book map read from FILE_<ID>_bookDic.json; its ID, bookType and partArr drive everything
     * else, and downloadSelected copies it rather than adding keys to it.
     */
    private Map bookDic;
    private int bookType;
    //已有缓存内容的[章节id: 占位1]
    private Map finishedMDic;
    /**
     * Chapter ID strings the user has ticked. Item clicks change it in place while deselect and
     * selectAll replace it, so each change is followed by setCheckedList to keep the adapter on
     * the current object.
     */
    private List checkedList;
    private HUAN_PubBookDetailListAdapter bookDetailListAdapter;


    // 更新UI Handler
    final Handler refreshViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1, sent by timerProgress, is handled. The handler is created along with
            // the activity instance, so it runs on that thread's looper, where the adapter is
            // updated.
            if (msg.what == 1) {
                //刷新一下
                bookDetailListAdapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Called once from displayData. While the timer is set, each tick calls back into this method
     * on the main thread, where the taps read the map, so only one timer is created and later
     * calls just reload progress.
     */
    private void timerProgress(){
        if (downloadProgressTimer == null) {
            downloadProgressTimer = new Timer();
            // 每隔1秒显示一下进度
            downloadProgressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer thread only posts, so the reload and the notify both run on the
                    // handler's thread and finishedMDic is never touched from the timer thread.
                    refreshViewHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Once finish or onDestroy has nulled the timer, a tick already queued
                            // does nothing instead of calling timerProgress, which would otherwise
                            // create a fresh timer.
                            if (downloadProgressTimer != null) timerProgress();
                        }
                    });
                }
            }, 0, 1000);
        }

        Map d = HUAN_F.toMap(HUAN_F.read(String.format("FILE_%s_finishedDic.json", HUAN_F.getStr(bookDic,"ID"))));
        // Unlike the button handlers, this clears first, so a chapter dropped from the file also
        // loses its cached mark on the next tick.
        finishedMDic.clear();
        if (d.size() > 0) {
            finishedMDic.putAll(d);
        }
        bookDetailListAdapter.setFinishedDic(finishedMDic);

        // 更新一下进度条
        Message msg = new Message();
        msg.what = 1;
        refreshViewHandler.sendMessage(msg);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        titleBtn.setText(HUAN_AbStrUtil.l10n("批量下载"));

        downloadAllBtn = new Button(this);
        // The button sits 110 from the navigation bar's right edge and is 100 wide, leaving a gap
        // of 10; with a bar width of 360 it spans 250 to 350 and is 44 high.
        naviView.addView(downloadAllBtn, HUAN_D.FRAME(
                HUAN_D.WIDTH(naviView) - 110, 0,
                100, 44
        ));
        downloadAllBtn.setBackgroundColor(Color.TRANSPARENT);
        downloadAllBtn.setTextColor(getResources().getColor(R.color.DoderBlue));
        downloadAllBtn.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        downloadAllBtn.setText(HUAN_AbStrUtil.l10n("全部下载"));
        downloadAllBtn.setOnClickListener(this);



        //取出参数
        String bookid = getIntent().getStringExtra("ID");

        bookDic = HUAN_F.toMap(
                HUAN_F.read(String.format("FILE_%s_bookDic.json", bookid))
        );
        bookType = HUAN_F.getInt(bookDic,"bookType");


        //已经有缓存内容的书、章节等数据
        finishedMDic = new HashMap<>();
        // Loaded here as well as in timerProgress so rows show their cached marks before the first
        // tick.
        Map d = HUAN_F.toMap(HUAN_F.read(String.format("FILE_%s_finishedDic.json", bookid)));
        if (d.size() > 0) {
            finishedMDic.putAll(d);
        }


        checkedList = new ArrayList<>();

        // The layout must be added to selfview before binding: the binding searches the window's
        // decor view and throws for any of the six views it cannot find.
        ViewGroup container = (ViewGroup) View.inflate(this, R.layout.activity_xiao_download_patch, null);
        selfview.addView(container, HUAN_D.FRAME(
                0, HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR,
                HUAN_D.WIDTH_SCREEN(), HUAN_D.HEIGHT_SCREEN() - (HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR)
        ));
        // Binding happens only while mUnBinder is still null, so an existing unbinder is kept.
        if (mUnBinder == null) {
            mUnBinder = ButterKnife.bind(this);
        }
        btn_select_sequence.setText(HUAN_AbStrUtil.l10n("连选"));
        btn_revert.setText(HUAN_AbStrUtil.l10n("反序"));
        btn_deselect.setText(HUAN_AbStrUtil.l10n("反选"));
        btn_select_all.setText(HUAN_AbStrUtil.l10n("全选"));
        btn_download_selected.setText(HUAN_AbStrUtil.l10n("下载选中章节"));

        btn_select_sequence.setOnClickListener(this);
        btn_revert.setOnClickListener(this);
        btn_deselect.setOnClickListener(this);
        btn_select_all.setOnClickListener(this);
        btn_download_selected.setOnClickListener(this);

        // A single-column staggered grid acts as a vertical list; exceptions thrown while it
        // gathers prefetch positions are printed and dropped rather than ending the scroll.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, RecyclerView.VERTICAL) {
            @Override
            public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state,
                                                         LayoutPrefetchRegistry layoutPrefetchRegistry) {
                try {
                    super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        rv_chapter.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItem = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItem.setDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.default_line_gray)));
        rv_chapter.addItemDecoration(dividerItem);
        // The adapter starts empty; displayData supplies the chapters at the end of onCreate.
        bookDetailListAdapter = new HUAN_PubBookDetailListAdapter(new ArrayList<Map>());
        bookDetailListAdapter.setBookType(bookType);
        bookDetailListAdapter.setActionListener(this);
        bookDetailListAdapter.onAttachedToRecyclerView(rv_chapter);
        bookDetailListAdapter.setListType(HUAN_PubBookDetailListAdapter.ListTypeDownload);
        bookDetailListAdapter.setFinishedDic(finishedMDic);

        rv_chapter.setAdapter(bookDetailListAdapter);



        bookDetailListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows are matched by chapterID, so ticks survive reorder, which only swaps the
                // data list; remove(Object) drops the first equal ID.
                Map d = (Map) adapter.getData().get(position);
                String cid = HUAN_F.getStr(d, "chapterID");
                if (checkedList.contains(cid)) {
                    // 包含就去掉
                    checkedList.remove(cid);
                } else {
                    checkedList.add(cid);
                }
                bookDetailListAdapter.setCheckedList(checkedList);
            }
        });


        displayData(bookDic);
    }


    @Override
    public void finish() {
        super.finish();
        // Nulling after cancel is what the queued tick's null check reads.
        if (downloadProgressTimer != null) {
            downloadProgressTimer.cancel();
            downloadProgressTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroyed without finish, as on rotation: the timer stops here too.
        if (downloadProgressTimer != null) {
            downloadProgressTimer.cancel();
            downloadProgressTimer = null;
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_select_sequence) {
            selectSequence();
        } else if (v.getId() == R.id.btn_revert) {
            reorder();
        } else if (v.getId() == R.id.btn_deselect) {
            deselect();
        } else if (v.getId() == R.id.btn_select_all) {
            selectAll();
        } else if (v.getId() == R.id.btn_download_selected) {
            downloadSelected();
        } else if (v == downloadAllBtn){
            selectAll();
            downloadSelected();
            Toast.makeText(this, HUAN_AbStrUtil.l10n("已经全部加入下载队列"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 连选
     */
    private void selectSequence(){
        String bookid = HUAN_F.getStr(bookDic, "ID");

        // A non-empty file adds its entries to the map without clearing it; an empty read clears
        // the map.
        Map d = HUAN_F.toMap(
                HUAN_F.read(String.format("FILE_%s_finishedDic.json", bookid))
        );
        if (d.size() > 0) {
            finishedMDic.putAll(d);
        } else {
            finishedMDic.clear();
        }
        bookDetailListAdapter.setFinishedDic(finishedMDic);
        bookDetailListAdapter.notifyDataSetChanged();

        List ds = bookDetailListAdapter.getData();
        int start = -1;
        int end = -1;
        String cid;
        for (int i = 0; i < ds.size(); i ++) {
            Map a = HUAN_F.getMap(ds, i);
            cid = HUAN_F.getStr(a, "chapterID");
            // Only ticked chapters that are neither cached nor in progress count; start ends as
            // the first such index and end as the last.
            if (HUAN_F.getInt(finishedMDic, cid) != 1
                    && getProgress(bookType, bookid, cid) == null
                    && checkedList.contains(cid)) {
                //1.之前未下载过（缓存过）
                //2.目前未正在下载
                //3.被勾选加入了下载人物列表
                if (start == -1) {
                    start = i;
                    end = start;
                }
                if (i > end) {
                    end = i;
                }
            }
        }
        // Example: ticks at rows 2 and 5 give start 2 and end 5, and rows 3 and 4 are ticked too
        // unless cached or downloading. A single eligible tick makes start equal end, so the hint
        // dialog shows instead.
        if (start != -1 && start != end) {
            for (int i = start; i < (end + 1); i ++) {
                Map a = HUAN_F.getMap(ds, i);
                cid = HUAN_F.getStr(a, "chapterID");
                if (HUAN_F.getInt(finishedMDic, cid) != 1
                        && getProgress(bookType, bookid, cid) == null
                        && !checkedList.contains(cid)) {
                    checkedList.add(cid);
                }
            }
            bookDetailListAdapter.setCheckedList(checkedList);
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("有勾选了开始章节和结束章节后，然后点击连选按钮，中间的章节才会被自动勾选")
                    .create();
            alertDialog.show();
        }


    }


    /**
     * 反序
     */
    private void reorder(){
        List ds = bookDetailListAdapter.getData();
        if (HUAN_F.len(ds) == 0 ) {
            return;
        }
        List rs = new ArrayList();
        // Walks from the last index down to 0, so [a, b, c] becomes [c, b, a]; ticks are kept by
        // chapterID and do not change.
        for (long i = ds.size() -1; i >= 0; i --) {
            rs.add(HUAN_F.getMap(ds, i));
        }
        bookDetailListAdapter.setNewData(rs);
    }


    /**
     * 反选
     */
    private void deselect(){
        String bookid = HUAN_F.getStr(bookDic, "ID");
        List ds = bookDetailListAdapter.getData();
        if (HUAN_F.len(ds) == 0 ) {
            return;
        }
        //最新数据源（过滤已经缓存、已经下载的数据）
        List rs = new ArrayList<>();

        Map d = HUAN_F.toMap(
                HUAN_F.read(String.format("FILE_%s_finishedDic.json", bookid))
        );
        if (d.size() > 0) {
            finishedMDic.putAll(d);
        } else {
            finishedMDic.clear();
        }
        bookDetailListAdapter.setFinishedDic(finishedMDic);
        bookDetailListAdapter.notifyDataSetChanged();

        String cid;
        // Ticked chapters are dropped and unticked eligible ones added, so for chapters A, B, C
        // with A ticked and B cached the result is [C].
        for (int i = 0; i < ds.size(); i ++) {
            Map a = HUAN_F.getMap(ds, i);
            cid = HUAN_F.getStr(a, "chapterID");
            //1.之前未下载过（缓存过）
            //2.目前未正在下载
            //3.未被勾选（即使被勾选了改成不勾选）
            if (HUAN_F.getInt(finishedMDic, cid) != 1
                    && getProgress(bookType, bookid, cid) == null
                    && !checkedList.contains(cid)) {
                rs.add(cid);
            }
        }
        //upate
        checkedList = rs;
        // checkedList is now a new object, so the adapter must be handed it again.
        bookDetailListAdapter.setCheckedList(checkedList);
    }


    /**
     * 全选
     */
    private void selectAll(){
        String bookid = HUAN_F.getStr(bookDic, "ID");
        List ds = bookDetailListAdapter.getData();
        if (HUAN_F.len(ds) == 0 ) {
            return;
        }
        //最新数据源（过滤已经缓存、已经下载的数据）
        List rs = new ArrayList<>();

        Map d = HUAN_F.toMap(
                HUAN_F.read(String.format("FILE_%s_finishedDic.json", bookid))
        );
        if (d.size() > 0) {
            finishedMDic.putAll(d);
        } else {
            finishedMDic.clear();
        }
        bookDetailListAdapter.setFinishedDic(finishedMDic);
        bookDetailListAdapter.notifyDataSetChanged();

        String cid;
        // Every chapter that is neither cached nor in progress is selected whatever its current
        // tick; finished and running chapters drop out of the selection.
        for (int i = 0; i < ds.size(); i ++) {
            Map a = HUAN_F.getMap(ds, i);
            cid = HUAN_F.getStr(a, "chapterID");
            //1.之前未下载过（缓存过）
            //2.目前未正在下载
            // (不做任何勾选判断)
            if (HUAN_F.getInt(finishedMDic, cid) != 1
                    && getProgress(bookType, bookid, cid) == null) {
                rs.add(cid);
            }
        }
        //upate
        checkedList = rs;
        bookDetailListAdapter.setCheckedList(checkedList);
    }


    /**
     * 选中章节下载
     */
    private void downloadSelected(){
        Map bp = new HashMap<>();
        // Copying keeps bookDic free of the checked-chapter key; the map holds the checkedList
        // object itself, not a copy.
        bp.putAll(bookDic);
        bp.put(HUAN_D.KEY_CHECKED_CHAPTER, checkedList);
        HUAN_YouDownloadRequest.shared().startBook(bp);
    }


    /**
     * Required by the adapter's listener interface; this screen takes no action on either
     * callback.
     */
    @Override
    public void continueRead(Map book, HUAN_BookMark bookMark) {

    }

    @Override
    public void downloadAction(int proStatus) {

    }


    private void displayData(Map book){
        // Only the chapters of the first entry in partArr are listed.
        List chapterArr = HUAN_F.getList(HUAN_F.getMap(HUAN_F.getList(book, "partArr"), 0), "chapterArr");

        // With no chapters the list stays empty and the progress timer is never started.
        if (chapterArr != null && chapterArr.size() > 0) {
            bookDetailListAdapter.setBookDic(book);
            bookDetailListAdapter.setNewData(chapterArr);

            timerProgress();
        }
    }


    private String getProgress(int bookType, String bookid, String chapterid){
        // bookType is not used; callers treat a null result as no download under way for that
        // chapter.
        return HUAN_YouDownloadRequest.shared().getChapterProgress(bookid,chapterid);
    }
}
