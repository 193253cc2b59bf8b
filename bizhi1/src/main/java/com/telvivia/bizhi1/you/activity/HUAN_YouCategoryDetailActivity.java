/*
 * Shows a paged, pull-to-refresh list of books for one server and category taken from the
 * launching intent, and opens a book's detail screen on tap. Every load goes through requestData,
 * which cancels any request still held, builds the query from server, category and the current
 * page, and passes the reply to refreshBookListView. The page field is shared state:
 * pull-to-refresh resets it to 1, load-more increments it, and refreshBookListView reads it to
 * decide whether to replace or append rows. When the adapter is empty, the list is hidden and a
 * reload button takes its place.
 */
package com.telvivia.bizhi1.you.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.activity.HUAN_PublicActivity;
import com.telvivia.bizhi1.pub.adapter.HUAN_PubBookListAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_DataRequest;
import com.example.guard.HUAN_F;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HUAN_YouCategoryDetailActivity extends HUAN_PublicActivity implements  View.OnClickListener{


    @BindView(R.id.rv_book_list)
    RecyclerView rvBookList;

    @BindView(R.id.sm_refresh)
    RefreshLayout refresh;
    /**
     * Current page number, starting at 1; it is sent with every request and decides replace versus
     * append when the reply arrives.
     */
    int page = 1;

    @BindView(R.id.reload_list_btn)
    Button reload_list_btn;


    /**
     * The single request currently held; each new load cancels and replaces it.
     */
    private HUAN_DataRequest dataRequest;

    private HUAN_PubBookListAdapter bookListAdapter;

    private String server;
    private String category;
    private Map bookDic;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        //加载
        View view = View.inflate(this, R.layout.activity_you_category_detail, null);
        // The inflated content sits below the status bar and navigation bar and fills the rest of
        // the screen height.
        selfview.addView(view, HUAN_D.FRAME(0, HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR, HUAN_D.WIDTH_SCREEN(), HUAN_D.HEIGHT_SCREEN() - (HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR)));

        // Binding only when mUnBinder is still null avoids replacing an existing unbinder, and it
        // must follow the addView above so the ids can be found.
        if (mUnBinder == null){
            mUnBinder = ButterKnife.bind(this);
        }

        Intent intent= getIntent();
        server = intent.getStringExtra("server");
        category = intent.getStringExtra("category");
        titleBtn.setText(category);


        reload_list_btn.setOnClickListener(this);

        // One vertical span, so this behaves as a single-column list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL) {
            // Any exception during adjacent prefetch is printed and swallowed, so a failing
            // prefetch does not bring down the list.
            @Override public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
                try { //忽略预取时的异常
                    super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // GAP_HANDLING_NONE stops the layout manager from shifting items to close gaps while the
        // user scrolls.
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rvBookList.setLayoutManager(staggeredGridLayoutManager);
        bookListAdapter = new HUAN_PubBookListAdapter(new ArrayList());
        bookListAdapter.setMineCategory("kBookDetailOtherSource");
        bookListAdapter.onAttachedToRecyclerView(rvBookList);
        bookListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows are Maps; the tapped one is serialized to JSON under KEY_BOOK, the same key
                // the radio player reads back with Gson.
                Map map = (Map) adapter.getData().get(position);
                Intent intent = new Intent(HUAN_YouCategoryDetailActivity.this, HUAN_YouBookDetailActivity.class);
                intent.putExtra("KEY_BOOK", new Gson().toJson(map));
                startActivity(intent);
            }
        });
        rvBookList.setAdapter(bookListAdapter);


        refresh.setFooterHeight(150);
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override public void onRefresh(RefreshLayout refreshLayout) {

                // Pull-to-refresh starts over from page 1, and passing true skips the progress
                // view because the refresh header is already showing.
                page = 1;
                requestData(true);
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced before the request, so for example going from 1 to 2 makes
                // refreshBookListView append the reply instead of replacing the list.
                page++;
                requestData(true);
            }
        });
        refresh.setFooterHeight(150);


        // The first load passes false, so the progress view is shown until the reply arrives.
        requestData(false);

    }

    @Override protected void onResume() {
        super.onResume();


    }


    @Override public void finish() {
        super.finish();

        // Cancelling here and again in onDestroy keeps the delegate from touching views once the
        // activity is closing; nulling the field stops the second cancel from repeating.
        if (this.dataRequest != null){
            this.dataRequest.cancel();
            this.dataRequest = null;
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (this.dataRequest != null){
            this.dataRequest.cancel();
            this.dataRequest = null;
        }

    }

    // Click event
    @Override public void onClick(View v) {
        if(v == this.reload_list_btn){
            // The button hides itself and the current page is requested again with the progress
            // view shown.
            this.reload_list_btn.setVisibility(View.INVISIBLE);
            this.requestData(false);
        }
    }

    private void requestData(boolean isRefresh) {
        // Only one request is held at a time: an earlier one is cancelled before its replacement
        // is created.
        if (this.dataRequest != null){
            this.dataRequest.cancel();
            this.dataRequest = null;
        }

        if (!isRefresh){
            showProgressView();
        }

        this.dataRequest = new HUAN_DataRequest();
        this.dataRequest.delegate = new HUAN_DataRequest.DataRequestDelegate() {
            @Override public void finishedBlock(Map dic) {
                dismissProgressView();
                // Both header and footer are told to finish on every reply, since the delegate
                // does not know whether a refresh or a load-more started it.
                refresh.finishRefresh();
                refresh.finishLoadMore();
                refreshBookListView(dic);
            }
        };

        // server and category are only added when set and page is always sent; entries from
        // bookDic, when present, are merged last, so any key they share with these wins.
        Map dic = new HashMap();
        if (this.server != null){
            dic.put("server", this.server);
        }
        if (this.category != null){
            dic.put("category", this.category);
        }

        dic.put("page", page);

        if (this.bookDic != null){
            dic.putAll(this.bookDic);
        }

        this.dataRequest.getYouCategory(dic);

    }

    /**
     * Reads bookArr from the reply; when it has no entries the adapter is left unchanged, so an
     * empty later page keeps the rows already shown.
     */
    void refreshBookListView(Map root){
        List bookArr = HUAN_F.getList(root, "bookArr");

        if (HUAN_F.len(bookArr) > 0){
            // On page 1 or below the rows are replaced and the list jumps to the top; on later
            // pages they are appended.
            if (this.page <= 1){
                this.bookListAdapter.setNewData(bookArr);
                rvBookList.scrollToPosition(0);
            } else {
                this.bookListAdapter.addData(bookArr);
            }
        }

        // Visibility follows the adapter's total rows, not this reply alone, so the reload button
        // only appears when nothing at all is listed.
        if (HUAN_F.len(this.bookListAdapter.getData()) == 0){
            this.reload_list_btn.setVisibility(View.VISIBLE);
            this.rvBookList.setVisibility(View.INVISIBLE);
        } else {
            this.reload_list_btn.setVisibility(View.INVISIBLE);
            this.rvBookList.setVisibility(View.VISIBLE);
        }
    }




}
