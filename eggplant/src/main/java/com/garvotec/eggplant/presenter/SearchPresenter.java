/*
 * Backs the search screen: loadHotTags fills the suggestions before a search, and search sends the
 * keyword and shows what the server found. Each answer goes straight to the view, and only on
 * success.
 */
package com.garvotec.eggplant.presenter;

import com.garvotec.eggplant.base.BasePresenter;
import com.garvotec.eggplant.common.ModelHelper;
import com.garvotec.eggplant.contract.SearchContract;
import com.garvotec.eggplant.model.entity.Result;
import com.garvotec.eggplant.model.entity.SearchAllEntity;
import com.garvotec.eggplant.model.entity.WorkEntity;
import com.garvotec.eggplant.model.net.Http;
import com.garvotec.eggplant.model.net.NetRequestListenerImp;

import java.util.List;

public class SearchPresenter extends BasePresenter<SearchContract.View> {

    public void loadHotTags() {
        Http.getInstance().getHotComics(ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<List<WorkEntity>>>() {
            @Override
            public void success(Result<List<WorkEntity>> data) {
                // The list of hot comics is what showHotTags receives as its tags.
                view.showHotTags(data.getData());
            }
        }, true));
    }

    public void search(String keyword) {
        Http.getInstance().search(keyword, ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<SearchAllEntity>>() {
            @Override
            public void success(Result<SearchAllEntity> data) {
                // The whole answer goes to the view in one call, and nothing is kept here.
                view.showSearchResult(data.getData());
            }
        }, true));
    }
}
