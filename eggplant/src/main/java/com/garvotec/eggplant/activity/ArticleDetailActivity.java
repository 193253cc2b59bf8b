/*
 * Shows one article as the header of a refreshable list of its comments and passes the page's taps
 * to the presenter. The article id and the own-article flag come from the intent in
 * onIntentHandle, are kept through state restore by @AutoRestore, and reach the presenter through
 * getArticleId. onInitCircle builds the header holder and starts the first refresh, and
 * showArticle later fills the holder, records the topic ids and attaches the header. Presenter
 * callbacks such as onLikeToggled, onCommentLikeToggled, showPriceDialog and showReportDialog then
 * change the shared article, holder and list data after the calls started by clicks.
 */
package com.garvotec.eggplant.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.adapter.ArticleCommentAdapter;
import com.garvotec.eggplant.adapter.TopicTextFormatter;
import com.garvotec.eggplant.base.App;
import com.garvotec.eggplant.base.BaseRefreshActivity;
import com.garvotec.eggplant.contract.ArticleContract;
import com.garvotec.eggplant.helper.ImageWatcherHelperCreator;
import com.garvotec.eggplant.helper.SQLHelper;
import com.garvotec.eggplant.helper.ViewHelper;
import com.garvotec.eggplant.helper.WaitHelper;
import com.garvotec.eggplant.model.entity.CircleMsgEntity;
import com.garvotec.eggplant.model.entity.ComicContentEntity;
import com.garvotec.eggplant.model.entity.ReportContentEntity;
import com.garvotec.eggplant.popupwindow.HistoryPopupWindow;
import com.garvotec.eggplant.popupwindow.ReportPopup;
import com.garvotec.eggplant.presenter.ArticleDetailPresenter;
import com.garvotec.eggplant.util.LayoutHelper;
import com.garvotec.eggplant.util.PicLoad;
import com.garvotec.eggplant.util.SoftKeyUtil;
import com.garvotec.eggplant.util.ToastUtil;
import com.garvotec.eggplant.widget.MessagePicturesLayout;
import com.github.ielse.imagewatcher.ImageWatcherHelper;
import com.jaeger.library.StatusBarUtil;

import io.github.prototypez.savestate.core.annotation.AutoRestore;

import java.util.List;

/**
 * 文章详情
 */
