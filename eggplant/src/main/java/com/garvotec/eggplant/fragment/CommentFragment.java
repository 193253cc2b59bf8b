/*
 * Lists the user's own comments with pull-to-refresh and paging handled by BaseRefreshFragment, in
 * a comic or article mode taken from the "type" argument. Tapping a row opens the article or the
 * comic chapter the comment belongs to. Tapping its delete button asks for confirmation, shows a
 * wait indicator and passes the id and row position to MyCommentPresenter.deleteComment. The
 * presenter answers through removeComment, which checks that the row still matches before removing
 * it, and getType exposes the mode through the contract.
 */
package com.garvotec.eggplant.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.activity.ArticleDetailActivity;
import com.garvotec.eggplant.activity.ComicReadActivity;
import com.garvotec.eggplant.adapter.ArticleCommentAdapter;
import com.garvotec.eggplant.base.BaseRefreshFragment;
import com.garvotec.eggplant.contract.MyCommentContract;
import com.garvotec.eggplant.helper.WaitHelper;
import com.garvotec.eggplant.model.entity.CircleMsgEntity;
import com.garvotec.eggplant.presenter.MyCommentPresenter;
import com.garvotec.eggplant.util.LayoutHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.xdialog.ConfirmDialog;

import io.github.prototypez.savestate.core.annotation.AutoRestore;

public class CommentFragment extends BaseRefreshFragment<CircleMsgEntity.CommentBean, ArticleCommentAdapter, MyCommentPresenter> implements MyCommentContract.View {

	/**
	 * 评论的类型
	 */
	public static final int TYPE_COMIC = 11;            // 漫画
	/**
	 * The click and delete handlers test only for TYPE_ARTICLE, so any other value, TYPE_COMIC
	 * included, takes the comic path.
	 */
	public static final int TYPE_ARTICLE = 12;          // 帖子

	@BindView (R.id.recycler)
	RecyclerView recycler;
	@BindView (R.id.refresh)
	SwipeRefreshLayout refresh;

	/**
	 * Saved and restored with instance state, and also set from the arguments in
	 * onArgumentsHandle.
	 */
	@AutoRestore
	int type;

	/**
	 * The "type" key written here is the one onArgumentsHandle reads back.
	 */
	public static CommentFragment newInstance (int type) {
		CommentFragment fragment = new CommentFragment ();
		Bundle bundle = new Bundle ();
		bundle.putInt ("type", type);
		fragment.setArguments (bundle);
		return fragment;
	}

	@Override
	protected ArticleCommentAdapter createAdapter () {
		ArticleCommentAdapter adapter = new ArticleCommentAdapter (TYPE_ARTICLE);
		// With no comments, the adapter shows the empty-comment image instead of a blank list.
		LayoutHelper.setEmptyView (adapter, R.mipmap.empty_my_comment, 0);
		return adapter;
	}

	@Override
	public int layoutId () {
		return R.layout.refresh_load;
	}

	@Override
	protected RecyclerView setupRecycler () {
		recycler.setLayoutManager (new LinearLayoutManager (getContext ()));
		return recycler;
	}

	@Override
	protected SwipeRefreshLayout setupRefresh () {
		refresh.setColorSchemeResources (R.color.yellow);
		return refresh;
	}

	@Override
	public void onArgumentsHandle (@NonNull Bundle bundle) {
		// A missing key makes Bundle.getInt return 0, which the handlers treat as comic mode.
		type = bundle.getInt ("type");
	}

	@Override
	public void onListenerCircle () {
		super.onListenerCircle ();
		adapter.setOnItemClickListener (new BaseQuickAdapter.OnItemClickListener () {
			@Override
			public void onItemClick (BaseQuickAdapter baseQuickAdapter, View view, int position) {
				CircleMsgEntity.CommentBean mentions = adapter.getData ().get (position);
				// Article comments open the post page, and every other type opens the reader at
				// the comment's work and chapter.
				if (type == TYPE_ARTICLE) {
					ArticleDetailActivity.start (getActivity (), mentions.getArticleId ());
				} else {
					ComicReadActivity.start (getActivity (), mentions.getWork_id (), mentions.getChapter_id ());
				}
			}
		});

		adapter.setOnItemChildClickListener (new BaseQuickAdapter.OnItemChildClickListener () {
			@Override
			public void onItemChildClick (BaseQuickAdapter baseQuickAdapter, View view, int position) {
				if (view.getId () == R.id.btnDelete) {
					final CircleMsgEntity.CommentBean bean = adapter.getData ().get (position);
					// The confirmation names either a post or a comic chapter, depending on type,
					// as the place whose replies go with the comment.
					new ConfirmDialog (getActivity ()).setMessage (String.format ("删除评论后，%s中的回复 \n也会被删除，确认删除？", type == TYPE_ARTICLE ? "帖子" : "漫画章节")).setOnConfirmListener (dialog -> {
						WaitHelper.show (getActivity ());
						// Article comments are identified by getCommetId and comic comments by
						// getId; removeComment applies the same choice, so the two must stay in
						// step. The position goes along so the presenter's callback can find the
						// row.
						presenter.deleteComment (type, type == TYPE_ARTICLE ? bean.getCommetId () : bean.getId (), position);
						dialog.dismiss ();
					}).show ();
				}
			}
		});
	}

	@Override
	public void onLazyLoad () {
		// The first time the fragment becomes visible, a full refresh runs.
		onRefresh ();
	}

	@Override
	public void removeComment (int cId, int position) {
		// The list may have changed between confirming and the presenter's callback. The row is
		// removed only if the position is still in the list and its item still carries the deleted
		// id; otherwise nothing changes.
		if (position >= adapter.getData ().size ()) return;
		CircleMsgEntity.CommentBean item = adapter.getData ().get (position);

		// The id compared here is the same field that was sent to deleteComment for this type.
		if (type == TYPE_ARTICLE) {
			if (item.getCommetId () != cId) {
				return;
			}
		} else {
			if (item.getId () != cId) {
				return;
			}
		}

		// Removes the row from the adapter's data and updates the list in one call.
		adapter.remove (position);
	}

	@Override
	public int getType () {
		// Reports the mode read from the arguments, 0 if none was given.
		return type;
	}
}
