package com.garvotec.eggplant.helper;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Shows a comic's category tag; an empty category hides the tag.
 */
public class CategoryHelper {

    public static void showCategory(TextView tag, String category) {
        tag.setText(category);
        tag.setVisibility(TextUtils.isEmpty(category) ? View.GONE : View.VISIBLE);
    }

    /**
     * The categories joined by spaces.
     */
    public static void showCategories(TextView tag, List<String> categories) {
        showCategory(tag, categories == null ? null : TextUtils.join(" ", categories));
    }
}
