/*
 * Shows a refreshable list of posts and routes every tap on it. A row tap, a tap on its image
 * group, or a tap on any child view not handled below opens the post's detail page. One of three
 * topic views opens that topic's page. The avatar, nickname or home button opens the author's
 * page. getUid and getTopicId answer the view contract straight from the uid and topicId fields.
 */
package com.garvotec.eggplant.activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.adapter.TopicTextFormatter;
import com.garvotec.eggplant.base.BaseRefreshActivity;
import com.garvotec.eggplant.contract.ArticleContract;
import com.garvotec.eggplant.model.entity.CircleMsgEntity;
import com.garvotec.eggplant.presenter.ArticleListPresenter;

/**
 * A list of posts (a user's or a topic's). A post, or a tap on its pictures, text or counts,
 * opens it; its topics open their pages, its author opens the author's page.
 */
public abstract class ArticleListActivity extends BaseRefreshActivity<CircleMsgEntity, TopicTextFormatter, ArticleListPresenter> implements ArticleContract.ArticleListView {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;

    /**
     * Both fields start at 0, and getUid and getTopicId return them as they are; nothing in this
     * class assigns them.
     */
    long uid;
    int topicId;

    @Override
    public int layoutId() {
        return R.layout.refresh_load;
    }

    @Override
    protected TopicTextFormatter createAdapter() {
        // An image tap ignores the view, the group and the URL list, and opens the post by its
        // position, just as a row tap does.
        return new TopicTextFormatter((v, imageGroup, urls, position) -> open(position), 0);
    }

    @Override
    protected RecyclerView getRecyclerView() {
        // The layout manager is set on every call, so each call gives a vertical list.
        recycler.setLayoutManager(new LinearLayoutManager(this));
        return recycler;
    }

    @Override
    protected SwipeRefreshLayout getRefreshLayout() {
        return refresh;
    }

    @Override
    public void onInitCircle() {
        super.onInitCircle();
        // Loads the first page as soon as setup ends, without waiting for a pull.
        onRefresh();
    }

    @Override
    public void onListenerCircle() {
        super.onListenerCircle();
        adapter.setOnItemClickListener((a, view, position) -> open(position));
        adapter.setOnItemChildClickListener((a, view, position) -> {
            CircleMsgEntity post = adapter.getItem(position);
            int id = view.getId();
            if (id == R.id.topic || id == R.id.topicOne || id == R.id.topicTwo) {
                // Maps the tapped view to a topic index: topic is 0, topicOne is 1 and topicTwo is
                // 2. The post needs at least that many topics, or get throws
                // IndexOutOfBoundsException.
                TopicDetailActivity.start(this, post.getTopics().get(id == R.id.topic ? 0 : id == R.id.topicOne ? 1 : 2).getId());
            } else if (id == R.id.imgHead || id == R.id.tvNickname || id == R.id.btnUserHome) {
                UserHomeActivity.start(this, post.getUid());
            } else {
                open(position);
            }
        });
    }

    private void open(int position) {
        ArticleDetailActivity.start(this, adapter.getItem(position).getArticleId());
    }

    @Override
    public long getUid() {
        return uid;
    }

    @Override
    public int getTopicId() {
        return topicId;
    }
}
