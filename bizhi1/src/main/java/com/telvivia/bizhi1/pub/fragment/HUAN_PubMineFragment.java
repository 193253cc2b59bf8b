/*
 * Runs the personal-library screen: a ViewPager with one list page per category, a tab indicator
 * bound to it, and a hidden drag list for reordering the categories. The ordered category names in
 * dragListData drive all three views. They are loaded and merged with custom categories on the
 * first resume, saved with HUAN_F.write after drags and moves, and turned into pages by
 * createContentView. Buttons switch the current page between browse and edit mode, move checked
 * items to another category through HUAN_PubMoveActivity, or reopen the first history entry in a
 * player. Showing the "电脑上传" page starts a local web upload service, and a broadcast receiver
 * turns each uploaded file into book records in a background task.
 */
package com.telvivia.bizhi1.pub.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.activity.HUAN_PubMoveActivity;
import com.telvivia.bizhi1.pub.adapter.HUAN_PubCategoryDragSortRecyclerAdapter;
import com.telvivia.bizhi1.pub.adapter.HUAN_PubCategoryNavigatorAdapter;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.telvivia.bizhi1.pub.utils.HUAN_BookMark;
import com.telvivia.bizhi1.pub.wifitransfer.HUAN_WifiTransferUtils;
import com.telvivia.bizhi1.pub.wifitransfer.HUAN_WifiTransferWebService;
import com.telvivia.bizhi1.you.activity.HUAN_YouPlayerActivity;
import com.telvivia.bizhi1.you.activity.HUAN_YouRadioPlayerActivity;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * The fragment is its own click listener, tab delegate, drag starter and page-change listener, so
 * each of those callbacks below works on the same fields: dragListData, vp and vpFragmentAdapter.
 */
public class HUAN_PubMineFragment extends HUAN_PublicFragment implements View.OnClickListener, HUAN_PubCategoryNavigatorAdapter.CategoryNavigatorAdapterDelegate,HUAN_PubCategoryDragSortRecyclerAdapter.StartDragListener, ViewPager.OnPageChangeListener {
    TextView huan2_tv_title;
    Button btn_edit, btn_finish, btn_move;
    LinearLayout menu_container;
    MagicIndicator menu_indicator;
    ViewPager vp;
    ImageView edit_btn;
    /**
     * Ordered category names, where index i is both pager page i and tab i. It is filled on the
     * first resume, changed in place by drags and moves, and replaced by a freshly read list when
     * a later resume finds a different saved order.
     */
    List<String> dragListData = new ArrayList<>();
    RecyclerView lv_drag_sort;
    CommonNavigator commonNavigator;
    HUAN_PubCategoryNavigatorAdapter commonNavigatorAdapter;
    HUAN_PubCategoryDragSortRecyclerAdapter dragSortListAdapter;
    /**
     * User-created categories read from FILE_XIAO_customMemuArr.json. They are appended to the
     * order when missing, and they decide whether the move button is offered in edit mode.
     */
    List<String> customMemuArr = new ArrayList<>();
    CategoryFragmentAdapter vpFragmentAdapter;
    /**
     * Request code passed to startActivityForResult for HUAN_PubMoveActivity and matched in
     * onActivityResult.
     */
    private static final int REQUEST_MOVE = 1;

    /**
     * Shows the reorder list. It does nothing while dragListData is empty. The adapter and
     * ItemTouchHelper are created once and reloaded on later calls.
     */
    private void showMenuSortData() {
        if (dragListData.size() == 0) {
            return;
        }
        if (dragSortListAdapter == null) {
            dragSortListAdapter = new HUAN_PubCategoryDragSortRecyclerAdapter(dragListData, mContext);
            dragSortListAdapter.setDraglistener(this);
            lv_drag_sort.setAdapter(dragSortListAdapter);
            lv_drag_sort.setLayoutManager(new LinearLayoutManager(mContext));
            lv_drag_sort.setAdapter(dragSortListAdapter);
            // itemTouchHelper only exists after the list has been shown once, and startDragItem
            // relies on it being set by then.
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(lv_drag_sort);
        } else {
            dragSortListAdapter.reloadListData(dragListData);
        }
        lv_drag_sort.setVisibility(View.VISIBLE);

    }

    private ItemTouchHelper itemTouchHelper;
    /**
     * Drag-only touch handling for the reorder list. The data is swapped live during the drag,
     * then saved and the pages rebuilt once the drag ends.
     */
    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only vertical drag directions are allowed, and the swipe flags are 0, so rows cannot
            // be swiped away.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder) {
            // ItemTouchHelper calls this each time the dragged row passes another row. Swapping
            // the two entries in dragListData keeps the backing list in the displayed order
            // without rebuilding pages mid-drag. Returning true accepts the move.
            dragSortListAdapter.notifyItemMoved(oldHolder.getAdapterPosition(), newHolder.getAdapterPosition());
            Collections.swap(dragListData, oldHolder.getAdapterPosition(), newHolder.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder source, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {

        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            return true;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // clearView runs when the drag interaction ends. The new order is pushed to the
            // adapter, saved under FILE_XIAO_sortedMineMemuArr.json, and the pages and tabs are
            // rebuilt so they follow it.
            dragSortListAdapter.reloadListData(dragListData);
            HUAN_F.write("FILE_XIAO_sortedMineMemuArr.json", dragListData);
            createContentView();
        }
    };

    @Override
    protected int getLayout() {
        // Layout inflated by the base class into rootView, which the view lookups below read from.
        return R.layout.fragment_xiao_mine;
    }

