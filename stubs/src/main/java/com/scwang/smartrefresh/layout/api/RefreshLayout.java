// Stand-in for SmartRefreshLayout 1.x's RefreshLayout (see SmartRefreshLayout).
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Declares only seven of the library interface's many methods.
 */
public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setFooterHeight(float heightDp);

    RefreshLayout setFooterHeight(int heightDp);

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}
