/*
 * Hosts the search screen: it places its layout under the status and navigation bars, sets the
 * title and adds one search fragment into frame_container in a single committed transaction.
 */
package com.telvivia.bizhi1.you.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.activity.HUAN_PublicActivity;
import com.telvivia.bizhi1.you.fragment.HUAN_YouSearchFragment;
import com.example.guard.HUAN_D;

public class HUAN_YouSearchActivity extends HUAN_PublicActivity {
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private HUAN_YouSearchFragment searchFragment;


    
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //加载
        View view = View.inflate(this, R.layout.activity_you_search, null);
        selfview.addView(view, HUAN_D.FRAME(0, HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR, HUAN_D.WIDTH_SCREEN(), HUAN_D.HEIGHT_SCREEN() - (HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR)));


        titleBtn.setText("搜索");

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        searchFragment = new HUAN_YouSearchFragment();
        // shouldInit is set before the fragment is added, so it is already true when the fragment
        // attaches.
        searchFragment.shouldInit = true;
        fragmentTransaction.add(R.id.frame_container, searchFragment);
        // commit schedules the add; the fragment is attached later on the main thread, not inside
        // this call.
        fragmentTransaction.commit();


    }

    @Override public void onResume() {
        super.onResume();
    }
}