    @Override
    protected void initViewAndData() {
        huan2_tv_title = rootView.findViewById(R.id.huan2_tv_title);
        btn_edit = rootView.findViewById(R.id.btn_edit);
        btn_finish = rootView.findViewById(R.id.btn_finish);
        btn_move = rootView.findViewById(R.id.btn_move);
        menu_container = rootView.findViewById(R.id.menu_container);
        lv_drag_sort = rootView.findViewById(R.id.lv_drag_sort);


        edit_btn = rootView.findViewById(R.id.edit_btn);
        menu_indicator = rootView.findViewById(R.id.menu_indicator);
        vp = rootView.findViewById(R.id.vp);

        huan2_tv_title.setText(HUAN_AbStrUtil.l10n("我的"));
        btn_edit.setText(HUAN_AbStrUtil.l10n("编辑"));
        btn_edit.setOnClickListener(this);
        // btn_finish serves two roles. With this label it resumes playback; with the "批量删除" label
        // it finishes a batch delete. onClick chooses the role by comparing the label text.
        btn_finish.setText(HUAN_AbStrUtil.l10n("播放中"));
        btn_finish.setOnClickListener(this);


        edit_btn.setOnClickListener(this);
        btn_move.setText(HUAN_AbStrUtil.l10n("移动到"));
        btn_move.setOnClickListener(this);
    }


    /**
     * Guards the one-time load so that later resumes take the comparison branch instead of
     * appending the categories again.
     */
    private boolean isInited = false;

