/*
 * Backs the list of followed comics: loadFollowed fetches it, and the screen can follow or
 * unfollow from it through the two FollowContract interfaces. Once the server agrees, the two act
 * differently: following reloads the whole list, while unfollowing removes just the one row in
 * place.
 */
package com.garvotec.eggplant.presenter;

import com.garvotec.eggplant.base.BasePresenter;
import com.garvotec.eggplant.common.ModelHelper;
import com.garvotec.eggplant.contract.FollowContract;
import com.garvotec.eggplant.contract.FollowedContract;
import com.garvotec.eggplant.model.entity.Result;
import com.garvotec.eggplant.model.entity.WorkEntity;
import com.garvotec.eggplant.model.net.Http;
import com.garvotec.eggplant.model.net.NetRequestListenerImp;

import java.util.List;

public class FollowedPresenter extends BasePresenter<FollowedContract.View>
        implements FollowContract.Presenter, FollowContract.Presenter.Unfollow {

    public void loadFollowed() {
        Http.getInstance().getFollowed(ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<List<WorkEntity>>>() {
            @Override
            public void success(Result<List<WorkEntity>> data) {
                view.showWorks(data.getData());
            }
        }, true));
    }

    /**
     * Followed again, the list is loaded anew.
     */
    @Override
    public void follow(int workId, int position) {
        // position is not used here, because the reloaded list replaces every row.
        Http.getInstance().follow(workId, ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<Object>>() {
            @Override
            public void success(Result<Object> data) {
                loadFollowed();
            }
        }, true));
    }

    @Override
    public void unfollow(int workId, int position) {
        Http.getInstance().unfollow(workId, ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<Object>>() {
            @Override
            public void success(Result<Object> data) {
                // The row is removed only on success, so a failed unfollow leaves it shown.
                view.removeItem(workId, position, 0);
            }
        }, true));
    }
}
