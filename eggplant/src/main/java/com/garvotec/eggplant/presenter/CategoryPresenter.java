/*
 * Backs the category screen: loadCategories asks the server for the categories and hands the list
 * to the view.
 */
package com.garvotec.eggplant.presenter;

import com.garvotec.eggplant.base.BasePresenter;
import com.garvotec.eggplant.common.ModelHelper;
import com.garvotec.eggplant.contract.CategoryContract;
import com.garvotec.eggplant.model.entity.CategoryEntity;
import com.garvotec.eggplant.model.entity.Result;
import com.garvotec.eggplant.model.net.Http;
import com.garvotec.eggplant.model.net.NetRequestListenerImp;

import java.util.List;

public class CategoryPresenter extends BasePresenter<CategoryContract.View> {

    public void loadCategories() {
        Http.getInstance().getCategories(ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<List<CategoryEntity>>>() {
            @Override
            public void success(Result<List<CategoryEntity>> data) {
                // The list reaches the view only on success, because the listener overrides
                // nothing else, so a failed request leaves the screen as it was.
                view.onCategoriesLoaded(data.getData());
            }
        }, true));
    }
}
