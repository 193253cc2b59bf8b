/*
 * Search page. A term comes from the keyboard's search action or a tapped history row.
 * performSearch saves it into a separator-joined history string in shared preferences (newest
 * first), shows a waiting dialog and asks the presenter to search. Results and hot tags come back
 * through the showSearchResult and showHotTags overrides. The history list is rebuilt from that
 * stored string on resume and whenever the search box becomes empty; single-row removal and
 * clear-all edit the same string and the adapter together. Pictures open in a lazily built image
 * watcher, whose save action is routed through a runtime storage-permission check.
 */
package com.garvotec.eggplant.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.adapter.ComicListAdapter;
import com.garvotec.eggplant.config.C;
import com.garvotec.eggplant.helper.DownloadHelper;
import com.garvotec.eggplant.helper.ImageWatcherHelperCreator;
import com.garvotec.eggplant.helper.ViewHelper;
import com.garvotec.eggplant.helper.WaitHelper;
import com.garvotec.eggplant.model.entity.ComicContentEntity;
import com.garvotec.eggplant.model.entity.SearchAllEntity;
import com.garvotec.eggplant.model.entity.WorkEntity;
import com.garvotec.eggplant.popupwindow.HistoryPopupWindow;
import com.garvotec.eggplant.util.CommonUtils;
import com.garvotec.eggplant.util.PermissionHelper;
import com.garvotec.eggplant.util.SPUtil;
import com.garvotec.eggplant.util.ScreenUtils;
import com.garvotec.eggplant.util.SoftKeyUtil;
import com.garvotec.eggplant.util.ToastUtil;
import com.garvotec.eggplant.widget.MessagePicturesLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.ielse.imagewatcher.ImageWatcherHelper;
import com.google.android.flexbox.FlexboxLayout;
import com.jaeger.library.StatusBarUtil;
import com.stub.StubApp;

import io.github.prototypez.savestate.core.annotation.AutoRestore;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * @描述 搜索页面
 */
@RuntimePermissions
public class SearchActivity extends SearchActivityNone implements MessagePicturesLayout.Callback {

    /**
     * Values for the "type" extra passed to start. Only TYPE_ALL changes the layout, in
     * onInitCircle; any other value keeps the layout's own order.
     */
    public final static int TYPE_COMIC = 1;
    public final static int TYPE_ALL = 2;


    @BindView(R.id.etSearch)
    EditText mEtSearch;
    @BindView(R.id.clearSearch)
    View mBtnClearSearch;
    @BindView(R.id.fl_history)
    FrameLayout flHistory;
    @BindView(R.id.recyclerHistory)
    RecyclerView mRecyclerHistory;
    @BindView(R.id.layoutNoSearch)
    View mLayoutNoSearch;
    @BindView(R.id.layoutSearchResultList)
    LinearLayout mLayoutSearchResultList;
    @BindView(R.id.recyclerComic)
    RecyclerView mRecyclerComic;
    @BindView(R.id.layoutComicTitle)
    View mLayoutComicTitle;
    @BindView(R.id.delAll)
    View mBtnDelAll;
    @BindView(R.id.topTitleView)
    View topTitleView;
    @BindView(R.id.flexBox)
    FlexboxLayout mFlexboxLayout;
    @BindView(R.id.tv_hot)
    TextView mTvHot;
    @BindView(R.id.noSearchResult)
    View noSearchResult;

    /**
     * Read from the intent in onIntentHandle and restored by AutoRestore after recreation.
     * onInitCircle relies on it already holding that value.
     */
    @AutoRestore
    int searchType;

    private HistoryPopupWindow historyPopupWindow;
    private Adapter historyAdapter;
    private ComicListAdapter comicAdapter;

    static {
        StubApp.interface11(5074);
    }

    /**
     * A null context is ignored silently, so callers need no check of their own.
     */
    public static void start(@Nullable Context context, int type) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    private ImageWatcherHelper imageWatcherHelper;

    @Override
    public int layoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void onBeforeCreateCircle() {
        // Turns off the default status bar handling and makes the bar transparent with dark icons.
        // In exchange, onInitCircle pads topTitleView with fitStatusBar so the title does not sit
        // under the bar.
        defaultStatusBar = false;
        StatusBarUtil.setTransparentForImageView(this, null);
        StatusBarUtil.setLightMode(this);
    }

    @Override
    public void onBackPressed() {

        // When the image watcher's handleBackPressed() returns true, back is consumed and the page
        // stays open.
        if (imageWatcherHelper != null && imageWatcherHelper.handleBackPressed()) {

            return;
        }
        super.onBackPressed();

    }

