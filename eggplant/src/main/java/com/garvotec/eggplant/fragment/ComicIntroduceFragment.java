/*
 * Shows a comic's introduction: description, author, popularity, follower count and a
 * newest-chapter link, all filled in by the host through showThemeInfo and showNewestChapter.
 * Below them sits a three-column grid of works from the guess-you-like request, which starts when
 * the view initializes and is tracked in the disposables set that onDestroyView disposes. Tapping
 * a grid item opens that work's theme page, and tapping the newest chapter opens the reader at
 * that chapter.
 */
package com.garvotec.eggplant.fragment;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.annimon.stream.Stream;
import com.garvotec.eggplant.R;
import com.garvotec.eggplant.activity.ComicReadActivity;
import com.garvotec.eggplant.activity.ComicThemeActivity;
import com.garvotec.eggplant.adapter.HomeItemAdapter;
import com.garvotec.eggplant.base.App;
import com.garvotec.eggplant.base.BaseFragment;
import com.garvotec.eggplant.common.ModelHelper;
import com.garvotec.eggplant.model.entity.ComicChapterEntity;
import com.garvotec.eggplant.model.entity.ComicThemeEntity;
import com.garvotec.eggplant.model.entity.HomeMultipleItem;
import com.garvotec.eggplant.model.entity.Result;
import com.garvotec.eggplant.model.net.Http;
import com.garvotec.eggplant.model.net.NetRequestListenerImp;
import com.garvotec.eggplant.util.PicLoad;
import com.garvotec.eggplant.util.ScreenUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class ComicIntroduceFragment extends BaseFragment {
	@BindView (R.id.tvAuthor)
	TextView mTvAuthor;
	@BindView (R.id.tvOne)
	TextView mTvOne;
	@BindView (R.id.tvThree)
	TextView mTvThree;
	@BindView (R.id.newestChapterTitle)
	TextView mNewestChapterTitle;
	@BindView (R.id.tvIntroduce)
	TextView mTvIntroduce;
	@BindView (R.id.recycler)
	RecyclerView recyclerView;
	/**
	 * Created with the fragment, so addEndFooter can attach the footer and onListenerCircle can
	 * set the click listener before any data has arrived.
	 */
	HomeItemAdapter adapter = new HomeItemAdapter ();
	/**
	 * Collects the subscription of the guess-you-like request so that onDestroyView can end it
	 * together with the view.
	 */
	CompositeDisposable disposables = new CompositeDisposable ();


	@Override
	public int layoutId () {
		return R.layout.fragment_comic_introduce;
	}

	@Override
	public void onDestroyView () {
		super.onDestroyView ();
		disposables.dispose ();
	}

	@Override
	public void onListenerCircle () {
		super.onListenerCircle ();
		adapter.setOnItemClickListener ((adapter1, view, position) -> {
			// The position indexes the adapter's data list, and the item's id is passed as the
			// work id of the theme page.
			HomeMultipleItem item = adapter.getData ().get (position);
			ComicThemeActivity.start (getActivity (), item.getId ());
		});
	}

	@Override
	public void onInitCircle () {
		super.onInitCircle ();
		// The request's observer is built against the disposables set, and a successful result
		// hands its list to showGuessList.
		Http.getInstance ().getGuessYouLike (ModelHelper.createObserver (disposables, new NetRequestListenerImp<Result<List<HomeMultipleItem>>> () {
			@Override
			public void success (Result<List<HomeMultipleItem>> data) {
				showGuessList (data.getData ());
			}
		}, true));
		// The footer is added right after the request starts, so it sits in the adapter whether or
		// not the grid data ever arrives.
		addEndFooter ();
	}

	private void addEndFooter () {
		ImageView endFooterImg = new ImageView (getActivity ());
		endFooterImg.setScaleType (ImageView.ScaleType.CENTER);
		// 4 dp of padding on every side, inside a full-width row 66 dp tall.
		int pad = ScreenUtils.dpToPx (App.getContext (), 4);
		endFooterImg.setPadding (pad, pad, pad, pad);
		endFooterImg.setLayoutParams (new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx (App.getContext (), 66)));
		// The end-of-list GIF is read from the app's assets folder.
		PicLoad.loadGif (getContext (), "file:///android_asset/home_bottom_end.gif", endFooterImg);
		adapter.addFooterView (endFooterImg);
	}

	private void showGuessList (List<HomeMultipleItem> data) {
		// Every item gets the same style value 30 before binding; an empty list passes through
		// unchanged and leaves the grid with only the footer.
		Stream.of (data).forEach (i -> i.setStyle (30));
		// The layout manager and adapter are attached only once data arrives, and each grid row
		// holds three items.
		recyclerView.setLayoutManager (new GridLayoutManager (getActivity (), 3));
		recyclerView.setAdapter (adapter);
		adapter.setNewData (data);
	}

	public void showNewestChapter (final ComicChapterEntity entity) {
		// The newest-chapter label from resources comes first and the chapter title is appended
		// directly, with no separator added.
		mNewestChapterTitle.setText (String.format ("%s%s", getString (R.string.newest_chapter), entity.getTitle ()));
		// The listener captures this entity, so calling the method again replaces both the text
		// and the chapter the reader opens.
		mNewestChapterTitle.setOnClickListener (v -> ComicReadActivity.start (getActivity (), entity.getWorkId (), entity.getChapterId ()));
	}

	public void showThemeInfo (ComicThemeEntity entity) {
		mTvIntroduce.setText (entity.getDesc ());
		// Each value is inserted into a fixed label, and the follower count comes before its
		// suffix.
		mTvAuthor.setText (String.format ("作者：%s", entity.getAuthor ()));
		mTvOne.setText (String.format ("人气值：%s", entity.getSum ()));
		mTvThree.setText (String.format ("%s人已关注", entity.getFollow_sum ()));
	}
}
