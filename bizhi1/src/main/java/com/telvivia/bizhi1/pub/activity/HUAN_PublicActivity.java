/*
 * Base screen for the app's activities. It builds a full-screen frame with a status-bar strip and
 * a navigation bar that holds a back control and a title, and it turns on left-edge swipe-back.
 * Lifecycle hooks keep the current activity in app-wide fields, count started activities to report
 * when the app becomes active, and add a banner ad once when the class name matches. Subclasses
 * either add views to selfview or call bindViews, which inflates a layout, drops the navigation
 * bar and binds views with ButterKnife. A static helper records pending permissions and one
 * listener, and onRequestPermissionsResult reports the outcome for request code 1 to that
 * listener.
 */
package com.telvivia.bizhi1.pub.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.telvivia.bizhi1.HUAN_App;
import com.telvivia.bizhi1.HUAN_PublicAd;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_F;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.swipebackfragment.SwipeBackActivity;
import me.yokeyword.swipebackfragment.SwipeBackLayout;

public class HUAN_PublicActivity extends SwipeBackActivity{
	public FrameLayout selfview;
	public FrameLayout naviView;
	public ProgressBar activityView;
	public FrameLayout backBtn;
	public Button titleBtn;
	Button backImgBtn;		//返回按钮图片
	Button backTitleBtn;		//返回按钮标题
	public View naviLine;
	public View statusView;
	public Unbinder mUnBinder;
	boolean hasAdView = false;
 	/**
 	 * Static, so every instance shares it: onStart increments it and onStop decrements it, so zero
 	 * means no activity of this family is started.
 	 */
 	static int activityCount;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the first activity created claims curActivity here; later activities take it over
		// in onResume.
		if (HUAN_App.rootApp.curActivity == null) {HUAN_App.rootApp.curActivity = this;HUAN_D.rootActivity = this;}
		getSwipeBackLayout().setEdgeOrientation(SwipeBackLayout.EDGE_LEFT);
		setEdgeLevel(SwipeBackLayout.EdgeLevel.MAX);		//滑动返回间距
		setStatusBarBlackTextColor(true);				//状态栏文字颜色
		System.out.println("SDK:"+Build.VERSION.SDK_INT);
		selfview = new FrameLayout(this);
		selfview.setBackgroundColor(Color.parseColor("#f7f7f7"));	
		// Children are placed inside this root with absolute frames.
		selfview.setLayoutParams(HUAN_D.FRAME(0,0, HUAN_D.WIDTH_SCREEN(), HUAN_D.HEIGHT_SCREEN()));
		setContentView(selfview);
		this.statusView = new View(this);
		this.statusView.setBackgroundColor(Color.parseColor("#f7f7f7"));
		selfview.addView(this.statusView,HUAN_D.FRAME(0,0,HUAN_D.WIDTH_SCREEN(),HUAN_D.HEIGHT_STATUSBAR()));
		this.naviView = new FrameLayout(this);
		this.naviView.setBackgroundColor(Color.parseColor("#f7f7f7"));
		// The navigation bar starts at y = status bar height, directly below the status strip.
		selfview.addView(this.naviView,HUAN_D.FRAME(0,HUAN_D.HEIGHT_STATUSBAR(),HUAN_D.WIDTH_SCREEN(),HUAN_D.HEIGHT_NAVBAR));
		this.naviLine = new View(this);
		this.naviLine.setBackgroundColor(Color.parseColor("#c1c1c1"));
		// A 1-high divider at y = 43 fills the last row of the 44-high button row.
		this.naviView.addView(this.naviLine,HUAN_D.FRAME(0,43,HUAN_D.WIDTH_SCREEN(),1));
		this.backBtn = new FrameLayout(this);
		// The container is the tap target; the two buttons inside are made non-clickable so
		// touches fall through to this listener.
		this.naviView.addView(this.backBtn,HUAN_D.FRAME(0,0,120,44));
		this.backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HUAN_PublicActivity.this.goBack();
			}
		});
		this.backImgBtn = new Button(this);
		this.backImgBtn.setClickable(false);
		this.backBtn.addView(this.backImgBtn,HUAN_D.FRAME(0,0,50,HUAN_D.HEIGHT(this.backBtn)));
		this.backImgBtn.setBackgroundResource(R.drawable.public_arrow_left_darkblue);
		this.backTitleBtn = new Button(this);
		this.backTitleBtn.setClickable(false);
		// The title overlaps the 50-wide arrow from x = 30, so its width is 120 - 30 = 90.
		this.backBtn.addView(this.backTitleBtn,HUAN_D.FRAME(30,0,HUAN_D.WIDTH(this.backBtn)-30,HUAN_D.HEIGHT(this.backBtn)));	
		this.backTitleBtn.setBackgroundColor(Color.TRANSPARENT);
		this.backTitleBtn.setText(HUAN_AbStrUtil.l10n("返回"));
		this.backTitleBtn.setTextColor(this.getResources().getColor(R.color.DoderBlue));
		this.backTitleBtn.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
		this.titleBtn = new Button(this);
		// Leaves 80 on each side so the title is centred: it starts at x = 80 and its width is nav
		// width - 160.
		this.naviView.addView(this.titleBtn,HUAN_D.FRAME(80,0,HUAN_D.WIDTH(this.naviView)-160,44));
		this.titleBtn.setBackgroundColor(Color.TRANSPARENT);
		this.titleBtn.setTextColor(Color.parseColor("#000000"));
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}	
	@Override
	protected void onStart() {
		super.onStart();
		// A count going from 0 to 1 means the app has come to the foreground.
		if (activityCount == 0) {HUAN_App.rootApp.applicationDidBecomeActive();}
		activityCount ++;
	}
	@Override
	protected void onResume() {
		super.onResume();
		HUAN_App.rootApp.curActivity = this;
		HUAN_D.curActivity = this;
		// The per-instance flag makes the ad check run only on the first resume, not on every
		// return to the screen.
		if (hasAdView == false) {
			hasAdView = true;
			String className = this.getClass().getName();
			HUAN_PublicAd.shared().exceptBannerAdID = null;
			// The banner is added only when matching the class name against the three names gives
			// a non-zero length.
			int len = HUAN_F.len(HUAN_F.match("SearchResultActivity|BookDetailActivity|XiaoNovelActivity", className));
			if (len > 0) {HUAN_PublicAd.shared().addAdViewWithBottomY(HUAN_D.HEIGHT(selfview));}
		}
	}
	public void finish() {
		super.finish();
		// This reverses the slide-in played in onCreate.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	protected void onStop() {
		super.onStop();
		activityCount --;
	}	
	protected void onDestroy() {
		super.onDestroy();
		// The binder is non-null only after bindViews has run.
		if (mUnBinder != null) {mUnBinder.unbind();}
	}
	/**
	 * The back control calls this, so subclasses can override it to change what back does.
	 */
	public void goBack() {
		this.finish();
	}
	public ProgressBar getActivityView() {
		// Created lazily once and reused, so show and dismiss act on the same view. It is centred
		// at 40x40, e.g. on a 1080-wide screen x = (1080 - 40) / 2 = 520.
		if (this.activityView == null) {
			this.activityView = new ProgressBar(HUAN_PublicActivity.this, null, android.R.attr.progressBarStyleSmall);
			this.activityView.setVisibility(View.VISIBLE);
			this.activityView.setLayoutParams(HUAN_D.FRAME((HUAN_D.WIDTH_SCREEN()-40)/2, (HUAN_D.HEIGHT_SCREEN()-40)/2, 40, 40));			
		}
		return this.activityView;
	}
	//显示载入中
	public void showProgressView() {
		// Removing first keeps repeated calls from adding a view that already has a parent, which
		// addView rejects.
		this.selfview.removeView(getActivityView());
		this.selfview.addView(getActivityView());	
	}
	//隐藏载入中
	public void dismissProgressView() {
		this.selfview.removeView(this.getActivityView());
	}
	//显示键盘
	public void showKeyBoard(View dstView) {
		InputMethodManager imm = (InputMethodManager) dstView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The view is focused first because the input method opens for the focused view.
			dstView.requestFocus();
			imm.showSoftInput(dstView, 0);
		}
	}
	//隐藏键盘
	public void hideKeyBoard(View dstView) {
		InputMethodManager imm = (InputMethodManager) dstView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {imm.hideSoftInputFromWindow(dstView.getWindowToken(), 0);}
	}	
	public void bindViews(int layoutID) {
		// The layout is inflated without a parent and stacked on top of the existing children. The
		// navigation bar is then removed, so the layout must supply its own header.
		ViewGroup rootView = (ViewGroup)View.inflate(HUAN_PublicActivity.this,layoutID,null);
		selfview.addView(rootView);
		selfview.removeView(this.naviView);
		// Binding happens only once; a second call adds another layout but does not rebind.
		if (mUnBinder == null)
			mUnBinder =  ButterKnife.bind(HUAN_PublicActivity.this);
	}
	//设置状态栏可见隐藏
	public void setStatusBarVisible(boolean visible) {
		if (visible) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else{
			// The status bar is hidden only when its height is under 30; taller bars stay visible.
			if (HUAN_D.HEIGHT_STATUSBAR() < 30) {		//嫌状态栏太小，隐藏
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);				
			}
		}
	}
	//设置状态栏字体颜色
	public void setStatusBarBlackTextColor(boolean textBlack) {
		// On older versions nothing changes. setSystemUiVisibility replaces all flags, so the two
		// branches switch between light-status-bar and none.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {		//Android6.0以上 且 修改状态栏字体颜色为黑色
			if (textBlack) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
			else{
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}
	}
	//请求权限的监听
	public interface RequestPermissionsListener{
		void result(boolean granted);
	}
	/**
	 * Static, so only one request is tracked at a time; a new request replaces the previous
	 * listener and list.
	 */
	private static RequestPermissionsListener requestPermissionListener;  //声明监听器
	private static List<String> needPermission = new ArrayList<String>();
	//手动请求授权
	public static void onRequestPermissions(@NonNull String[] permissions,@NonNull RequestPermissionsListener listener){
		requestPermissionListener = listener;
		needPermission = new ArrayList<String>();
		for(String permission : permissions){
			// Each permission is checked against the current activity, and only those not granted
			// are requested.
			if(ContextCompat.checkSelfPermission(HUAN_App.rootApp.curActivity, permission) != PackageManager.PERMISSION_GRANTED){
				needPermission.add(permission);
			}
		}
		if(needPermission.size()>0){
			// Request code 1 is the code onRequestPermissionsResult handles.
			ActivityCompat.requestPermissions(HUAN_App.rootApp.curActivity,needPermission.toArray(new String[needPermission.size()]),1);
		}else{
			// When everything is already granted, the listener is called at once and no dialog is
			// shown.
			requestPermissionListener.result(true);
		}
	}
	/* respond to permission dialog.*/
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if(requestCode==1){
			// Each pending permission starts as denied, so one missing from the results (for
			// example, a cancelled dialog with empty arrays) counts as denied.
			Map<String,Integer> perms = new HashMap<String, Integer>();
			for (String permission : needPermission){
				perms.put(permission,PackageManager.PERMISSION_DENIED);
			}
			for(int i=0;i<permissions.length;i++){
				perms.put(permissions[i],grantResults[i]);
			}
			// The first permission that is not granted reports false once, shows a toast and
			// stops; true is reported only when all are granted.
			for (String permission : needPermission){
				if(perms.get(permission)!= PackageManager.PERMISSION_GRANTED){
					requestPermissionListener.result(false);
					Toast.makeText(HUAN_PublicActivity.this, HUAN_AbStrUtil.l10n("权限被禁止，无法正常使用"), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			requestPermissionListener.result(true);
		}
	}

}
