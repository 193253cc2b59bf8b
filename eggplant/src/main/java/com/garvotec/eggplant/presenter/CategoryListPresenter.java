package com.garvotec.eggplant.presenter;

import com.garvotec.eggplant.base.BasePresenter;
import com.garvotec.eggplant.common.ModelHelper;
import com.garvotec.eggplant.contract.CategoryContract;
import com.garvotec.eggplant.model.entity.Result;
import com.garvotec.eggplant.model.entity.WorkEntity;
import com.garvotec.eggplant.model.net.Http;
import com.garvotec.eggplant.model.net.NetRequestListenerImp;

import java.util.List;

public class CategoryListPresenter extends BasePresenter<CategoryContract.ListView> {

    /**
     * The comics of a category (0: all), filtered by the server: buy 0 all, 2 free, 3 paid; over
     * 0 all, 1 finished, 2 ongoing; newHot 1 newest first, 2 most read first.
     */
    public void loadWorks(int categoryId, int buy, int over, int newHot) {
        Http.getInstance().getCategoryWorks(categoryId, buy, over, newHot, ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<List<WorkEntity>>>() {
            @Override
            public void success(Result<List<WorkEntity>> data) {
                view.showWorks(data.getData());
            }
        }, true));
    }
}
