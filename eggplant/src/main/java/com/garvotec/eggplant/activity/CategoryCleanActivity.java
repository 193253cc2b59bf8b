/*
 * Fixes the setup order for subclasses of the categories screen. The content, the bound views and
 * an attached CategoryPresenter all exist before onInitCircle and onListenerCircle run, so those
 * hooks can use both views and presenter at once.
 */
package com.garvotec.eggplant.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.garvotec.eggplant.contract.CategoryContract;
import com.garvotec.eggplant.presenter.CategoryPresenter;

/**
 * The base of the categories screen: inflates layoutId, binds its views, makes its presenter, then
 * runs onInitCircle and onListenerCircle.
 */
public abstract class CategoryCleanActivity extends AppCompatActivity implements CategoryContract.View {
    protected CategoryPresenter presenter;

    public abstract int layoutId();

    public void onInitCircle() {
    }

    public void onListenerCircle() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        ButterKnife.bind(this);
        presenter = new CategoryPresenter();
        presenter.attachView(this);
        onInitCircle();
        onListenerCircle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the attachView link made in onCreate once the activity is destroyed.
        presenter.detachView();
    }
}
