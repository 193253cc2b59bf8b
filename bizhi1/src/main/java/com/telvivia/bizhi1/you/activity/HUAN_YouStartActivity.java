/*
 * Launch screen that waits under a progress view for a broadcast whose action is
 * HUAN_ABC.shared().VID, then opens the tab screen and closes itself. onCreate registers the
 * receiver and onDestroy unregisters it. When a stored pattern exists, the pattern check screen is
 * started after the tab screen, so it sits on top of it.
 */
package com.telvivia.bizhi1.you.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.passwordset.HUAN_DefaultPatternCheckingActivity;
import com.telvivia.bizhi1.passwordset.HUAN_PatternHelper;
import com.telvivia.bizhi1.pub.activity.HUAN_PublicActivity;
import com.telvivia.bizhi1.pub.activity.HUAN_TabActivity;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.example.guard.HUAN_ABC;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_F;

public class HUAN_YouStartActivity extends HUAN_PublicActivity {

    private GePublicParamFinishedReceiver messageReceiver;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Removing the saved fragment state means no fragments are restored if this screen is
            // recreated.
            outState.remove("android:support:fragments");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //解决App开启两个实例的问题
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // A launch brought to the front means this is an extra instance, so it closes before
            // registering anything; messageReceiver then stays null and onDestroy skips
            // unregistering.
            finish();
            return;
        }
        setSwipeBackEnable(false); //启动界面不允许右划退
        /*引用 layout view*/
        View view = View.inflate(this, R.layout.activity_you_start, null);
        selfview.addView(view, HUAN_D.FRAME(0, 0, HUAN_D.WIDTH_SCREEN(), HUAN_D.HEIGHT_SCREEN()));
        /*register broadcast*/
        messageReceiver = new GePublicParamFinishedReceiver();
        IntentFilter filter = new IntentFilter(HUAN_ABC.shared().VID);
        registerReceiver(messageReceiver, filter);
        naviView.setVisibility(View.INVISIBLE);
        showProgressView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the early finish in onCreate, where no receiver was registered.
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver); //注: 退出activity,广播未注册抛异常！
            messageReceiver = null;
        }
    }

    /**
     * 收到广播后的处理
     */
    private class GePublicParamFinishedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissProgressView();
            HUAN_F.getInt(HUAN_ABC.shared().publicParamDicM, "isOldTING");
            Intent newIntent = new Intent(HUAN_YouStartActivity.this, HUAN_TabActivity.class);
            startActivity(newIntent);
            // With a pattern stored, the check screen goes over the tab screen.
            if (!HUAN_AbStrUtil.isEmpty(new HUAN_PatternHelper().getFromStorage())) {
                Bundle bundle = new Bundle();
                bundle.putInt("TYPE", HUAN_DefaultPatternCheckingActivity.TYPE_UNLOCK);
                HUAN_DefaultPatternCheckingActivity.startAction(HUAN_YouStartActivity.this, bundle);
            }
            // Finishing removes the launch screen from the back stack, so pressing back does not
            // return to it.
            finish();
        }
    }

}
