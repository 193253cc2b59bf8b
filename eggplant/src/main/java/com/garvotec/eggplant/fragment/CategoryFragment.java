/*
 * Shows one category's comics. The category id comes from the arguments newInstance sets, and the
 * filters come from setFilter. Each time the page is resumed or shown while visible, onLazyLoad
 * asks the presenter for the comics. The result arrives through showWorks and replaces the list.
 * Tapping a row opens that comic's page by its id.
 */
package com.garvotec.eggplant.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.activity.ComicThemeActivity;
import com.garvotec.eggplant.adapter.ComicListAdapter;
import com.garvotec.eggplant.base.BaseFragment;
import com.garvotec.eggplant.config.C;
import com.garvotec.eggplant.contract.CategoryContract;
import com.garvotec.eggplant.model.entity.WorkEntity;
import com.garvotec.eggplant.presenter.CategoryListPresenter;

import java.util.List;

/**
 * One category's comics (category 0: all) under the filters CategoryActivity sets; a row opens the
 * comic's page.
 */
public class CategoryFragment extends BaseFragment<CategoryListPresenter> implements CategoryContract.ListView {

    @BindView(R.id.recycler)
    RecyclerView mRecycler;
    private ComicListAdapter adapter;
    private int categoryId;
    private int buyFilter;
    private int overFilter;
    private int newHotFilter;

    public static CategoryFragment newInstance(int categoryId) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("category_id", categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Kept for the next load.
     */
    public void setFilter(int buyFilter, int overFilter, int newHotFilter) {
        this.buyFilter = buyFilter;
        this.overFilter = overFilter;
        this.newHotFilter = newHotFilter;
    }

    @Override
    public int layoutId() {
        return R.layout.fragment_category;
    }

    @Override
    public void onArgumentsHandle(@NonNull Bundle bundle) {
        // getInt gives 0 when the key is absent.
        categoryId = bundle.getInt("category_id");
    }

    @Override
    public void onInitCircle() {
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ComicListAdapter(C.Recommend.NEW);
        adapter.bindToRecyclerView(mRecycler);
        // The id is looked up in the adapter's data at tap time, so it matches the list from the
        // latest showWorks.
        adapter.setOnItemClickListener((a, view, position) ->
                ComicThemeActivity.start(getActivity(), adapter.getData().get(position).getId()));
    }

    @Override
    public void onLazyLoad() {
        // Runs again on every resume or show while visible, so the list is fetched each time. It
        // uses whatever filters setFilter last stored, so filters set while the page was hidden
        // apply on its next showing.
        presenter.loadWorks(categoryId, buyFilter, overFilter, newHotFilter);
    }

    @Override
    public void showWorks(List<WorkEntity> works) {
        // setNewData replaces the rows rather than adding to them, so each load shows only the
        // latest answer.
        adapter.setNewData(works);
    }
}
