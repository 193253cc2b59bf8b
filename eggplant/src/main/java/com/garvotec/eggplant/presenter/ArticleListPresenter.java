/*
 * Backs a list of posts, which the base class pages through with loadPage.
 */
package com.garvotec.eggplant.presenter;

import com.garvotec.eggplant.base.BaseRefreshPresenter;
import com.garvotec.eggplant.contract.ArticleContract;
import com.garvotec.eggplant.model.entity.CircleMsgEntity;
import com.garvotec.eggplant.model.entity.Result;
import com.garvotec.eggplant.model.net.Http;

import java.util.List;

import io.reactivex.Observer;

/**
 * A user's or a topic's posts.
 */
public class ArticleListPresenter extends BaseRefreshPresenter<ArticleContract.ArticleListView, CircleMsgEntity> {

    @Override
    protected void loadPage(int page, Observer<Result<List<CircleMsgEntity>>> observer) {
        // The user id and the topic id are both read from the view for every page and sent
        // together.
        Http.getInstance().getArticles(view.getUid(), view.getTopicId(), page, observer);
    }
}
