/*
 * Opens the posts page for one user. start stores the uid in the intent, and onIntentHandle copies
 * it into the inherited uid field.
 */
package com.garvotec.eggplant.activity;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * A user's posts.
 */
public class UserHomeActivity extends ArticleListActivity {
    private static final String KEY_UID = "uid";

    public static void start(Context context, long uid) {
        Intent intent = new Intent(context, UserHomeActivity.class);
        intent.putExtra(KEY_UID, uid);
        context.startActivity(intent);
    }

    @Override
    public void onIntentHandle(@NonNull Intent intent) {
        // Read as a long to match the long that start puts. Gives 0 when the extra is absent.
        uid = intent.getLongExtra(KEY_UID, 0);
    }
}
