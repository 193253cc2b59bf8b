/*
 * Backs the list of the signed-in user's comments. The base class pages through them with
 * loadPage, and deleteComment removes one on the server before telling the view.
 */
package com.garvotec.eggplant.presenter;

import com.garvotec.eggplant.base.BaseRefreshPresenter;
import com.garvotec.eggplant.common.ModelHelper;
import com.garvotec.eggplant.contract.MyCommentContract;
import com.garvotec.eggplant.model.entity.CircleMsgEntity;
import com.garvotec.eggplant.model.entity.Result;
import com.garvotec.eggplant.model.net.Http;
import com.garvotec.eggplant.model.net.NetRequestListenerImp;

import java.util.List;

import io.reactivex.Observer;

/**
 * The signed-in user's comments of the page's type.
 */
public class MyCommentPresenter extends BaseRefreshPresenter<MyCommentContract.View, CircleMsgEntity.CommentBean> {

    @Override
    protected void loadPage(int page, Observer<Result<List<CircleMsgEntity.CommentBean>>> observer) {
        // The type is read from the view for every page, while deleteComment takes it as a
        // parameter.
        Http.getInstance().getMyComments(view.getType(), page, observer);
    }

    /**
     * Deletes the comment on the server; the page then takes it out of the list.
     */
    public void deleteComment(int type, final int id, final int position) {
        Http.getInstance().deleteComment(type, id, ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<Object>>() {
            @Override
            public void success(Result<Object> data) {
                // id and position go back as they were passed, and nothing is reloaded.
                view.removeComment(id, position);
            }
        }, true));
    }
}