    @Override
    public void onResume() {
        super.onResume();
        // shouldInit belongs to the base class. Until it is true and the first load has run, every
        // resume takes the else branch.
        if (shouldInit && !isInited) {
            isInited = true;
            List sortedMineMemuArr = HUAN_F.toList(HUAN_F.read("FILE_XIAO_sortedMineMemuArr.json"));
            // With no saved order, the six built-in categories form the default order, and it is
            // saved at once so later resumes find it.
            if (sortedMineMemuArr == null || sortedMineMemuArr.size() == 0) {
                sortedMineMemuArr = new ArrayList<>();
                sortedMineMemuArr.add("我的收藏");
                sortedMineMemuArr.add("电脑上传");
                sortedMineMemuArr.add("历史记录");
                sortedMineMemuArr.add("我的书签");
                sortedMineMemuArr.add("下载完成");
                sortedMineMemuArr.add("正在下载");
                HUAN_F.write("FILE_XIAO_sortedMineMemuArr.json", sortedMineMemuArr);

            } else if (!sortedMineMemuArr.contains("电脑上传")) {
                sortedMineMemuArr.add(1, "电脑上传");
                HUAN_F.write("FILE_XIAO_sortedMineMemuArr.json", sortedMineMemuArr);
            }

            // Saved order first, then any custom category not yet in it. For example, saved [A, B]
            // and custom [B, C] give [A, B, C].
            dragListData.addAll(sortedMineMemuArr);
            customMemuArr = HUAN_F.toList(HUAN_F.read("FILE_XIAO_customMemuArr.json"));
            //添加尚未参与排序的自定义分类btn
            for (int i = 0; i < customMemuArr.size(); i++) {
                String customMenu = customMemuArr.get(i);
                if (!dragListData.contains(customMenu)) {
                    dragListData.add(customMenu);
                }
            }
            // Builds the pager adapter, registers the page listener and fills the indicator. Until
            // this has run, vpFragmentAdapter stays null.
            createContentView();
        } else {
            // Later resumes compare the saved order, with the custom categories not yet in it
            // appended as on the first run, with the one in memory. A different length or
            // any differing entry counts as changed and rebuilds the pages. Otherwise the current
            // page is only re-selected so it refreshes.
            customMemuArr = HUAN_F.toList(HUAN_F.read("FILE_XIAO_customMemuArr.json"));
            List sortedMineMemuArr = HUAN_F.toList(HUAN_F.read("FILE_XIAO_sortedMineMemuArr.json"));
            for (int i = 0; i < customMemuArr.size(); i++) {
                if (!sortedMineMemuArr.contains(customMemuArr.get(i))) {
                    sortedMineMemuArr.add(customMemuArr.get(i));
                }
            }
            boolean ifSortedChanged = false;
            if (sortedMineMemuArr.size() == dragListData.size()) {
                for (int i = 0; i < sortedMineMemuArr.size(); i++) {
                    // HUAN_F.getStr is used for both lists, so the comparison is by position.
                    // Saved [A, C, B] against shown [A, B, C] differ at index 1 and trigger a
                    // rebuild.
                    String savedCategory = HUAN_F.getStr(sortedMineMemuArr, i);
                    String shownCategory = HUAN_F.getStr(dragListData, i);
                    if (!savedCategory.equals(shownCategory)) {
                        ifSortedChanged = true;
                    }
                }
            } else {
                ifSortedChanged = true;
            }
            if (ifSortedChanged) {
                dragListData = sortedMineMemuArr;
                createContentView();
            } else {
                // Re-selecting the current page makes it refresh its list and, on the upload page,
                // re-check the transfer service.
                onPageSelected(vp.getCurrentItem());
            }

        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The upload service and receiver are torn down only here, so they keep running while the
        // fragment is paused.
        stopWifiUploadService();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        // Handles the result of the move screen. The "category" extra names the destination, and
        // the current page's checked keys are the items to move.
        if (requestCode == REQUEST_MOVE && resultCode == Activity.RESULT_OK) {

            String toCategory = dataIntent.getStringExtra("category");
            HUAN_PubMineListFragment itemFragment = (HUAN_PubMineListFragment) vpFragmentAdapter.fragments.get(vp.getCurrentItem());

            List<String> moveKeyArr = itemFragment.getCheckArr();
            String fromCategory = itemFragment.getCategory();
            // A move into the category the items already belong to changes nothing.
            if (fromCategory.equals(toCategory)) {
                return;
            }


            //从“移动到”功能点开启新分类
            if (!dragListData.contains(toCategory)) {

                // A destination not yet in the order is inserted right after "我的收藏". For example,
                // [我的收藏, 电脑上传] plus New gives [我的收藏, New, 电脑上传]. Without "我的收藏" nothing is
                // inserted and toIndex below stays 0.
                for (int i = 0; i < dragListData.size(); i++) {
                    String cate = HUAN_F.getStr(dragListData, i);
                    if (cate.equals("我的收藏")) {
                        dragListData.add(i + 1, toCategory);
                        break;
                    }
                }
                HUAN_F.write("FILE_XIAO_sortedMineMemuArr.json", dragListData);
            }
            // Page index of the destination, used to show that page after the rebuild. It defaults
            // to 0 when the name is not found.
            int toIndex = 0;
            for (int i = 0; i < dragListData.size(); i++) {
                String cate = HUAN_F.getStr(dragListData, i);
                if (cate.equals(toCategory)) {
                    toIndex = i;
                    break;
                }
            }

            //原分类删除moveKeyArr
            String fromCategoryFile = String.format("FILE_XIAO_MINE_CATEGORY_%s_Arr.json", fromCategory);
            // The favorites category keeps its items in FILE_favoriteArr.json, while every other
            // category uses the per-name file pattern above. The destination below follows the
            // same rule.
            if (fromCategory.equals("我的收藏")) {
                fromCategoryFile = "FILE_favoriteArr.json";
            }
            List fromCategoryMoveTargetArr = HUAN_F.toList(HUAN_F.read(fromCategoryFile));
            // removeAll drops every entry equal to a moved key, so duplicates in the source go
            // too.
            fromCategoryMoveTargetArr.removeAll(moveKeyArr);
            HUAN_F.write(fromCategoryFile, fromCategoryMoveTargetArr);

            //目标分类加上moveKeyArr
            String toCategoryFile = String.format("FILE_XIAO_MINE_CATEGORY_%s_Arr.json", toCategory);
            if (toCategory.equals("我的收藏")) {
                toCategoryFile = "FILE_favoriteArr.json";
            }
            List toCategoryMoveTargetArr = HUAN_F.toList(HUAN_F.read(toCategoryFile));
            // Moved keys are appended at the end of the destination. A key already present there
            // is added again.
            toCategoryMoveTargetArr.addAll(moveKeyArr);
            HUAN_F.write(toCategoryFile, toCategoryMoveTargetArr);
            //刷新界面
            createContentView();
            // Runs after the rebuild, so toIndex points into the new page list.
            vp.setCurrentItem(toIndex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Gives the tab adapter its own copy of the names, so later in-place edits to dragListData
     * reach the tabs only through reloadListData.
     */
    private void initMagicIndicator(List<String> menuArr) {
        List<String> dataList = new ArrayList<>();
        for (int i = 0; i < menuArr.size(); i++) {
            dataList.add(menuArr.get(i));
        }
        menu_indicator.setBackgroundColor(Color.parseColor("#f7f7f7"));
        if (commonNavigator == null) {
            commonNavigator = new CommonNavigator(mContext);
        }
        if (commonNavigatorAdapter == null) {
            commonNavigatorAdapter = new HUAN_PubCategoryNavigatorAdapter(dataList, mContext);
            commonNavigatorAdapter.setDelegate(this);
            commonNavigator.setAdapter(commonNavigatorAdapter);
        } else {
            commonNavigatorAdapter.reloadListData(dataList);
        }

        menu_indicator.setNavigator(commonNavigator);
        // Links the indicator to the pager so tab highlight and scrolling follow page changes.
        ViewPagerHelper.bind(menu_indicator, vp);

    }

    @Override
    public void categoryClicked(int position) {
        // A tab tap selects the page; the pager then reports it back through onPageSelected.
        vp.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Fragments are looked up by position in the adapter's list, which matches dragListData
        // index for index.
        HUAN_PubMineListFragment itemFragment = (HUAN_PubMineListFragment) vpFragmentAdapter.fragments.get(position);
        itemFragment.refreshData();
        if (itemFragment.getCategory().equals("电脑上传")) {
            // Leaving the upload page does not stop the service; only onDestroy does.
            startWifiTransferService();
        }
        btn_edit.setText(HUAN_AbStrUtil.l10n("编辑"));
        btn_finish.setText(HUAN_AbStrUtil.l10n("播放中"));
        btn_move.setVisibility(View.GONE);
        for (int j = 0; j < vpFragmentAdapter.fragments.size(); j++) {
            itemFragment = (HUAN_PubMineListFragment) vpFragmentAdapter.fragments.get(j);
            // Every page is put back to display type 0, the browse mode, so edit mode never
            // carries over to another page. The button labels above are reset to match.
            itemFragment.setDisplayType(0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // The arrow toggles the reorder list. The arrow image shows down while the list is hidden
        // and up while it is shown.
        if (v.getId() == R.id.edit_btn) {
            if (lv_drag_sort.getVisibility() == View.VISIBLE) {
                edit_btn.setImageDrawable(getResources().getDrawable(R.drawable.public_arrow_down_darkblue));
                lv_drag_sort.setVisibility(View.INVISIBLE);
            } else if (dragListData.size() == 0) {
                if (commonNavigatorAdapter.getmData() != null && commonNavigatorAdapter.getmData().size() > 0) {
                    dragListData.addAll(commonNavigatorAdapter.getmData());
                    showMenuSortData();
                    edit_btn.setImageDrawable(getResources().getDrawable(R.drawable.public_arrow_up_darkblue));
                }


            } else {
                showMenuSortData();
                edit_btn.setImageDrawable(getResources().getDrawable(R.drawable.public_arrow_up_darkblue));
            }
        } else if (v.getId() == R.id.btn_move) {
            HUAN_PubMineListFragment itemFragment = (HUAN_PubMineListFragment) vpFragmentAdapter.fragments.get(vp.getCurrentItem());
            // With nothing checked, the move screen is not opened.
            if (itemFragment.getCheckArr().size() == 0) {
                return;
            }
            Intent intent = new Intent(mContext, HUAN_PubMoveActivity.class);
            intent.putExtra("category", itemFragment.getCategory());
            // The current category is sent along so the move screen knows the source; the result
            // comes back in onActivityResult.
            startActivityForResult(intent, REQUEST_MOVE);
        } else if (v.getId() == R.id.btn_edit) {
            HUAN_PubMineListFragment itemFragment = (HUAN_PubMineListFragment) vpFragmentAdapter.fragments.get(vp.getCurrentItem());
            // Display type 1 is edit mode here. Tapping again leaves it and restores the browse
            // labels.
            if (itemFragment.getDisplayType() == 1) {
                itemFragment.setDisplayType(0);
                btn_edit.setText(HUAN_AbStrUtil.l10n("编辑"));
                btn_move.setVisibility(View.GONE);
                btn_finish.setText(HUAN_AbStrUtil.l10n("播放中"));
            } else {
                // Moving is offered only for "我的收藏" and user-created categories; the built-in ones
                // just get batch delete.
                if (itemFragment.getCategory().equals("我的收藏") || customMemuArr.contains(itemFragment.getCategory())) {
                    btn_move.setVisibility(View.VISIBLE);
                }
                itemFragment.setDisplayType(1);
                btn_edit.setText(HUAN_AbStrUtil.l10n("取消"));
                btn_finish.setText(HUAN_AbStrUtil.l10n("批量删除"));

            }

        } else if (v.getId() == R.id.btn_finish) {
            // Compares against the localized label, so this holds only while btn_edit has switched
            // btn_finish to its delete label.
            if (btn_finish.getText().toString().equals(HUAN_AbStrUtil.l10n("批量删除"))) {
                HUAN_PubMineListFragment itemFragment = (HUAN_PubMineListFragment) vpFragmentAdapter.fragments.get(vp.getCurrentItem());
                itemFragment.editFinished();
                btn_edit.setText(HUAN_AbStrUtil.l10n("编辑"));
                btn_move.setVisibility(View.GONE);
                btn_finish.setText(HUAN_AbStrUtil.l10n("播放中"));
            } else {
                // Playback resumes from the entry at index 0 of the "bookArr" list in
                // FILE_XIAO_readedArrDic.json; an empty list shows a toast instead.
                List readedArr = HUAN_F.getList(HUAN_F.toMap(HUAN_F.read("FILE_XIAO_readedArrDic.json")), "bookArr");
                if (HUAN_F.len(readedArr) == 0) {
                    Toast.makeText(mContext, HUAN_AbStrUtil.l10n("没有历史记录"), Toast.LENGTH_SHORT).show();
                    return;
                }
                Map book = HUAN_F.getMap(readedArr, 0);
                // Radio entries are passed whole as JSON to the radio player; every other book
                // type goes through its bookmark below.
                if (HUAN_F.getInt(book, "bookType") == HUAN_D.BookTypeRadio) { //电台
                    Intent intent = new Intent(mContext, HUAN_YouRadioPlayerActivity.class);
                    intent.putExtra("KEY_BOOK", new Gson().toJson(book));
                    startActivity(intent);
                } else {
                    String kXiaoBookmarkStr = HUAN_F.getStr(book, "kXiaoBookmarkStr"); //最后读的章节：bookID,chapterID,part[chapter],begin
                    Gson gson = new Gson();
                    HUAN_BookMark bookmark = gson.fromJson(kXiaoBookmarkStr, new TypeToken<HUAN_BookMark>() {
                    }.getType());
                    String bookID = bookmark.getBookID();
                    String chapterID = bookmark.getChapterID();
                    Map bookDic = HUAN_F.toMap(HUAN_F.read(String.format("FILE_%s_bookDic.json", bookID)));
                    // Picks the chapter as bookDic["partArr"][0]["chapterArr"][chapterIndex], so
                    // only the first part is searched.
                    Map chapterDic = HUAN_F.getMap(HUAN_F.getList(HUAN_F.getMap(HUAN_F.getList(bookDic, "partArr"), 0), "chapterArr"), bookmark.getChapterIndex());
                    Map uploadedArrChapterDic = HUAN_F.toMap(HUAN_F.read(String.format("FILE_ChapterArr_%s/FILE_Chapter_%s_Dic.json", bookID, chapterID)));
                    // A stored per-chapter dictionary, such as the ones written for uploaded
                    // books, overrides the matching keys of the chapter entry.
                    if (HUAN_F.len(uploadedArrChapterDic) > 0) {
                        chapterDic.putAll(uploadedArrChapterDic);
                    }
                    Intent intent = new Intent(mContext, HUAN_YouPlayerActivity.class);
                    intent.putExtra("begin", bookmark.getBegin());
                    intent.putExtra("ID", bookID);
                    intent.putExtra("chapterDicString", gson.toJson(chapterDic));
                    startActivity(intent);
                }
            }

        }

    }


    /**
     * Builds a fresh list fragment for each category in dragListData order. Every call replaces
     * all pages, even when only the order changed.
     */
    private void createContentView() {
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < dragListData.size(); i++) {
            String category = HUAN_F.getStr(dragListData, i);
            fragments.add(HUAN_PubMineListFragment.newInstance(category));
        }
        // The first call creates the adapter and adds the page listener once. Later calls only
        // swap in the new fragments.
        if (vpFragmentAdapter == null) {
            vpFragmentAdapter = new CategoryFragmentAdapter(getChildFragmentManager(), fragments);
            vp.setAdapter(vpFragmentAdapter);
            vp.addOnPageChangeListener(this);
        } else {
            vpFragmentAdapter.reloadData(fragments);
        }

        initMagicIndicator(dragListData);
    }

    @Override
    public void dragItemClick(int position) {
        edit_btn.setImageDrawable(getResources().getDrawable(R.drawable.public_arrow_down_darkblue));
        lv_drag_sort.setVisibility(View.INVISIBLE);
        vp.setCurrentItem(position);
    }

    @Override
    public void startDragItem(RecyclerView.ViewHolder viewHolder) {
        // Called by the sort adapter, for example from a drag handle, to begin a drag without
        // waiting for a long press.
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Pager adapter over a swappable fragment list. The field fragments is read directly by the
     * outer class to reach the page at a given index.
     */
    private class CategoryFragmentAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;
        private FragmentManager fm;

        public CategoryFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
            this.fm = fm;
        }

        /**
         * Old fragments are removed and the transaction is executed immediately.
         * FragmentPagerAdapter finds existing fragments by container id and position, so stale
         * ones left attached would be reused instead of the new instances.
         */
        public void reloadData(List<Fragment> fragments) {
            if (this.fragments != null) {
                FragmentTransaction ft = fm.beginTransaction();
                for (Fragment f : this.fragments) {
                    ft.remove(f);
                }
                ft.commit();
                fm.executePendingTransactions();
            }
            this.fragments = fragments;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged discard every page and ask getItem again,
            // so reordered lists are not drawn from old positions.
            return POSITION_NONE;
        }
    }


    /**
     * Set only while this fragment has registered it. stopWifiUploadService clears it after
     * unregistering.
     */
    private FileUploadFinishedMessageReceiver mFileUploadMessageReceiver;

    /**
     * Forwards the guide text only when the current page is the upload category; on any other page
     * it is dropped.
     */
    public void updateUploadFileGuide(String guideStr) {
        HUAN_PubMineListFragment itemFragment = (HUAN_PubMineListFragment) vpFragmentAdapter.fragments.get(vp.getCurrentItem());
        if (itemFragment.getCategory().equals("电脑上传")) {
            itemFragment.updateUploadFileGuide(guideStr);
        }

    }

    /**
     * Same page check as above. The upload page also reloads its list so finished books appear.
     */
    public void updateUploadFileStatus(String statusStr) {
        HUAN_PubMineListFragment itemFragment = (HUAN_PubMineListFragment) vpFragmentAdapter.fragments.get(vp.getCurrentItem());
        if (itemFragment.getCategory().equals("电脑上传")) {
            itemFragment.updateUploadFileStatus(statusStr);
            itemFragment.refreshData();
        }
    }

    /**
     * The upload folder is created, the service started and the receiver registered only when the
     * service is not already running, which keeps the receiver from being registered twice from
     * here.
     */
    private void startWifiTransferService() {
        if (!HUAN_WifiTransferUtils.isMainServiceRunning(getActivity(), "HUAN_WifiTransferWebService")) {
            File docFile = new File(HUAN_WifiTransferUtils.getWifiUploadPath());
            if (!docFile.exists()) docFile.mkdirs();
            HUAN_WifiTransferWebService.start(getActivity());
            mFileUploadMessageReceiver = new FileUploadFinishedMessageReceiver();
            IntentFilter intentFilter = new IntentFilter("com.telvivia.fileupload");
            getActivity().registerReceiver(mFileUploadMessageReceiver, intentFilter);
        }
        updateWifiUploadServiceConnectionStatus("HUAN_WifiTransferWebService");
    }

    private void updateWifiUploadServiceConnectionStatus(final String serverType) {

        // The Handler uses the calling thread's looper. The check runs once, 100 ms later, and
        // reports either the browser address, a Wi-Fi hint or "服务未开启".
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (HUAN_WifiTransferUtils.isMainServiceRunning(getActivity(), serverType)) {
                    String tips = "";
                    if (HUAN_WifiTransferUtils.getWifiConnectState(getActivity()) != NetworkInfo.State.CONNECTED) {
                        tips = "您的设备似乎未连接WiFi，请连接WiFi后重试";
                    } else {
                        // The port comes from the "serverPort" preference, with HUAN_F.HTTP_PORT as
                        // the default.
                        String address = "http://" + HUAN_WifiTransferUtils.getLocalIpAddress() + ":" + PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("serverPort", String.valueOf(HUAN_F.HTTP_PORT));
                        tips = "请在电脑上打开浏览器输入以下地址\n" + address + "\n支持mp3及相应打包成zip或rar的压缩包上传\n上传结束前不能离开此页面";
                    }
                    updateUploadFileGuide(tips);
                } else {
                    updateUploadFileGuide("服务未开启");
                }
            }
        };
        handler.postDelayed(runnable, 100);
    }

    private void stopWifiUploadService() {
        if (HUAN_WifiTransferUtils.isMainServiceRunning(getActivity(), "HUAN_WifiTransferWebService")) {
            HUAN_WifiTransferWebService.stop(getActivity());
        }
        if (mFileUploadMessageReceiver != null) {
            // Unregistering and clearing the field keeps a second call from unregistering the same
            // receiver again.
            getActivity().unregisterReceiver(mFileUploadMessageReceiver);
            mFileUploadMessageReceiver = null;
        }
    }

    /**
     * Receives the "com.telvivia.fileupload" broadcast for each finished upload. It ignores
     * broadcasts without a "fileName" extra and hands accepted files to createNovelAsyncTask.
     */
    private class FileUploadFinishedMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String extraFileName = intent.getStringExtra("fileName");
            if (extraFileName == null) {
                return;
            }
            String filePath = HUAN_WifiTransferUtils.getWifiUploadPath() + extraFileName;
            // The file name comes from the broadcast, so the resolved path must stay inside the
            // upload folder; names such as "../x.mp3" are ignored.
            if (!isInsideFolder(HUAN_WifiTransferUtils.getWifiUploadPath(), new File(filePath))) {
                return;
            }
            // 判断文件类型
            String[] arr = extraFileName.split("[.]");
            String type = "";
            if (arr.length > 0) {
                // The text after the last dot is the type. For example, "book.part1.zip" gives
                // "zip", and a name without dots gives the whole name.
                type = arr[arr.length - 1];
                // The check uses contains, not equals, so "mp3" or "rar" anywhere in the suffix
                // passes. Anything else is deleted and reported in a dialog.
                if (!type.toLowerCase().contains("rar") && !type.toLowerCase().contains("zip") && !type.toLowerCase().contains("mp3")) {
                    File f = new File(filePath);
                    f.delete();
                    String msg = "您上传的文件《" + extraFileName + "》暂不支持。\n仅支持mp3及相应打包成zip或rar的压缩包文件。";
                    new AlertDialog.Builder(getContext())
                            .setTitle("温馨提示")
                            .setMessage(msg)
                            .setNegativeButton(HUAN_AbStrUtil.l10n("确定"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create().show();
                    return;
                }
            }


            // Processing is marked on the upload page first; onPostExecute reports completion with
            // the same file name.
            updateUploadFileStatus("《" + extraFileName + "》处理中...");
            new createNovelAsyncTask().execute(filePath);
        }
    }

    /**
     * Resolves both paths canonically and requires the target to start with the base plus a
     * separator. Base "/up" does not accept "/up2/a.mp3". Any IOException counts as outside.
     */
    private static boolean isInsideFolder(String folderPath, File file) {
        try {
            String base = new File(folderPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Does the file work off the main thread and returns the path so onPostExecute can report
     * which file finished.
     */
    private class createNovelAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            String path = strings[0];
            // The checks run in order on the lowercased full path, so "a.zip.mp3" is treated as an
            // archive.
            if (path.toLowerCase().contains(".rar") || path.toLowerCase().contains(".zip")) {
                loadZipFile(path);
            } else if (path.toLowerCase().contains(".txt")) {
                loadText(path);
            } else if (path.toLowerCase().contains(".mp3")) {
                createYouWithMp3Path(path);
            }
            return path;
        }


        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            // The last path segment is the uploaded file name shown in the status text.
            String[] pathArr = path.split("/");
            if (pathArr == null || pathArr.length <= 0) {
                return;
            }
            String writeName = pathArr[pathArr.length - 1];
            updateUploadFileStatus("《" + writeName + "》处理完成");
        }
    }


    /**
     * Uses the name up to the first dot as a folder. For "story.v2.zip" the folder is upload path
     * + "story/". The archive is copied there, the original deleted, the contents extracted and
     * the copy deleted.
     */
    private void loadZipFile(String path) {
        String[] pathArr = path.split("/");
        String zipName = pathArr[pathArr.length - 1];
        String nameStr = zipName.split("[.]")[0];
        String folderPath = HUAN_WifiTransferUtils.getWifiUploadPath() + nameStr + "/";
        File folderFile = new File(folderPath);
        folderFile.mkdir();
        String copyZipPath = folderPath + zipName;
        HUAN_WifiTransferUtils.copyFile(path, copyZipPath);
        HUAN_WifiTransferUtils.delete(path);

        File zippedFile = new File(copyZipPath);
        boolean hasMp3 = false;
        try {
            if (copyZipPath.toLowerCase().contains(".rar")) {
                HUAN_WifiTransferUtils.unrar(zippedFile, folderPath);
            } else if (copyZipPath.toLowerCase().contains(".zip")) {
                HUAN_WifiTransferUtils.unzipFile(copyZipPath, folderPath);
            }
            HUAN_WifiTransferUtils.delete(copyZipPath);

            // listFiles is not recursive, so only mp3 files at the top level of the extracted
            // folder count.
            File[] listFile = folderFile.listFiles();

            for (int i = 0; i < listFile.length; i++) {
                String fileName = listFile[i].getName();
                if (!fileName.startsWith(".") && fileName.toLowerCase().endsWith(".mp3")) {
                    hasMp3 = true;
                }
            }
        } catch (Exception e) {
            // On any failure the extracted folder is left in place and no book is created.
            return;
        }

        // Folders without any mp3 are deleted. Otherwise createYouWith builds the book and deletes
        // the folder itself.
        if (hasMp3) {
            createYouWith(folderPath);
        } else {
            HUAN_WifiTransferUtils.delete(folderPath);
        }

    }

    /**
     * Wraps a single mp3 in a folder named before its first dot, so "song.mp3" becomes a
     * one-chapter book titled "song". The original upload is deleted afterwards.
     */
    private void createYouWithMp3Path(String mp3Path) {
        String[] pArr = mp3Path.split("/");
        String mp3name = pArr[pArr.length - 1];

        String folderName = mp3name.split("[.]")[0];
        String folderPath = HUAN_WifiTransferUtils.getWifiUploadPath() + folderName;

        File folderFile = new File(folderPath);
        folderFile.mkdir();
        HUAN_WifiTransferUtils.copyFile(mp3Path, folderPath + "/" + mp3name);
        createYouWith(folderPath);
        HUAN_WifiTransferUtils.delete(mp3Path);
    }

    /**
     * The folder's last path segment becomes the book title. String.split drops trailing empty
     * strings, so a path ending in "/" still yields the name. The book ID is the title plus the
     * current time in milliseconds.
     */
    private void createYouWith(String folderPath) {
        String[] pArr = folderPath.split("/");
        String shuMing = pArr[pArr.length - 1];
        String ID = shuMing + "_" + System.currentTimeMillis();
        List chapterArr = new ArrayList();
        File[] listFile = new File(folderPath).listFiles();
        List<File> mp3FileArr = new ArrayList<>();
        for (int i = 0; i < listFile.length; i++) {
            File f = listFile[i];
            if (!f.getName().startsWith(".") && f.getName().toLowerCase().endsWith(".mp3")) {
                mp3FileArr.add(f);
            }
        }
        // 按文件名中的数字升序排列，数字相同或无法解析时按字符串比较
        Collections.sort(mp3FileArr, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                String fileName = file1.getName();
                String anotherFileName = file2.getName();


                // Strips everything from a dot onward, so "track10.mp3" becomes "track10".
                fileName=fileName.replaceAll("\\.\\S*","");
                anotherFileName=anotherFileName.replaceAll("\\.\\S*","");


                // The value returned for the number pattern is what gets parsed, so names compare
                // by number when both parse.
                fileName = HUAN_F.match("[1-9][0-9]*", fileName);

                anotherFileName = HUAN_F.match("[1-9][0-9]*", anotherFileName);

                int result = 0;
                try {
                    // If both parse to 10 and 2, the result is 8, so 2 sorts first. Equal numbers
                    // fall back to comparing the two strings, and a parse failure (no digits, or
                    // too large for int) compares them as strings too.
                    result = Integer.parseInt(fileName) - Integer.parseInt(anotherFileName);
                    if (result == 0) {
                        result = fileName.compareTo(anotherFileName);
                    }

                } catch (Exception e) {
                    result = fileName.compareTo(anotherFileName);
                }
                Log.d("HUAN_PubMineFragment",file1.getName()+"-"+fileName+" vs "+file2.getName()+"-"+anotherFileName+" result:"+result);

                return result;
            }
        });
        // The sorted order sets the chapter order written below.
        listFile = mp3FileArr.toArray(new File[mp3FileArr.size()]);

        for (int i = 0; i < listFile.length; i++) {
            String fileName = listFile[i].getName();
            if (!fileName.startsWith(".") && fileName.toLowerCase().contains(".mp3")) {

                String chapterTitle = fileName.split("[.]")[0];
                // Each chapter ID is its title plus the current millisecond; each mp3 is copied to
                // its own path under FILE_SrcArr_ID.
                String chapterID = chapterTitle + "_" + System.currentTimeMillis();

                String srcPath = HUAN_F.getFilePath(String.format("FILE_SrcArr_%s/FILE_%s.mp3", ID, chapterID));
                HUAN_WifiTransferUtils.copyFile(listFile[i].getPath(), srcPath);

                List chapterSrcArr = new ArrayList();
                chapterSrcArr.add(srcPath);
                Map chapterDic = new HashMap();
                chapterDic.put("title", shuMing);
                chapterDic.put("ID", ID);
                chapterDic.put("chapterTitle", chapterTitle);
                chapterDic.put("chapterID", chapterID);
                chapterDic.put("UploadBook", 1);

                chapterDic.put("chapterSrcArr", chapterSrcArr);
                // Each chapter dictionary is written on its own and also kept in chapterArr for
                // the book record.
                HUAN_F.write(String.format("FILE_ChapterArr_%s/FILE_Chapter_%s_Dic.json", ID, chapterID),chapterDic);
                chapterArr.add(chapterDic);
            }
        }
        // The book holds a single part whose chapterArr lists every chapter. This is the shape the
        // playback code reads through partArr[0].chapterArr.
        Map bookDic = new HashMap();
        bookDic.put("title", shuMing);
        bookDic.put("ID", ID);
        bookDic.put("bookType", HUAN_D.BookTypeYou);
        bookDic.put("UploadBook", 1);
        // Only the day is stored, in yyyy-MM-dd form.
        String time = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        bookDic.put("time", time);
        Map partDic = new HashMap();
        partDic.put("chapterArr", chapterArr);
        List partArr = new ArrayList<>();
        partArr.add(partDic);
        bookDic.put("partArr", partArr);
        HUAN_F.write(String.format("FILE_%s_bookDic.json", ID),bookDic);

        //更新最新书籍列表
        List newArr = HUAN_F.toList(HUAN_F.read("FILE_uploadArr.json"));
        // The new book is appended to FILE_uploadArr.json; no existing entry is checked or
        // replaced.
        newArr.add(bookDic);
        HUAN_F.write("FILE_uploadArr.json",newArr);
        // The temporary folder is deleted only after every mp3 has been copied to its chapter
        // path.
        HUAN_WifiTransferUtils.delete(folderPath);
    }

