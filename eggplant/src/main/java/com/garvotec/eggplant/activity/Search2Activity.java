package com.garvotec.eggplant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.garvotec.eggplant.R;
import com.garvotec.eggplant.adapter.ComicListAdapter;
import com.garvotec.eggplant.common.ModelHelper;
import com.garvotec.eggplant.config.C;
import com.garvotec.eggplant.model.entity.Result;
import com.garvotec.eggplant.model.entity.WorkEntity;
import com.garvotec.eggplant.model.net.Http;
import com.garvotec.eggplant.model.net.NetRequestListenerImp;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

/**
 * All the comics a search found, a page at a time: the next page loads when the list is scrolled
 * to its end, until a page comes back empty; pulling reloads from the first. A row opens the
 * comic's page.
 */
public class Search2Activity extends AppCompatActivity {

    @BindView(R.id.refresh)
    SmartRefreshLayout mRefresh;
    @BindView(R.id.recycler)
    RecyclerView mRecycler;

    private final ComicListAdapter adapter = new ComicListAdapter(C.Recommend.SEARCH);
    private final CompositeDisposable disposables = new CompositeDisposable();
    private String keyword;
    private int page;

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search2);
        ButterKnife.bind(this);
        keyword = getIntent().getStringExtra("keyword");
        setTitle(keyword);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        adapter.a(mRecycler);
        adapter.a((BaseQuickAdapter.j) (a, view, position) -> ComicThemeActivity.start(this, adapter.d().get(position).getId()));
        mRefresh.setOnRefreshListener(layout -> load(1));
        mRefresh.setOnLoadMoreListener(layout -> load(page + 1));
        load(1);
    }

    private void load(int next) {
        Http.getInstance().searchComics(keyword, next, ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<List<WorkEntity>>>() {
            @Override
            public void success(Result<List<WorkEntity>> data) {
                page = next;
                if (next == 1) {
                    adapter.a(data.getData());
                } else {
                    adapter.addData(data.getData());
                }
                mRefresh.setEnableLoadMore(!data.getData().isEmpty());
                mRefresh.finishRefresh();
                mRefresh.finishLoadMore();
            }

            @Override
            public void failed(int code, String msg) {
                mRefresh.finishRefresh();
                mRefresh.finishLoadMore();
            }
        }, true));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }
}
