package com.telvivia.bizhi1.you.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.activity.HUAN_PublicActivity;
import com.telvivia.bizhi1.pub.fragment.HUAN_PubMoreFragment;
import com.example.guard.HUAN_D;

/**
 * Hosts HUAN_PubMoreFragment in its "you" settings mode, below the navigation bar.
 */
public class HUAN_YouSettingActivity extends HUAN_PublicActivity {

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private HUAN_PubMoreFragment pubMoreFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*引用 layout view*/
        View view = View.inflate(this, R.layout.activity_you_setting, null);
        selfview.addView(view, HUAN_D.FRAME(0, HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR, HUAN_D.WIDTH_SCREEN(),
                HUAN_D.HEIGHT_SCREEN() - (HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR)));


        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // After a recreation the fragment manager has already restored the fragment; it is kept
        // instead of a second one being added over it.
        pubMoreFragment = (HUAN_PubMoreFragment) fragmentManager.findFragmentById(R.id.frame_container);
        boolean restored = pubMoreFragment != null;
        if (!restored) pubMoreFragment = new HUAN_PubMoreFragment();
        // Both flags are set before a new fragment is added and committed, so they are in place
        // before it is attached; a restored one gets them before its view is made.
        pubMoreFragment.isYouSetting = true;
        pubMoreFragment.shouldInit = true;
        if (!restored) fragmentTransaction.add(R.id.frame_container, pubMoreFragment);
        fragmentTransaction.commit();
    }

}
