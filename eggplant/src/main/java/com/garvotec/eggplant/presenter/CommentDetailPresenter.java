/*
 * Backs the replies under one comment. The base class pages through them with loadPage, and
 * replying or liking goes to the server, with the view updated only once the server succeeds. A
 * new reply reloads the list from the start through refresh.
 */
package com.garvotec.eggplant.presenter;

import com.garvotec.eggplant.base.BaseRefreshPresenter;
import com.garvotec.eggplant.common.ModelHelper;
import com.garvotec.eggplant.contract.ArticleContract;
import com.garvotec.eggplant.model.entity.CommentDetailEntity;
import com.garvotec.eggplant.model.entity.Result;
import com.garvotec.eggplant.model.net.Http;
import com.garvotec.eggplant.model.net.NetRequestListenerImp;

import java.util.List;

import io.reactivex.Observer;

/**
 * A comment's replies.
 */
public class CommentDetailPresenter extends BaseRefreshPresenter<ArticleContract.CommentDetailView, CommentDetailEntity> {

    @Override
    protected void loadPage(int page, Observer<Result<List<CommentDetailEntity>>> observer) {
        // The comment id is read from the view each time a page is requested.
        Http.getInstance().getReplies(view.getCommentId(), page, observer);
    }

    /**
     * Replies under the comment to the reply replyId, whose author is toUid; the replies are
     * loaded again once the reply is in.
     */
    public void replyComment(int toUid, int commentId, String text, String replyId) {
        Http.getInstance().reply(commentId, toUid, text, replyId, ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<Object>>() {
            @Override
            public void success(Result<Object> data) {
                refresh();
            }
        }, true));
    }

    public void likeReply(final int replyId, final int position, final int currLikeStatus) {
        // The "reply" kind likes a reply rather than a comment, and the view gets the earlier like
        // state so it can flip that row.
        Http.getInstance().like("reply", replyId, ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<Object>>() {
            @Override
            public void success(Result<Object> data) {
                view.onReplyLikeToggled(replyId, position, currLikeStatus);
            }
        }, true));
    }
}
