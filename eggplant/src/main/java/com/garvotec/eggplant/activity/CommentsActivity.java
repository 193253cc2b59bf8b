package com.garvotec.eggplant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.fragment.CommentsFragment;

/**
 * A chapter's comments (CommentsFragment), opened from the reader.
 */
public class CommentsActivity extends AppCompatActivity {
    /** Comments on comics, as CommentFragment.TYPE_COMIC. */
    private static final int TYPE_COMIC = 11;

    public static void start(Context context, int workId, int chapterId) {
        Intent intent = new Intent(context, CommentsActivity.class);
        intent.putExtra("work_id", workId);
        intent.putExtra("chapter_id", chapterId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, CommentsFragment.newInstance(TYPE_COMIC,
                    getIntent().getIntExtra("work_id", 0), getIntent().getIntExtra("chapter_id", 0))).commit();
        }
    }

    /**
     * A comment was praised: the comments changed, as the result tells the opener.
     */
    public void onCommentPraised() {
        setResult(RESULT_OK);
    }
}
