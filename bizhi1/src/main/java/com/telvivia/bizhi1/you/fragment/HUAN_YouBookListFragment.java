/*
 * Shows a paged list of books that the user filters by server, category and order through three
 * dropdown headers. Pages come from HUAN_DataRequest, and replies are cached in files. initUI
 * builds the list and its listeners, then either draws the menus from the general cached reply and
 * refreshes, or requests at once when that cache has no servers. refreshData sends the current
 * filter and page; its callback caches page-1 replies, rebuilds the menus and passes the reply to
 * refreshBookListView, which replaces or appends books. The selectedServer, selectedCategory and
 * selectedOrder fields are both the request parameters and the parts of the per-filter cache and
 * timestamp key.
 */
package com.telvivia.bizhi1.you.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;

import com.telvivia.bizhi1.HUAN_App;
import com.telvivia.bizhi1.HUAN_PublicAd;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.adapter.HUAN_PubBookListAdapter;
import com.telvivia.bizhi1.pub.adapter.HUAN_PubSubServerListAdapter;
import com.telvivia.bizhi1.pub.fragment.HUAN_PublicFragment;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.telvivia.bizhi1.you.activity.HUAN_YouBookDetailActivity;
import com.telvivia.bizhi1.you.activity.HUAN_YouRadioPlayerActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_DataRequest;
import com.example.guard.HUAN_F;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as the click listener for the header views and both reload buttons, and as the item
 * listener for all three ListView menus, so onClick and onItemClick branch on the view id.
 */
