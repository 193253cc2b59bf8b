/*
 * Fetches one chapter by the work and chapter ids carried in the starting intent. On success it
 * lists the page images in a vertical RecyclerView and records the chapter as reading history; on
 * failure it shows the server's message in a text view instead. The comments button reads the same
 * two extras again, so both screens see the same pair. The request's observer is built with a
 * CompositeDisposable that is disposed when the activity is destroyed.
 */
package com.garvotec.eggplant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.garvotec.eggplant.R;
import com.garvotec.eggplant.common.ModelHelper;
import com.garvotec.eggplant.helper.SQLHelper;
import com.garvotec.eggplant.helper.WaitHelper;
import com.garvotec.eggplant.model.entity.ComicContentEntity;
import com.garvotec.eggplant.model.entity.Result;
import com.garvotec.eggplant.model.entity.WorkEntity;
import com.garvotec.eggplant.model.net.Http;
import com.garvotec.eggplant.model.net.NetRequestListenerImp;
import com.garvotec.eggplant.util.PicLoad;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The reader: a chapter's pages one under another. An opened chapter goes into the reading
 * history; a chapter the server refuses (paid and not bought) shows the server's reason instead.
 * Its comments button opens the chapter's comments.
 */
public class ComicReadActivity extends AppCompatActivity {
    /**
     * start writes these intent keys and onCreate and onClickComments read them back, so all three
     * must use the same strings.
     */
    private static final String KEY_WORK_ID = "work_id";
    private static final String KEY_CHAPTER_ID = "chapter_id";

    @BindView(R.id.recycler)
    RecyclerView mRecycler;
    @BindView(R.id.tvLocked)
    TextView mTvLocked;

    private final PageAdapter adapter = new PageAdapter();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static void start(Context context, int workId, int chapterId) {
        Intent intent = new Intent(context, ComicReadActivity.class);
        intent.putExtra(KEY_WORK_ID, workId);
        intent.putExtra(KEY_CHAPTER_ID, chapterId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_read);
        ButterKnife.bind(this);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        // bindToRecyclerView also sets this adapter on the list, so a later setNewData redraws the
        // pages directly.
        adapter.bindToRecyclerView(mRecycler);
        WaitHelper.show(this);
        // A missing extra reads as 0, so an intent not built by start asks for work 0, chapter 0.
        Http.getInstance().getComicContent(getIntent().getIntExtra(KEY_WORK_ID, 0), getIntent().getIntExtra(KEY_CHAPTER_ID, 0),
                ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<ComicContentEntity>>() {
                    @Override
                    public void success(Result<ComicContentEntity> data) {
                        ComicContentEntity content = data.getData();
                        setTitle(content.getTitle());
                        adapter.setNewData(content.getPages());
                        // History is written only on success, so a refused chapter never enters
                        // it. The entry combines the work's id, title, thumbnail and category with
                        // this chapter's id and title.
                        SQLHelper.getInstance().saveHistory(new WorkEntity(content.getWorkId(), content.getWorkTitle(),
                                content.getThumb(), content.getCategory(), content.getChapterId(), content.getTitle()));
                    }

                    @Override
                    public void failed(int code, String msg) {
                        // The code is ignored. The page list stays empty, and the message appears
                        // in its place.
                        mTvLocked.setText(msg);
                        mTvLocked.setVisibility(View.VISIBLE);
                    }
                }, true));
    }

    @OnClick(R.id.btnComments)
    void onClickComments() {
        CommentsActivity.start(this, getIntent().getIntExtra(KEY_WORK_ID, 0), getIntent().getIntExtra(KEY_CHAPTER_ID, 0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes whatever createObserver added to the container, so a late answer does not reach
        // a finished activity.
        disposables.dispose();
    }

    /**
     * Each item is one page image URL, loaded into imgPage of item_comic_page.
     */
    private static class PageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        PageAdapter() {
            super(R.layout.item_comic_page);
        }

        @Override
        protected void convert(BaseViewHolder helper, String url) {
            PicLoad.load(mContext, url, helper.getView(R.id.imgPage));
        }
    }
}
