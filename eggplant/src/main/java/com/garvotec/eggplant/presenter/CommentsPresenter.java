/*
 * Backs a comic's comments: loadComments fetches them for a work, chapter and type and hands the
 * list to the view, and praise sends a like for one comment.
 */
package com.garvotec.eggplant.presenter;

import com.garvotec.eggplant.base.BasePresenter;
import com.garvotec.eggplant.common.ModelHelper;
import com.garvotec.eggplant.contract.CommentsContract;
import com.garvotec.eggplant.model.entity.CommentEntity;
import com.garvotec.eggplant.model.entity.Result;
import com.garvotec.eggplant.model.net.Http;
import com.garvotec.eggplant.model.net.NetRequestListenerImp;

import java.util.List;

public class CommentsPresenter extends BasePresenter<CommentsContract.View> {

    public void loadComments(int workId, int chapterId, int type) {
        Http.getInstance().getComments(workId, chapterId, type, ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<List<CommentEntity>>>() {
            @Override
            public void success(Result<List<CommentEntity>> data) {
                view.showComments(data.getData());
            }
        }, true));
    }

    public void praise(int commentId, int position) {
        Http.getInstance().praise(commentId, ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<Object>>() {
            @Override
            public void success(Result<Object> data) {
                // position comes back untouched, so the view can update that row itself, and only
                // after the server accepts the praise.
                view.onPraiseSuccess(position);
            }
        }, true));
    }
}