public class HUAN_YouBookListFragment extends HUAN_PublicFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The pending request, if any; refreshData cancels it before making another, and onDestroyView
     * cancels it too.
     */
    private HUAN_DataRequest dataRequest;
    /**
     * Page sent with the next request, counted from 1. Pull-to-refresh and filter changes set it
     * to 1, and load-more adds 1. Page 1 replaces the list, writes the caches and may rebuild the
     * menus; higher pages append.
     */
    int page = 1;
    /**
     * Shown when nothing at all could be loaded, neither servers nor earlier menus; tapping it
     * retries through refreshData.
     */
    @BindView(R.id.reload_btn)
    Button reload_btn;

    @BindView(R.id.loading_progress)
    ProgressBar loading_progress;

    @BindView(R.id.content_container)
    FrameLayout content_container;

    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.refresh)
    RefreshLayout refresh;

    // 分类视图
    @BindView(R.id.subcategory_container)
    LinearLayout subcategory_container;

    @BindView(R.id.subcategory_title_container)
    LinearLayout subcategory_title_container;

    @BindView(R.id.server_category_list_container)
    LinearLayout server_category_list_container;

    @BindView(R.id.server_text_bg)
    RelativeLayout server_text_bg;

    @BindView(R.id.server_text)
    TextView server_text;

    @BindView(R.id.category_text_bg)
    RelativeLayout category_text_bg;

    @BindView(R.id.color_text_bg)
    RelativeLayout color_text_bg;

    /**
     * Also the backdrop of the open menus: a click on it closes them.
     */
    @BindView(R.id.category_list_container)
    FrameLayout category_list_container;

    @BindView(R.id.category_text)
    TextView category_text;

    @BindView(R.id.color_text)
    TextView color_text;

    /**
     * Shown when the menus exist but the book list ends up empty.
     */
    @BindView(R.id.reload_list_btn)
    Button reload_list_btn;

    @BindView(R.id.book_content_container)
    LinearLayout book_content_container;

    @BindView(R.id.server_list)
    ListView server_list;
    @BindView(R.id.category_list)
    ListView category_list;
    @BindView(R.id.color_list)
    ListView color_list;

    /**
     * Set once in onResume while shouldInit holds; nothing else in this class reads it.
     */
    private boolean isInited = false;

    /**
     * Current filter values. Before any is chosen they are null, which String.format and string
     * concatenation both write as the text null, so cache keys still match.
     */
    private String selectedServer;

    private String selectedCategory;

    private String selectedOrder;

    /**
     * Each setter keeps its field and its header label in step, so change the selections only
     * through these setters.
     */
    private void setSelectedServer(String server) {
        selectedServer = server;
        server_text.setText(HUAN_AbStrUtil.l10n(server));
    }

    private void setSelectedCategory(String category) {
        selectedCategory = category;
        category_text.setText(HUAN_AbStrUtil.l10n(category));
    }

    private void setSelectedOrder(String order) {
        selectedOrder = order;
        color_text.setText(HUAN_AbStrUtil.l10n(order));
    }

    /**
     * Single-column book list whose data is replaced on page 1 and extended on later pages.
     */
    HUAN_PubBookListAdapter adapter;
    @Override
    protected int getLayout() {
        return R.layout.fragment_you;
    }

    @Override
    protected void initViewAndData() {
        initUI();
    }

    private void initUI() {

        // One span in a vertical direction makes this a plain list. Exceptions thrown while
        // prefetching neighbouring positions are printed instead of propagating.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
                try {
                    super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        gridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rv.setLayoutManager(gridLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.HORIZONTAL);
        itemDecoration.setDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.default_line_gray)));
        rv.addItemDecoration(itemDecoration);

        // Starts empty; books arrive later through setNewData or addData.
        List<Map> dataArr = new ArrayList<>();
        this.adapter = new HUAN_PubBookListAdapter(dataArr);
        adapter.onAttachedToRecyclerView(rv);
        rv.setAdapter(adapter);

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                // Pull-to-refresh restarts at page 1, so the reply replaces the list and may
                // rebuild the menus.
                page = 1;
                refreshData();
            }
        });

        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more asks for the next page; its reply is appended and the menus stay as
                // they are.
                page += 1;
                refreshData();
            }
        });
        refresh.setFooterHeight(150);

        this.adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped row's book map, taken straight from the adapter's data.
                Map dic = (Map) adapter.getData().get(position);

                int bookType = HUAN_F.getInt(dic, "bookType");
                // A radio book opens the radio player. Every other value, including a missing one,
                // opens book details.
                if (HUAN_D.BookTypeRadio == bookType) {
                    //电台
                    Intent intent = new Intent(mContext, HUAN_YouRadioPlayerActivity.class);
                    // The radio player receives the whole map as JSON under KEY_BOOK.
                    String sDic = new Gson().toJson(dic);
                    intent.putExtra("KEY_BOOK", sDic);
                    startActivity(intent);
                } else {
                    //书籍
                    Intent intent = new Intent(mContext, HUAN_YouBookDetailActivity.class);
                    // Copying first leaves the adapter's map intact while partArr is left out of
                    // the JSON passed to the details screen.
                    Map tmpDic = new HashMap();
                    tmpDic.putAll(dic);
                    tmpDic.remove("partArr");
                    String sDic = new Gson().toJson(tmpDic);
                    intent.putExtra("KEY_BOOK", sDic);
                    startActivity(intent);
                }

            }
        });

        // Starts with the content shown and all three menus hidden.
        content_container.setVisibility(View.VISIBLE);
        category_list_container.setVisibility(View.INVISIBLE);
        server_category_list_container.setVisibility(View.INVISIBLE);
        color_list.setVisibility(View.INVISIBLE);

        // Both the label and its background open the same menu, so a tap anywhere on a header
        // reacts.
        server_text.setOnClickListener(this);

        server_text_bg.setOnClickListener(this);

        category_text.setOnClickListener(this);

        category_text_bg.setOnClickListener(this);

        color_text.setOnClickListener(this);

        color_text_bg.setOnClickListener(this);

        category_list_container.setOnClickListener(this);

        reload_btn.setOnClickListener(this);

        reload_list_btn.setOnClickListener(this);

        // General cache: the last page-1 reply that carried servers, stored under a key with no
        // filter parts. It lets the menus appear before the network answers.
        String key = String.format("FILE_YOU_%s_categoryDic.json", "有声");
        Map cacheDic = HUAN_F.toMap(HUAN_F.read(key));

        // With no usable cache, startup takes the same path as tapping reload: spinner on, then
        // refreshData.
        if (cacheDic == null || cacheDic.size() == 0) {
            this.onClick(reload_btn);
        } else {
            int cacheCount = HUAN_F.len(getServerArr(HUAN_F.getMap(cacheDic, "filterDic")));
            if (0 == cacheCount) {
                this.onClick(reload_btn);
            } else {
                // Menus and books are drawn from the cache first; createContentView there picks
                // the default selections, and refreshData then requests them.
                this.loading_progress.setVisibility(View.INVISIBLE);
                createContentView(cacheDic);
                this.refreshData();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // shouldInit comes from the base fragment; the flag is only flipped here and no other work
        // is done.
        if (shouldInit) {
            if (!isInited) {
                isInited = true;

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending request and clears the field, so a later refreshData starts with a
        // fresh HUAN_DataRequest.
        if (this.dataRequest!=null) {
            this.dataRequest.cancel();
            this.dataRequest = null;
        }
    }
    @Override
    public void onClick(View v)
    {
        // Both reload buttons hide themselves, show the spinner and request the current filter and
        // page again; finishedBlock hides the spinner.
        if (v.getId() == R.id.reload_btn) {

            reload_btn.setVisibility(View.INVISIBLE);
            loading_progress.setVisibility(View.VISIBLE);
            refreshData();
        } else if (v.getId() == R.id.reload_list_btn) {

            reload_list_btn.setVisibility(View.INVISIBLE);
            loading_progress.setVisibility(View.VISIBLE);

            refreshData();
        } else if ((v.getId() == R.id.server_text) || (v.getId() == R.id.server_text_bg)) {
            //选择服务器和分类
            server_text_bg.setBackgroundResource(R.color.category_server_bg);
            // The server header and the category header open the same server-and-category panel;
            // they differ only in which header gets the active background and the active arrow.
            category_text_bg.setBackgroundColor(Color.WHITE);
            color_text_bg.setBackgroundColor(Color.WHITE);
            this.showServerCategoryListView();

            //设置图标
            Drawable up = getResources().getDrawable(R.drawable.public_ic_dropdown_active);
            Drawable down = getResources().getDrawable(R.drawable.public_ic_dropdown_normal);

            // Drawables given to setCompoundDrawables need explicit bounds, here each image's
            // minimum size, or they are not drawn.
            up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
            down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
            server_text.setCompoundDrawables(null, null , up,null);
            category_text.setCompoundDrawables(null, null , down,null);
            color_text.setCompoundDrawables(null, null , down,null);


        } else if ((v.getId() == R.id.category_text) || (v.getId() == R.id.category_text_bg)) {
            //选择服务器和分类
            server_text_bg.setBackgroundColor(Color.WHITE);
            category_text_bg.setBackgroundResource(R.color.category_server_bg);
            color_text_bg.setBackgroundColor(Color.WHITE);

            this.showServerCategoryListView();

            //设置图标
            Drawable up = getResources().getDrawable(R.drawable.public_ic_dropdown_active);
            Drawable down = getResources().getDrawable(R.drawable.public_ic_dropdown_normal);

            up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
            down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
            server_text.setCompoundDrawables(null, null , down,null);
            category_text.setCompoundDrawables(null, null , up,null);
            color_text.setCompoundDrawables(null, null , down,null);

        } else if ((v.getId() == R.id.color_text) || (v.getId() == R.id.color_text_bg)) {
            //选择序号
            server_text_bg.setBackgroundColor(Color.WHITE);
            // The order header opens the single order list instead and hides the
            // server-and-category panel.
            category_text_bg.setBackgroundColor(Color.WHITE);
            color_text_bg.setBackgroundResource(R.color.category_server_bg);

            this.showColorListView();

            //设置图标
            Drawable up = getResources().getDrawable(R.drawable.public_ic_dropdown_active);
            Drawable down = getResources().getDrawable(R.drawable.public_ic_dropdown_normal);

            up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
            down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
            server_text.setCompoundDrawables(null, null , down,null);
            category_text.setCompoundDrawables(null, null , down,null);
            color_text.setCompoundDrawables(null, null , up,null);

        } else if (v.getId() == R.id.category_list_container) {
            //隐藏
            this.hideSubCategoryListView();
        }
    }

    /**
     * Empties the list first so the previous filter's books never show under the new one, and
     * page goes back to 1. A stored list is shown at once and refreshed only if it is stale.
     * Without one, a request is made.
     */
    private void reloadCurrentCategoryLocalData() {

        this.adapter.setNewData(new ArrayList());
        page = 1;

        // Same key that refreshBookListView writes: for server s1, category c1 and order o1 it is
        // FILE_YOU_有声_s1_c1_o1_categoryDic.json.
        String key = "%s_%s_%s_%s";
        key = String.format(key, "有声", selectedServer, selectedCategory, selectedOrder);
        key = String.format("FILE_YOU_%s_categoryDic.json", key);
        Map dic = HUAN_F.toMap(HUAN_F.read(key));
        List dataArr = HUAN_F.getList(dic, "bookArr");

        if (HUAN_F.len(dataArr) > 0) {

            this.adapter.setNewData(dataArr);
            this.rv.scrollToPosition(0);

            this.reload_list_btn.setVisibility(View.INVISIBLE);
            this.loading_progress.setVisibility(View.INVISIBLE);
            this.book_content_container.setVisibility(View.VISIBLE);

            this.checkToRequestNewData();
        } else {

            this.reload_list_btn.setVisibility(View.INVISIBLE);
            this.loading_progress.setVisibility(View.VISIBLE);
            this.book_content_container.setVisibility(View.INVISIBLE);

            this.refreshData();
        }
    }

    private void checkToRequestNewData() {
        // Builds the same key as reloadCurrentCategoryLocalData and setRequestDataTimestamp; all
        // three must stay identical or the stored time is never found.
        String key = "%s_%s_%s_%s";
        key = String.format(key, "有声", selectedServer, selectedCategory, selectedOrder);
        key = String.format("FILE_YOU_%s_categoryDic.json", key);
        Map timestampDicM = HUAN_App.timestampDicM;
        double t = HUAN_F.getDouble(timestampDicM, key);
        double curt = HUAN_F.time();
        // Requests again only when the stored time for this key is more than kRefreshFrequency
        // (3600 * 8 = 28800) units of HUAN_F.time() old. The time is written by setRequestDataTimestamp under the
        // same key string.
        if (curt - t > HUAN_D.kRefreshFrequency) {

            this.refreshData();
        }
    }

    /**
     * Stores the current HUAN_F.time() under this filter's cache key in the app-wide
     * timestampDicM; its only caller runs after a page-1 reply with servers has been written.
     */
    private void setRequestDataTimestamp() {
        String key = "%s_%s_%s_%s";
        key = String.format(key, "有声", selectedServer, selectedCategory, selectedOrder);
        key = String.format("FILE_YOU_%s_categoryDic.json", key);
        Map timestampDicM = HUAN_App.timestampDicM;
        timestampDicM.put(key, HUAN_F.time());
    }

    /**
     * Sends one request for the current filter and page. HUAN_PublicAd's mayShowFullScreenAd is
     * called first on every request, including pull-to-refresh and load-more.
     */
    private void refreshData() {

        HUAN_PublicAd.shared().mayShowFullScreenAd();

        // Only one request is kept: one still pending is cancelled before the new one is made.
        if (this.dataRequest!=null) {
            this.dataRequest.cancel();
            this.dataRequest = null;
        }

        this.dataRequest = new HUAN_DataRequest();

        // Parameters are the current selections, still null on a first request with no cache, plus
        // the page number.
        Map map = new HashMap();
        map.put("server", selectedServer);
        map.put("category", selectedCategory);
        map.put("order", selectedOrder);
        map.put("page", page);

        dataRequest.getYouCategory(map);
        dataRequest.delegate = new HUAN_DataRequest.DataRequestDelegate() {
            @Override
            public void finishedBlock(Map dic) {
                // Both the refresh and the load-more indicators are stopped, whichever of them
                // started this request.
                loading_progress.setVisibility(View.INVISIBLE);
                refresh.finishRefresh();
                refresh.finishLoadMore();

                if (page == 1) {
                    //只缓存第一次的数据

                    Map filterDic = HUAN_F.getMap(dic, "filterDic");
                    // Replies without a server_category map are not cached, so a reply lacking
                    // menu data never overwrites cached menus.
                    int count = HUAN_F.len(getServerArr(filterDic));
                    if (count > 0) {
                        // Written twice: under the general key that initUI reads and under the
                        // per-filter key that reloadCurrentCategoryLocalData reads.
                        String key = String.format("FILE_YOU_%s_categoryDic.json", "有声");
                        HUAN_F.write(key, dic);

                        // Concatenation gives the same string as the format used elsewhere, for
                        // example 有声_s1_c1_o1, null selections included.
                        key = String.format("FILE_YOU_%s_categoryDic.json", "有声_" + selectedServer+"_"+selectedCategory+"_"+selectedOrder);
                        HUAN_F.write(key, dic);

                        //记录刷新时间
                        setRequestDataTimestamp();
                    }
                }

                //刷新UI
                createContentView(dic);
            }
        };
    }

    /**
     * Returns the keys of filterDic's server_category map in its iteration order, or an empty list
     * when that entry is absent. The code treats a nonzero length as the sign of a reply with menu
     * data. The cast requires the value to be a LinkedTreeMap, the map type Gson builds.
     */
    private List<String> getServerArr(Map filterDic) {
        List arr = new ArrayList();
        Map server_categoryDic = (LinkedTreeMap)filterDic.get("server_category");
        if (server_categoryDic!=null) {
            for (Object entry : server_categoryDic.entrySet()) {
                String server = (String)((Map.Entry) entry).getKey();
                arr.add(server);
            }
        }
        return arr;
    }

    /**
     * Chooses between the full-page error and the content, then rebuilds the menus when allowed
     * and fills the book list.
     */
    private void createContentView(Map dic) {

        Map filterDic = HUAN_F.getMap(dic, "filterDic");
        List serverArr = getServerArr(filterDic);
        // Servers already listed by an earlier createSubCategoryView; when there are some, a reply
        // without servers still reaches refreshBookListView instead of the full-page error.
        List shownServerArr = HUAN_F.getList(serverDic, "serverArr");
        // Example: the first reply has no server_category and no menu was ever built, so
        // len(serverArr)=0, page=1 and the shown count is 0. The reload button and a toast appear,
        // and the list is left alone.
        if (((HUAN_F.len(serverArr) == 0) && (page <= 1)) && HUAN_F.len(shownServerArr) == 0) {
            this.reload_btn.setVisibility(View.VISIBLE);
            this.content_container.setVisibility(View.INVISIBLE);
            Toast toast = Toast.makeText(mContext, HUAN_AbStrUtil.l10n("加载失败"), Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        this.reload_btn.setVisibility(View.INVISIBLE);
        this.content_container.setVisibility(View.VISIBLE);

        // Menus are rebuilt only for page 1, so loading more does not reset the selection lists, and
        // only from a reply that has servers, so a failed refresh keeps the menus built earlier.
        if (page == 1 && HUAN_F.len(serverArr) > 0) {
            //只在第一次请求时创建子菜单选择UI
            this.createSubCategoryView(filterDic);
        }

        this.refreshBookListView(dic);
    }

    HashMap serverDic;
    HashMap colorDic;
    HUAN_PubSubServerListAdapter serverListAdapter;
    HUAN_PubSubServerListAdapter categoryListAdapter;
    HUAN_PubSubServerListAdapter colorListAdapter;

    /**
     * Sorts filterDic by key: a key with an underscore holds the server-to-category tree, and any
     * other key holds the order choices. Each branch rebuilds its adapter, keeps the current
     * selection if it still exists, and otherwise falls back to the first entry.
     */
    void createSubCategoryView(Map filterDic) {
        // 创建服务器和分类，和序号过滤视图
        serverDic = new HashMap();
        colorDic = new HashMap();
        Set entrySet = filterDic.entrySet();

        for (Object entry : entrySet) {
            String key = (String) ((Map.Entry) entry).getKey();
            // Split at the first underscore: server_category gives serverKey server and
            // categoryKey category, the same entry getServerArr reads.
            if (key.contains("_")) {
                int idx = key.indexOf("_");
                String serverKey = key.substring(0, idx);
                String categoryKey = key.substring(idx + 1);

                if ((!(serverKey == null)) && (!(categoryKey == null))) {
                    ArrayList serverArr = new ArrayList();
                    LinkedTreeMap server_categoryDic = (LinkedTreeMap) filterDic.get(key);
                    if (server_categoryDic==null) {
                        continue;
                    }

                    // Each underscore key overwrites these entries, so with several such keys
                    // serverDic holds the last one that has a value.
                    serverDic.put("serverArr", serverArr);
                    serverDic.put("serverKey", serverKey);
                    serverDic.put("categoryKey", categoryKey);

                    Set entrySet2 = server_categoryDic.entrySet();

                    for (Object entry2 : entrySet2) {
                        String serverName = (String) ((Map.Entry) entry2).getKey();

                        // This local serverDic shadows the field: it is one server's row holding
                        // its name and category names, and it is added to serverArr.
                        Map serverDic = new HashMap();
                        serverArr.add(serverDic);
                        serverDic.put("server", serverName);

                        ArrayList categoryArr = new ArrayList();
                        serverDic.put("categoryArr", categoryArr);

                        LinkedTreeMap categoryDic = (LinkedTreeMap) server_categoryDic.get(serverName);
                        // Expected shape: server name to a map whose category entry maps category
                        // names to values; only the names are kept, in iteration order.
                        categoryDic = (LinkedTreeMap) categoryDic.get("category");

                        for (Object entry3 : categoryDic.entrySet()) {
                            String categoryName = (String)((Map.Entry) entry3).getKey();

                            categoryArr.add(categoryName);
                        }
                    }

                    // The server list gets half the screen width and is rebuilt on each page-1
                    // reply with servers.
                    serverListAdapter = new HUAN_PubSubServerListAdapter(serverDic, mContext, HUAN_D.WIDTH_SCREEN() / 2, HUAN_PubSubServerListAdapter.SubCategoryType.SubCategoryTypeServer);


                    server_list.setAdapter(serverListAdapter);
                    server_list.setOnItemClickListener(this);

                    // If the chosen server still exists, its category list is not rebuilt here.
                    // Otherwise the first server and its first category become the selection, and
                    // the category list is reloaded from that server.
                    if (serverArr.size() > 0) {

                        boolean exist = false;
                        if (HUAN_F.len(selectedServer) > 0) {
                            for (int i = 0; i < HUAN_F.len(serverArr); i++) {
                                Map serverDic2 = HUAN_F.getMap(serverArr, i);
                                String server = HUAN_F.getStr(serverDic2, "server");
                                if (server.equals(selectedServer)) {
                                    exist = true;
                                    break;
                                }
                            }
                        }

                        if (!exist) {
                            Map serverDic2 = HUAN_F.getMap(serverArr, 0);
                            String server = (String) serverDic2.get("server");
                            serverListAdapter.setSelectedIndex(0);
                            this.setSelectedServer(server);

                            List categoryArr2 = HUAN_F.getList(serverDic2, "categoryArr");
                            if (categoryArr2.size() > 0) {
                                String categoryName = HUAN_F.toString(categoryArr2.get(0));
                                this.setSelectedCategory(categoryName);
                            }

                            this.reloadCategoryListData(categoryArr2);
                        }
                    }
                }
            } else {
                ArrayList colorArr = new ArrayList();
                LinkedTreeMap orderDic = (LinkedTreeMap)filterDic.get(key);
                if (orderDic==null) {
                    continue;
                }

                // The order choices are this map's keys; colorKey records which key held them.
                colorDic.put("colorKey", key);
                colorDic.put("colorArr", colorArr);

                Set entrySet2 = orderDic.entrySet();

                for (Object entry2 : entrySet2) {
                    String orderName = (String)((Map.Entry) entry2).getKey();
                    colorArr.add(orderName);
                }

                // Keeps the chosen order while it is still offered, else takes the first one, or
                // the empty string when none is offered.
                boolean exist = false;
                if (HUAN_F.len(selectedOrder) > 0) {
                    for (int i = 0; i < HUAN_F.len(colorArr); i++) {
                        String orderName = HUAN_F.getStr(colorArr, i);
                        if (orderName.equals(selectedOrder)) {
                            exist = true;
                            break;
                        }
                    }
                }
                if (!exist) {
                    if (colorArr.size() > 0) {
                        String orderName = HUAN_F.toString(colorArr.get(0));
                        this.setSelectedOrder(orderName);
                    } else {
                        this.setSelectedOrder("");
                    }
                }


                // The order list gets the full screen width.
                colorListAdapter = new HUAN_PubSubServerListAdapter(colorArr, mContext, HUAN_D.WIDTH_SCREEN(), HUAN_PubSubServerListAdapter.SubCategoryType.SubCategoryTypeColor);


                color_list.setAdapter(colorListAdapter);
                color_list.setOnItemClickListener(this);
            }
        }

    }

    /**
     * Page 1 or lower replaces the list, scrolls to the top and writes the reply under the
     * per-filter key; later pages append. A reply with no books leaves the list untouched.
     */
    void refreshBookListView(Map dic) {
        List dataArr = HUAN_F.getList(dic, "bookArr");
        if (HUAN_F.len(dataArr) > 0) {
            if (page <= 1) {
                this.adapter.setNewData(dataArr);
                this.rv.scrollToPosition(0);

                // 保存缓存

                String key = "%s_%s_%s_%s";
                key = String.format(key, "有声", selectedServer, selectedCategory, selectedOrder);
                key = String.format("FILE_YOU_%s_categoryDic.json", key);
                HUAN_F.write(key, dic);
            } else {
                this.adapter.addData(dataArr);
            }
        }

        // The error state depends on what the adapter holds, not on this reply: an empty later
        // page keeps earlier books visible, while an empty first page with an empty list shows the
        // reload button.
        if (HUAN_F.len(this.adapter.getData()) == 0) {
            Toast toast = Toast.makeText(mContext, HUAN_AbStrUtil.l10n("加载错误"), Toast.LENGTH_LONG);
            toast.show();
            this.reload_list_btn.setVisibility(View.VISIBLE);
            this.book_content_container.setVisibility(View.INVISIBLE);
        } else {
            this.reload_list_btn.setVisibility(View.INVISIBLE);
            this.book_content_container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picking an order applies at once: the menu closes and the current filter's books are
        // reloaded.
        if (parent.getId() == R.id.color_list) {
            {
                String order = HUAN_F.getStr(this.colorListAdapter.getData(),position);
                this.setSelectedOrder(order);
            }
            this.hideSubCategoryListView();
            this.reloadCurrentCategoryLocalData();
        } else if (parent.getId() == R.id.server_list) {
            {
                // Tapping a server only highlights it and shows its categories; selectedServer
                // changes only when a category is then picked.
                this.serverListAdapter.setSelectedIndex( position);
                this.serverListAdapter.notifyDataSetChanged();

                List categoryArr = HUAN_F.getList(HUAN_F.getMap((ArrayList) serverDic.get("serverArr"), position), "categoryArr");
                this.reloadCategoryListData(categoryArr);
            }
        } else if (parent.getId() == R.id.category_list) {
            {
                // A category pick commits the highlighted server along with it and resets the
                // order to the first one offered before reloading.
                String category = HUAN_F.toString(this.categoryListAdapter.getData().get(position));
                this.setSelectedCategory(category);
                String server = this.serverListAdapter.getSelectedServerTitle();
                this.setSelectedServer(server);

                ArrayList offerArr = (ArrayList) colorDic.get("colorArr");
                if ((offerArr != null) && (offerArr.size() > 0)) {
                    String order = (String)offerArr.get(0);
                    this.setSelectedOrder(order);
                }
            }
            this.hideSubCategoryListView();
            this.reloadCurrentCategoryLocalData();
        }
    }

    private void reloadCategoryListData(List categoryArr) {
        // The first call creates the adapter and binds the listener; later calls swap the data and
        // re-highlight the selected category.
        if (this.categoryListAdapter == null) {
            this.categoryListAdapter = new HUAN_PubSubServerListAdapter(categoryArr, mContext, HUAN_D.WIDTH_SCREEN() / 2, HUAN_PubSubServerListAdapter.SubCategoryType.SubCategoryTypeCategory);


            category_list.setAdapter(this.categoryListAdapter);
            category_list.setOnItemClickListener(this);
        } else {
            categoryListAdapter.reloadListData( categoryArr);

            categoryListAdapter.notifyDataSetChanged();

            //需要选中已有分类
            this.locateSelectedCategory();
        }
    }

    private void showServerCategoryListView() {
        // Highlights and scrolls to the selected server before opening the panel, then marks the
        // selected category again.
        List serverArr = HUAN_F.getList(serverDic, "serverArr");
        for (int i = 0; i < HUAN_F.len(serverArr); i++) {
            Map serverDic = HUAN_F.getMap(serverArr, i);
            String server = HUAN_F.getStr(serverDic, "server");
            if (server.equals(selectedServer)) {
                serverListAdapter.setSelectedIndex( i);
                serverListAdapter.notifyDataSetChanged();

                server_list.smoothScrollToPosition(i);
                break;
            }
        }

        subcategory_container.setVisibility(View.VISIBLE);
        subcategory_title_container.setVisibility(View.VISIBLE);
        category_list_container.setVisibility(View.VISIBLE);
        server_category_list_container.setVisibility(View.VISIBLE);
        color_list.setVisibility(View.INVISIBLE);

        //需要选中已有分类
        this.locateSelectedCategory();
    }

    /**
     * Highlights selectedCategory only while the highlighted server is selectedServer. For
     * example, with A selected and B highlighted the index stays -1, so no category under B looks
     * chosen.
     */
    private void locateSelectedCategory() {
        String server = serverListAdapter.getSelectedServerTitle();
        int newIdx = -1;
        if ((HUAN_F.len(selectedServer) > 0) && (HUAN_F.len(server) > 0)) {
            if (selectedServer.equals(server)) {
                List categoryArr = categoryListAdapter.getData();
                if (HUAN_F.len(selectedCategory) > 0) {
                    for (int i = 0; i < HUAN_F.len(categoryArr); i++) {
                        String category = HUAN_F.getStr(categoryArr ,i);
                        if (selectedCategory.equals(category)) {

                            newIdx = i;
                            break;
                        }
                    }
                }
            }
        }

        // An index of -1 clears any highlight.
        categoryListAdapter.setSelectedIndex(newIdx);
        categoryListAdapter.notifyDataSetChanged();

        if (newIdx > -1) {

            category_list.smoothScrollToPosition(newIdx);
        }
    }

    private void showColorListView() {
        subcategory_container.setVisibility( View.VISIBLE );
        subcategory_title_container.setVisibility( View.VISIBLE );
        category_list_container.setVisibility( View.VISIBLE );
        server_category_list_container.setVisibility( View.INVISIBLE );
        color_list.setVisibility( View.VISIBLE );

        // Marks the current order in the order list, or none (-1) if it is no longer offered.
        List colorArr = colorListAdapter.getData();
       int newIdx = -1;
        if (HUAN_F.len( selectedOrder) > 0) {
            for (int i = 0; i < HUAN_F.len( colorArr); i++) {
                String order =  HUAN_F.getStr( colorArr, i );
                if (selectedOrder.equals(order)) {

                    newIdx = i;
                    break;
                }
            }
        }

        colorListAdapter.setSelectedIndex(newIdx);
        colorListAdapter.notifyDataSetChanged();
    }

    /**
     * Resets every header to white with the normal arrow and hides both menus, leaving the header
     * bar visible.
     */
    private void hideSubCategoryListView() {
        server_text_bg.setBackgroundColor(Color.WHITE);
        category_text_bg.setBackgroundColor(Color.WHITE);
        color_text_bg.setBackgroundColor(Color.WHITE);

        Drawable down = getResources().getDrawable(R.drawable.public_ic_dropdown_normal);
        down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
        server_text.setCompoundDrawables(null, null , down,null);
        category_text.setCompoundDrawables(null, null , down,null);
        color_text.setCompoundDrawables(null, null , down,null);

        subcategory_container.setVisibility( View.VISIBLE);
        subcategory_title_container.setVisibility( View.VISIBLE);
        category_list_container.setVisibility( View.INVISIBLE);
        server_category_list_container.setVisibility( View.INVISIBLE);
        color_list.setVisibility( View.INVISIBLE);
    }

}
