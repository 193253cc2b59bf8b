/*
 * Shows one of the user's own book lists in a single-column RecyclerView and lets the user open
 * rows or delete checked rows in a batch. The category string from the fragment arguments decides
 * everything: reloadData sends it to one refresh method, the item click handler to one target
 * screen, and editFinished to one delete method. Rows are Maps; most lists come from JSON files
 * named by FILE_ strings passed to HUAN_F, bookmarks also from the "bookMark" SharedPreferences,
 * and the downloading list from HUAN_YouDownloadRequest. Batch deletes read the adapter's checked
 * rows, do their work in AsyncTask.doInBackground, then reset the adapter to normal mode and
 * reload on the main thread. While the "正在下载" list has rows, a one-second timer keeps reloading it
 * through a main-thread Handler.
 */
package com.telvivia.bizhi1.pub.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;

import com.telvivia.bizhi1.HUAN_App;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.activity.HUAN_PubDeletePatchActivity;
import com.telvivia.bizhi1.pub.activity.HUAN_PubDownloadingActivity;
import com.telvivia.bizhi1.pub.adapter.HUAN_PubBookListAdapter;
import com.telvivia.bizhi1.pub.utils.HUAN_BookMark;
import com.telvivia.bizhi1.you.activity.HUAN_YouBookDetailActivity;
import com.telvivia.bizhi1.you.activity.HUAN_YouPlayerActivity;
import com.telvivia.bizhi1.you.activity.HUAN_YouRadioPlayerActivity;
import com.telvivia.bizhi1.you.utils.HUAN_YouDownloadRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the adapter's XiaoBookListAdapterListener, through which a row's cancel action reaches
 * cancelDownload. Each reload replaces the adapter's data with a newly built list.
 */
