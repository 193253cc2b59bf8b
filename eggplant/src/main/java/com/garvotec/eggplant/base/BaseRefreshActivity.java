package com.garvotec.eggplant.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * A page that is a list loaded page by page: pull to refresh, and the next page when the list is
 * scrolled to its end. It hands on its intent, makes its presenter (named among its type
 * arguments), then runs onInitCircle (which makes the adapter) and onListenerCircle. A page that
 * sets useDefaultStatusBar to false in onBeforeCreateCircle draws its own title bar under the
 * status bar, so the action bar is hidden.
 */
public abstract class BaseRefreshActivity<T, A extends BaseQuickAdapter<T, ?>, P extends BaseRefreshPresenter<?, T>>
        extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, BaseRefreshPresenter.PageView<T> {
    public P presenter;
    public A adapter;
    protected boolean useDefaultStatusBar = true;
    private SwipeRefreshLayout refreshLayout;

    public abstract int layoutId();

    protected abstract A createAdapter();

    protected abstract RecyclerView getRecyclerView();

    protected abstract SwipeRefreshLayout getRefreshLayout();

    public void onBeforeCreateCircle() {
    }

    public void onIntentHandle(@NonNull Intent intent) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBeforeCreateCircle();
        if (!useDefaultStatusBar && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(layoutId());
        ButterKnife.bind(this);
        onIntentHandle(getIntent());
        presenter = BasePresenter.create(this, BaseRefreshActivity.class);
        onInitCircle();
        onListenerCircle();
    }

    public void onInitCircle() {
        adapter = createAdapter();
        RecyclerView recycler = getRecyclerView();
        adapter.bindToRecyclerView(recycler);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (!recyclerView.canScrollVertically(1)) {
                    presenter.loadMore();
                }
            }
        });
        refreshLayout = getRefreshLayout();
        refreshLayout.setOnRefreshListener(this);
    }

    public void onListenerCircle() {
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        presenter.refresh();
    }

    @Override
    public void showPage(List<T> data, boolean firstPage) {
        refreshLayout.setRefreshing(false);
        if (data == null) {
            return;
        }
        if (firstPage) {
            adapter.setNewData(data);
        } else {
            adapter.addData(data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }
}