    /**
     * Imports every non-hidden file whose name contains ".txt" in the folder through loadText,
     * then deletes the folder.
     */
    private void createXiaoWith(String folderPath) {
        File[] listFile = new File(folderPath).listFiles();
        for (int i = 0; i < listFile.length; i++) {
            String fileName = listFile[i].getName();
            if (!fileName.startsWith(".") && fileName.toLowerCase().contains(".txt")) {
                loadText(listFile[i].getPath());
            }
        }
        HUAN_WifiTransferUtils.delete(folderPath);
    }

    /**
     * Splits a text file into chapters and saves them as a text book with type BookTypeXiao. Any
     * exception is only logged, and the source file is deleted only when the whole import
     * succeeds.
     */
    private void loadText(String path) {
        File f = new File(path);
        try {
            // The text encoding is detected first so the reader below decodes with it.
            String charset = HUAN_WifiTransferUtils.getCharset(path);

            String[] pathArr = path.split("/");
            String xiaoshuo = pathArr[pathArr.length - 1];
            String shuming = xiaoshuo.split("[.]")[0];
            String uuid = shuming + "_" + System.currentTimeMillis();

            String newLine = "";
            String chapterName = "";
            String chapterContent = "";
            List chapterArr = new ArrayList();
            InputStream input = new FileInputStream(f);
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, charset));

