/*
 * Lets any comic screen follow or unfollow a work. Both calls share one observer factory, which
 * tells the view the new state once the server agrees.
 */
package com.garvotec.eggplant.presenter.extract;

import com.garvotec.eggplant.base.BasePresenter;
import com.garvotec.eggplant.common.ModelHelper;
import com.garvotec.eggplant.contract.FollowContract;
import com.garvotec.eggplant.model.entity.Result;
import com.garvotec.eggplant.model.net.Http;
import com.garvotec.eggplant.model.net.NetRequestListenerImp;

/**
 * Follow and unfollow for any screen showing comics; the screen is told the new state.
 */
public class FollowExtractPresenter extends BasePresenter<FollowContract.View> {

    public void follow(int workId, int position) {
        Http.getInstance().follow(workId, observer(workId, position, true));
    }

    public void unfollow(int workId, int position) {
        Http.getInstance().unfollow(workId, observer(workId, position, false));
    }

    /**
     * followed is true from follow and false from unfollow; for example, a successful unfollow(12,
     * 3) calls onFollowStateChanged(12, 3, false). A failure calls nothing, so the view keeps its
     * old state.
     */
    private io.reactivex.Observer<Result<Object>> observer(int workId, int position, boolean followed) {
        return ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<Object>>() {
            @Override
            public void success(Result<Object> data) {
                view.onFollowStateChanged(workId, position, followed);
            }
        }, true);
    }
}
