/*
 * Shows the replies under one comment as a refreshable list; the comment id and a reply count
 * arrive as strings in the starting intent. A row tap opens a ReportPopup whose listener is a
 * CommentReplyDialogListener for that position. A child tap either sends a like toggle through
 * CommentDetailPresenter or opens a user page. When the presenter reports a toggled like, the
 * row's count and status are flipped locally instead of reloading the list.
 */
package com.garvotec.eggplant.activity;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.adapter.CommentDetailAdapter;
import com.garvotec.eggplant.base.BaseRefreshActivity;
import com.garvotec.eggplant.contract.ArticleContract;
import com.garvotec.eggplant.helper.WaitHelper;
import com.garvotec.eggplant.model.entity.CommentDetailEntity;
import com.garvotec.eggplant.popupwindow.ReportPopup;
import com.garvotec.eggplant.presenter.CommentDetailPresenter;

/**
 * A comment's replies: a tap on a reply offers to answer it, its thumb likes it, its avatar (or
 * the name it answers) opens that user's page.
 */
public class CommentDetailActivity extends BaseRefreshActivity<CommentDetailEntity, CommentDetailAdapter, CommentDetailPresenter> implements ArticleContract.CommentDetailView {
    private static final String KEY_COMMENT_ID = "comment_id";
    private static final String KEY_REPLY_NUM = "reply_num";

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;

    /**
     * Kept as a string from the intent and parsed on every getCommentId call.
     */
    String commentId;

    public static void start(Context context, String commentId, String replyNum) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra(KEY_COMMENT_ID, commentId);
        intent.putExtra(KEY_REPLY_NUM, replyNum);
        context.startActivity(intent);
    }

    @Override
    public int layoutId() {
        return R.layout.refresh_load;
    }

    @Override
    protected CommentDetailAdapter createAdapter() {
        return new CommentDetailAdapter();
    }

    @Override
    protected RecyclerView getRecyclerView() {
        recycler.setLayoutManager(new LinearLayoutManager(this));
        return recycler;
    }

    @Override
    protected SwipeRefreshLayout getRefreshLayout() {
        return refresh;
    }

    @Override
    public void onIntentHandle(@NonNull Intent intent) {
        commentId = intent.getStringExtra(KEY_COMMENT_ID);
        // The reply count string fills the reply_count format, and the result becomes the title.
        setTitle(getString(R.string.reply_count, intent.getStringExtra(KEY_REPLY_NUM)));
    }

    @Override
    public void onInitCircle() {
        super.onInitCircle();
        // Loads the first page at start.
        onRefresh();
    }

    @Override
    public void onListenerCircle() {
        super.onListenerCircle();
        adapter.setOnItemClickListener((a, view, position) -> {
            ReportPopup reportPopup = new ReportPopup(this);
            reportPopup.setListener(new CommentReplyDialogListener(this, position));
            reportPopup.showPopup();
        });
        adapter.setOnItemChildClickListener((a, view, position) -> {
            CommentDetailEntity reply = adapter.getItem(position);
            if (view.getId() == R.id.imgGood) {
                WaitHelper.show(this);
                // The current like status goes with the request so the answer can tell which way
                // the like toggled, and position lets the answer find the row again.
                presenter.likeReply(reply.getId(), position, reply.getLikeStatus());
            } else if (view.getId() == R.id.roundImage) {
                UserHomeActivity.start(this, reply.getFromUid());
            } else if (view.getId() == R.id.tvRemind) {
                // Uses the first entry of toUserinfo; the list must not be empty, or get(0)
                // throws.
                UserHomeActivity.start(this, reply.getToUserinfo().get(0).getUid());
            }
        });
    }

    @Override
    public int getCommentId() {
        // parseInt throws NumberFormatException if the extra was absent or is not a decimal
        // integer.
        return Integer.parseInt(commentId);
    }

    @Override
    public void onReplyLikeToggled(int replyId, int position, int currLikeStatus) {
        CommentDetailEntity reply = adapter.getItem(position);
        // The list may have been refreshed between the request and the answer. The row at this
        // position is therefore checked against replyId and left alone when it is gone or holds
        // another reply.
        if (reply == null || reply.getId() != replyId) return;
        // Example: status 1 with 5 likes becomes status 0 with 4 likes; status 0 with 5 likes
        // becomes status 1 with 6.
        reply.setLikenum(reply.getLikenum() + (currLikeStatus == 1 ? -1 : 1));
        reply.setLikeStatus(currLikeStatus == 1 ? 0 : 1);
        adapter.notifyDataSetChanged();
    }
}