            String tempString = null;
            while ((tempString = reader.readLine()) != null) {
                newLine = tempString;
                // A line counts as a heading when the pattern finds a Chinese or digit number of
                // one to five characters after 第, followed by 章, 回, 集 or 卷; for example "第十二章 启程".
                int isZhangJieLine = HUAN_F.len(HUAN_F.match("第[零一二三四五六七八九十百千壹贰叁肆伍陆柒捌玖拾佰仟0-9]{1,5}[章回集卷]{1}", newLine));
                //有章节字段又判断是章节名
                if (isZhangJieLine > 0 && chapterContent.length() > 0) {
                    // A heading closes the chapter collected so far, but only if it has content,
                    // so text before the first heading stays with it. For lines "intro", "第一章",
                    // "a", the first chapter is "intro" plus "第一章" plus "a".
                    Map chapterDic = createChapterDic(uuid, shuming, chapterName, chapterContent);
                    chapterDic.remove("chapterContent");
                    chapterArr.add(chapterDic);
                    chapterName = "";
                    chapterContent = "";
                }
                // Empty lines are skipped entirely; the first non-empty line of each chapter
                // becomes its name.
                if (newLine.length() > 0) {
                    if (chapterName.length() == 0) {
                        chapterName = newLine;
                    }
                    chapterContent += newLine + "\n";
                }
            }
            input.close();

