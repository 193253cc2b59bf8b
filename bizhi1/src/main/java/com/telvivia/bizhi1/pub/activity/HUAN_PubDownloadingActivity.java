/*
 * Lists the chapters of one book that have an entry in the shared download request, and redraws
 * the list every second so progress can update. onCreate reads the book dictionary from a JSON
 * file named after the "ID" extra, builds a one-column list and calls displayData. displayData
 * keeps each chapter of the first part whose progress lookup returns non-null, then starts a timer
 * whose task posts message 1 to a main-thread Handler that calls notifyDataSetChanged. finish and
 * onDestroy cancel that timer. Tapping a row merges the chapter's stored file into its dictionary
 * and opens the player, and the adapter's downloadAction callback rebuilds the list.
 */
package com.telvivia.bizhi1.pub.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.adapter.HUAN_PubDeletePatchListAdapter;
import com.telvivia.bizhi1.you.activity.HUAN_YouPlayerActivity;
import com.telvivia.bizhi1.you.utils.HUAN_YouDownloadRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_F;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HUAN_PubDownloadingActivity extends HUAN_PublicActivity implements View.OnClickListener, HUAN_PubDeletePatchListAdapter.XiaoBookDetailListAdapterListener {
    @BindView(R.id.rv_chapter)
    RecyclerView rv_chapter;
    private HUAN_PubDeletePatchListAdapter bookDetailListAdapter;
    /**
     * Read once in onCreate; displayData takes the chapters from its "partArr", and both
     * displayData and the item click read its "ID".
     */
    private Map bookDic;//保存书的字典
    /**
     * Null while no refresh runs; timerProgress starts a timer only when this is null, and finish
     * and onDestroy set it back to null after cancelling.
     */
    private Timer downloadProgressTimer;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity, the main thread; this lets the timer thread ask for adapter refreshes,
     * which must run on that thread.
     */
    final Handler refreshViewHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is handled, and both the timer task and timerProgress send exactly
            // that.
            if (msg.what == 1) {
                bookDetailListAdapter.notifyDataSetChanged();
            }
        }
    };

    // 每秒刷新一次列表
    private void timerProgress() {
        // Repeated displayData calls, for example from downloadAction, reuse the running timer
        // instead of stacking a second one.
        if (downloadProgressTimer == null) {
            downloadProgressTimer = new Timer();
            downloadProgressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread every 1000 ms, starting at once, and only sends
                    // message 1.
                    refreshViewHandler.sendEmptyMessage(1);
                }
            }, 0, 1000);
        }
        // Also queues one refresh on every call, whether or not a timer was just created.
        Message msg = new Message();
        msg.what = 1;
        refreshViewHandler.sendMessage(msg);
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "ID" extra selects the file, e.g. ID 42 reads FILE_42_bookDic.json.
        bookDic = HUAN_F.toMap(HUAN_F.read(String.format("FILE_%s_bookDic.json", getIntent().getStringExtra("ID"))));
        String bookTitle = HUAN_F.getStr(bookDic, "title");
        this.titleBtn.setText(bookTitle);
        // 添加主View
        ViewGroup contentView = (ViewGroup) View.inflate(this, R.layout.activity_xiao_downloading, null);
        selfview.addView(contentView, HUAN_D.FRAME(0, HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR, HUAN_D.WIDTH_SCREEN(), HUAN_D.HEIGHT_SCREEN() - (HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR)));

        // Binding runs only after the inflated layout has been added to selfview, so rv_chapter
        // can be found; the null check keeps it from binding twice.
        if (mUnBinder == null) {// 解绑（绑定）
            mUnBinder = ButterKnife.bind(this);
        }

        // Single-column staggered layout whose prefetch step catches and prints any exception
        // instead of letting it escape.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
                try {
                    super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                } catch (Exception e) {//忽略预取时的异常
                    e.printStackTrace();
                }
            }
        };

        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);//防止内部item跳动
        rv_chapter.setLayoutManager(manager);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.default_line_gray)));
        rv_chapter.addItemDecoration(decoration);

        // Starts empty and displayData fills it; registering this activity as action listener is
        // what routes the adapter's downloadAction calls back here.
        bookDetailListAdapter = new HUAN_PubDeletePatchListAdapter(new ArrayList());
        bookDetailListAdapter.setActionListener(this);
        bookDetailListAdapter.onAttachedToRecyclerView(rv_chapter);
        bookDetailListAdapter.setListType(HUAN_PubDeletePatchListAdapter.ListTypeDownloading);
        rv_chapter.setAdapter(bookDetailListAdapter);

        bookDetailListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Each row is a chapter map from displayData; putAll changes that same map in
                // place, so the row keeps the merged keys after the player opens.
                Map chapterDic = (Map) adapter.getData().get(position);
                String bookID = HUAN_F.getStr(bookDic, "ID");
                // For example, book 7 and chapter 3 read
                // FILE_ChapterArr_7/FILE_Chapter_3_Dic.json.
                String chapterPath = String.format("FILE_ChapterArr_%s/FILE_Chapter_%s_Dic.json", bookID, HUAN_F.getStr(chapterDic, "chapterID"));
                Map chapterPathMap = HUAN_F.toMap(HUAN_F.read(chapterPath));
                chapterDic.putAll(chapterPathMap);
                Intent intent = new Intent();
                // The player receives the book ID and the merged chapter as a JSON string.
                String chapterDicString = new Gson().toJson(chapterDic);
                intent.putExtra("ID", bookID);
                intent.putExtra("chapterDicString", chapterDicString);

                intent.setClass(HUAN_PubDownloadingActivity.this, HUAN_YouPlayerActivity.class);
                HUAN_PubDownloadingActivity.this.startActivity(intent);
            }
        });

        displayData(bookDic);
    }

    @Override
    public void finish() {
        super.finish();
        // Cancelling here stops the refreshes as soon as the activity starts closing, before
        // onDestroy runs.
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

    @Override public void onClick(View view) {

    }

    /**
     * The type argument is ignored; the list is rebuilt from the same bookDic, which also queues
     * another refresh.
     */
    @Override
    public void downloadAction(int type) {
        // 刷新列表
        displayData(bookDic);
    }

    /**
     * Only the first part's chapters are checked, and a chapter is listed exactly when
     * getChapterProgress returns non-null; e.g. chapters A, B and C with progress only for B give
     * one row.
     */
    private void displayData(Map bookDic) {
        String bookID = HUAN_F.getStr(bookDic, "ID");
        // 1. 获取章节arr
        List partArr = HUAN_F.getList(bookDic, "partArr");
        List chapterArr = HUAN_F.getList(HUAN_F.getMap(partArr,0),"chapterArr");
        List downloadChapterArr = new ArrayList<Map>();
        // 2. 确定是否在下载
        if (chapterArr != null && chapterArr.size() > 0) {
            for (int i = 0; i < chapterArr.size(); i++) {
                Map chapterDic = HUAN_F.getMap(chapterArr, i);
                String chapterID = HUAN_F.getStr(chapterDic, "chapterID");
                Object progress = HUAN_YouDownloadRequest.shared().getChapterProgress(bookID, chapterID);

                if (progress != null) {
                    downloadChapterArr.add(chapterDic);
                }
            }
        }
        // The refresh sent here is only queued, so the main thread handles it after setNewData has
        // run.
        timerProgress();
        bookDetailListAdapter.setBookDic(bookDic);
        bookDetailListAdapter.setNewData(downloadChapterArr);
    }

}