    public void onClickBackSearch(View view) {

        finish();
    }

    @Override
    public void onGridChanged(int newGridState, int extraSpace) {

    }

    @Override
    public void onPictureClick(ImageView imageView, SparseArray<ImageView> imageContainer, List<Uri> items, final int position) {

        // The watcher starts from the tapped view and gets the whole container and URI list, so
        // the user can page through all pictures of that item.
        getImageWatcher().show(imageView, imageContainer, items);
    }

    @Override
    public void onCellChanged(int pos, int oldGridState, int newGridState) {

    }

    @Override
    public void onPriceClick(ComicContentEntity.PriceBean priceBean, int id, int position) {

    }

    /**
     * Built on first use and then reused, so every picture click and back press goes to the same
     * watcher. It is attached to the multipleStatusView container.
     */
    public ImageWatcherHelper getImageWatcher() {

        if (imageWatcherHelper == null) {


            // A save request from the watcher goes through the generated permission dispatcher.
            // downloadFile runs only once WRITE_EXTERNAL_STORAGE is granted; if it is denied,
            // onStoragePermissionDenied runs instead.
            imageWatcherHelper = ImageWatcherHelperCreator.create(this, findViewById(R.id.multipleStatusView),
                    (uri, pictureView, imageView) -> SearchActivityPermissionsDispatcher.downloadFileWithPermissionCheck(this, uri, new ImageDownloadCallback(this, pictureView, imageView)));        }

        return imageWatcherHelper;
    }

    @Override
    public void onInitCircle() {
        super.onInitCircle();
        //调整状态栏的高度
        ViewHelper.fitStatusBar(topTitleView);
        //综合位置交换
        if (searchType == TYPE_ALL) {
            // For TYPE_ALL the comic title and list are removed and added again, which moves them
            // to the end of mLayoutSearchResultList after any other sections, keeping the title
            // above the list.
            mLayoutSearchResultList.removeView(mLayoutComicTitle);
            mLayoutSearchResultList.removeView(mRecyclerComic);
            mLayoutSearchResultList.addView(mLayoutComicTitle);
            mLayoutSearchResultList.addView(mRecyclerComic);
        }
        // Nested scrolling is turned off for both lists because they sit inside the page's
        // scrolling layout.
        mRecyclerHistory.setNestedScrollingEnabled(false);
        mRecyclerComic.setNestedScrollingEnabled(false);
        mRecyclerHistory.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerHistory.setHasFixedSize(true);
        historyAdapter = new Adapter();
        mRecyclerHistory.setAdapter(historyAdapter);
        comicAdapter = new ComicListAdapter(C.Recommend.SEARCH);
        mRecyclerComic.setAdapter(comicAdapter);
    }

    @Override
    public void onIntentHandle(@NonNull Intent intent) {
        super.onIntentHandle(intent);
        // Defaults to 0 when the extra is missing. 0 is neither TYPE_COMIC nor TYPE_ALL, so the
        // layout order stays unchanged.
        searchType = intent.getIntExtra("type", 0);
    }

