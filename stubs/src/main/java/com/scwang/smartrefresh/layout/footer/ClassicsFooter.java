// Stand-in for SmartRefreshLayout 1.x's ClassicsFooter (see SmartRefreshLayout): a text footer.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends TextView implements RefreshFooter {
    int drawableSize;

    public ClassicsFooter(Context context) {
        super(context);
        setText("上拉加载更多");
    }

    public ClassicsFooter setDrawableSize(int sizeDp) {
        // Stored only; the library sizes icons with it.
        drawableSize = sizeDp;
        return this;
    }
}
