/*
 * Loads a comic's theme, its chapter list and its bought info in three independent requests, all
 * keyed by the work id from the intent. These fill a header, an introduction fragment and a
 * chapter list. The answers may arrive in any order, so each answer that changes how chapters are
 * drawn stores its part on the shared ComicChapterAdapter and redraws the whole list. The theme
 * entity holds the follow state: a tap toggles it through FollowExtractPresenter, and the
 * presenter's callback updates both the entity and the button. A radio group switches between the
 * introduction container and the chapter list.
 */
package com.garvotec.eggplant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.adapter.ComicChapterAdapter;
import com.garvotec.eggplant.common.ModelHelper;
import com.garvotec.eggplant.contract.FollowContract;
import com.garvotec.eggplant.fragment.ComicIntroduceFragment;
import com.garvotec.eggplant.helper.FollowIconHelper;
import com.garvotec.eggplant.helper.WaitHelper;
import com.garvotec.eggplant.model.entity.BoughtEntity;
import com.garvotec.eggplant.model.entity.ComicChapterEntity;
import com.garvotec.eggplant.model.entity.ComicThemeEntity;
import com.garvotec.eggplant.model.entity.Result;
import com.garvotec.eggplant.model.net.Http;
import com.garvotec.eggplant.model.net.NetRequestListenerImp;
import com.garvotec.eggplant.presenter.extract.FollowExtractPresenter;
import com.garvotec.eggplant.util.PicLoad;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

/**
 * A comic's page: cover, title and follow button over two tabs, the introduction
 * (ComicIntroduceFragment) and the chapters with their paid and bought marks; a chapter opens the
 * reader.
 */
public class ComicThemeActivity extends AppCompatActivity implements FollowContract.View {
    private static final String KEY_WORK_ID = "work_id";

    @BindView(R.id.imgThumb)
    ImageView mImgThumb;
    @BindView(R.id.tvTitle)
    TextView mTvTitle;
    @BindView(R.id.btnFollow)
    TextView mBtnFollow;
    @BindView(R.id.rgTab)
    RadioGroup mRgTab;
    @BindView(R.id.introduceContainer)
    View mIntroduceContainer;
    @BindView(R.id.chapterRecycler)
    RecyclerView mRecycler;

    /**
     * Read once from the intent; it is 0 if the extra is missing.
     */
    private int workId;
    /**
     * Null until the theme request succeeds; onClickFollow checks it, so taps before then do
     * nothing.
     */
    private ComicThemeEntity theme;
    private ComicIntroduceFragment introduceFragment;
    private final ComicChapterAdapter chapterAdapter = new ComicChapterAdapter();
    private final FollowExtractPresenter followPresenter = new FollowExtractPresenter();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static void start(Context context, int workId) {
        Intent intent = new Intent(context, ComicThemeActivity.class);
        intent.putExtra(KEY_WORK_ID, workId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_theme);
        ButterKnife.bind(this);
        workId = getIntent().getIntExtra(KEY_WORK_ID, 0);
        introduceFragment = new ComicIntroduceFragment();
        // commitNow adds the fragment at once, so it is in place before any network answer calls
        // showThemeInfo or showNewestChapter on it.
        getSupportFragmentManager().beginTransaction().replace(R.id.introduceContainer, introduceFragment).commitNow();
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Turns on the paid and bought marks for each chapter row.
        chapterAdapter.showPaidState = true;
        chapterAdapter.bindToRecyclerView(mRecycler);
        chapterAdapter.setOnItemClickListener((adapter, view, position) ->
                ComicReadActivity.start(this, workId, chapterAdapter.getData().get(position).getChapterId()));
        mRgTab.setOnCheckedChangeListener((group, checkedId) -> {
            // Only rbIntroduce shows the introduction and only rbChapter shows the chapters; any
            // other checked id hides both.
            mIntroduceContainer.setVisibility(checkedId == R.id.rbIntroduce ? View.VISIBLE : View.GONE);
            mRecycler.setVisibility(checkedId == R.id.rbChapter ? View.VISIBLE : View.GONE);
        });
        // Attached here and detached in onDestroy; its follow results come back through
        // onFollowStateChanged.
        followPresenter.attachView(this);
        load();
    }

    private void load() {
        Http http = Http.getInstance();
        http.getComicTheme(workId, ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<ComicThemeEntity>>() {
            @Override
            public void success(Result<ComicThemeEntity> data) {
                showTheme(data.getData());
            }
        }, true));
        http.getChapters(workId, ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<List<ComicChapterEntity>>>() {
            @Override
            public void success(Result<List<ComicChapterEntity>> data) {
                List<ComicChapterEntity> chapters = data.getData();
                chapterAdapter.setNewData(chapters);
                // The last element of the list is shown as the newest chapter. An empty list skips
                // this step, since chapters.size() - 1 would be -1.
                if (!chapters.isEmpty()) {
                    introduceFragment.showNewestChapter(chapters.get(chapters.size() - 1));
                }
            }
        }, true));
        http.getBought(workId, ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<BoughtEntity>>() {
            @Override
            public void success(Result<BoughtEntity> data) {
                // Replaces the adapter's bought info and redraws every row. If the chapters arrive
                // later, setNewData draws them with this field already set.
                chapterAdapter.boughtInfo = data.getData();
                chapterAdapter.notifyDataSetChanged();
            }
        }, true));
    }

    private void showTheme(ComicThemeEntity entity) {
        theme = entity;
        setTitle(entity.getTitle());
        mTvTitle.setText(entity.getTitle());
        PicLoad.loadCenterCrop(this, entity.getThumb(), mImgThumb);
        // An isFollow of 1 means followed; any other value shows the unfollowed state.
        FollowIconHelper.showFollowState(mBtnFollow, entity.getIsFollow() == 1, false);
        introduceFragment.showThemeInfo(entity);
        // The cover becomes the adapter's default thumbnail, and the redraw applies it to rows
        // already on screen.
        chapterAdapter.defaultThumb = entity.getThumb();
        chapterAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.btnFollow)
    void onClickFollow() {
        if (theme == null) {
            return;
        }
        WaitHelper.show(this);
        // The current state picks the call: a followed comic (1) is unfollowed and anything else
        // is followed. The second argument is 0 in both calls.
        if (theme.getIsFollow() == 1) {
            followPresenter.unfollow(workId, 0);
        } else {
            followPresenter.follow(workId, 0);
        }
    }

    @Override
    public void onFollowStateChanged(int workId, int position, boolean followed) {
        // theme is not null here, because a follow request is only sent after the null check in
        // onClickFollow. Keeping isFollow in step makes the next tap choose the opposite call.
        theme.setIsFollow(followed ? 1 : 0);
        FollowIconHelper.showFollowState(mBtnFollow, followed, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
        followPresenter.detachView();
    }
}
