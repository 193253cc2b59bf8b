/*
 * Backs the full comic results of a search, which the base class pages through with loadPage.
 */
package com.garvotec.eggplant.presenter;

import com.garvotec.eggplant.base.BaseRefreshPresenter;
import com.garvotec.eggplant.contract.SearchContract;
import com.garvotec.eggplant.model.entity.Result;
import com.garvotec.eggplant.model.entity.WorkEntity;
import com.garvotec.eggplant.model.net.Http;

import java.util.List;

import io.reactivex.Observer;

/**
 * All the comics a search found.
 */
public class SearchComicsPresenter extends BaseRefreshPresenter<SearchContract.ComicsView, WorkEntity> {

    @Override
    protected void loadPage(int page, Observer<Result<List<WorkEntity>>> observer) {
        // The keyword is read from the view each time, so every page uses the current one.
        Http.getInstance().searchComics(view.getKeyword(), page, observer);
    }
}
