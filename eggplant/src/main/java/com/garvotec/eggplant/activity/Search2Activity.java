package com.garvotec.eggplant.activity;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.adapter.ComicListAdapter;
import com.garvotec.eggplant.base.BaseRefreshActivity;
import com.garvotec.eggplant.config.C;
import com.garvotec.eggplant.contract.SearchContract;
import com.garvotec.eggplant.model.entity.WorkEntity;
import com.garvotec.eggplant.presenter.SearchComicsPresenter;

/**
 * All the comics a search found, a page at a time: the next page loads when the list is scrolled
 * to its end, until a page comes back empty; pulling reloads from the first. A row opens the
 * comic's page.
 */
public class Search2Activity extends BaseRefreshActivity<WorkEntity, ComicListAdapter, SearchComicsPresenter> implements SearchContract.ComicsView {

    @BindView(R.id.refresh)
    SwipeRefreshLayout mRefresh;
    @BindView(R.id.recycler)
    RecyclerView mRecycler;

    private String keyword;

    /**
     * type: what is listed, kept in the intent; the search screen asks for its comics (12).
     */
    public static void start(Context context, int type, String keyword) {
        Intent intent = new Intent(context, Search2Activity.class);
        intent.putExtra("type", type);
        intent.putExtra("keyword", keyword);
        context.startActivity(intent);
    }

    @Override
    public int layoutId() {
        return R.layout.refresh_load;
    }

    @Override
    public void onIntentHandle(@NonNull Intent intent) {
        keyword = intent.getStringExtra("keyword");
        setTitle(keyword);
    }

    @Override
    protected ComicListAdapter createAdapter() {
        return new ComicListAdapter(C.Recommend.SEARCH);
    }

    @Override
    protected RecyclerView getRecyclerView() {
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        return mRecycler;
    }

    @Override
    protected SwipeRefreshLayout getRefreshLayout() {
        return mRefresh;
    }

    @Override
    public void onInitCircle() {
        super.onInitCircle();
        onRefresh();
    }

    @Override
    public void onListenerCircle() {
        super.onListenerCircle();
        adapter.setOnItemClickListener((a, view, position) -> ComicThemeActivity.start(this, adapter.getData().get(position).getId()));
    }

    @Override
    public String getKeyword() {
        return keyword;
    }
}
