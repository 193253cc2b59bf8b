/*
 * Lists the works the user follows. Which empty view appears depends on login state, and when
 * logged out it is clickable and opens the login screen through onClick. onLazyLoad asks
 * FollowedPresenter.loadFollowed for data only when a user is logged in, and showWorks replaces
 * the list. A child click follows or unfollows a work, with unfollowing routed through
 * UnFollowHelper. A row click opens the work's theme page, and removeItem takes a row out by
 * position.
 */
package com.garvotec.eggplant.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.activity.ComicThemeActivity;
import com.garvotec.eggplant.activity.LoginActivity;
import com.garvotec.eggplant.adapter.ComicListAdapter;
import com.garvotec.eggplant.base.App;
import com.garvotec.eggplant.base.BaseFragment;
import com.garvotec.eggplant.config.C;
import com.garvotec.eggplant.contract.FollowedContract;
import com.garvotec.eggplant.helper.UnFollowHelper;
import com.garvotec.eggplant.model.entity.WorkEntity;
import com.garvotec.eggplant.presenter.FollowedPresenter;
import com.garvotec.eggplant.util.LayoutHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class FollowedFragment extends BaseFragment<FollowedPresenter> implements FollowedContract.View, View.OnClickListener {

	@BindView (R.id.recycler)
	RecyclerView mRecycler;
	/**
	 * Created in onInitCircle, so onInitCircle must run before onListenerCircle sets listeners on
	 * it.
	 */
	private ComicListAdapter adapter;

	@Override
	public void showWorks (final List<WorkEntity> data) {
		adapter.setNewData (data);
	}

	@Override
	public void onFollowIdsLoaded (List<Integer> ids) {

	}

	@Override
	public int layoutId () {
		return R.layout.fragment_followed;
	}

	@Override
	public void onInitCircle () {
		super.onInitCircle ();
		mRecycler.setLayoutManager (new LinearLayoutManager (getActivity ()));
		adapter = new ComicListAdapter (C.Recommend.MY);
		adapter.bindToRecyclerView (mRecycler);
		// The empty view is chosen at init, and onLazyLoad chooses again, so a login between the
		// two shows up on the next lazy load.
		if (App.isLoggedIn ()) {
			LayoutHelper.setEmptyView (adapter, R.mipmap.empty_follows, 0);
		} else {
			LayoutHelper.setEmptyView (adapter, R.mipmap.empty_login_follows, 0, this);
		}
	}

	@Override
	public void onClick (View v) {
		// This fragment is passed as click listener only to the logged-out empty view, so every
		// click here leads to login.
		LoginActivity.start (getActivity ());
	}

	@Override
	public void onLazyLoad () {
		if (App.isLoggedIn ()) {
			LayoutHelper.setEmptyView (adapter, R.mipmap.empty_follows, 0);
			// With no presenter yet, the empty view is updated but nothing is loaded.
			if (presenter == null) {
				return;
			}

			presenter.loadFollowed ();
		} else {
			LayoutHelper.setEmptyView (adapter, R.mipmap.empty_login_follows, 0, this);
		}
	}


	@Override
	public void onListenerCircle () {
		super.onListenerCircle ();
		adapter.setOnItemChildClickListener ((adapter, view, position) -> {
			WorkEntity work = this.adapter.getData ().get (position);
			// 1 means followed.
			if (work.getIsFollow () == 1) {
				// The position is handed to UnFollowHelper together with the presenter so the
				// result can reach the right row.
				UnFollowHelper.unfollow (getActivity (), work.getId (), position, presenter);
			} else {
				presenter.follow (work.getId (), position);                              // 关注
			}
		});

		//点击跳转漫画主页
		adapter.setOnItemClickListener (new BaseQuickAdapter.OnItemClickListener () {
			@Override
			public void onItemClick (BaseQuickAdapter adapter, View view, int position) {
				// The outer adapter is named in full because the parameter called adapter hides
				// the field.
				ComicThemeActivity.start (getActivity (), FollowedFragment.this.adapter.getData ().get (position).getId ());
			}
		});
	}


	@Override
	public void removeItem (int workId, int position, int curFollowType) {
		// Removes by position and animates just that row, so position must still point at the same
		// work when the callback comes.
		adapter.getData ().remove (position);
		adapter.notifyItemRemoved (position);
	}

}
