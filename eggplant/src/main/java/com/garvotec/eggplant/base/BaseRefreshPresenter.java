package com.garvotec.eggplant.base;

import com.garvotec.eggplant.common.ModelHelper;
import com.garvotec.eggplant.model.entity.Result;
import com.garvotec.eggplant.model.net.NetRequestListenerImp;

import java.util.List;

import io.reactivex.Observer;

/**
 * The presenter of a list the server gives page by page (from 1): refresh loads the first page
 * again, loadMore the next one until a page comes back empty. The screen gets each page through
 * showPage, and null when the request failed.
 */
public abstract class BaseRefreshPresenter<V extends BaseRefreshPresenter.PageView<T>, T> extends BasePresenter<V> {

    public interface PageView<T> {
        void showPage(List<T> data, boolean firstPage);
    }

    private int page;
    private boolean loading;
    private boolean more = true;

    /**
     * Asks the server for that page.
     */
    protected abstract void loadPage(int page, Observer<Result<List<T>>> observer);

    public void refresh() {
        load(1);
    }

    public void loadMore() {
        if (!loading && more && page > 0) {
            load(page + 1);
        }
    }

    private void load(final int page) {
        loading = true;
        loadPage(page, ModelHelper.createObserver(disposables, new NetRequestListenerImp<Result<List<T>>>() {
            @Override
            public void success(Result<List<T>> data) {
                loading = false;
                BaseRefreshPresenter.this.page = page;
                more = !data.getData().isEmpty();
                view.showPage(data.getData(), page == 1);
            }

            @Override
            public void failed(int code, String msg) {
                loading = false;
                view.showPage(null, page == 1);
            }
        }, true));
    }
}
