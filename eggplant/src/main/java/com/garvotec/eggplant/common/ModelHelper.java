package com.garvotec.eggplant.common;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.base.App;
import com.garvotec.eggplant.helper.WaitHelper;
import com.garvotec.eggplant.model.entity.Result;
import com.garvotec.eggplant.model.net.NetRequestListenerImp;
import com.garvotec.eggplant.util.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class ModelHelper {

    /**
     * An observer of one request: its subscription joins disposables, so disposing them drops the
     * answer; the wait spinner is dismissed when the answer or the error comes; a failure is
     * toasted when showError is set and handed to the listener.
     */
    public static <T extends Result> Observer<T> createObserver(final CompositeDisposable disposables,
                                                                final NetRequestListenerImp<T> listener,
                                                                final boolean showError) {
        return new Observer<T>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(T result) {
                WaitHelper.dismiss();
                if (result.isSuccess()) {
                    listener.success(result);
                } else {
                    fail(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                WaitHelper.dismiss();
                fail(-1, App.getContext().getString(R.string.net_error));
            }

            @Override
            public void onComplete() {
            }

            private void fail(int code, String msg) {
                if (showError) {
                    ToastUtil.getInstance().show(msg);
                }
                listener.failed(code, msg);
            }
        };
    }
}
