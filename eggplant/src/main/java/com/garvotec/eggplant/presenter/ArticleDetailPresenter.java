/*
 * Backs the post detail screen. refresh asks the server for the post and, through the base class,
 * for the comment pages that loadPage fetches. The other methods send a comment, reply, like,
 * report or price request and hand the answer to the view. Every request except loadPage's is
 * built with ModelHelper.createObserver on the presenter's disposables and a listener that
 * overrides only success, so a failure reaches no view method here. Sending a comment or a reply
 * calls refresh, so the post and the first page of comments are loaded again.
 */
package com.garvotec.eggplant.presenter;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.base.BaseRefreshPresenter;
import com.garvotec.eggplant.common.ModelHelper;
import com.garvotec.eggplant.contract.ArticleContract;
import com.garvotec.eggplant.model.entity.CircleMsgEntity;
import com.garvotec.eggplant.model.entity.ComicContentEntity;
import com.garvotec.eggplant.model.entity.ReportContentEntity;
import com.garvotec.eggplant.model.entity.Result;
import com.garvotec.eggplant.model.net.Http;
import com.garvotec.eggplant.model.net.NetRequestListenerImp;
import com.garvotec.eggplant.util.ToastUtil;

import java.util.List;

import io.reactivex.Observer;

/**
 * A post and its comments: a refresh loads the post again with the first page of comments.
 */
public class ArticleDetailPresenter extends BaseRefreshPresenter<ArticleContract.ArticleDetailView, CircleMsgEntity.CommentBean> {

    @Override
    public void refresh() {
        // The post request is only started here, and super.refresh runs without waiting for its
        // answer.
        Http.getInstance().getArticle(view.getArticleId(), ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<CircleMsgEntity>>() {
            @Override
            public void success(Result<CircleMsgEntity> data) {
                view.showArticle(data.getData());
            }
        }, true));
        super.refresh();
    }

    @Override
    protected void loadPage(int page, Observer<Result<List<CircleMsgEntity.CommentBean>>> observer) {
        // The base class calls this for each page, and the article id is read from the view when
        // the page is requested.
        Http.getInstance().getArticleComments(view.getArticleId(), page, observer);
    }

    /**
     * The post and its comments are loaded again once the comment is in.
     */
    public void sendComment(String text) {
        Http.getInstance().comment(view.getArticleId(), text, ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<Object>>() {
            @Override
            public void success(Result<Object> data) {
                refresh();
            }
        }, true));
    }

    /**
     * The view gets currLikeStatus and both ids as they were passed, and it toggles from that
     * state only after the server accepts the like.
     */
    public void likeArticle(final int currLikeStatus, final int articleId, final int commetId) {
        Http.getInstance().like("article", articleId, ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<Object>>() {
            @Override
            public void success(Result<Object> data) {
                view.onLikeToggled(currLikeStatus, articleId, commetId);
            }
        }, true));
    }

    public void likeComment(final int commentId, final int position, final int currLikeStatus) {
        // The "comment" kind sends the like to the comment rather than to the post, and position
        // lets the view update that one row.
        Http.getInstance().like("comment", commentId, ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<Object>>() {
            @Override
            public void success(Result<Object> data) {
                view.onCommentLikeToggled(commentId, position, currLikeStatus);
            }
        }, true));
    }

    /**
     * The post and its comments are loaded again once the reply is in.
     */
    public void replyComment(int toUid, int commentId, String text) {
        // A null reply id makes this a reply to the comment itself, unlike the replies to a reply
        // that CommentDetailPresenter sends with a replyId.
        Http.getInstance().reply(commentId, toUid, text, null, ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<Object>>() {
            @Override
            public void success(Result<Object> data) {
                refresh();
            }
        }, true));
    }

    public void loadReportContents() {
        Http.getInstance().getReportReasons(ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<List<ReportContentEntity>>>() {
            @Override
            public void success(Result<List<ReportContentEntity>> data) {
                // The report dialog opens only after the reasons arrive, so it always shows the
                // server's list.
                view.showReportDialog(data.getData());
            }
        }, true));
    }

    public void report(int articleId, int reportId) {
        Http.getInstance().report(articleId, reportId, ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<Object>>() {
            @Override
            public void success(Result<Object> data) {
                // Only a toast follows success, and the view is not told.
                ToastUtil.getInstance().show(R.string.report_done);
            }
        }, true));
    }

    /**
     * The price popup's top goes at top (0: the popup is centred).
     */
    public void requestPrice(int articleId, final int top) {
        Http.getInstance().getArticlePrice(articleId, ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<ComicContentEntity.PriceBean>>() {
            @Override
            public void success(Result<ComicContentEntity.PriceBean> data) {
                view.showPriceDialog(data.getData(), 0, top);
            }
        }, true));
    }
}
