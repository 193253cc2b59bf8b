/*
 * Shows the detail screen for one book: cover, title, author, category, a brief, a chapter list
 * and a list of other sources, switched by three tab buttons. The book arrives as JSON in the
 * launching intent, is laid over the copy cached on disk, and is kept in oldBookDic, which every
 * request callback and display step reads and updates. loadData chooses between showing cached
 * chapters and fetching; the book, brief and other-source requests each report through a delegate
 * that stores the result, writes it to disk and calls displayData. A repeating timer reloads
 * download progress into the chapter adapter, and finish and onDestroy cancel the requests and the
 * timer. Tapping a chapter either opens the player or, when launched with isDirectory, returns
 * that chapter to the caller.
 */
package com.telvivia.bizhi1.you.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telvivia.bizhi1.HUAN_App;
import com.telvivia.bizhi1.HUAN_PublicAd;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.activity.HUAN_PubDownloadPatchActivity;
import com.telvivia.bizhi1.pub.activity.HUAN_PublicActivity;
import com.telvivia.bizhi1.pub.adapter.HUAN_PubBookDetailListAdapter;
import com.telvivia.bizhi1.pub.adapter.HUAN_PubBookListAdapter;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.telvivia.bizhi1.pub.utils.HUAN_BookMark;
import com.telvivia.bizhi1.pub.view.HUAN_ImgLoadView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_DataRequest;
import com.example.guard.HUAN_F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HUAN_YouBookDetailActivity extends HUAN_PublicActivity
        implements View.OnClickListener, HUAN_PubBookDetailListAdapter.XiaoBookDetailListAdapterListener {
    private static String TAG = "HUAN_YouBookDetailActivity";

    /**
     * Intent values are laid over the disk cache, so the intent wins on any shared key. Request
     * callbacks update this map in place and write it back to disk.
     */
    private Map oldBookDic;
    /**
     * When true, tapping a chapter hands it back through setResult and finish instead of starting
     * the player.
     */
    private boolean isDirectory;

    private ImageView huan2_iv_refresh;
    @BindView(R.id.huan2_iv_book_cover)
    HUAN_ImgLoadView huan2_iv_book_cover;
    @BindView(R.id.huan2_tv_title)
    TextView huan2_tv_title;

    @BindView(R.id.btn_chapter)
    Button btn_chapter;
    @BindView(R.id.btn_brief)
    Button btn_brief;
    @BindView(R.id.btn_othersource)
    Button btn_othersource;

    @BindView(R.id.btn_download_all)
    Button btn_download_all;
    @BindView(R.id.btn_favorite)
    Button btn_favorite;
    @BindView(R.id.btn_revert)
    Button btn_revert;

    @BindView(R.id.rv_chapter)
    RecyclerView rv_chapter;
    @BindView(R.id.tv_author)
    TextView tv_author;
    @BindView(R.id.tv_category)
    TextView tv_category;
    @BindView(R.id.tv_brief)
    TextView tv_brief;
    @BindView(R.id.rv_othersource)
    RecyclerView rv_othersource;

    @BindView(R.id.loading_progress)
    ProgressBar loading_progress;
    @BindView(R.id.reload_chapter_btn)
    Button reload_chapter_btn;


    private HUAN_PubBookDetailListAdapter bookDetailListAdapter;
    private HUAN_PubBookListAdapter bookListAdapter;

    private HUAN_DataRequest dataRequest;
    private HUAN_DataRequest briefRequest;
    private HUAN_DataRequest othersourceRequest;

    /**
     * Per-chapter finished data read from FILE_<ID>_finishedDic.json and handed to the chapter
     * adapter. Each timer tick replaces it with a fresh read.
     */
    private Map finishedMDic;
    /**
     * Created only by timerProgress; finish and onDestroy cancel it and set it to null.
     */
    private Timer downloadProgressTimer;

    /**
     * Read from the book's "UploadBook" key. At 1, loadData makes no network request and the
     * refresh icon and batch-download button are hidden.
     */
    private int uploadBook = 0;

    /**
     * Favorites loaded from FILE_favoriteArr.json. The favorite button edits this list in place
     * and then writes the whole list back to the file.
     */
    private List favoritedArr;

    /**
     * Built while the activity is constructed, so it runs on the main thread. Timer ticks run on
     * the Timer's own thread, and posting here moves notifyDataSetChanged onto the UI thread.
     */
    final Handler refreshViewHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // timerProgress sends what = 1; the handler ignores any other value.
            if (msg.what == 1) {
                bookDetailListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Runs once per call, and the timer's thread calls it again every 1000 ms with no initial
     * delay. The null check means only the first call schedules a timer; later calls just refresh.
     * A screen that is finishing or destroyed schedules none, so a tick that runs after finish or
     * onDestroy cleared the field does not start a timer that nothing cancels.
     * Each run reloads the finished-chapter map stored under FILE_<ID>_finishedDic.json and hands
     * it to the adapter.
     */
    private void timerProgress() {
        if (downloadProgressTimer == null && !isFinishing() && !isDestroyed()) {
            downloadProgressTimer = new Timer();
            downloadProgressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timerProgress();
                }
            }, 0, 1000);
        }

        String bookID = HUAN_F.getStr(oldBookDic, "ID");

        // The file is read again on every tick, so changes to it reach the list within about a
        // second.
        finishedMDic = HUAN_F.toMap(HUAN_F.read(String.format("FILE_%s_finishedDic.json", bookID)));
        bookDetailListAdapter.setFinishedDic(finishedMDic);

        Message message = new Message();
        message.what = 1;
        refreshViewHandler.sendMessage(message);
    }

    /**
     * Same teardown as finish. Each field is set to null after it is cancelled, so when both
     * methods run the second pass does nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dataRequest != null) {
            dataRequest.cancel();
            dataRequest = null;
        }
        if (briefRequest != null) {
            briefRequest.cancel();
            briefRequest = null;
        }
        if (othersourceRequest != null) {
            othersourceRequest.cancel();
            othersourceRequest = null;
        }
        if (downloadProgressTimer != null) {
            downloadProgressTimer.cancel();
            downloadProgressTimer = null;
        }
    }
    /**
     * Order matters here: the book map and local files are read first, then the layout is inflated
     * and bound, then buttons and adapters are set up. loadData runs last because displayData
     * writes into the bound views and both adapters.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        isDirectory = intent.getBooleanExtra("isDirectory", false);

        oldBookDic = new HashMap();
        String bookDicString = intent.getStringExtra("KEY_BOOK");
        Gson gson = new Gson();
        Type type = new TypeToken<Map>() {
        }.getType();
        // With a raw Map type, Gson builds nested maps and lists, and JSON numbers come back as
        // Double.
        Map bookDic = gson.fromJson(bookDicString, type);
        String bookID = HUAN_F.getStr(bookDic, "ID");
        if (bookID == null) {
            Log.e(TAG, "ID can't be null");
            bookID.equals("");
        }

        // The cache is copied in first so the putAll below overrides it. For example, cached title
        // "A" with intent title "B" gives "B", while a cached partArr stays if the intent has
        // none.
        Map oldBookMap = HUAN_F.toMap(HUAN_F.read(String.format("FILE_%s_bookDic.json", bookID)));
        if (HUAN_F.len(oldBookMap) > 0) {
            oldBookDic.putAll(oldBookMap);
        }
        oldBookDic.putAll(bookDic);


        uploadBook = HUAN_F.getInt(oldBookDic, "UploadBook");

        finishedMDic = new HashMap();
        // Copied into a new HashMap so finishedMDic is never the same object as the parsed file
        // map.
        Map localFinishedMap = HUAN_F.toMap(HUAN_F.read(String.format("FILE_%s_finishedDic.json", bookID)));
        if (localFinishedMap.size() > 0) {
            finishedMDic.putAll(localFinishedMap);
        }

        favoritedArr = HUAN_F.toList(HUAN_F.read("FILE_favoriteArr.json"));

        View shellView = View.inflate(this, R.layout.xiao_activity_book_detail, null);
        // The y offset is HEIGHT_STATUSBAR() + HEIGHT_NAVBAR, and the height is the screen height
        // minus that same sum.
        selfview.addView(shellView, HUAN_D.FRAME(0, HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR, HUAN_D.WIDTH_SCREEN(), HUAN_D.HEIGHT_SCREEN() - (HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR)));

        // The binding must follow addView, because the @BindView views live inside the inflated
        // shellView. It is done only if no earlier bind exists.
        if (null == this.mUnBinder) {
            this.mUnBinder = ButterKnife.bind(this);
        }

        huan2_iv_refresh = new ImageView(this);
        // This icon is created in code and has no id, so onClick matches it by reference. It is 44
        // wide, placed 5 in from the right edge: x = width − 44 − 5.
        naviView.addView(huan2_iv_refresh, HUAN_D.FRAME(HUAN_D.WIDTH(naviView) - 44 - 5, 0, 44, 44));
        huan2_iv_refresh.setImageDrawable(this.getResources().getDrawable(R.drawable.public_refresh_blue));
        huan2_iv_refresh.setOnClickListener(this);

        titleBtn.setText(HUAN_AbStrUtil.l10n("详情"));
        btn_chapter.setText(HUAN_AbStrUtil.l10n("章节"));
        btn_brief.setText(HUAN_AbStrUtil.l10n("简介"));
        tv_brief.setMovementMethod(ScrollingMovementMethod.getInstance());
        btn_othersource.setText(HUAN_AbStrUtil.l10n("其他资源"));
        reload_chapter_btn.setText(HUAN_AbStrUtil.l10n("暂无章节，点击浏览其他资源"));

        btn_download_all.setText(HUAN_AbStrUtil.l10n("批量下载"));
        btn_revert.setText(HUAN_AbStrUtil.l10n("反序"));

        Drawable drawable = getResources().getDrawable(R.drawable.public_arrow_up_gray);
        drawable.setBounds(0, 0, 30, 30);
        btn_revert.setCompoundDrawables(null, null, drawable, null);
        // The tag stores the ordering state: 0 shows "反序" with an up arrow, 1 shows "正序" with a
        // down arrow. onClick flips it only when reorder succeeds.
        btn_revert.setTag(0);

        huan2_iv_book_cover.imageView.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.xiao_book_cover));

        reload_chapter_btn.setOnClickListener(this);
        btn_chapter.setOnClickListener(this);
        // Calling the handler directly selects the chapter tab at start, the same as a tap would.
        this.onClick(btn_chapter);
        btn_brief.setOnClickListener(this);
        btn_brief.setSelected(false);
        btn_othersource.setOnClickListener(this);
        btn_othersource.setSelected(false);

        btn_download_all.setOnClickListener(this);
        btn_favorite.setOnClickListener(this);
        btn_revert.setOnClickListener(this);

        btn_favorite.setText(HUAN_AbStrUtil.l10n("收藏"));
        // The first entry whose ID equals this book's ID switches the label to "已收藏".
        for (int i = 0; i < favoritedArr.size(); i++) {
            Map favoriteDic = HUAN_F.getMap(favoritedArr, i);
            String favoriteID = HUAN_F.getStr(favoriteDic, "ID");
            if (favoriteID.equals(bookID)) {
                btn_favorite.setText(HUAN_AbStrUtil.l10n("已收藏"));
                break;
            }
        }

        // A single-column vertical list. Any exception thrown while collecting prefetch positions
        // is caught and printed, so scrolling continues.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
                try {
                    super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rv_chapter.setLayoutManager(layoutManager);

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.default_line_gray)));
        rv_chapter.addItemDecoration(divider);

        // The chapter adapter starts empty; displayData fills it later with setNewData. The footer
        // is transparent and HEIGHT_FOOTER tall.
        bookDetailListAdapter = new HUAN_PubBookDetailListAdapter(new ArrayList<Map>());
        FrameLayout footerView = new FrameLayout(this.getBaseContext());
        footerView.setBackgroundColor(Color.parseColor("#00000000"));
        footerView.setLayoutParams(HUAN_D.FRAME(0, 0, HUAN_D.WIDTH_SCREEN(), HUAN_D.HEIGHT_FOOTER));
        bookDetailListAdapter.setFooterView(footerView);
        bookDetailListAdapter.setActionListener(this);
        bookDetailListAdapter.setBookType(HUAN_D.BookTypeYou);
        bookDetailListAdapter.onAttachedToRecyclerView(rv_chapter);
        bookDetailListAdapter.setListType(HUAN_PubBookDetailListAdapter.ListTypeDisplay);
        bookDetailListAdapter.setFinishedDic(finishedMDic);
        rv_chapter.setAdapter(bookDetailListAdapter);
        bookDetailListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Log.d("202006", "itemClick");
                // The tap is ignored unless HUAN_F.match finds this class name in the current
                // activity's local class name, meaning a non-empty match result.
                if (HUAN_F.len(HUAN_F.match("HUAN_YouBookDetailActivity", HUAN_App.rootApp.curActivity.getLocalClassName())) == 0) {
                    Log.d("202006", "error itemClick");
                    return;
                }
                Map chapterDic = (Map) adapter.getData().get(position);

                String bookID = HUAN_F.getStr(oldBookDic, "ID");
                String chapterID = HUAN_F.getStr(chapterDic, "chapterID");
                // The chapter's own file
                // FILE_ChapterArr_<bookID>/FILE_Chapter_<chapterID>_Dic.json is merged into the
                // tapped map. That map is the adapter's list item, so the merged keys stay in the
                // list data too.
                Map chapterM = HUAN_F.toMap(HUAN_F.read(String.format("FILE_ChapterArr_%s/FILE_Chapter_%s_Dic.json", bookID, chapterID)));
                chapterDic.putAll(chapterM);

                Intent intent = new Intent();
                Gson gson = new Gson();
                String chapterDicString = gson.toJson(chapterDic);
                intent.putExtra("ID", bookID);
                intent.putExtra("chapterDicString", chapterDicString);
                // In directory mode the caller gets "ID" and "chapterDicString" back through the
                // result intent, and this screen closes.
                if (isDirectory) {
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    intent.setClass(HUAN_YouBookDetailActivity.this, HUAN_YouPlayerActivity.class);
                    startActivity(intent);
                }
            }
        });

        StaggeredGridLayoutManager otherSourceLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
                try {
                    super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        otherSourceLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rv_othersource.setLayoutManager(otherSourceLayoutManager);
        bookListAdapter = new HUAN_PubBookListAdapter(new ArrayList<Map>());
        FrameLayout otherSourceFooterView = new FrameLayout(this.getBaseContext());
        otherSourceFooterView.setBackgroundColor(Color.parseColor("#00000000"));
        otherSourceFooterView.setLayoutParams(HUAN_D.FRAME(0, 0, HUAN_D.WIDTH_SCREEN(), HUAN_D.HEIGHT_FOOTER));
        bookListAdapter.setFooterView(otherSourceFooterView);
        bookListAdapter.setMineCategory("kBookDetailOtherSource");
        bookListAdapter.onAttachedToRecyclerView(rv_othersource);
        bookListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped source opens a new instance of this same activity.
                Map bookD = (Map) adapter.getData().get(position);
                Intent intent = new Intent(HUAN_YouBookDetailActivity.this, HUAN_YouBookDetailActivity.class);
                Map sendDic = new HashMap();
                sendDic.putAll(bookD);
                // partArr is left out of the extra. The new screen lays intent values over its own
                // cache, so sending partArr would replace that book's cached chapters.
                sendDic.remove("partArr");
                intent.putExtra("KEY_BOOK", new Gson().toJson(sendDic));
                startActivity(intent);
            }
        });
        rv_othersource.setAdapter(bookListAdapter);

        // An uploaded book gets the adapter flag, and it loses both the refresh icon and batch
        // download.
        if (uploadBook == 1) {
            bookDetailListAdapter.setUploadBook(1);
            huan2_iv_refresh.setVisibility(View.INVISIBLE);
            btn_download_all.setVisibility(View.INVISIBLE);
        }
        loadData();
    }

    /**
     * Runs on every resume, so a bookmark saved while away shows up on return. It finds the first
     * entry in FILE_XIAO_readedArrDic.json's bookArr whose ID matches this book, parses its
     * bookmark JSON, gives it to the adapter and scrolls to that chapter. It then calls
     * timerProgress.
     */
    @Override
    protected void onResume() {
        super.onResume();

        String bookID = HUAN_F.getStr(oldBookDic, "ID");

        Map aDic = HUAN_F.toMap(HUAN_F.read("FILE_XIAO_readedArrDic.json"));
        if (aDic.size() > 0) {
            List bookArr = HUAN_F.getList(aDic, "bookArr");
            for (int i = 0; i < HUAN_F.len(bookArr); i++) {
                Map bDic = HUAN_F.getMap(bookArr, i);
                String aID = HUAN_F.getStr(bDic, "ID");
                // Only the first entry with a matching ID is used, because of the break below.
                if (bookID.equals(aID)) {
                    String historyBookMarkString = HUAN_F.getStr(bDic, "kXiaoBookmarkStr");
                    if (HUAN_F.len(historyBookMarkString) > 0) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<HUAN_BookMark>() {
                        }.getType();
                        HUAN_BookMark historyBookMark = gson.fromJson(historyBookMarkString, type);
                        bookDetailListAdapter.setHistoryBookMark(historyBookMark);
                        // The scroll target is an index in the adapter's current order, so a
                        // reversed list scrolls to the right row. An unknown chapter ID gives 0,
                        // which is the top.
                        if (historyBookMark != null) {
                            String chapterID = historyBookMark.getChapterID();
                            int beginIdx = getChapterIndexWithChapterID(chapterID);
                            rv_chapter.scrollToPosition(beginIdx);
                        }
                    }
                    break;
                }
            }
        }
        timerProgress();
    }

    /**
     * Runs the same teardown as onDestroy as soon as the screen is finishing. This stops request
     * callbacks and timer ticks before destruction.
     */
    @Override
    public void finish() {
        super.finish();
        if (dataRequest != null) {
            dataRequest.cancel();
            dataRequest = null;
        }
        if (briefRequest != null) {
            briefRequest.cancel();
            briefRequest = null;
        }
        if (othersourceRequest != null) {
            othersourceRequest.cancel();
            othersourceRequest = null;
        }
        if (downloadProgressTimer != null) {
            downloadProgressTimer.cancel();
            downloadProgressTimer = null;
        }
    }

    /**
     * Chapter-adapter callback. It starts the progress timer if none is running, and otherwise
     * just refreshes once.
     */
    @Override
    public void downloadAction(int position) {
        timerProgress();

        String bookID = HUAN_F.getStr(oldBookDic, "ID");

        // The favorites list is read again from disk, replacing favoritedArr, and the button label
        // is reset from what was read.
        favoritedArr = HUAN_F.toList(HUAN_F.read("FILE_favoriteArr.json"));
        Boolean favorited = false;
        for (int i = 0; i < favoritedArr.size(); i++) {
            Map favoriteDic = HUAN_F.getMap(favoritedArr, i);
            String favoriteID = HUAN_F.getStr(favoriteDic, "ID");
            if (favoriteID.equals(bookID)) {
                favorited = true;
                break;
            }
        }
        if (favorited) {
            btn_favorite.setText(HUAN_AbStrUtil.l10n("已收藏"));
        } else {
            btn_favorite.setText(HUAN_AbStrUtil.l10n("收藏"));
        }
    }

    /**
     * Works like a chapter tap, but it always starts the player, whatever isDirectory is, and
     * passes the bookmark's begin value as "begin".
     */
    @Override
    public void continueRead(Map chapterDic, HUAN_BookMark bookMark) {
        String bookID = HUAN_F.getStr(oldBookDic, "ID");

        String chapterID = HUAN_F.getStr(chapterDic, "chapterID");
        Map chapterM = HUAN_F.toMap(HUAN_F.read(String.format("FILE_ChapterArr_%s/FILE_Chapter_%s_Dic.json", bookID, chapterID)));
        chapterDic.putAll(chapterM);

        Intent intent = new Intent();
        intent.setClass(HUAN_YouBookDetailActivity.this, HUAN_YouPlayerActivity.class);
        Gson gson = new Gson();
        String chapterDicString = gson.toJson(chapterDic);
        intent.putExtra("ID", bookID);
        intent.putExtra("chapterDicString", chapterDicString);
        intent.putExtra("begin", bookMark.getBegin());
        startActivity(intent);
    }

    /**
     * Handles every button on this screen. The three tab branches each set the selected state,
     * white text on the active tab, grey text on the other two, and the visibility of the three
     * content views.
     */
    @Override
    public void onClick(View v) {
        // A manual refresh passes false, so the loading spinner is shown.
        if (v == huan2_iv_refresh) {
            requestData(false);
        } else if (v.getId() == R.id.btn_revert) {
            // reorder returns false for an empty list. In that case the tag, label and arrow stay
            // as they are.
            if (reorder()) {
                int tag = (int) v.getTag();
                if (tag == 0) {
                    btn_revert.setTag(1);
                    btn_revert.setText(HUAN_AbStrUtil.l10n("正序"));
                    Drawable drawable = getResources().getDrawable(R.drawable.public_arrow_down_gray);
                    drawable.setBounds(0, 0, 30, 30);
                    btn_revert.setCompoundDrawables(null, null, drawable, null);
                } else {
                    btn_revert.setTag(0);
                    btn_revert.setText(HUAN_AbStrUtil.l10n("反序"));
                    Drawable drawable = getResources().getDrawable(R.drawable.public_arrow_up_gray);
                    drawable.setBounds(0, 0, 30, 30);
                    btn_revert.setCompoundDrawables(null, null, drawable, null);
                }
            }
        } else if (v.getId() == R.id.reload_chapter_btn) {
            // The empty-chapter button just switches to the other-source tab, which may start that
            // request.
            this.onClick(btn_othersource);
        } else if (v.getId() == R.id.btn_chapter) {
            btn_chapter.setSelected(true);
            btn_chapter.setTextColor(0xffffffff);
            btn_brief.setSelected(false);
            btn_brief.setTextColor(getResources().getColor(R.color.color_777777));
            btn_othersource.setSelected(false);
            btn_othersource.setTextColor(getResources().getColor(R.color.color_777777));

            rv_chapter.setVisibility(View.VISIBLE);
            tv_brief.setVisibility(View.INVISIBLE);
            rv_othersource.setVisibility(View.INVISIBLE);
        } else if (v.getId() == R.id.btn_brief) {
            // A brief is requested only when no brief request exists, a briefHref is present and
            // the brief is empty. The field stays set after its callback, so tapping the tab again
            // does not repeat the request.
            if (briefRequest == null) {
                String briefHref = HUAN_F.getStr(oldBookDic, "briefHref");
                String brief = HUAN_F.getStr(oldBookDic, "brief");
                if (HUAN_F.len(briefHref) > 0 && HUAN_F.len(brief) == 0) {
                    loading_progress.setVisibility(View.VISIBLE);
                    requestBriefData();
                }
            }

            btn_chapter.setSelected(false);
            btn_chapter.setTextColor(getResources().getColor(R.color.color_777777));
            btn_brief.setSelected(true);
            btn_brief.setTextColor(0xffffffff);
            btn_othersource.setSelected(false);
            btn_othersource.setTextColor(getResources().getColor(R.color.color_777777));

            rv_chapter.setVisibility(View.INVISIBLE);
            tv_brief.setVisibility(View.VISIBLE);
            rv_othersource.setVisibility(View.INVISIBLE);
        } else if (v.getId() == R.id.btn_othersource) {
            // The same guard applies here: a request is made only when none exists and the book
            // has no sourceArr yet.
            if (othersourceRequest == null) {
                List sourceArr = HUAN_F.getList(oldBookDic, "sourceArr");
                if (HUAN_F.len(sourceArr) == 0) {
                    loading_progress.setVisibility(View.VISIBLE);
                    requestOthersourceData();
                }
            }

            btn_chapter.setSelected(false);
            btn_chapter.setTextColor(getResources().getColor(R.color.color_777777));
            btn_brief.setSelected(false);
            btn_brief.setTextColor(getResources().getColor(R.color.color_777777));
            btn_othersource.setSelected(true);
            btn_othersource.setTextColor(0xffffffff);

            rv_chapter.setVisibility(View.INVISIBLE);
            tv_brief.setVisibility(View.INVISIBLE);
            rv_othersource.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.btn_download_all) {
            // The batch-download screen gets only the book ID.
            Intent intent = new Intent(this, HUAN_PubDownloadPatchActivity.class);
            String bookID = HUAN_F.getStr(oldBookDic, "ID");
            intent.putExtra("ID", bookID);
            startActivity(intent);
        } else if (v.getId() == R.id.btn_favorite) {
            // Toggles this book's favorite state. For example, with [X, Y] and book Y, the list
            // becomes [X]; tapping again gives [Y, X].
            String bookID = HUAN_F.getStr(oldBookDic, "ID");

            Boolean favorited = false;
            for (int i = 0; i < favoritedArr.size(); i++) {
                Map favoriteDic = HUAN_F.getMap(favoritedArr, i);
                String favoriteID = HUAN_F.getStr(favoriteDic, "ID");
                if (favoriteID.equals(bookID)) {
                    favorited = true;
                    // The removal happens at once, inside the loop. The break stops the loop, so
                    // only the first match is removed.
                    favoritedArr.remove(i);
                    break;
                }
            }
            // A new favorite is a copy of the book without partArr, placed at the front of the
            // list.
            if (!favorited) {
                Map dic = new HashMap();
                dic.putAll(oldBookDic);
                dic.remove("partArr");
                favoritedArr.add(0, dic);
                btn_favorite.setText(HUAN_AbStrUtil.l10n("已收藏"));
            } else {
                btn_favorite.setText(HUAN_AbStrUtil.l10n("收藏"));
            }

            // The whole list is written in both cases.
            HUAN_F.write("FILE_favoriteArr.json", favoritedArr);
        }
    }

    /**
     * Decides how the screen gets its first content. The chapter check looks only at the first
     * entry in partArr.
     */
    private void loadData() {
        if (uploadBook == 1) {
            displayData(oldBookDic, false);
            return;
        }

        List partArr = HUAN_F.getList(oldBookDic, "partArr");
        Map partDic = HUAN_F.getMap(partArr, 0);
        List chapterArr = HUAN_F.getList(partDic, "chapterArr");
        // Cached chapters lead to a silent refresh only when stale. With no chapters, a full
        // request is made with the spinner shown.
        if (HUAN_F.len(chapterArr) > 0) {
            checkToRequestNewData();
        } else {
            requestData(false);
        }
        // The cached data shows right away. pageLoaded is false, so the empty-chapter button stays
        // hidden until a network result arrives.
        displayData(oldBookDic, false);
    }

    /**
     * Cancels any earlier brief request, then asks for one only under the same condition used by
     * the tab button.
     */
    private void requestBriefData() {
        if (briefRequest != null) {
            briefRequest.cancel();
            briefRequest = null;
        }

        String briefHref = HUAN_F.getStr(oldBookDic, "briefHref");
        String brief = HUAN_F.getStr(oldBookDic, "brief");
        if (HUAN_F.len(briefHref) > 0 && HUAN_F.len(brief) == 0) {
            briefRequest = new HUAN_DataRequest();
            briefRequest.delegate = new HUAN_DataRequest.DataRequestDelegate() {
                @Override
                public void finishedBlock(Map resultDic) {
                    loading_progress.setVisibility(View.INVISIBLE);
                    String brief = HUAN_F.getStr(resultDic, "brief");
                    if (HUAN_F.len(brief) > 0) {
                        oldBookDic.put("brief", brief);

                        String bookID = HUAN_F.getStr(oldBookDic, "ID");
                        HUAN_F.write(String.format("FILE_%s_bookDic.json", bookID), oldBookDic);
                        displayData(oldBookDic, false);
                    }
                }
            };

            Map sendDic = new HashMap();
            sendDic.putAll(oldBookDic);
            // The copy sent leaves out partArr; oldBookDic itself keeps it.
            sendDic.remove("partArr");
            briefRequest.getBookBrief(sendDic);
        }
    }

    /**
     * Fetches other sources for the book when it has none. Any earlier request is cancelled first.
     */
    private void requestOthersourceData() {
        if (othersourceRequest != null) {
            othersourceRequest.cancel();
            othersourceRequest = null;
        }

        List sourceArr = HUAN_F.getList(oldBookDic, "sourceArr");
        if (HUAN_F.len(sourceArr) == 0) {
            othersourceRequest = new HUAN_DataRequest();
            othersourceRequest.delegate = new HUAN_DataRequest.DataRequestDelegate() {
                @Override
                public void finishedBlock(Map resultDic) {
                    loading_progress.setVisibility(View.INVISIBLE);
                    String bookID = HUAN_F.getStr(oldBookDic, "ID");

                    List sourceArr = HUAN_F.getList(resultDic, "sourceArr");
                    // drop this book itself from the other-source list
                    for (int i = 0; sourceArr != null && i < sourceArr.size(); i++) {
                        Map bookDic = HUAN_F.getMap(sourceArr, i);
                        String ID = HUAN_F.getStr(bookDic, "ID");
                        if (ID.equals(bookID)) {
                            // Stepping back after a removal re-checks the element that slid into
                            // slot i. For example, [A, self, self, B] becomes [A, B].
                            sourceArr.remove(i);
                            --i;
                        }
                    }

                    // The list is stored and written only when something remains after filtering.
                    // The redraw happens either way.
                    if (sourceArr != null && sourceArr.size() > 0) {
                        oldBookDic.put("sourceArr", sourceArr);

                        HUAN_F.write(String.format("FILE_%s_bookDic.json", bookID), oldBookDic);
                    }
                    displayData(oldBookDic, false);
                }
            };

            Map sendDic = new HashMap();
            sendDic.putAll(oldBookDic);
            sendDic.remove("partArr");
            othersourceRequest.getYouBookSource(sendDic);
        }
    }


    /**
     * Triggers a silent refresh when the last successful fetch for this book is too old.
     * Timestamps are kept in HUAN_App.timestampDicM under the book's file name.
     */
    private void checkToRequestNewData() {
        String bookID = HUAN_F.getStr(oldBookDic, "ID");
        if (HUAN_F.len(bookID) == 0) return;

        String bookDicKey = String.format("FILE_%s_bookDic.json", bookID);
        double lastTime = HUAN_F.getDouble(HUAN_App.timestampDicM, bookDicKey);
        double currentTime = HUAN_F.time();
        // The gap must be more than 60 * 60 = 3600, in the units HUAN_F.time() returns.
        if (currentTime - lastTime > 60 * 60) {
            requestData(true);
        }
    }

    /**
     * Records the current time under the same key that checkToRequestNewData reads. requestData
     * calls it only after a result that has chapters.
     */
    private void setRequestDataTimestamp() {
        String bookID = HUAN_F.getStr(oldBookDic, "ID");
        if (HUAN_F.len(bookID) == 0) return;

        String bookDicKey = String.format("FILE_%s_bookDic.json", bookID);
        HUAN_App.timestampDicM.put(bookDicKey, HUAN_F.time());
    }

    /**
     * Fetches the whole book. A true argument means a background refresh, which shows no spinner.
     */
    private void requestData(boolean goNextCanCancel) {
        // The ad call runs before the null check, so it happens even when the method returns
        // early.
        HUAN_PublicAd.shared().mayShowFullScreenAd();
        if (oldBookDic == null) {
            return;
        }

        // Only one book request is kept in flight; starting a new one cancels the old.
        if (dataRequest != null) {
            dataRequest.cancel();
            dataRequest = null;
        }

        if (!goNextCanCancel) {
            loading_progress.setVisibility(View.VISIBLE);
        }

        dataRequest = new HUAN_DataRequest();
        dataRequest.delegate = new HUAN_DataRequest.DataRequestDelegate() {
            // A result counts only when its first part has chapters. Otherwise oldBookDic, the
            // file and the timestamp stay unchanged, but the brief and source follow-ups still
            // run.
            public void finishedBlock(Map resultDic) {
                loading_progress.setVisibility(View.INVISIBLE);
                String bookID = HUAN_F.getStr(oldBookDic, "ID");
                String bookDicKey = String.format("FILE_%s_bookDic.json", bookID);

                List partArr = HUAN_F.getList(resultDic, "partArr");
                Map partDic = HUAN_F.getMap(partArr, 0);
                List chapterArr = HUAN_F.getList(partDic, "chapterArr");
                if (chapterArr != null && chapterArr.size() > 0) {
                    oldBookDic.putAll(resultDic);
                    // The file receives resultDic as returned, while oldBookDic keeps the merged
                    // view. Later brief or source callbacks write the full merged map.
                    HUAN_F.write(bookDicKey, resultDic);
                    setRequestDataTimestamp();
                }

                // The brief and other sources are checked against the merged map, so each one is
                // fetched only if still missing.
                String brief = HUAN_F.getStr(oldBookDic, "brief");
                if (HUAN_F.len(brief) == 0) {
                    requestBriefData();
                }

                List sourceArr = HUAN_F.getList(oldBookDic, "sourceArr");
                if (HUAN_F.len(sourceArr) == 0) {
                    requestOthersourceData();
                }

                // pageLoaded is true, so an empty chapter list now shows the reload button.
                displayData(oldBookDic, true);
            }
        };

        Map sendDic = new HashMap();
        sendDic.putAll(oldBookDic);
        sendDic.remove("partArr");
        dataRequest.getYouBook(sendDic);
    }

    /**
     * Fills every view from the given map. Both the cached load and each request callback call
     * this, so it must tolerate missing keys.
     */
    private void displayData(Map resultDic, boolean pageLoaded) {
        String src = HUAN_F.getStr(resultDic, "src");
        huan2_iv_book_cover.setWithsrc(src, null);

        String title = HUAN_F.getStr(resultDic, "title");
        huan2_tv_title.setText(HUAN_AbStrUtil.l10n(title));

        String author = HUAN_F.getStr(resultDic, "author");
        // The prefix is added only to a non-empty value with no colon, full-width or ASCII. For
        // example, "Li" becomes "作者：Li", while "作者:Li" stays as it is.
        if (HUAN_F.len(author) > 0 && HUAN_F.len(HUAN_F.match("：|:", author)) == 0) {
            author = "作者：" + author;
        }
        tv_author.setText(HUAN_AbStrUtil.l10n(author));

        // The name and category values are joined before the same colon-prefix rule is applied.
        String category = HUAN_F.getStr(resultDic, "name");
        category = category + HUAN_F.getStr(resultDic, "category");
        if (HUAN_F.len(category) > 0 && HUAN_F.len(HUAN_F.match("：|:", category)) == 0) {
            category = "分类：" + category;
        }
        tv_category.setText(HUAN_AbStrUtil.l10n(category));

        String brief = HUAN_F.getStr(resultDic, "brief");
        // The four newlines add blank lines after the text at the end of the scrolling brief.
        brief = brief + "\n\n\n\n";
        tv_brief.setText(HUAN_AbStrUtil.l10n(brief));

        List partArr = HUAN_F.getList(resultDic, "partArr");
        Map partDic = HUAN_F.getMap(partArr, 0);
        List chapterArr = HUAN_F.getList(partDic, "chapterArr");
        // The chapter list is replaced only when chapters exist, so an empty result leaves the
        // list already shown.
        if (chapterArr != null && chapterArr.size() > 0) {
            bookDetailListAdapter.setBookDic(resultDic);
            bookDetailListAdapter.setNewData(chapterArr);
            reload_chapter_btn.setVisibility(View.INVISIBLE);

        } else if (pageLoaded) {
            // The reload button appears only after a network result that had no chapters.
            reload_chapter_btn.setVisibility(View.VISIBLE);
        }

        // The source list is replaced only when the map has sources.
        List sourceArr = HUAN_F.getList(resultDic, "sourceArr");
        if (sourceArr != null && sourceArr.size() > 0) {
            bookListAdapter.setNewData(sourceArr);
        }
    }

    /**
     * Replaces the adapter data with a reversed copy. For example, [c1, c2, c3] becomes [c3, c2,
     * c1]. It returns false, changing nothing, when the list is empty.
     */
    private boolean reorder() {
        List oldArr = bookDetailListAdapter.getData();
        if (HUAN_F.len(oldArr) == 0) return false;

        List newArr = new ArrayList();
        // The loop counts down from size − 1 to 0 inclusive.
        for (long i = oldArr.size() - 1; i >= 0; --i) {
            Map aDic = HUAN_F.getMap(oldArr, Long.valueOf(i));
            newArr.add(aDic);
        }
        bookDetailListAdapter.setNewData(newArr);

        return true;
    }

    /**
     * Searches the adapter's current order, so the index matches what the list shows after a
     * reversal.
     */
    private int getChapterIndexWithChapterID(String chapterID) {
        List oldArr = bookDetailListAdapter.getData();
        if (HUAN_F.len(oldArr) == 0) return 0;

        for (int i = 0; i < HUAN_F.len(oldArr); i++) {
            Map aDic = HUAN_F.getMap(oldArr, i);
            String aID = HUAN_F.getStr(aDic, "chapterID");
            if (chapterID.equals(aID)) {
                return i;
            }
        }
        // A chapter that is not found maps to the first row, which is the same as the empty-list
        // case.
        return 0;
    }
}
