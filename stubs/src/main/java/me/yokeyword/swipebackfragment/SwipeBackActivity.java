// Stand-in for SwipeBackFragment's SwipeBackActivity (me.yokeyword.swipebackfragment), which no
// registry here serves: an AppCompatActivity whose swipe-back settings are kept in its
// SwipeBackLayout. Swipe-back itself is a pass-through: back is the system's back.
package me.yokeyword.swipebackfragment;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SwipeBackActivity extends AppCompatActivity {
    SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackLayout = new SwipeBackLayout();
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackLayout.setEnableGesture(enable);
    }

    public void setEdgeLevel(SwipeBackLayout.EdgeLevel edgeLevel) {
        swipeBackLayout.setEdgeLevel(edgeLevel);
    }
}