            // The text after the last heading becomes the final chapter; a file with no non-empty
            // lines yields a book with no chapters.
            if (chapterContent.length() > 0) {
                Map chapterDic = createChapterDic(uuid, shuming, chapterName, chapterContent);
                chapterDic.remove("chapterContent");
                chapterArr.add(chapterDic);
            }
            // The same book layout as the mp3 import, so both kinds are read the same way from
            // FILE_uploadArr.json.
            Map bookDic = new HashMap();
            bookDic.put("title", shuming);
            bookDic.put("ID", uuid);
            bookDic.put("bookType", HUAN_D.BookTypeXiao);
            bookDic.put("UploadBook", 1);
            String time = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
            bookDic.put("time", time);

            Map partDic = new HashMap();
            partDic.put("chapterArr", chapterArr);
            List partArr = new ArrayList<>();
            partArr.add(partDic);
            bookDic.put("partArr", partArr);
            HUAN_F.write(String.format("FILE_%s_bookDic.json", uuid),bookDic);

            //更新最新书籍列表
            List newArr = HUAN_F.toList(HUAN_F.read("FILE_uploadArr.json"));
            newArr.add(bookDic);
            HUAN_F.write("FILE_uploadArr.json",newArr);
            HUAN_WifiTransferUtils.delete(path);

        } catch (FileNotFoundException e) {
            Log.d("TestFile", "The File doesn't not exist.");
        } catch (IOException e) {
            Log.d("TestFile", e.getMessage());
        } catch (Exception e) {
            Log.d("TestFile", e.getMessage());
        }
    }

    /**
     * Trims the name and cuts it to 15 characters, builds the chapter ID from it plus the current
     * millisecond, and writes the full dictionary, content included, under the book's chapter
     * path. Callers then remove chapterContent from the returned map, after this write has been
     * made.
     */
    private Map createChapterDic(String uuid, String shuming, String chapterName, String chapterContent) {
        Map chapterDic = new HashMap();
        chapterName = chapterName.trim();
        // For example, a 20-character heading keeps only its first 15 characters, in both the
        // chapter title and the ID.
        if (chapterName.length() > 15) {
            chapterName = chapterName.substring(0, 15);
        }
        String chapterID = chapterName + "_" + System.currentTimeMillis();
        chapterDic.put("ID", uuid);
        chapterDic.put("title", shuming);

        chapterDic.put("chapterID", chapterID);
        chapterDic.put("chapterTitle", chapterName);
        chapterDic.put("chapterContent", chapterContent);
        chapterDic.put("bookType", HUAN_D.BookTypeXiao);
        HUAN_F.write(String.format("FILE_ChapterArr_%s/FILE_Chapter_%s_Dic.json", uuid, chapterID),chapterDic);
        return chapterDic;
    }
}