    @Override
    public void onListenerCircle() {
        super.onListenerCircle();
        comicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                ComicThemeActivity.start(SearchActivity.this, comicAdapter.getData().get(position).getId());
            }
        });
        //绑定 软键盘操作事件
        mEtSearch.setOnEditorActionListener((v, actionId, event) -> {
            // 如果输入法的动作为ime_action_search
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Trimmed, so input made only of spaces counts as empty. The action returns true
                // in both branches, which consumes the search key even when only the toast is
                // shown.
                String sreachText = mEtSearch.getText().toString().trim();
                if (TextUtils.isEmpty(sreachText)) {
                    ToastUtil.getInstance().show(getResources().getString(R.string.please_input_tips));
                    return true;
                }
                performSearch(sreachText);

                return true;
            }
            return false;
        });
        //绑定 历史点击事件
        historyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            /**
             * 点击了历史搜索词
             */
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // setText fires the TextWatcher below. The text is not empty, so that only shows
                // the clear button; the search itself is started by performSearch right after.
                mEtSearch.setText(historyAdapter.getData().get(position));
                //将光标放在数据末尾
                mEtSearch.setSelection(mEtSearch.getText().length());
                performSearch(historyAdapter.getData().get(position));
            }

        });
        //绑定 删除历史点击事件
        historyAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {


            /**
             * 点击了删除按钮
             */
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // The del view is registered as a child-click target in Adapter.convert, so this
                // runs only for that button and not for a tap on the row.
                removeHistoryItem(historyAdapter.getData().get(position));
            }
        });
        //删除全部历史按钮
        mBtnDelAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除历史记录
                clearHistory();
            }
        });
        //清除搜索文本按钮
        mBtnClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which switches back to the history
                // view. No separate reset is needed here.
                mEtSearch.setText("");
            }
        });
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // When the trimmed text is empty, the page returns to the no-search state and
                // history is reloaded, so terms saved by the last search show up. Non-empty text
                // only shows the clear button; searching waits for the keyboard action or a
                // history tap.
                if (TextUtils.isEmpty(mEtSearch.getText().toString().trim())) {
                    mBtnClearSearch.setVisibility(View.GONE);
                    mLayoutNoSearch.setVisibility(View.VISIBLE);
                    mLayoutSearchResultList.setVisibility(View.GONE);
                    noSearchResult.setVisibility(View.GONE);
                    loadHistory();
                } else {
                    mBtnClearSearch.setVisibility(View.VISIBLE);

                }
            }
        });
    }





    private void clearHistory() {
        // An empty string is the stored form of "no history", which loadHistory and
        // removeHistoryItem both treat as nothing to show.
        SPUtil.put(this, "search_history", "");
        historyAdapter.setNewData(new ArrayList<>());
        flHistory.setVisibility(View.GONE);
    }

    /**
     * Splits the stored string on the separator and drops empty pieces. With separator S,
     * "dogScatS" gives ["dog", "cat"]. When nothing is stored, neither the list nor the visibility
     * of flHistory is changed; clearHistory and removeHistoryItem hide the panel themselves.
     */
    private void loadHistory() {
        String histroy = (String) SPUtil.get(this, "search_history", "");
        if (!TextUtils.isEmpty(histroy)) {
            flHistory.setVisibility(View.VISIBLE);
            List<String> list = new ArrayList<>();
            String[] histroySplit = histroy.split(getResources().getString(R.string.split_hint));

            for (String s : histroySplit) {
                if (!TextUtils.isEmpty(s)) {
                    list.add(s);
                }
            }
            historyAdapter.setNewData(list);

        }
    }

    /**
     * The stored history (each term followed by the separator) without the whole term text: with a
     * separator put before it, only separator + term + separator matches, so a term that merely
     * ends with the text stays whole.
     */
    private String withoutTerm(String history, String text) {
        // A separator is prepended so the first term also has a separator before it, and substring
        // then drops that extra separator. Trace with S and stored "catSdogS" removing "dog":
        // "ScatSdogS" becomes "ScatS", then "catS". An empty history gives "S" then "", so the
        // result stays empty.
        String split = getResources().getString(R.string.split_hint);
        return (split + history).replace(split + text + split, split).substring(split.length());
    }

    //删除单个历史Item
    private void removeHistoryItem(String text) {
        String history = (String) SPUtil.get(this, "search_history", "");
        if (TextUtils.isEmpty(history)) {
            return;
        }
        // Removes the whole term, the same format performSearch writes. The adapter list is then
        // updated separately so the list on screen matches the stored string.
        history = withoutTerm(history, text);
        SPUtil.put(this, "search_history", history);
        // List.remove(Object) drops only the first row equal to text. The stored string is read
        // back afterwards so the panel hides once the last term is gone.
        historyAdapter.getData().remove(text);
        historyAdapter.notifyDataSetChanged();
        String history1 = (String) SPUtil.get(SearchActivity.this, "search_history", "");
        if (TextUtils.isEmpty(history1)) {
            flHistory.setVisibility(View.GONE);
        }
    }

    //进行搜索
    private void performSearch(String text) {
        // Empty text stores nothing and sends no request. In onResume this guards the case where
        // the search box is blank.
        if (TextUtils.isEmpty(text))
            return;
        SoftKeyUtil.hideSoftKeyboard(this);
        //保存到搜索历史
        String oldHistry = (String) SPUtil.get(SearchActivity.this, "search_history", "");
        // Moves the term to the front and drops its earlier copy, so each term is stored once,
        // newest first. With separator S and stored "catSdogS", searching "dog" stores "dogScatS".
        // Only the whole earlier term is removed, so "番茄" stays whole when "茄" is searched.
        String strSearch = text + getResources().getString(R.string.split_hint) + withoutTerm(oldHistry, text);
        // The history is written before the request is sent, so the term is saved even if the
        // search fails.
        SPUtil.put(SearchActivity.this, "search_history", strSearch);
        //弹出正在加载框
        WaitHelper.show(this);
        // Results come back to showSearchResult and showHotTags.
        presenter.search(text);

    }

    /**
     * 显示搜索结果
     */
    @Override
    public void showSearchResult(SearchAllEntity dto) {
        // Every section of the result list is made visible again first, so sections hidden for an
        // earlier empty result show again when new data has items.
        for (int i = 0; i < mLayoutSearchResultList.getChildCount(); i++) {
            mLayoutSearchResultList.getChildAt(i).setVisibility(View.VISIBLE);
        }
        noSearchResult.setVisibility(View.GONE);
        mLayoutNoSearch.setVisibility(View.GONE);
        mLayoutSearchResultList.setVisibility(View.VISIBLE);
        //漫画
        comicAdapter.setNewData(dto.getComic());
        // A null or empty comic list hides the comic title and list.
        if (dto.getComic() == null || dto.getComic().size() == 0) {
            mLayoutComicTitle.setVisibility(View.GONE);
            mRecyclerComic.setVisibility(View.GONE);

        }





        // The comic title is hidden only by the branch above, so the no-result view appears
        // exactly when there were no comics. Example: an empty comic list hides the title, and
        // noSearchResult is shown; a list of three comics leaves the title visible and the
        // no-result view hidden.
        if (mLayoutComicTitle.getVisibility() == View.GONE) {
            noSearchResult.setVisibility(View.VISIBLE);
        }

    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void downloadFile(String uri, DownloadHelper.DownloadCallback downloadObserver) {

        DownloadHelper.download(uri, downloadObserver);
    }
    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showStorageRationale(PermissionRequest request) {

        // The rationale step continues straight to the system permission request without showing
        // any explanation.
        request.proceed();
    }



    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStoragePermissionDenied() {

        ToastUtil.getInstance().show(getResources().getString(R.string.no_prowr_to_down));
        // After the toast, the denial is passed on to PermissionHelper.handleDenied.
        PermissionHelper.handleDenied();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // History is reloaded on every resume, so the list reflects terms saved while the page was
        // in the background.
        loadHistory();
        // If the history popup is still open on resume, it is closed and the current trimmed text
        // is searched again. Blank text is skipped by performSearch.
        if (historyPopupWindow != null && historyPopupWindow.isShowing()) {
            historyPopupWindow.dismiss();
            performSearch(mEtSearch.getText().toString().trim());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (imageWatcherHelper != null) {
            // Sends the watcher the same back handling that onBackPressed uses, ignoring whether
            // it was consumed.
            imageWatcherHelper.handleBackPressed();
        }
    }

    public void onClickMoreComic(View view) {
        // Opens the more-results page for the current trimmed search text.
        Search2Activity.start(this, 12, mEtSearch.getText().toString().trim());
    }

    /**
     * 显示热门标签
     */
    @Override
    public void showHotTags(List<WorkEntity> works) {
        // A null or empty list hides both the hot label and the tag box, and no tags are built.
        if(CommonUtils.isEmpty(works)) {
            mTvHot.setVisibility(View.GONE);
            mFlexboxLayout.setVisibility(View.GONE);
            return;
        }else {
            mTvHot.setVisibility(View.VISIBLE);
            mFlexboxLayout.setVisibility(View.VISIBLE);

        }

        // Converted to pixels once and reused for the margins and the horizontal padding of every
        // tag.
        int p8 = ScreenUtils.dp2px(this, 8.0F);

        for (WorkEntity work : works) {
            TextView textView = new TextView(this);
            // Each tag wraps its text in width, has a fixed height of 32dp and 8dp of space to its
            // right and top, so tags flow into spaced rows.
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT, ScreenUtils.dp2px(this, 32.0F));
            params.rightMargin = p8;
            params.topMargin = p8;
            textView.setLayoutParams(params);
            textView.setTextColor(ContextCompat.getColor(this, R.color.black_text_color));
            textView.setPadding(p8, 0, p8, 0);
            textView.setBackgroundResource(R.drawable.shape_bg_white_corner);
            textView.setGravity(Gravity.CENTER);
            textView.setFocusable(true);
            textView.setClickable(true);
            textView.setText(work.getTitle());
            textView.setTextSize(13);
            // Each listener captures its own work from the loop, so a tap opens that title's
            // ComicThemeActivity.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ComicThemeActivity.start(SearchActivity.this, work.getId());
                }
            });
            mFlexboxLayout.addView(textView);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the generated dispatcher, which calls downloadFile or
        // onStoragePermissionDenied for the pending request.
        SearchActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    /**
     * One row per history term: the term is shown in R.id.value, and R.id.del is registered for
     * the child-click handling set up in onListenerCircle.
     */
    private static class Adapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public Adapter() {
            super(R.layout.item_search_history);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper
                    .setText(R.id.value, item).addOnClickListener(R.id.del);
        }
    }

}
