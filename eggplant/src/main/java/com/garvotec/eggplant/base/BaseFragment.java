package com.garvotec.eggplant.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * A page: inflates layoutId, binds its views, hands on its arguments, makes its presenter, then
 * runs onInitCircle and onListenerCircle. onLazyLoad runs each time the page is resumed or shown
 * while visible to the user. The presenter goes with the view (null until the view is made again).
 */
public abstract class BaseFragment<P extends BasePresenter> extends Fragment {
    protected P presenter;
    private Unbinder unbinder;

    public abstract int layoutId();

    public void onArgumentsHandle(@NonNull Bundle bundle) {
    }

    public void onInitCircle() {
    }

    public void onListenerCircle() {
    }

    public void onLazyLoad() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        if (getArguments() != null) {
            onArgumentsHandle(getArguments());
        }
        presenter = BasePresenter.create(this, BaseFragment.class);
        onInitCircle();
        onListenerCircle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && getView() != null) {
            onLazyLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onLazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
        unbinder.unbind();
    }
}
