package com.garvotec.eggplant.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.garvotec.eggplant.contract.SearchContract;
import com.garvotec.eggplant.presenter.SearchPresenter;

/**
 * The base of the search screen: runs onBeforeCreateCircle before the content is made, inflates
 * layoutId, binds its views, hands on the intent, makes its presenter, runs onInitCircle and
 * onListenerCircle, then asks for the hot tags.
 */
public abstract class SearchActivityNone extends AppCompatActivity implements SearchContract.View {
    protected SearchPresenter presenter;
    /**
     * Set: the theme's status bar. A screen that draws its own (through StatusBarUtil) clears it in
     * onBeforeCreateCircle.
     */
    protected boolean defaultStatusBar = true;

    public abstract int layoutId();

    public void onBeforeCreateCircle() {
    }

    public void onIntentHandle(@NonNull Intent intent) {
    }

    public void onInitCircle() {
    }

    public void onListenerCircle() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBeforeCreateCircle();
        setContentView(layoutId());
        ButterKnife.bind(this);
        onIntentHandle(getIntent());
        presenter = new SearchPresenter();
        presenter.attachView(this);
        onInitCircle();
        onListenerCircle();
        presenter.loadHotTags();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }
}
