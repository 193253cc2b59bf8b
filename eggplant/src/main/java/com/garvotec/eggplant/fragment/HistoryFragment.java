/*
 * Shows the reading history, loaded from HistoryPresenter whenever the fragment resumes while
 * visible. A tap opens the reader at the saved chapter, and a long press turns edit mode on or
 * off, with the flag kept in adapter.editMode. In edit mode, taps toggle row checkboxes and each
 * toggle reports none, some or all selected to the host MainActivity. selectAll, deselectAll and
 * deleteSelected act only in edit mode, and deletion clears entries from SQLHelper as well as from
 * the list. The host is cast to MainActivity in several places, and the optional editListener
 * hears about mode and emptiness changes.
 */
package com.garvotec.eggplant.fragment;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.activity.ComicReadActivity;
import com.garvotec.eggplant.activity.MainActivity;
import com.garvotec.eggplant.adapter.HistoryAdapter;
import com.garvotec.eggplant.base.BaseFragment;
import com.garvotec.eggplant.contract.HistoryContract;
import com.garvotec.eggplant.helper.SQLHelper;
import com.garvotec.eggplant.listener.OnEditListener;
import com.garvotec.eggplant.model.entity.WorkEntity;
import com.garvotec.eggplant.presenter.HistoryPresenter;
import com.garvotec.eggplant.util.LayoutHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.Iterator;
import java.util.List;

public class HistoryFragment extends BaseFragment<HistoryPresenter> implements HistoryContract.View {
	@BindView (R.id.recycler)
	RecyclerView mRecycler;
	HistoryAdapter adapter;
	/**
	 * Optional and checked for null at each use; set through setEditListener.
	 */
	private OnEditListener editListener;

	@Override
	public int layoutId () {
		return R.layout.fragment_history;
	}

	@Override
	public void onListenerCircle () {
		super.onListenerCircle ();
		adapter.setOnItemClickListener (new BaseQuickAdapter.OnItemClickListener () {
			@Override
			public void onItemClick (BaseQuickAdapter adapter, View view, int position) {
				// In edit mode a tap selects rather than opens, so the reader starts only outside
				// edit mode.
				if (HistoryFragment.this.adapter.editMode) {
					// 在编辑状态
					toggleItemChecked (view, position);
				} else {
					WorkEntity work = HistoryFragment.this.adapter.getItem (position);
					// A position with no item gives null, and the tap is then ignored.
					if (work == null) {
						return;
					}
					ComicReadActivity.start (getActivity (), work.getId (), work.getChapter_id ());
				}
			}
		});

		// 长按切换编辑状态
		adapter.setOnItemLongClickListener (new BaseQuickAdapter.OnItemLongClickListener () {
			@Override
			public boolean onItemLongClick (BaseQuickAdapter adapter, View view, int position) {
				if (HistoryFragment.this.adapter.editMode) {
					// 在编辑状态，再次长按退出。
					exitEditMode ();
				} else {
					// 第一次长按进入编辑状态
					enterEditMode ();
					// The row that was long-pressed becomes the first selection of the new edit
					// session.
					toggleItemChecked (view, position);
				}
				if (editListener != null) {
					// The listener receives the state after the switch: true on entering, false on
					// leaving.
					editListener.onEditModeChanged (HistoryFragment.this.adapter.editMode);
				}
				// Returning true consumes the long press so no ordinary click follows it.
				return true;
			}
		});
	}

	private void toggleItemChecked (final View view, final int position) {
		// The checkbox in the row view is flipped first, and its new state is copied into the
		// entity so selection survives rebinding.
		CheckBox radio = view.findViewById (R.id.radio);
		radio.setChecked (!radio.isChecked ());
		List<WorkEntity> list = adapter.getData ();
		list.get (position).setChecked (radio.isChecked ());
		int count = 0;
		int sum = list.size ();
		// Counts the checked rows; with 3 rows, 0 checked gives NO_CHOOSE, 1 gives CHOOSE and 3
		// gives ALL_CHOOSE, while an empty list gives NO_CHOOSE because count == 0 is tested
		// first.
		for (int k = 0; k <= sum - 1; k++) {
			count += list.get (k).isChecked () ? 1 : 0;
		}
		((MainActivity) getActivity ()).setEditStatus ((count == 0 ? MainActivity.EditStatus.NO_CHOOSE : (count == sum ? MainActivity.EditStatus.ALL_CHOOSE : MainActivity.EditStatus.CHOOSE)));
	}

