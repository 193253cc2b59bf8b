/*
 * Shows search results as a single-column list of book maps held in bookArr, drawn by
 * HUAN_PubBookListAdapter. This fragment loads no data itself: pull-to-refresh and load-more are
 * forwarded to the public listener, and the owner fills bookArr and refreshes the adapter. Tapping
 * a book opens the book detail activity with that book as JSON, minus its "partArr". Setup runs in
 * initViewAndData, which the base class calls after views are bound.
 */
package com.telvivia.bizhi1.pub.fragment;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.adapter.HUAN_PubBookListAdapter;
import com.telvivia.bizhi1.you.activity.HUAN_YouBookDetailActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HUAN_PubSearchResultFragment extends HUAN_PublicFragment {

    @BindView(R.id.rv) RecyclerView rv;
    @BindView(R.id.refresh) public RefreshLayout refresh;

    public List<Map> bookArr = new ArrayList<>();
    public HUAN_PubBookListAdapter adapter;

    public static HUAN_PubSearchResultFragment newInstance() {
        HUAN_PubSearchResultFragment fragment = new HUAN_PubSearchResultFragment();
        return fragment;

    }
    
    @Override
    protected int getLayout() {
        return R.layout.fragment_search_result;
    }

    @Override
    protected void initViewAndData() {

        // One span in vertical orientation makes the staggered grid behave as a plain list;
        // exceptions thrown while collecting prefetch positions are printed instead of crashing
        // the list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
                //捕获预取时的异常，规避RecyclerView崩溃
                try {
                    super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // With GAP_HANDLING_NONE the layout manager does not move items around to fill gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rv.setLayoutManager(layoutManager);
        
        // The adapter is given bookArr, the public list the owner fills with results.
        adapter = new HUAN_PubBookListAdapter(bookArr);
        adapter.setMineCategory("搜索结果");
        rv.setAdapter(adapter);
        
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // With no listener the gesture does nothing, and nothing here ends the refresh or
                // load-more state.
                if(listener != null){
                    listener.onRefresh();
                }
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if(listener != null){
                    listener.onLoadMore();
                }
            }
        });
        refresh.setFooterHeight(150.0F);
        
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Read from the adapter's data so the position matches the list on screen.
                Map book = (Map) adapter.getData().get(position);
                Intent intent = new Intent(mContext, HUAN_YouBookDetailActivity.class);
                
                // A copy, so removing "partArr" for the extra leaves the book map in the list
                // unchanged.
                Map dic = new HashMap<>();
                dic.putAll(book);
                dic.remove("partArr");
                Gson gson = new Gson();
                String jsonStr = gson.toJson(dic);
                intent.putExtra("KEY_BOOK", jsonStr);
                startActivity(intent);
            }
        });
    }

    public interface SearchResultListener {
        void onRefresh();
        void onLoadMore();
    }
    /**
     * Set by the owner to supply results; null is allowed and simply ignores gestures.
     */
    public SearchResultListener listener;
    
}