public class ArticleDetailActivity extends BaseRefreshActivity<CircleMsgEntity.CommentBean, ArticleCommentAdapter, ArticleDetailPresenter> implements ArticleContract.ArticleDetailView {
    /**
     * Intent extra keys written by start and startMyself and read back in onIntentHandle.
     */
    private static final String KEY_ARTICLE_ID = "article_id";
    private static final String KEY_IS_MYSELF_ARTICLE = "is_myself_article";
    @BindView(R.id.topTitleView)
    View topTitleView;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.editComment)
    EditText mEditComment;
    @BindView(R.id.layoutEditComment)
    View layoutEditComment;

    /**
     * holder is created in onInitCircle, and article stays null until the first showArticle;
     * refreshLikeIcon, onLikeToggled, showPriceDialog and onPurchaseCompleted all dereference
     * them.
     */
    MessageHolder holder;
    CircleMsgEntity article;

    @AutoRestore
    int articleId;                  // 文章id
    @AutoRestore
    boolean myself;                 // 是否是自己的帖子
    /**
     * Topic ids are filled by showArticle, and 0 means the slot has no topic, so the click
     * listeners ignore it.
     */
    @AutoRestore
    int firstTopicId;
    @AutoRestore
    int secondTopicId;
    @AutoRestore
    int thirdTopicId;

    /**
     * Created lazily by getImageWatcher; onBackPressed and onPause act on it only once it exists.
     */
    private ImageWatcherHelper imageWatcher;

    /**
     * Looks up the views of the item_circle_message layout once, so showArticle can refill them on
     * every refresh without searching again.
     */
    public static class MessageHolder {
        View root;
        MessagePicturesLayout pictures;
        TextView nickname;
        TextView content;
        TextView topic;
        TextView topicOne;
        TextView topicTwo;
        TextView commentCount;
        TextView likeCount;
        ImageView headImage;
        View needBuyView;
        View paidImage;
        TextView watchCount;

        public MessageHolder(View root) {
            this.root = root;
            pictures = root.findViewById(R.id.messagePictures);
            nickname = root.findViewById(R.id.tvNickname);
            content = root.findViewById(R.id.tvContent);
            topic = root.findViewById(R.id.topic);
            topicOne = root.findViewById(R.id.topicOne);
            topicTwo = root.findViewById(R.id.topicTwo);
            commentCount = root.findViewById(R.id.msgNum);
            likeCount = root.findViewById(R.id.goodNum);
            headImage = root.findViewById(R.id.imgHead);
            needBuyView = root.findViewById(R.id.needBuy);
            paidImage = root.findViewById(R.id.imgPaid2);
            watchCount = root.findViewById(R.id.watchNum);
        }
    }

    /**
     * 点赞（取消）
     */
    private void refreshLikeIcon() {
        // A like status of 1 shows the selected thumb; any other value shows the plain one.
        holder.likeCount.setCompoundDrawablesWithIntrinsicBounds(article.getLikeStatus() == 1 ? R.drawable.ic_comment_up_selected : R.drawable.ic_comment_up, 0, 0, 0);
    }

    /**
     * 打开文章详情页面
     */
    public static void start(Context activity, int articleId) {
        Intent intent = new Intent(activity, ArticleDetailActivity.class);
        intent.putExtra(KEY_ARTICLE_ID, articleId);
        activity.startActivity(intent);
    }

    /**
     * Like start, but also passes the flag that hides the report button in onInitCircle.
     */
    public static void startMyself(Context activity, int articleId, boolean isMyself) {
        Intent intent = new Intent(activity, ArticleDetailActivity.class);
        intent.putExtra(KEY_ARTICLE_ID, articleId);
        intent.putExtra(KEY_IS_MYSELF_ARTICLE, isMyself);
        activity.startActivity(intent);
    }

    public ImageWatcherHelper getImageWatcher() {
        if (imageWatcher == null) {
            // The image viewer is attached to the container view of this layout.
            imageWatcher = ImageWatcherHelperCreator.create(this, findViewById(R.id.container), null);
        }
        return imageWatcher;
    }

    @Override
    public int layoutId() {
        return R.layout.activity_article_detail;
    }

    @Override
    public void onBackPressed() {
        // The open image viewer gets the back press first; the page closes only when the viewer
        // did not consume it.
        if (imageWatcher != null && imageWatcher.handleBackPressed()) return;
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reuses the back handling to close any open image viewer when the page leaves the
        // foreground.
        if (imageWatcher != null) imageWatcher.handleBackPressed();
    }

    @Override
    public void onBeforeCreateCircle() {
        // Turning off the default status bar lets the page draw under a transparent bar with dark
        // icons; fitStatusBar in onInitCircle then pads the title view.
        useDefaultStatusBar = false;
        StatusBarUtil.setTransparentForImageView(this, null);
        StatusBarUtil.setLightMode(this);
    }

    @OnClick(R.id.btnReport)
    public void onClickReport(View view) {
        WaitHelper.show(ArticleDetailActivity.this);
        presenter.loadReportContents();
    }

    @Override
    protected ArticleCommentAdapter createAdapter() {
        return new ArticleCommentAdapter(ArticleCommentAdapter.TYPE_COMMENT);
    }

    @Override
    protected RecyclerView getRecyclerView() {
        // The layout manager is set here, each time the base class asks for the list.
        recycler.setLayoutManager(new LinearLayoutManager(this));
        return recycler;
    }

    @Override
    protected SwipeRefreshLayout getRefreshLayout() {
        refresh.setColorSchemeResources(R.color.yellow);
        return refresh;
    }

    @Override
    public void onInitCircle() {
        super.onInitCircle();
        ViewHelper.fitStatusBar(topTitleView);

        // Inflated against the list for its layout params but not attached; showArticle adds it as
        // the adapter header.
        holder = new MessageHolder(LayoutInflater.from(this).inflate(R.layout.item_circle_message, recycler, false));

        // Lets the header and the empty view show together, so the article stays visible when
        // there are no comments.
        adapter.setHeaderAndEmpty(true);
        LayoutHelper.setEmptyView(adapter, R.mipmap.empty_comment, true);

        // Starts the first load of the article and comments.
        onRefresh();

        // The report button is hidden on the user's own article.
        if (myself) {
            findViewById(R.id.btnReport).setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btnSend)
    public void onClick(View view) {
        // The input is trimmed, so a whitespace-only comment gets the same toast as an empty one.
        String comment = mEditComment.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            ToastUtil.getInstance().show(R.string.please_input_comment);
            return;
        }
        presenter.sendComment(comment);
        // The field is cleared as soon as the text is handed to the presenter, without waiting for
        // the send result.
        mEditComment.setText("");
        SoftKeyUtil.hide(this);
    }

    /**
     * 购买成功后
     */
    public void onPurchaseCompleted(int priceId, int kamiId) {
        // Status 2 is the value showArticle maps to the paid badge, and 1 to the buy prompt, so
        // the header is switched the same way here.
        article.setStatus(2);
        holder.needBuyView.setVisibility(View.GONE);
        holder.paidImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onListenerCircle() {
        super.onListenerCircle();

        // Posting waits until layoutEditComment is laid out, so the keyboard adjustment works with
        // real sizes.
        layoutEditComment.post(new Runnable() {
            @Override
            public void run() {
                SoftKeyUtil.adjustForKeyboard(findViewById(R.id.container), layoutEditComment, 0);
            }
        });

        // A tap on the current user's own comment does nothing, because the uid strings match; any
        // other comment opens a report popup tied to that position.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            if (adapter.getItem(position).getUid().equals(String.valueOf(App.getUserInfo()
                    .getUid()))) {
                return;
            } else {
                ReportPopup reportPopup = new ReportPopup(ArticleDetailActivity.this);
                reportPopup.setListener(new ArticleReplyDialogListener(ArticleDetailActivity.this, position));
                reportPopup.showPopup();
            }
        });

        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.imgGood) {
                WaitHelper.show(ArticleDetailActivity.this);
                // Sends the comment id, position and current status, which onCommentLikeToggled
                // later uses to find and flip the same row.
                presenter.likeComment(((ArticleCommentAdapter)adapter).getData().get(position).getCommetId(), position, ((ArticleCommentAdapter)adapter).getData().get(position).getLikeStatus());

            }
            // Each of the three reply views opens the comment thread, passing the comment id and
            // reply count as strings.
            if (view.getId() == R.id.llReply || view.getId() == R.id.llReplyOne
                    || view.getId() == R.id.tvReplyTotal) {
                CommentDetailActivity.start(ArticleDetailActivity.this, String.valueOf(((ArticleCommentAdapter) adapter).getItem(position).getCommetId()), String.valueOf(((ArticleCommentAdapter) adapter).getItem(position).getReply_num()));
            }
            if (view.getId() == R.id.imgHead) {
                // The comment uid must be a decimal number, because Long.parseLong throws
                // otherwise.
                UserHomeActivity.start(ArticleDetailActivity.this, Long.parseLong(((ArticleCommentAdapter) adapter).getItem(position).getUid()));
            }
        });

        holder.likeCount.setOnClickListener(v -> {
            WaitHelper.show(ArticleDetailActivity.this);
            // Sends the current status with comment id 0; onLikeToggled flips the count and icon
            // when the call succeeds.
            presenter.likeArticle(article.getLikeStatus(), articleId, 0);
        });

        holder.pictures.setCallback((v, imageGroup, urls, position) -> {
            // 打开图片浏览的控件
            getImageWatcher().show(v, imageGroup, urls);
        });

        holder.topic.setOnClickListener(v -> {
            // A topic id of 0 means this slot was never filled, so the tap is ignored.
            if (firstTopicId == 0) return;
            TopicDetailActivity.start(this, firstTopicId);
        });

        holder.topicOne.setOnClickListener(v -> {
            if (secondTopicId == 0) return;
            TopicDetailActivity.start(this, secondTopicId);
        });

        holder.topicTwo.setOnClickListener(v -> {
            if (thirdTopicId == 0) return;
            TopicDetailActivity.start(this, thirdTopicId);
        });
        holder.paidImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.needBuyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WaitHelper.show(ArticleDetailActivity.this);
                // The presenter answers through showPriceDialog, which shows the purchase popup.
                presenter.requestPrice(ArticleDetailActivity.this.articleId, 0);
            }
        });
    }

    @Override
    public void onIntentHandle(@NonNull Intent intent) {
        // Missing extras give article id 0 and not-own.
        articleId = intent.getIntExtra(KEY_ARTICLE_ID, 0);
        myself = intent.getBooleanExtra(KEY_IS_MYSELF_ARTICLE, false);
    }

    public void onClickArticleDetailBack(View view) {
        finish();
    }

    @Override
    public int getArticleId() {
        return articleId;
    }

    // 文章详情获取
    @Override
    public void showArticle(CircleMsgEntity article) {
        // Stamps the id the page was opened with onto the entity before it is saved through
        // SQLHelper.
        article.setArticleId(articleId);
        SQLHelper.getInstance().saveArticle(article);
        this.article = article;
        // Images take precedence, then video with its play count; with neither, the picture area
        // is hidden.
        if (article.getImg() != null) {
            holder.pictures.set(article.getImg());
        } else {
            if (article.getVideo() != null) {
                holder.pictures.set(article.getVideo(), article.getPlaynum());
            } else {
                holder.pictures.setVisibility(View.GONE);
            }
        }
        holder.nickname.setText(article.getNickname());
        // Empty text hides the content view instead of showing a blank line.
        if (TextUtils.isEmpty(article.getText())) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setText(article.getText());
        }

        // Shows up to three topics, each only if the one before it is shown and its own text is
        // non-empty; for topics [A, "", C] only A shows, and thirdTopicId is not touched.
        if (article.getTopics() != null && !article.getTopics().isEmpty()) {
            firstTopicId = article.getTopics().get(0).getId();
            holder.topic.setText(TopicTextFormatter.formatTopic(article.getTopics().get(0).getTopic()));
            if (article.getTopics().size() > 1 && article.getTopics().get(1) != null && !article.getTopics().get(1).getTopic().isEmpty()) {
                secondTopicId = article.getTopics().get(1).getId();
                holder.topicOne.setVisibility(View.VISIBLE);
                holder.topicOne.setText(TopicTextFormatter.formatTopic(article.getTopics().get(1).getTopic()));
                if (article.getTopics().size() > 2 && article.getTopics().get(2) != null && !article.getTopics().get(2).getTopic().isEmpty()) {
                    thirdTopicId = article.getTopics().get(2).getId();
                    holder.topicTwo.setVisibility(View.VISIBLE);
                    holder.topicTwo.setText(TopicTextFormatter.formatTopic(article.getTopics().get(2).getTopic()));
                }
            }
        }
        holder.commentCount.setText(String.valueOf(article.getCommemtNum()));
        holder.likeCount.setText(String.valueOf(article.getLikenum()));
        refreshLikeIcon();
        PicLoad.loadAvatar(this, article.getUserface(), holder.headImage);

        // showArticle runs again on each refresh, so the header is added only the first time.
        if (adapter.getHeaderLayoutCount() == 0) {
            adapter.addHeaderView(holder.root);
        }

        // Status 1 shows the buy prompt, 2 the paid badge, and any other value shows neither.
        holder.needBuyView.setVisibility(article.getStatus() == 1 ? View.VISIBLE : View.GONE);
        holder.paidImage.setVisibility(article.getStatus() == 2 ? View.VISIBLE : View.GONE);
        // The buy count is shown with the suffix 人.
        holder.watchCount.setText(String.format("%s人", article.getBuySum()));
    }

    /**
     * Created on the first price dialog and reused; the purchase listener is set again on each
     * show.
     */
    private HistoryPopupWindow pricePopup;
    @Override
    public void showPriceDialog(ComicContentEntity.PriceBean priceBean, int left, int top) {
        if (pricePopup == null)
            pricePopup = new HistoryPopupWindow(this);
        // The non-VIP flag goes to setPrice, and the article text becomes the popup title.
        pricePopup.setLocation(left, top)
                .setPrice(priceBean, !App.isVip())
                .setTitle(article.getText())
                .setArticleMode(true);
        pricePopup.setPurchaseListener(new HistoryPopupWindow.PurchaseListener() {
            @Override
            public void onPurchased(int priceId, int kamiId) {
                onPurchaseCompleted(priceId, kamiId);
            }
        });
        pricePopup.showPopup();
    }

    @Override
    public void onLikeToggled(int currLikeStatus, int articleId, int commetId) {
        // Flips from the status sent at tap time: when it was liked (1) with 10 likes, the count
        // becomes 9 and the status 0; otherwise 10 becomes 11 and the status 1.
        article.setLikenum(article.getLikenum() + (currLikeStatus == 1 ? -1 : 1));
        article.setLikeStatus(currLikeStatus == 1 ? 0 : 1);
        refreshLikeIcon();
        holder.likeCount.setText(String.valueOf(article.getLikenum()));
    }

    @Override
    public void onCommentLikeToggled(int commentId, int position, int currLikeStatus) {
        // The list may have changed since the tap, so the row at this position must still be there
        // and hold the same comment or the result is dropped.
        if (position >= adapter.getData().size()) return;
        CircleMsgEntity.CommentBean commentBean = adapter.getData().get(position);
        if (commentBean.getCommetId() != commentId) return;
        // The count moves by the status sent at tap time, while the stored status is flipped from
        // its own value; with status 0 and 4 likes, the result is 5 likes and status 1.
        commentBean.setLikenumX(commentBean.getLikenumX() + (currLikeStatus == 1 ? -1 : 1));
        commentBean.setLikeStatus(commentBean.getLikeStatus() == 1 ? 0 : 1);
        // Redraws the whole list, so the changed row shows its new count and icon.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showReportDialog(final List<ReportContentEntity> reports) {
        // Labels keep the order of reports, so the index of the tapped item maps back to the same
        // entry to get its id.
        String[] items = new String[reports.size()];
        for (int i = 0; i < reports.size(); i++) {
            items[i] = reports.get(i).getContent();
        }
        new AlertDialog.Builder(this).
                setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WaitHelper.show(ArticleDetailActivity.this);
                        presenter.report(articleId, reports.get(which).getId());
                    }
                }).create().show();
    }
}
