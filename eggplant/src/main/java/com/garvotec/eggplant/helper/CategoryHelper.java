package com.garvotec.eggplant.helper;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Shows a comic's category tag; an empty category hides the tag.
 */
public class CategoryHelper {

    public static void a(TextView tag, String category) {
        tag.setText(category);
        tag.setVisibility(TextUtils.isEmpty(category) ? View.GONE : View.VISIBLE);
    }

    /**
     * The categories joined by spaces.
     */
    public static void b(TextView tag, List<String> categories) {
        a(tag, categories == null ? null : TextUtils.join(" ", categories));
    }
}
