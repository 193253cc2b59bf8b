package com.garvotec.eggplant.contract;

import com.garvotec.eggplant.base.BaseRefreshPresenter;
import com.garvotec.eggplant.model.entity.CircleMsgEntity;
import com.garvotec.eggplant.model.entity.ComicContentEntity;
import com.garvotec.eggplant.model.entity.CommentDetailEntity;
import com.garvotec.eggplant.model.entity.ReportContentEntity;

import java.util.List;

/**
 * The post pages: a post with its comments, a comment with its replies, and a list of posts (a
 * user's or a topic's).
 */
public interface ArticleContract {

    interface ArticleDetailView extends BaseRefreshPresenter.PageView<CircleMsgEntity.CommentBean> {
        int getArticleId();

        void showArticle(CircleMsgEntity article);

        void showPriceDialog(ComicContentEntity.PriceBean priceBean, int left, int top);

        void onLikeToggled(int currLikeStatus, int articleId, int commetId);

        void onCommentLikeToggled(int commentId, int position, int currLikeStatus);

        void showReportDialog(List<ReportContentEntity> reports);
    }

    interface CommentDetailView extends BaseRefreshPresenter.PageView<CommentDetailEntity> {
        int getCommentId();

        void onReplyLikeToggled(int replyId, int position, int currLikeStatus);
    }

    interface ArticleListView extends BaseRefreshPresenter.PageView<CircleMsgEntity> {
        /** The author whose posts are listed, or 0. */
        long getUid();

        /** The topic whose posts are listed, or 0. */
        int getTopicId();
    }
}
