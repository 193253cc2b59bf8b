/*
 * Lists a book's downloaded chapters and deletes them singly or in batches. The book map comes
 * from FILE_<ID>_bookDic.json and per-chapter states from FILE_<ID>_finishedDic.json; displayData
 * shows first-part chapters whose state is 1. The text of deleteBtn is the mode flag: in normal
 * mode a tap opens the chapter in HUAN_YouPlayerActivity, in batch mode it toggles the chapter in
 * checkedList, and deleteSelected removes the chosen chapters. A one-second Timer started from
 * displayData rereads the state file on the main thread until finish or onDestroy stops it.
 */
package com.telvivia.bizhi1.pub.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.adapter.HUAN_PubDeletePatchListAdapter;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.telvivia.bizhi1.you.activity.HUAN_YouPlayerActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_F;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HUAN_PubDeletePatchActivity extends HUAN_PublicActivity implements View.OnClickListener, HUAN_PubDeletePatchListAdapter.XiaoBookDetailListAdapterListener {
    private Map bookDic;
    /**
     * Chapter ID to download state, as read from the book's finishedDic file; the adapter is
     * handed the same map, and timerProgress replaces it with a fresh copy every second.
     */
    private Map finishedMDic;
    /**
     * Chapter IDs picked in batch mode; deselect and selectAll replace the list, the other paths
     * change it in place.
     */
    private List checkedList;
    private HUAN_PubDeletePatchListAdapter bookDetailListAdapter;
    /**
     * Created by the first timerProgress call only and cancelled in finish or onDestroy.
     */
    private Timer downloadProgressTimer;
    public Button deleteBtn;

    @BindView(R.id.ll_toolbar)
    LinearLayout ll_toolbar;
    @BindView(R.id.rv_chapter)
    RecyclerView rv_chapter;
    @BindView(R.id.btn_cancel)
    Button btn_cancel;
    @BindView(R.id.btn_revert)
    Button btn_revert;
    @BindView(R.id.btn_deselect)
    Button btn_deselect;
    @BindView(R.id.btn_select_all)
    Button btn_select_all;
    @BindView(R.id.btn_download_selected)
    Button btn_download_selected;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deleteBtn = new Button(this);
        // Placed at the right end of the bar: with a 1080-wide naviView it starts at 970 and is
        // 100 wide, leaving 10 to the edge.
        naviView.addView(deleteBtn, HUAN_D.FRAME(HUAN_D.WIDTH(naviView) - 110, 0, 100, 44));
        deleteBtn.setBackgroundColor(Color.TRANSPARENT);
        deleteBtn.setTextColor(getResources().getColor(R.color.DoderBlue));
        deleteBtn.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        // This exact text marks normal mode; onClick and the item listener compare against it, so
        // any label change must use the same l10n string.
        deleteBtn.setText(HUAN_AbStrUtil.l10n("批量删除"));
        deleteBtn.setOnClickListener(this);

        String bookID = getIntent().getStringExtra("ID");
        // Book ID 42, for example, reads FILE_42_bookDic.json; the title and the chapter list both
        // come from this map.
        this.bookDic = HUAN_F.toMap(HUAN_F.read(String.format("FILE_%s_bookDic.json", bookID)));
        String title = HUAN_F.getStr(this.bookDic, "title");
        titleBtn.setText(HUAN_AbStrUtil.l10n(title));

        this.finishedMDic = new HashMap();
        String fileName = String.format("FILE_%s_finishedDic.json", bookID);
        Map localFinishedDic = HUAN_F.toMap(HUAN_F.read(fileName));
        // The map starts empty and is filled only when the state file holds entries.
        if (localFinishedDic.size() > 0) {
            this.finishedMDic.putAll(localFinishedDic);
        }

        this.checkedList = new ArrayList();

        ViewGroup contentView = (ViewGroup) View.inflate(this, R.layout.activity_xiao_delete_patch, null);
        this.selfview.addView(contentView, HUAN_D.FRAME(0,
                HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR,
                HUAN_D.WIDTH_SCREEN(),
                HUAN_D.HEIGHT_SCREEN() - (HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR)
                ));

        // Binding follows the addView above, since the @BindView ids are in the inflated
        // activity_xiao_delete_patch layout; the mUnBinder check keeps it from binding twice.
        if (mUnBinder == null) {
            mUnBinder = ButterKnife.bind(this);
        }
        this.btn_cancel.setText(HUAN_AbStrUtil.l10n("取消"));
        this.btn_revert.setText(HUAN_AbStrUtil.l10n("反序"));
        this.btn_deselect.setText(HUAN_AbStrUtil.l10n("反选"));
        this.btn_select_all.setText(HUAN_AbStrUtil.l10n("全选"));
        this.btn_download_selected.setText(HUAN_AbStrUtil.l10n("删除选中章节"));
        this.btn_cancel.setOnClickListener(this);
        this.btn_revert.setOnClickListener(this);
        this.btn_deselect.setOnClickListener(this);
        this.btn_select_all.setOnClickListener(this);
        this.btn_download_selected.setOnClickListener(this);

        // A one-column vertical list; the override catches and prints any exception thrown while
        // collecting prefetch positions, so a prefetch failure doesn't end the activity.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
                try {
                    super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rv_chapter.setLayoutManager(staggeredGridLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(new ColorDrawable(ContextCompat.getColor(this,R.color.default_line_gray)));
        rv_chapter.addItemDecoration(dividerItemDecoration);

        // The adapter starts empty and displayData at the end of onCreate fills it; the finished
        // map passed below is the same instance held in finishedMDic.
        bookDetailListAdapter = new HUAN_PubDeletePatchListAdapter(new ArrayList());
        bookDetailListAdapter.setActionListener(this);
        bookDetailListAdapter.onAttachedToRecyclerView(rv_chapter);
        bookDetailListAdapter.setListType(HUAN_PubDeletePatchListAdapter.ListTypeSingleDelete);
        bookDetailListAdapter.setFinishedDic(finishedMDic);
        rv_chapter.setAdapter(bookDetailListAdapter);
        bookDetailListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Normal mode: the chapter's own file, e.g.
                // FILE_ChapterArr_42/FILE_Chapter_7_Dic.json for book 42 chapter 7, is merged into
                // the list item itself, and the result goes to the player as a JSON string along
                // with the book ID.
                if (deleteBtn.getText().toString().equals(HUAN_AbStrUtil.l10n("批量删除"))) {
                    Map playChapterDic = (Map) adapter.getData().get(position);
                    String ID = HUAN_F.getStr(bookDic, "ID");
                    String chapterId = HUAN_F.getStr(playChapterDic, "chapterID");
                    String chapterDicFileName = String.format("FILE_ChapterArr_%s/FILE_Chapter_%s_Dic.json", ID, chapterId);
                    playChapterDic.putAll(HUAN_F.toMap(HUAN_F.read(chapterDicFileName)));

                    Intent i = new Intent();
                    String infoString = new Gson().toJson(playChapterDic);
                    i.putExtra("ID", ID);
                    i.putExtra("chapterDicString", infoString);
                    i.setClass(HUAN_PubDeletePatchActivity.this, HUAN_YouPlayerActivity.class);
                    startActivity(i);
                } else {
                    Map playChapterDic = (Map) adapter.getData().get(position);
                    String chapterId = HUAN_F.getStr(playChapterDic, "chapterID");
                    // Toggle: chapterId is a String, so remove takes the object overload and drops
                    // the matching ID rather than an index.
                    boolean contain = checkedList.contains(chapterId);
                    if (contain) {
                        checkedList.remove(chapterId);
                    } else {
                        checkedList.add(chapterId);
                    }
                    bookDetailListAdapter.setCheckedList(checkedList);
                }
            }
        });
        displayData(this.bookDic);
    }

    /**
     * Called from displayData and then from each timer tick; the null check means only the first
     * call starts the timer, which fires at once and then every 1000 ms. Each call rereads the
     * state file, hands the new map to the adapter and sends message 1 so the list redraws.
     */
    private void timerProgress() {
        if (this.downloadProgressTimer == null) {
            this.downloadProgressTimer = new Timer();
            this.downloadProgressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // the reload runs on the main thread, so it never reads the file while a delete writes it
                    refreshViewHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            timerProgress();
                        }
                    });
                }
            }, 0, 1000);
        }
        String bookID = HUAN_F.getStr(bookDic, "ID");
        String fileName = String.format("FILE_%s_finishedDic.json", bookID);
        this.finishedMDic = HUAN_F.toMap(HUAN_F.read(fileName));
        this.bookDetailListAdapter.setFinishedDic(finishedMDic);
        Message message = new Message();
        message.what = 1;
        this.refreshViewHandler.sendMessage(message);
    }

    /**
     * Created on the main thread without a Looper argument, so both the posted timer ticks and
     * message 1 run there.
     */
    @SuppressLint("HandlerLeak")
    final Handler refreshViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                bookDetailListAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void finish() {
        // The timer is cancelled and the handler queue emptied so no tick rereads the file or
        // redraws after the screen closes.
        super.finish();
        if (this.downloadProgressTimer != null) {
            this.downloadProgressTimer.cancel();
            this.downloadProgressTimer = null;
        }
        this.refreshViewHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroyed without finish, as on rotation: the timer stops here too.
        if (this.downloadProgressTimer != null) {
            this.downloadProgressTimer.cancel();
            this.downloadProgressTimer = null;
        }
        this.refreshViewHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void downloadAction(int type) {
        // Adapter callback: type is not used; the list is rebuilt from bookDic with the current
        // finishedMDic.
        displayData(this.bookDic);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            // Leaving batch mode resets the toolbar, the mode text, the list type and the
            // selection together so they stay in step.
            this.ll_toolbar.setVisibility(View.GONE);
            this.deleteBtn.setText(HUAN_AbStrUtil.l10n("批量删除"));
            this.bookDetailListAdapter.setListType(HUAN_PubDeletePatchListAdapter.ListTypeSingleDelete);
            this.checkedList.clear();
            bookDetailListAdapter.setCheckedList(this.checkedList);
            this.bookDetailListAdapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.btn_revert) {
            this.reorder();
        } else if (v.getId() == R.id.btn_deselect) {
            this.deselect();
        } else if (v.getId() == R.id.btn_select_all) {
            this.selectAll();
        } else if (v.getId() == R.id.btn_download_selected) {
            this.deleteSelected();
        } else if (v == this.deleteBtn) {
            // The first tap enters batch mode and shows the toolbar; a second tap, now labelled
            // confirm delete, deletes the selection.
            if (this.deleteBtn.getText().toString().equals(HUAN_AbStrUtil.l10n("批量删除"))) {
                this.deleteBtn.setText(HUAN_AbStrUtil.l10n("确认删除"));
                this.ll_toolbar.setVisibility(View.VISIBLE);
                this.bookDetailListAdapter.setListType(HUAN_PubDeletePatchListAdapter.ListTypePatchDelete);
                this.bookDetailListAdapter.notifyDataSetChanged();
            } else {
                this.deleteSelected();
            }
        }
    }

    /**
     * Reverses only what is on screen: [A, B, C] becomes [C, B, A]. The next displayData rebuilds
     * the list from bookDic in file order.
     */
    private void reorder() {
        List chapterArr = this.bookDetailListAdapter.getData();
        int count = HUAN_F.len(chapterArr);
        if (count == 0) {
            return;
        }

        List playChapterArr = new ArrayList();
        for (long n = chapterArr.size() - 1; n >= 0; n--) {
            Map playChapterDic = HUAN_F.getMap(chapterArr, n);
            playChapterArr.add(playChapterDic);
        }
        this.bookDetailListAdapter.setNewData(playChapterArr);
    }

    private void deselect() {
        String ID = HUAN_F.getStr(bookDic, "ID");
        List chapterArr = this.bookDetailListAdapter.getData();
        int count = HUAN_F.len(chapterArr);
        if (count == 0) {
            return;
        }

        // The state map is reloaded before the selection changes; putAll keeps keys already in
        // finishedMDic that the file lacks, while an empty file clears the map.
        String finishedDicFileName = String.format("FILE_%s_finishedDic.json", ID);
        Map finishedDic = HUAN_F.toMap(HUAN_F.read(finishedDicFileName));
        if (finishedDic.size() > 0) {
            this.finishedMDic.putAll(finishedDic);
        } else {
            this.finishedMDic.clear();
        }
        this.bookDetailListAdapter.setFinishedDic(this.finishedMDic);
        this.bookDetailListAdapter.notifyDataSetChanged();

        // Inverts the selection over the shown chapters: with chapters 1, 2, 3 and 2 checked, the
        // new list is 1 and 3. A new list replaces the old one, so the adapter is handed it again.
        List chapterArrKeys = new ArrayList();
        for (int n = 0; n < chapterArr.size(); n++) {
            Map playChapterDic = HUAN_F.getMap(chapterArr, n);
            String chapterId = HUAN_F.getStr(playChapterDic, "chapterID");
            if (!this.checkedList.contains(chapterId)) {
                chapterArrKeys.add(chapterId);
            }
        }
        this.checkedList = chapterArrKeys;
        bookDetailListAdapter.setCheckedList(this.checkedList);
    }

    private void selectAll() {
        String ID = HUAN_F.getStr(bookDic, "ID");
        List chapterArr = this.bookDetailListAdapter.getData();
        int count = HUAN_F.len(chapterArr);
        if (count == 0) {
            return;
        }

        String finishedDicFileName = String.format("FILE_%s_finishedDic.json", ID);
        Map finishedDic = HUAN_F.toMap(HUAN_F.read(finishedDicFileName));
        if (finishedDic.size() > 0) {
            this.finishedMDic.putAll(finishedDic);
        } else {
            this.finishedMDic.clear();
        }
        this.bookDetailListAdapter.setFinishedDic(this.finishedMDic);
        this.bookDetailListAdapter.notifyDataSetChanged();

        // Every shown chapter ID goes into a new list, replacing any earlier selection.
        List chapterArrKeys = new ArrayList();
        for (int n = 0; n < chapterArr.size(); n++) {
            Map playChapterDic = HUAN_F.getMap(chapterArr, n);
            String chapterId = HUAN_F.getStr(playChapterDic, "chapterID");
            chapterArrKeys.add(chapterId);
        }
        this.checkedList = chapterArrKeys;
        bookDetailListAdapter.setCheckedList(this.checkedList);
    }

    private void deleteSelected() {
        String ID = HUAN_F.getStr(bookDic, "ID");
        String finishedDicFileName = String.format("FILE_%s_finishedDic.json", ID);
        Map finishedDic = HUAN_F.toMap(HUAN_F.read(finishedDicFileName));
        if (finishedDic.size() > 0) {
            this.finishedMDic.putAll(finishedDic);
        } else {
            this.finishedMDic.clear();
        }

        // For each checked ID the state entry and the chapter's file are removed; with nothing
        // checked the loop does nothing, yet the map is still written back and batch mode is left.
        for (int n = 0; n < this.checkedList.size(); n++) {
            String chapterId = HUAN_F.getStr(this.checkedList, n);
            this.finishedMDic.remove(chapterId);

            String localChapterDicFileName = String.format("FILE_ChapterArr_%s/FILE_Chapter_%s_Dic.json", ID, chapterId);
            HUAN_F.rm(localChapterDicFileName);
        }
        finishedDicFileName = String.format("FILE_%s_finishedDic.json", ID);
        HUAN_F.write(finishedDicFileName, this.finishedMDic);
        HUAN_F.refreshDownloadChapterTitle(ID);
        // When no chapter state is left, the book's ID is dropped from FILE_finishArrDic.json;
        // that file is rewritten only if it has entries.
        if (this.finishedMDic.size() == 0) {
            String filePath = "FILE_finishArrDic.json";
            Map finishArrDic = HUAN_F.toMap(HUAN_F.read(filePath));
            if (finishArrDic.size() > 0) {
                finishArrDic.remove(ID);
                HUAN_F.write(filePath, finishArrDic);
            }
        }
        this.ll_toolbar.setVisibility(View.GONE);
        this.deleteBtn.setText(HUAN_AbStrUtil.l10n("批量删除"));
        this.bookDetailListAdapter.setListType(HUAN_PubDeletePatchListAdapter.ListTypeSingleDelete);
        this.checkedList.clear();
        this.bookDetailListAdapter.setCheckedList(this.checkedList);
        // The list is rebuilt after the state file is written, so it reflects the removals.
        displayData(this.bookDic);
    }

    private void displayData(Map d) {
        // Only the first part in partArr is shown. A chapter is kept when its entry in
        // finishedMDic reads 1: with states 7 to 1 and 8 to 0, only chapter 7 is kept.
        List partArr = HUAN_F.getList(d, "partArr");

        Map part = HUAN_F.getMap(partArr, 0);
        List chapterArr = HUAN_F.getList(part, "chapterArr");
        List showArray = new ArrayList();
        // With no chapters in the first part the list is cleared, yet the timer still starts.
        if (chapterArr != null && chapterArr.size() > 0) {
            bookDetailListAdapter.setBookDic(d);
            for (int n = 0; n < chapterArr.size(); n++) {
                Map chapterDic = HUAN_F.getMap(chapterArr, n);
                String chapterID = HUAN_F.getStr(chapterDic, "chapterID");
                int downloadState = HUAN_F.getInt(this.finishedMDic, chapterID);
                if (downloadState == 1) {
                    showArray.add(chapterDic);
                }
            }
        }
        timerProgress();
        bookDetailListAdapter.setBookDic(d);
        bookDetailListAdapter.setNewData(showArray);
    }
}