	@Override
	public void onInitCircle () {
		super.onInitCircle ();
		mRecycler.setLayoutManager (new LinearLayoutManager (getActivity ()));
		adapter = new HistoryAdapter ();
		adapter.bindToRecyclerView (mRecycler);
		LayoutHelper.setEmptyView (adapter, R.mipmap.empty_history, 0);
	}

	@Override
	public void onResume () {
		super.onResume ();
		// History reloads only while the fragment is the visible page, so each return to it picks
		// up newly read works.
		if (getUserVisibleHint ()) {
			if (presenter == null) {
				return;
			}
			presenter.loadHistory ();
		}
	}

	@Override
	public void setUserVisibleHint (boolean isVisibleToUser) {
		super.setUserVisibleHint (isVisibleToUser);
		if (isVisibleToUser) {
			// Becoming visible runs the onResume path, whose visibility check now passes, so the
			// list reloads.
			onResume ();
		}
	}

	public void enterEditMode () {
		// The guard makes repeated calls harmless, and the host is told only on an actual change
		// of mode.
		if (adapter != null && !adapter.editMode) {
			adapter.editMode = true;
			adapter.notifyDataSetChanged ();
			((MainActivity) getActivity ()).onEnterEditMode ();
		}
	}

	public void exitEditMode () {
		if (adapter != null && adapter.editMode) {
			// Checks are cleared on exit so the next edit session starts with nothing selected.
			adapter.editMode = false;
			List<WorkEntity> list = adapter.getData ();
			for (WorkEntity work : list) {
				work.setChecked (false);
			}
			adapter.notifyDataSetChanged ();
			((MainActivity) getActivity ()).onExitEditMode ();
		}
	}

	public void selectAll () {
		if (adapter == null) {
			return;
		}
		// Outside edit mode this does nothing, and it does not report a new selection status to
		// MainActivity.
		if (!adapter.editMode) {
			return;
		}
		List<WorkEntity> mangas = adapter.getData ();
		for (WorkEntity manga : mangas) {
			manga.setChecked (true);
		}
		adapter.notifyDataSetChanged ();
	}

	public void deselectAll () {
		if (adapter == null) {
			return;
		}
		if (!adapter.editMode) {
			return;
		}
		List<WorkEntity> mangas = adapter.getData ();
		for (WorkEntity manga : mangas) {
			manga.setChecked (false);
		}
		adapter.notifyDataSetChanged ();
	}

	public void deleteSelected () {
		if (adapter == null) {
			return;
		}
		if (!adapter.editMode) {
			return;
		}
		final List<WorkEntity> data = adapter.getData ();
		// The iterator's own remove is needed because the adapter's list is edited during
		// traversal; removing through the list would throw ConcurrentModificationException.
		final Iterator<WorkEntity> it = data.iterator ();
		while (it.hasNext ()) {
			WorkEntity work = it.next ();
			if (work.isChecked ()) {
				// Each checked work is deleted from the database before it leaves the list.
				SQLHelper.getInstance ().deleteHistory (work);
				it.remove ();
			}
		}
		if (editListener != null) {
			// The listener hears that edit mode is off before exitEditMode runs, and also hears
			// that editing is no longer possible once no rows remain.
			editListener.onEditModeChanged (false);
			if (adapter.getData ().size () == 0) {
				editListener.onEditableChanged (false);
			}
		}
		// Leaves edit mode, clears any remaining checks, redraws the list after the removals and
		// tells MainActivity.
		exitEditMode ();
	}

	@Override
	public void showHistory (List<WorkEntity> data) {
		// Replaces the data without touching adapter.editMode, so a reload during editing keeps
		// the edit flag set.
		adapter.setNewData (data);
	}


	public void setEditListener (OnEditListener editListener) {
		this.editListener = editListener;
	}

}