public class HUAN_PubMineListFragment extends HUAN_PublicFragment implements View.OnClickListener, HUAN_PubBookListAdapter.XiaoBookListAdapterListener {

    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.loading_progress)
    ProgressBar loading_progress;
    /**
     * These three upload views are hidden in initViewAndData and shown again only for the "电脑上传"
     * category.
     */
    @BindView(R.id.tv_upload_file_guide)
    TextView tv_upload_file_guide;
    @BindView(R.id.iv_upload_file_guide)
    ImageView iv_upload_file_guide;
    @BindView(R.id.tv_upload_file_status)
    TextView tv_upload_file_status;

    /**
     * Created in initViewAndData and null before it, so reloadData and setDisplayType skip their
     * adapter work until then, and getCheckArr needs it set.
     */
    private HUAN_PubBookListAdapter adapter;
    /**
     * Name of the list shown. It is compared with equals against six fixed names, and any other
     * value is a custom category whose rows are kept in FILE_XIAO_MINE_CATEGORY_<name>_Arr.json.
     */
    private String category;
    private int displayType;//0-正常显示，1-编辑状态，默认0

    public String getCategory() {
        return category;
    }

    /**
     * Returns the adapter's own checkedArr field rather than a copy, so callers see later
     * selection changes, and the delete tasks read this same list.
     */
    public List getCheckArr() {
        return adapter.checkedArr;
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment, normally the main thread. The timer thread uses it to move each
     * refresh onto that thread, and only what==1 triggers refreshData.
     */
    final Handler refreshViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) refreshData();
        }
    };
    /**
     * Non-null while periodic refreshes are scheduled. Every place that cancels it also sets it
     * back to null, so that timerProgress will create a new timer next time.
     */
    private Timer downloadProgressTimer;
    /**
     * The first call creates the timer: no delay, then a tick every 1000 ms. Each tick only posts
     * message 1; the timer field is touched on the main thread alone. The first direct
     * call also posts one message at once.
     */
    private void timerProgress() {
        if (downloadProgressTimer == null) {
            downloadProgressTimer = new Timer();
            downloadProgressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    refreshViewHandler.sendEmptyMessage(1);
                }
            }, 0, 1000);
        }

        Message message = new Message();
        message.what = 1;
        refreshViewHandler.sendMessage(message);
    }

    /**
     * Shows the fragment's own bar, which only refreshDownloadedData uses. The batch deletes show
     * the current activity's progress view instead.
     */
    private void showProgressView() {
        loading_progress.setVisibility(View.VISIBLE);
    }
    /**
     * The null test lets a late onPostExecute from refreshDownloadedData do nothing when the bar
     * is not bound.
     */
    private void dismissProgressView() {if (loading_progress!=null) loading_progress.setVisibility(View.GONE);}

    @Override
    protected int getLayout() {
        return R.layout.fragment_xiao_list_mine;
    }

    @Override
    protected void initViewAndData() {

        // Needs the "category" argument that newInstance puts in. For a fragment built without
        // arguments, getArguments returns null and the next line throws.
        Bundle bundle = getArguments();
        category = bundle.getString("category");

        // One span in vertical orientation gives a plain single-column list. The override catches
        // and prints any exception thrown while prefetching nearby rows, so a failed prefetch is
        // logged and skipped rather than left uncaught.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL) {
            @Override public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
                try {super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);} catch (Exception e) {e.printStackTrace();}
            }
        };
        // With GAP_HANDLING_NONE the layout manager does not move items to close gaps between
        // spans.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rv.setLayoutManager(layoutManager);

        adapter = new HUAN_PubBookListAdapter(new ArrayList<>());
        // A transparent footer, as wide as the screen and HUAN_D.HEIGHT_FOOTER tall, leaves that
        // much empty space after the last row.
        FrameLayout footView = new FrameLayout(mContext);
        footView.setBackgroundColor(Color.parseColor("#00000000"));
        footView.setLayoutParams(HUAN_D.FRAME(0,0,HUAN_D.WIDTH_SCREEN(),HUAN_D.HEIGHT_FOOTER));
        adapter.setFooterView(footView);

        adapter.setXiaoBookListAdapterListener(this);
        rv.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // displayType 1 is edit mode. In that mode a tap only toggles selection, and the
                // row's screen is not opened.
                if (displayType == 1) {
                    ((HUAN_PubBookListAdapter)adapter).selectIndex(position);
                } else {
                    // Finished downloads open the delete screen, which is given only the row's ID
                    // string.
                    if (HUAN_PubMineListFragment.this.category.equals("下载完成")) {
                        Intent intent = new Intent(mContext, HUAN_PubDeletePatchActivity.class);
                        intent.putExtra("ID", HUAN_F.getStr((Map)adapter.getData().get(position),"ID"));
                        startActivity(intent);
                    } else if (HUAN_PubMineListFragment.this.category.equals("正在下载")) {
                        Intent intent = new Intent(mContext, HUAN_PubDownloadingActivity.class);
                        intent.putExtra("ID", HUAN_F.getStr((Map)adapter.getData().get(position),"ID"));
                        startActivity(intent);
                    } else if (HUAN_PubMineListFragment.this.category.equals("历史记录")) {
                        Map book = (Map)adapter.getData().get(position);
                        if (HUAN_F.getInt(book, "bookType") == HUAN_D.BookTypeRadio) {
                            Intent intent = new Intent(mContext, HUAN_YouRadioPlayerActivity.class);
                            intent.putExtra("KEY_BOOK", new Gson().toJson(book));
                            startActivity(intent);
                        } else {
                            // Gson turns the stored JSON back into a HUAN_BookMark. The book ID,
                            // chapter ID and begin value all come from it, not from the row's
                            // other keys.
                            String kXiaoBookmarkStr = HUAN_F.getStr(book,"kXiaoBookmarkStr");
                            HUAN_BookMark curBookMark = new Gson().fromJson(kXiaoBookmarkStr, new TypeToken<HUAN_BookMark>(){}.getType());
                            String bookID = curBookMark.getBookID();
                            String chapterID = curBookMark.getChapterID();

                            // The fallback search below uses only the first part's chapterArr, so
                            // a chapter that sits in a later part is not found there.
                            Map bookDic = HUAN_F.toMap(HUAN_F.read(String.format("FILE_%s_bookDic.json", bookID)));
                            List partArr = HUAN_F.getList(bookDic, "partArr");
                            Map partDic = HUAN_F.getMap(partArr, 0);
                            List chapterArr = HUAN_F.getList(partDic, "chapterArr");

                            String path = String.format("FILE_ChapterArr_%s/FILE_Chapter_%s_Dic.json", bookID, chapterID);
                            Map chapterDic = HUAN_F.toMap(HUAN_F.read(path));
                            // When the chapter file gives an empty map, the chapter with the same
                            // chapterID is taken from chapterArr. Example: chapterID "c7" with no
                            // file and chapterArr holding c5, c7, c9 picks the c7 map at index 1.
                            // With no match, chapterDic stays as read and is sent that way.
                            if (HUAN_F.len(chapterDic) == 0) {
                                for (int j2=0; j2<HUAN_F.len(chapterArr); j2++) {
                                    Map dic = HUAN_F.getMap(chapterArr, j2);
                                    if (HUAN_F.getStr(dic,"chapterID").equals(chapterID)) {
                                        chapterDic = dic;
                                        break;
                                    }
                                }
                            }

                            // The player gets the bookmark's begin value, the book ID and the
                            // chapter map as a JSON string.
                            Intent intent = new Intent(mContext, HUAN_YouPlayerActivity.class);
                            intent.putExtra("begin", curBookMark.getBegin());
                            intent.putExtra("ID", bookID);
                            intent.putExtra("chapterDicString", new Gson().toJson(chapterDic));
                            startActivity(intent);
                        }
                    } else if (HUAN_PubMineListFragment.this.category.equals("我的书签")) {
                        // Bookmark rows resume the same way as non-radio history rows: decode
                        // kXiaoBookmarkStr, load the chapter file or fall back to the first part's
                        // chapterArr, then open HUAN_YouPlayerActivity.
                        String kXiaoBookmarkStr = HUAN_F.getStr((Map)adapter.getData().get(position),"kXiaoBookmarkStr");
                        HUAN_BookMark curBookMark = new Gson().fromJson(kXiaoBookmarkStr, new TypeToken<HUAN_BookMark>(){}.getType());

                        String bookID = curBookMark.getBookID();
                        String chapterID = curBookMark.getChapterID();

                        Map bookDic = HUAN_F.toMap(HUAN_F.read(String.format("FILE_%s_bookDic.json", bookID)));
                        List partArr = HUAN_F.getList(bookDic, "partArr");
                        Map partDic = HUAN_F.getMap(partArr, 0);
                        List chapterArr = HUAN_F.getList(partDic, "chapterArr");

                        String path = String.format("FILE_ChapterArr_%s/FILE_Chapter_%s_Dic.json", bookID, chapterID);
                        Map chapterDic = HUAN_F.toMap(HUAN_F.read(path));
                        if (HUAN_F.len(chapterDic) == 0) {
                            for (int j2=0; j2<HUAN_F.len(chapterArr); j2++) {
                                Map dic = HUAN_F.getMap(chapterArr, j2);
                                if (HUAN_F.getStr(dic,"chapterID").equals(chapterID)) {
                                    chapterDic = dic;
                                    break;
                                }
                            }
                        }

                        Intent intent = new Intent(mContext, HUAN_YouPlayerActivity.class);
                        intent.putExtra("begin", curBookMark.getBegin());
                        intent.putExtra("ID", bookID);
                        intent.putExtra("chapterDicString", new Gson().toJson(chapterDic));
                        startActivity(intent);
                    } else if (HUAN_PubMineListFragment.this.category.equals("我的收藏") ||
                            HUAN_PubMineListFragment.this.category.equals("电脑上传")) {
                        // Favorite and uploaded books: radio books open the radio player and all
                        // others open the detail screen.
                        Map book = (Map)adapter.getData().get(position);
                        if (HUAN_F.getInt(book, "bookType") == HUAN_D.BookTypeRadio) {
                            Intent intent = new Intent(mContext, HUAN_YouRadioPlayerActivity.class);
                            intent.putExtra("KEY_BOOK", new Gson().toJson(book));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, HUAN_YouBookDetailActivity.class);
                            // The row is copied into a new HashMap and partArr is removed from the
                            // copy only. The JSON extra leaves out the chapter tree while the
                            // adapter's row keeps it.
                            Map bookM = new HashMap();
                            bookM.putAll(book);
                            bookM.remove("partArr");
                            intent.putExtra("KEY_BOOK", new Gson().toJson(bookM));
                            startActivity(intent);
                        }
                    } else {
                        // Custom categories open rows exactly as favorites do.
                        Map book = (Map)adapter.getData().get(position);
                        if (HUAN_F.getInt(book, "bookType") == HUAN_D.BookTypeRadio) {
                            Intent intent = new Intent(mContext, HUAN_YouRadioPlayerActivity.class);
                            intent.putExtra("KEY_BOOK", new Gson().toJson(book));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, HUAN_YouBookDetailActivity.class);
                            Map bookM = new HashMap();
                            bookM.putAll(book);
                            bookM.remove("partArr");
                            intent.putExtra("KEY_BOOK", new Gson().toJson(bookM));
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Returning true marks the long press as handled, so it starts nothing.
                return true;
            }
        });

        // All three upload views start hidden and become visible only when the category is "电脑上传".
        tv_upload_file_guide.setVisibility(View.GONE);
        iv_upload_file_guide.setVisibility(View.GONE);
        tv_upload_file_status.setVisibility(View.GONE);
        if (category.equals("电脑上传")) {
            tv_upload_file_guide.setVisibility(View.VISIBLE);
            iv_upload_file_guide.setVisibility(View.VISIBLE);
            tv_upload_file_status.setVisibility(View.VISIBLE);
        }

        // The first load goes through reloadData, which now finds the adapter set and fills it for
        // this category.
        reloadData(category);
    }

    @Override
    public void onClick(View v) {
        
    }

    /**
     * The only place in this file that sets the "category" argument that initViewAndData reads.
     */
    public static HUAN_PubMineListFragment newInstance(String category){

        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        HUAN_PubMineListFragment fragment = new HUAN_PubMineListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list's timer stops with its view; initViewAndData starts it again for a new view.
        if (downloadProgressTimer != null) {downloadProgressTimer.cancel();downloadProgressTimer = null;}
        // Drops any message 1 that is already queued, so no refresh runs against the destroyed
        // view.
        refreshViewHandler.removeMessages(1);
    }

    @Override
    public void cancelDownload(String ID) {
        // Stops that book's download, then reloads. For "正在下载" the reload also cancels the timer
        // once no rows remain.
        HUAN_YouDownloadRequest.shared().stopBookWithID(ID);
        reloadData(category);
    }

    /**
     * The value is stored even while the adapter is null, but the adapter only learns the new mode
     * if it already exists.
     */
    public void setDisplayType(int displayType) {
        this.displayType = displayType;
        if (adapter != null) adapter.setMineDisplayType(this.displayType);
    }

    /**
     * Leaving edit mode deletes the checked rows of the current category. Each delete method
     * resets the adapter to display type 0 itself, either on its early return or in onPostExecute.
     */
    public void editFinished() {
        displayType = 0;
        ////delete patch data

        if (category.equals("我的收藏")) {
            deleteFavoritePatch();
        } else if (category.equals("电脑上传")) {
            deleteUploadDataPatch();
        } else if (category.equals("历史记录")) {
            deleteHistoryPatch();
        } else if (category.equals("我的书签")) {
            deleteBookMarkPatch();
        } else if (category.equals("下载完成")) {
            deleteDownloadedDataPatch();
        } else if (category.equals("正在下载")) {
            deleteDownloadingPatch();
        } else {//自定义分类
            // Any name that is not one of the six fixed ones is a custom category.
            deleteCustomCategoryPatch(category);
        }
    }
    public int getDisplayType() {return displayType;}

    /**
     * Runs on every timer tick through refreshViewHandler and reloads whatever category is
     * current.
     */
    public void refreshData() {
        reloadData(category);
    }

    public void reloadData(String category) {
        // category is stored before the null test, so a call made before initViewAndData still
        // records it. initViewAndData then replaces it with the argument value.
        this.category = category;
        if (adapter == null) return;

        // The adapter is told the category before the new data arrives.
        adapter.setMineCategory(category);
        if (this.category.equals("我的收藏")) {
            refreshFavoriteData();
        } else if (this.category.equals("电脑上传")) {
            refreshUploadData();
        } else if (this.category.equals("下载完成")) {
            refreshDownloadedData();
        } else if (this.category.equals("正在下载")) {
            refreshDownloadingData();
        } else if (this.category.equals("我的书签")) {
            refreshBookMarkData();
        } else if (this.category.equals("历史记录")) {
            refreshHistoryData();
        } else {//自定义分类
            refreshCustomCategory(this.category);
        }
    }

    ////////////CustomCategory
    private void refreshCustomCategory(String category) {
        // Each custom category has its own file, built by putting the name into the pattern.
        // Example: the name "Fav2" gives FILE_XIAO_MINE_CATEGORY_Fav2_Arr.json.
        String filePath = String.format("FILE_XIAO_MINE_CATEGORY_%s_Arr.json", category);
        List bookArr = HUAN_F.toList(HUAN_F.read(filePath));
        adapter.setNewData(bookArr);
    }
    private void deleteCustomCategoryPatch(String category) {
        String filePath = String.format("FILE_XIAO_MINE_CATEGORY_%s_Arr.json", category);
        List bookArr = HUAN_F.toList(HUAN_F.read(filePath));
        List bookArrM = new ArrayList();
        bookArrM.addAll(bookArr);
        // When nothing is stored or nothing is checked, the method only leaves edit mode, with no
        // task and no write.
        if (bookArrM.size()==0 || adapter.checkedArr.size()==0) {
            adapter.setMineDisplayType(0);
            return;
        }

        // The progress view belongs to HUAN_App.rootApp.curActivity, not to this fragment, and it
        // is dismissed in onPostExecute.
        HUAN_App.rootApp.curActivity.showProgressView();
        new AsyncTask<Void,Integer,String>() {
            @Override protected String doInBackground(Void... arg0) {
                // Each stored row whose ID matches any checked row is removed, and i-- makes the
                // next pass look at the row that slid into index i. Example: [A,B,C] with B
                // checked removes B at i=1, steps back to 0, and the loop then moves to 1 and
                // checks C.
                for (int i=0; i<bookArrM.size(); i++) {
                    Map bookDicM = HUAN_F.getMap(bookArrM, i);
                    for (int j=0; j<adapter.checkedArr.size(); j++) {
                        Map dic = HUAN_F.getMap(adapter.checkedArr, j);
                        if (HUAN_F.getStr(bookDicM,"ID").equals(HUAN_F.getStr(dic,"ID"))) {
                            bookArrM.remove(i);
                            i--;
                            break;
                        }
                    }
                }
                // The file is rewritten on the background thread. The adapter gets the shortened
                // list only afterwards, on the main thread.
                HUAN_F.write(filePath, bookArrM);
                return null;
            }
            @Override protected void onPostExecute(String result) {
                super.onPostExecute(result);
                adapter.setNewData(bookArrM);
                adapter.setMineDisplayType(0);
                HUAN_App.rootApp.curActivity.dismissProgressView();
            }
        }.execute();
    }


    ////////////FavoriteData
    private void refreshFavoriteData() {
        // The favorites list is shown as stored in FILE_favoriteArr.json.
        List bookArr = HUAN_F.toList(HUAN_F.read("FILE_favoriteArr.json"));
        adapter.setNewData(bookArr);
    }

    ////////////UploadData
    private void refreshUploadData() {
        // The upload list is shown as stored in FILE_uploadArr.json.
        List bookArr = HUAN_F.toList(HUAN_F.read("FILE_uploadArr.json"));
        adapter.setNewData(bookArr);
    }
    /**
     * Deleting uploaded books removes more than the list entry. For each checked book it also
     * drops the book's bookmarks by title, its history and favorite entries by ID, its chapter
     * JSON files, its mp3 files when it is a BookTypeYou book, and its FILE_<ID>_bookDic.json.
     */
    private void deleteUploadDataPatch() {
        List bookArrM = new ArrayList();
        bookArrM.addAll(HUAN_F.toList(HUAN_F.read("FILE_uploadArr.json")));
        if (bookArrM.size()==0 || adapter.checkedArr.size()==0) {
            adapter.setMineDisplayType(0);
            return;
        }

        HUAN_App.rootApp.curActivity.showProgressView();
        new AsyncTask<Void,Integer,String>() {
            @Override protected String doInBackground(Void... arg0) {
                for (int i=0; i<bookArrM.size(); i++) {
                    Map libBookDicM = HUAN_F.getMap(bookArrM, i);
                    // The bookmark, history and favorite cleanup runs for every checked book on
                    // each pass of the outer loop, before the ID test. These calls touch
                    // SharedPreferences and files from this background thread.
                    for (int j=0; j<adapter.checkedArr.size(); j++) {
                        Map bookDic = HUAN_F.getMap(adapter.checkedArr, j);
                        String title = HUAN_F.getStr(bookDic,"title");
                        deleteBookMarkWith(title);
                        String ID = HUAN_F.getStr(bookDic,"ID");
                        deleteHistoryBookWith(ID);
                        deleteFavoriteWithID(ID);
                        // A book's files are deleted and its row removed only when the stored row
                        // and the checked row share an ID.
                        if (HUAN_F.getStr(libBookDicM,"ID").equals(HUAN_F.getStr(bookDic,"ID"))) {
                            //delete book dir, line one book in lib
                            int bookType = HUAN_F.getInt(libBookDicM,"bookType");
                            List partArr = HUAN_F.getList(libBookDicM,"partArr");
                            // Chapter files are listed from the first part's chapterArr only. A
                            // book with no parts goes straight to deleting its bookDic file.
                            if (HUAN_F.len(partArr) > 0) {
                                Map partDic0 = HUAN_F.getMap(partArr, 0);
                                List chapterArr = HUAN_F.getList(partDic0,"chapterArr");

                                for (int jj=0; jj<HUAN_F.len(chapterArr); jj++) {
                                    Map chapterDic = HUAN_F.getMap(chapterArr, jj);
                                    String chapterID = HUAN_F.getStr(chapterDic,"chapterID");
                                    String filePath = HUAN_F.getFilePath( String.format("FILE_ChapterArr_%s/FILE_Chapter_%s_Dic.json", ID, chapterID));
                                    File file = new File(filePath);
                                    file.delete();
                                    // The mp3 under FILE_SrcArr_<ID> is looked for only for
                                    // BookTypeYou books, and it is deleted only if it exists.
                                    if (bookType == HUAN_D.BookTypeYou) {
                                        String srcPath = HUAN_F.getFilePath( String.format("FILE_SrcArr_%s/FILE_%s.mp3", ID, chapterID));
                                        File srcFile = new File(srcPath);
                                        if (srcFile.exists()) {
                                            srcFile.delete();
                                        }
                                    }
                                }
                            }
                            //delete book in lib dic
                            String filePath = String.format("FILE_%s_bookDic.json", ID);
                            // The result of File.delete is not checked, so a missing file does not
                            // stop the row removal that follows.
                            File file = new File(HUAN_F.getFilePath(filePath));
                            file.delete();

                            bookArrM.remove(i);
                            i--;
                            break;
                        }
                    }
                }
                // The shortened upload list is written back once, after all rows have been
                // checked.
                HUAN_F.write("FILE_uploadArr.json", bookArrM);
                return null;
            }
            @Override protected void onPostExecute(String result) {
                super.onPostExecute(result);
                adapter.setNewData(bookArrM);
                adapter.setMineDisplayType(0);
                HUAN_App.rootApp.curActivity.dismissProgressView();
            }
        }.execute();
    }


    ////////////FavoriteData
    private void deleteFavoriteWithID(String ID) {
        // Removes at most one favorite, the first row with this ID. A null ID or an empty list
        // returns without writing.
        if (ID == null) return;
        List bookArrM = new ArrayList();
        bookArrM.addAll(HUAN_F.toList(HUAN_F.read("FILE_favoriteArr.json")));
        if (bookArrM.size()==0) return;

        for (int t=0; t<bookArrM.size(); t++) {
            Map bookDicM = HUAN_F.getMap(bookArrM, t);
            if (HUAN_F.getStr(bookDicM,"ID").equals(ID)) {
                bookArrM.remove(t);
                break;
            }
        }
        HUAN_F.write("FILE_favoriteArr.json", bookArrM);
    }
    /**
     * Runs the same remove-by-ID pass as the custom category delete, but over
     * FILE_favoriteArr.json.
     */
    private void deleteFavoritePatch() {
        List bookArrM = new ArrayList();
        bookArrM.addAll(HUAN_F.toList(HUAN_F.read("FILE_favoriteArr.json")));
        if (bookArrM.size()==0 || adapter.checkedArr.size()==0) {
            adapter.setMineDisplayType(0);
            return;
        }

        HUAN_App.rootApp.curActivity.showProgressView();
        new AsyncTask<Void,Integer,String>() {
            @Override protected String doInBackground(Void... arg0) {
                for (int i=0; i<bookArrM.size(); i++) {
                    Map bookDicM = HUAN_F.getMap(bookArrM, i);
                    for (int j=0; j<adapter.checkedArr.size(); j++) {
                        Map dic = HUAN_F.getMap(adapter.checkedArr, j);
                        if (HUAN_F.getStr(bookDicM,"ID").equals(HUAN_F.getStr(dic,"ID"))) {
                            bookArrM.remove(i);
                            i--;
                            break;
                        }
                    }
                }
                HUAN_F.write("FILE_favoriteArr.json", bookArrM);
                return null;
            }
            @Override protected void onPostExecute(String result) {
                super.onPostExecute(result);
                adapter.setNewData(bookArrM);
                adapter.setMineDisplayType(0);
                HUAN_App.rootApp.curActivity.dismissProgressView();
            }
        }.execute();
    }


    ////////////HistoryData
    private void refreshHistoryData() {
        // History rows are the bookArr list inside FILE_XIAO_readedArrDic.json.
        String path = "FILE_XIAO_readedArrDic.json";
        Map readedArrDic = HUAN_F.toMap(HUAN_F.read(path));
        // When the stored map is empty the adapter data is not replaced, so rows already shown
        // stay on screen.
        if (readedArrDic.size() > 0) {
            List bookArr = HUAN_F.getList(readedArrDic, "bookArr");
            adapter.setNewData(bookArr);
        }
    }
    /**
     * Removes the first history row with this ID and writes the map back with the shortened list.
     * With no rows it returns without writing.
     */
    private void deleteHistoryBookWith(String ID) {
        String path = "FILE_XIAO_readedArrDic.json";
        Map readedArrDic = HUAN_F.toMap(HUAN_F.read(path));
        List bookArr = HUAN_F.getList(readedArrDic, "bookArr");

        if (bookArr.size()==0) return;

        List bookArrM = new ArrayList();
        bookArrM.addAll(bookArr);
        for (int t=0; t<bookArrM.size(); t++) {
            Map bookDicM = HUAN_F.getMap(bookArrM, t);
            if (HUAN_F.getStr(bookDicM,"ID").equals(ID)) {
                bookArrM.remove(t);
                break;
            }
        }
        readedArrDic.put("bookArr",bookArrM);
        HUAN_F.write(path, readedArrDic);
    }
    /**
     * Works like the other batch deletes, but the shortened list is put back under bookArr in the
     * same map, so the history file's other keys are written back unchanged.
     */
    private void deleteHistoryPatch() {
        String path = "FILE_XIAO_readedArrDic.json";
        Map readedArrDic = HUAN_F.toMap(HUAN_F.read(path));
        List bookArr = HUAN_F.getList(readedArrDic, "bookArr");

        List bookArrM = new ArrayList();
        bookArrM.addAll(bookArr);
        if (bookArrM.size()==0 || adapter.checkedArr.size()==0) {
            adapter.setMineDisplayType(0);
            return;
        }

        HUAN_App.rootApp.curActivity.showProgressView();
        new AsyncTask<Void,Integer,String>() {
            @Override protected String doInBackground(Void... arg0) {
                for (int i=0; i<bookArrM.size(); i++) {
                    Map bookDicM = HUAN_F.getMap(bookArrM, i);
                    for (int j=0; j<adapter.checkedArr.size(); j++) {
                        Map dic = HUAN_F.getMap(adapter.checkedArr, j);
                        if (HUAN_F.getStr(bookDicM,"ID").equals(HUAN_F.getStr(dic,"ID"))) {
                            bookArrM.remove(i);
                            i--;
                            break;
                        }
                    }
                }

                readedArrDic.put("bookArr",bookArrM);
                HUAN_F.write(path, readedArrDic);
                return null;
            }
            @Override protected void onPostExecute(String result) {
                super.onPostExecute(result);
                adapter.setNewData(bookArrM);
                adapter.setMineDisplayType(0);
                HUAN_App.rootApp.curActivity.dismissProgressView();
            }
        }.execute();
    }


    ////////////BookMarkData
    private void deleteBookMarkIndex(int t) {
        // Deletes the bookmarks that match row t by its ChapterName, Desc and Begin values,
        // looking only in books whose title equals the row's BookName. An index past the end does
        // nothing.
        if (adapter.getData().size() > t) {
            Map bookDicM = (Map)adapter.getData().get(t);

            String BookName = HUAN_F.getStr(bookDicM,"BookName");
            String ChapterName = HUAN_F.getStr(bookDicM,"ChapterName");
            String Desc = HUAN_F.getStr(bookDicM,"Desc");
            int begin = HUAN_F.getInt(bookDicM,"Begin");

            String path = "FILE_XIAO_markArrDic.json";
            Map bookMarkArrDic = HUAN_F.toMap(HUAN_F.read(path));
            List bookArr = HUAN_F.getList(bookMarkArrDic, "bookArr");
            if (HUAN_F.len(bookArr) > 0) {
                // Bookmarks are stored per book in the "bookMark" preferences, keyed by book
                // title, as a JSON list of HUAN_BookMark.
                SharedPreferences prefs = mContext.getSharedPreferences("bookMark", Context.MODE_PRIVATE);
                //遍历所有books
                for (Map bookDic : (List<Map>) bookArr) {
                    String title = HUAN_F.getStr(bookDic,"title");
                    if (!title.equals(BookName)) continue;

                    String rs = prefs.getString(title,null);
                    if (rs != null) {
                        List bookMarkArr = new Gson().fromJson(rs, new TypeToken<List<HUAN_BookMark>>(){}.getType());
                        for (HUAN_BookMark bookmark : (List<HUAN_BookMark>) bookMarkArr) {
                            // A bookmark matches only when chapter name, description and begin
                            // value are all equal.
                            if (ChapterName.equals(bookmark.getChapterName()) && Desc.equals(bookmark.getDesc()) && begin == bookmark.getBegin()) {
                                bookMarkArr.remove(bookmark);
                            }
                        }

                        // When a title has no bookmarks left, its preferences key is removed and
                        // its book leaves bookArr, and the bookArr key itself is removed once that
                        // list is empty. Otherwise the shorter list is saved back under the title.
                        if (HUAN_F.len(bookMarkArr) == 0) {
                            prefs.edit().remove(title).apply();
                            bookArr.remove(bookDic);
                            if (bookArr.size() > 0) {
                                bookMarkArrDic.put("bookArr",bookArr);
                            } else {
                                bookMarkArrDic.remove("bookArr");
                            }
                            HUAN_F.write(path, bookMarkArrDic);
                        } else {
                            String strJson = new Gson().toJson(bookMarkArr);
                            prefs.edit().putString(title, strJson).apply();
                        }
                    }
                }

                // The shown bookmark rows are rebuilt from the changed stores.
                refreshBookMarkData();
            }
        }
    }
    /**
     * Drops every bookmark of one title by removing its preferences key. FILE_XIAO_markArrDic.json
     * is left as is, and refreshBookMarkData skips any book whose key is absent, so that book's
     * rows disappear.
     */
    private void deleteBookMarkWith(String title) {
        SharedPreferences prefs = mContext.getSharedPreferences("bookMark", Context.MODE_PRIVATE);
        String rs = prefs.getString(title,null);
        if (rs != null) {
            prefs.edit().remove(title).apply();
        }
    }
    /**
     * Batch delete for bookmark rows. Each checked row carries one bookmark in kXiaoBookmarkStr,
     * and for every book in bookArr the stored bookmarks that HUAN_BookMark.equals finds equal to
     * a checked one are removed.
     */
    private void deleteBookMarkPatch() {
        String path = "FILE_XIAO_markArrDic.json";
        Map bookMarkArrDic = HUAN_F.toMap(HUAN_F.read(path));
        List bookArr = HUAN_F.getList(bookMarkArrDic, "bookArr");

        // Unlike the other delete methods, this early return also reloads the rows.
        if (bookArr.size()==0 || adapter.checkedArr.size()==0) {
            adapter.setMineDisplayType(0);
            refreshBookMarkData();
            return;
        }

        HUAN_App.rootApp.curActivity.showProgressView();
        new AsyncTask<Void,Integer,String>() {
            @Override protected String doInBackground(Void... arg0) {
                SharedPreferences prefs = mContext.getSharedPreferences("bookMark", Context.MODE_PRIVATE);
                
                for (int i=0; i<bookArr.size(); i++) {
                    Map bookDicM = HUAN_F.getMap(bookArr, i);
                    String title = HUAN_F.getStr(bookDicM,"title");
                    String rs = prefs.getString(title,null);
                    if (rs != null) {
                        List bookMarkArr = new Gson().fromJson(rs, new TypeToken<List<HUAN_BookMark>>(){}.getType());
                        if (HUAN_F.len(bookMarkArr) > 0) {
                            for (int j=0; j<bookMarkArr.size(); j++) {
                                HUAN_BookMark bookmark = (HUAN_BookMark)HUAN_F.get(bookMarkArr, j);
                                for (int jj=0; jj<adapter.checkedArr.size(); jj++) {
                                    Map dic = HUAN_F.getMap(adapter.checkedArr, jj);
                                    String kXiaoBookmarkStr = HUAN_F.getStr(dic, "kXiaoBookmarkStr");
                                    HUAN_BookMark bookmark2 = new Gson().fromJson(kXiaoBookmarkStr, new TypeToken<HUAN_BookMark>(){}.getType());

                                    // Each stored bookmark is compared with every checked row's
                                    // decoded bookmark. On a match it is removed and j-- revisits
                                    // the index, as in the row deletes.
                                    if (bookmark.equals(bookmark2)) {
                                        bookMarkArr.remove(j);
                                        j--;
                                        break;
                                    }
                                }
                            }
                        }

                        // A title with bookmarks left is saved back. A title with none loses its
                        // key and its book entry, and i-- keeps the next book from being skipped.
                        if (HUAN_F.len(bookMarkArr) > 0) {
                            String strJson = new Gson().toJson(bookMarkArr);
                            prefs.edit().putString(title, strJson).apply();
                        } else {
                            prefs.edit().remove(title).apply();
                            
                            bookArr.remove(i);
                            i--;
                        }
                    }
                }

                // bookArr is written back even when no title changed.
                bookMarkArrDic.put("bookArr",bookArr);
                HUAN_F.write(path, bookMarkArrDic);

                return null;
            }
            @Override protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // The adapter data is not set here directly; refreshBookMarkData rebuilds the rows
                // from the updated stores.
                adapter.setMineDisplayType(0);
                refreshBookMarkData();
                HUAN_App.rootApp.curActivity.dismissProgressView();
            }
        }.execute();
    }
    /**
     * Builds one row per bookmark: for each book in bookArr whose title has a preferences entry,
     * every stored bookmark yields a copy of the book map plus kXiaoBookmarkStr. Example: book A
     * with 2 bookmarks and book B with none give 2 rows, both copies of A.
     */
    private void refreshBookMarkData() {
        String path = "FILE_XIAO_markArrDic.json";
        Map bookMarkArrDic = HUAN_F.toMap(HUAN_F.read(path));
        List bookArr = HUAN_F.getList(bookMarkArrDic, "bookArr");

        List bookMarkArrAll = new ArrayList();
        if (HUAN_F.len(bookArr) > 0) {
            SharedPreferences prefs = mContext.getSharedPreferences("bookMark", Context.MODE_PRIVATE);
            //遍历所有books
            for (int i=0; i<bookArr.size(); i++) {
                //获取单个json(每本书)
                Map bookDic = HUAN_F.getMap(bookArr, i);
                String bookName_local = HUAN_F.getStr(bookDic,"title");

                String rs = prefs.getString(bookName_local,null);
                if (rs != null) {
                    List bookMarkArr = new Gson().fromJson(rs, new TypeToken<List<HUAN_BookMark>>(){}.getType());
                    if (HUAN_F.len(bookMarkArr) > 0) {
                        for (int jj=0; jj<bookMarkArr.size(); jj++) {
                            HUAN_BookMark bookmark = (HUAN_BookMark)bookMarkArr.get(jj);
                            
                            // Each bookmark gets a new map, so adding kXiaoBookmarkStr to one row
                            // leaves the other rows of that book unchanged.
                            Map bookDicNew = new HashMap();
                            bookDicNew.putAll(bookDic);
                            bookDicNew.put("kXiaoBookmarkStr",new Gson().toJson(bookmark));
                            bookMarkArrAll.add(bookDicNew);
                        }
                    }
                }
            }
        }
        adapter.setNewData(bookMarkArrAll);
    }


    ////////////DownloadingData
    private void deleteDownloadingPatch() {
        // When nothing is downloading or nothing is checked, the method leaves edit mode without
        // starting a task.
        if (HUAN_YouDownloadRequest.shared().willLoadBookMArr.size()==0 || HUAN_F.len(adapter.checkedArr)==0) {
            adapter.setMineDisplayType(0);
            return;
        }

        // The timer is stopped first so that no tick reloads the list while downloads are being
        // stopped. refreshDownloadingData in onPostExecute starts it again if rows remain.
        if (downloadProgressTimer != null) {downloadProgressTimer.cancel();downloadProgressTimer = null;}
        HUAN_App.rootApp.curActivity.showProgressView();
        new AsyncTask<Void,Integer,String>() {
            @Override protected String doInBackground(Void... arg0) {
                // Each checked ID is passed to stopBookWithID on the background thread.
                for (int i=0; i<adapter.checkedArr.size(); i++) {
                    Map dic = HUAN_F.getMap(adapter.checkedArr, i);
                    String ID = HUAN_F.getStr(dic,"ID");
                    HUAN_YouDownloadRequest.shared().stopBookWithID(ID);
                }
                return null;
            }
            @Override protected void onPostExecute(String result) {
                super.onPostExecute(result);
                adapter.setMineDisplayType(0);
                refreshDownloadingData();
                HUAN_App.rootApp.curActivity.dismissProgressView();
            }
        }.execute();
    }
    /**
     * Shows a new list filled from the download queue willLoadBookMArr, so later changes to the
     * queue appear only on the next reload.
     */
    private void refreshDownloadingData() {
        List bookArr = new ArrayList();
        if (HUAN_YouDownloadRequest.shared().willLoadBookMArr.size() > 0) {
            bookArr.addAll(HUAN_YouDownloadRequest.shared().willLoadBookMArr);
        }
        adapter.setNewData(bookArr);

        // The refresh loop keeps itself going while books are queued: each tick comes back here,
        // and the first reload that finds the queue empty cancels the timer.
        if (bookArr.size() > 0) {
            if (downloadProgressTimer == null) timerProgress();
        } else {
            if (downloadProgressTimer != null) {downloadProgressTimer.cancel();downloadProgressTimer = null;}
        }
    }


    ////////////DownloadedData
    private void deleteDownloadedDataPatch() {
        // FILE_finishArrDic.json maps each finished book ID to its book map. Deleting a book
        // removes its chapter files, its FILE_<ID>_finishedDic.json and its entry in that map.
        String path = "FILE_finishArrDic.json";
        Map finishArrDic = HUAN_F.toMap(HUAN_F.read(path));
        if (finishArrDic.size()==0 || adapter.checkedArr.size()==0) {
            adapter.setMineDisplayType(0);
            return;
        }

        HUAN_App.rootApp.curActivity.showProgressView();
        new AsyncTask<Void,Integer,String>() {
            @Override protected String doInBackground(Void... arg0) {
                for (int i=0; i<adapter.checkedArr.size(); i++) {
                    Map dic = HUAN_F.getMap(adapter.checkedArr, i);
                    String bookID = HUAN_F.getStr(dic,"ID");
                    
                    // Checked IDs that have no entry in finishArrDic are passed over.
                    Map finishBookDic = HUAN_F.getMap(finishArrDic, bookID);
                    if (finishBookDic.size() > 0) {
                        // This inner path names the per-book file and is scoped to the if block.
                        // The write after the loop uses the outer path, FILE_finishArrDic.json.
                        String path = String.format("FILE_%s_finishedDic.json", bookID);
                        Map finishedDic = HUAN_F.toMap(HUAN_F.read(path));
                        if (finishedDic.size() > 0) {
                            if (HUAN_F.len(finishedDic) > 0) {
                                for (Map.Entry entry : (Set<Map.Entry>) finishedDic.entrySet()) {
                                    String chapterID = (String) entry.getKey();
                                    int state = HUAN_F.getInt(finishedDic,chapterID);
                                    // finishedDic maps chapter IDs to a state, and only chapters
                                    // whose state is 1 have their chapter file removed.
                                    if (state == 1) {
                                        String filePath = String.format("FILE_ChapterArr_%s/FILE_Chapter_%s_Dic.json", bookID, chapterID);
                                        HUAN_F.rm(filePath);
                                    }
                                }
                            }
                        }
                        // remove
                        HUAN_F.rm(path);
                        // Removing the book from finishArrDic drops it from the list at the next
                        // refreshDownloadedData.
                        finishArrDic.remove(bookID);
                    }
                }
                HUAN_F.write(path, finishArrDic);
                return null;
            }
            @Override protected void onPostExecute(String result) {
                super.onPostExecute(result);
                adapter.setMineDisplayType(0);
                refreshDownloadedData();
                HUAN_App.rootApp.curActivity.dismissProgressView();
            }
        }.execute();
    }
    /**
     * Reads FILE_finishArrDic.json in the background, turns each value into a row, sorts the rows
     * newest first, and only then hands the list to the adapter on the main thread. The fragment's
     * own progress bar shows in the meantime.
     */
    private void refreshDownloadedData() {
        showProgressView();
        // Created on the main thread, filled only in doInBackground and read only in
        // onPostExecute, so the adapter never gets it half built.
        List bookArr = new ArrayList();
        new AsyncTask<Void,Integer,String>() {
            @Override protected String doInBackground(Void... arg0) {
                String path = "FILE_finishArrDic.json";
                Map finishArrDic = HUAN_F.toMap(HUAN_F.read(path));
                if (finishArrDic.size() > 0) {
                    for (Map.Entry entry : (Set<Map.Entry>) finishArrDic.entrySet()) {
                        Map bookDic = HUAN_F.toMap(entry.getValue());
                        bookArr.add(bookDic);
                    }
                }
                // newest download first
                Collections.sort(bookArr, new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        // Sorts by DownloadTime, larger first. Example: times 200 and 100 give
                        // minus 100, so the 200 row returns -1 and comes first; equal times
                        // compare as 0.
                        long date1 = HUAN_F.getLong((Map)o1,"DownloadTime");
                        long date2 = HUAN_F.getLong((Map)o2,"DownloadTime");
                        long minus = date1 - date2;
                        if (minus > 0) {
                            return -1;
                        }else if (minus == 0) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                });

                return null;
            }
            @Override protected void onPostExecute(String result) {
                super.onPostExecute(result);
                dismissProgressView();
                adapter.setNewData(bookArr);
            }
        }.execute();
    }


    /**
     * Sets the upload guide text. A call made while the view is not bound is ignored.
     */
    public void updateUploadFileGuide(String str) {
        if (tv_upload_file_guide != null) tv_upload_file_guide.setText(str);
    }

    /**
     * Sets the upload status text, and likewise does nothing while the view is not bound.
     */
    public void updateUploadFileStatus(String str) {
        if (tv_upload_file_status != null) tv_upload_file_status.setText(str);
    }
}
