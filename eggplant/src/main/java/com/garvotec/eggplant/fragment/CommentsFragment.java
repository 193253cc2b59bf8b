/*
 * Shows the comments for one work and chapter, of a type given in the arguments, with
 * pull-to-refresh. Each refresh calls CommentsPresenter.loadComments, and the presenter returns
 * through showComments, which replaces the list and stops the spinner. Tapping a child view of a
 * comment not yet praised sends a praise request. onPraiseSuccess then marks the row, adds one to
 * its count and tells a CommentsActivity host.
 */
package com.garvotec.eggplant.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.activity.CommentsActivity;
import com.garvotec.eggplant.adapter.CommentAdapter;
import com.garvotec.eggplant.base.BaseFragment;
import com.garvotec.eggplant.contract.CommentsContract;
import com.garvotec.eggplant.model.entity.CommentEntity;
import com.garvotec.eggplant.presenter.CommentsPresenter;
import com.garvotec.eggplant.util.LayoutHelper;
import com.garvotec.eggplant.util.ToastUtil;

import io.github.prototypez.savestate.core.annotation.AutoRestore;

import java.util.List;

public class CommentsFragment extends BaseFragment<CommentsPresenter> implements CommentsContract.View, SwipeRefreshLayout.OnRefreshListener {
	@BindView (R.id.recycler)
	RecyclerView mRecycler;
	@BindView (R.id.refresh)
	SwipeRefreshLayout mRefresh;
	/**
	 * type, workId and chapterId are saved with instance state and set from the arguments; they
	 * are the three inputs of every refresh.
	 */
	@AutoRestore
	int type;
	@AutoRestore
	int workId;
	@AutoRestore
	int chapterId;
	private CommentAdapter adapter;


	/**
	 * The keys "type", "work_id" and "chapter_id" must match those read in onArgumentsHandle.
	 */
	public static CommentsFragment newInstance (int type, int workId, int chapterId) {
		CommentsFragment fragment = new CommentsFragment ();
		Bundle bundle = new Bundle ();
		bundle.putInt ("type", type);
		bundle.putInt ("work_id", workId);
		bundle.putInt ("chapter_id", chapterId);
		fragment.setArguments (bundle);
		return fragment;
	}

	@Override
	public int layoutId () {
		return R.layout.fragment_comments;
	}

	@Override
	public void onArgumentsHandle (@NonNull Bundle bundle) {
		type = bundle.getInt ("type");
		workId = bundle.getInt ("work_id");
		chapterId = bundle.getInt ("chapter_id");
	}

	@Override
	public void onInitCircle () {
		super.onInitCircle ();
		mRefresh.setOnRefreshListener (this);
		mRefresh.setColorSchemeResources (R.color.yellow);
		mRecycler.setLayoutManager (new LinearLayoutManager (getActivity ()));
		mRecycler.setHasFixedSize (true);
		adapter = new CommentAdapter ();
		mRecycler.setAdapter (adapter);
		// Setting refreshing by code does not call the listener, so the spinner is turned on and
		// onRefresh is called by hand. Posting waits until the recycler is attached.
		mRecycler.post (() -> {
			mRefresh.setRefreshing (true);
			onRefresh ();
		});
		// This runs before the posted first load, so the empty view is in place when results
		// arrive.
		LayoutHelper.setEmptyView (adapter, R.mipmap.empty_message, 0);
	}

	@Override
	public void onListenerCircle () {
		super.onListenerCircle ();
		// Any child click counts as a praise tap, and the lambda's adapter parameter hides the
		// field, hence this.adapter.
		adapter.setOnItemChildClickListener ((adapter, view, position) -> {
			CommentEntity entity = this.adapter.getData ().get (position);
			// An isPraise value of 1 means already praised; the user gets a toast and no request
			// is sent.
			if (entity.getIsPraise () == 1) {
				ToastUtil.getInstance ().show ("您已点赞哦");
				return;
			}
			// The position goes along so that onPraiseSuccess updates the same row.
			presenter.praise (entity.getId (), position);
		});
	}

	@Override
	public void showComments (List<CommentEntity> data) {
		adapter.setNewData (data);
		stopRefreshing ();
	}

	@Override
	public void onPraiseSuccess (int position) {
		// Updates the row in place instead of reloading, so a count of 4 becomes 5 and the row is
		// marked praised.
		CommentEntity entity = adapter.getData ().get (position);
		entity.setIsPraise (1);
		entity.setNum (entity.getNum () + 1);
		adapter.notifyDataSetChanged ();
		// Only a CommentsActivity host is told; under any other host the list update is the whole
		// effect.
		if (getActivity () instanceof CommentsActivity) {
			((CommentsActivity) getActivity ()).onCommentPraised ();
		}
	}

	@Override
	public void onRefresh () {
		presenter.loadComments (workId, chapterId, type);
	}

	private void stopRefreshing () {
		// Turns the spinner off only if it is running, which covers refreshes started by code and
		// by pull.
		if (mRefresh.isRefreshing ()) {
			mRefresh.setRefreshing (false);
		}
	}
}
