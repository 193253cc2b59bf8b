/*
 * Opens the posts page for one topic. start puts the topic id into the intent under KEY_TOPIC_ID,
 * and onIntentHandle reads it back into the inherited topicId field.
 */
package com.garvotec.eggplant.activity;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * A topic's posts.
 */
public class TopicDetailActivity extends ArticleListActivity {
    private static final String KEY_TOPIC_ID = "topic_id";

    public static void start(Context context, int topicId) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra(KEY_TOPIC_ID, topicId);
        context.startActivity(intent);
    }

    @Override
    public void onIntentHandle(@NonNull Intent intent) {
        // When the extra is absent, getIntExtra falls back to 0.
        topicId = intent.getIntExtra(KEY_TOPIC_ID, 0);
    }
}
