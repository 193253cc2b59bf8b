/*
 * Turns a BaseFragment page into a list that refreshes on a pull and loads more at its end.
 * onInitCircle makes the adapter, binds it to the subclass's recycler and wires the refresh
 * layout. Pulls and scrolls to the bottom go to the presenter, and each page it loads comes back
 * through showPage. BaseFragment makes the presenter before calling onInitCircle, so both
 * listeners can use it.
 */
package com.garvotec.eggplant.base;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * A page of a list loaded page by page: pull to refresh, and the next page when the list is
 * scrolled to its end. The adapter is made in onInitCircle.
 */
public abstract class BaseRefreshFragment<T, A extends BaseQuickAdapter<T, ?>, P extends BaseRefreshPresenter<?, T>>
        extends BaseFragment<P> implements SwipeRefreshLayout.OnRefreshListener, BaseRefreshPresenter.PageView<T> {
    protected A adapter;
    private SwipeRefreshLayout refreshLayout;

    protected abstract A createAdapter();

    protected abstract RecyclerView setupRecycler();

    protected abstract SwipeRefreshLayout setupRefresh();

    @Override
    public void onInitCircle() {
        super.onInitCircle();
        adapter = createAdapter();
        RecyclerView recycler = setupRecycler();
        adapter.bindToRecyclerView(recycler);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false at the bottom, so this fires on every scroll
                // event there. BaseRefreshPresenter.loadMore ignores the call while a load runs,
                // after an empty page, or before the first page.
                if (!recyclerView.canScrollVertically(1)) {
                    presenter.loadMore();
                }
            }
        });
        refreshLayout = setupRefresh();
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        presenter.refresh();
    }

    @Override
    public void showPage(List<T> data, boolean firstPage) {
        // Stops the spinner on every answer, including a failure, which arrives as null data.
        // Without this, a failed refresh would keep spinning.
        refreshLayout.setRefreshing(false);
        if (data == null) {
            return;
        }
        // Page 1 replaces the list, for example after a refresh. Later pages are appended.
        if (firstPage) {
            adapter.setNewData(data);
        } else {
            adapter.addData(data);
        }
    }
}
