/*
 * Tabbed home screen built on the base activity. A ViewPager with four fragments fills the space
 * between the status bar and a bottom tab bar, and four tab items in that bar switch pages.
 * Tapping a tab sets the pager item; the page-change listener then recolours the tabs and reruns
 * the selected fragment's onResume with shouldInit set. Each resume reads a shared new-version
 * flag and adds or removes an upgrade badge on the fourth tab. Swipe-back is off, and saved
 * fragment state is dropped before saving.
 */
package com.telvivia.bizhi1.pub.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.fragment.HUAN_PubMineFragment;
import com.telvivia.bizhi1.pub.fragment.HUAN_PubMoreFragment;
import com.telvivia.bizhi1.pub.fragment.HUAN_PublicFragment;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.telvivia.bizhi1.you.fragment.HUAN_YouBookListFragment;
import com.telvivia.bizhi1.you.fragment.HUAN_YouSearchFragment;
import com.example.guard.HUAN_ABC;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_F;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HUAN_TabActivity extends HUAN_PublicActivity implements View.OnClickListener {
	/**
	 * Each entry maps "tab" to a label and "img" to a drawable id; its order must match frags.
	 */
	List tabDicArr = new ArrayList();
	List<Fragment> frags = new ArrayList<Fragment>();
	FrameLayout tabView;
	/**
	 * itemViews, itemImgs and itemTxts are parallel lists indexed by tab position.
	 */
	List itemViews;
	List itemImgs;
	List itemTxts;
	FragmentPagerAdapter fragAdapter;
	ViewPager fragVP;
	TextView upgradeTxt;
	@Override
	protected void onSaveInstanceState(@Nullable Bundle outState) {
		// 移除已保存的 Fragment 状态 "android:support:fragments"
		super.onSaveInstanceState(outState);
		// Dropping the saved fragment state keeps a recreated activity from restoring old
		// fragments alongside the new ones initView creates.
		if (outState != null) {outState.remove("android:support:fragments");}
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		this.initView();	

	}
	@Override
	protected void onResume() {
		super.onResume();
		checkUpgrade();
	}

	protected void onDestroy() {
		super.onDestroy();
	}
	void initView() {
		HUAN_PubMineFragment mineFragment =new HUAN_PubMineFragment();
		// The first page is marked for init here; the other pages get the flag when they are
		// selected.
		mineFragment.shouldInit = true;
		HUAN_YouBookListFragment bookListFragment = new HUAN_YouBookListFragment();
		HUAN_YouSearchFragment searchFragment = new HUAN_YouSearchFragment();
		HUAN_PubMoreFragment moreFragment = new HUAN_PubMoreFragment();
		frags.add(mineFragment);
		frags.add(bookListFragment);
		frags.add(searchFragment);
		frags.add(moreFragment);
		this.fragAdapter = new FragmentPagerAdapter(this.getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Returns the prebuilt instances, so pager position equals tab index.
				return frags.get(position);
			}
			@Override
			public int getCount() {
				return frags.size();	
			}			
		};
		this.fragVP = new ViewPager(HUAN_TabActivity.this);
		// FragmentPagerAdapter needs the pager to have an id so it can tag the fragments it adds.
		this.fragVP.setId(View.generateViewId());
		// The pager fills the space between the status bar and the tab bar: height = screen -
		// status bar - tab bar.
		selfview.addView(this.fragVP, HUAN_D.FRAME(0,HUAN_D.HEIGHT_STATUSBAR(),HUAN_D.WIDTH_SCREEN(),HUAN_D.HEIGHT_SCREEN()-HUAN_D.HEIGHT_STATUSBAR()-HUAN_D.HEIGHT_TABBAR));
		this.fragVP.setAdapter(this.fragAdapter);
		// A limit of 10 is above the page count of 4, so all pages stay alive.
		this.fragVP.setOffscreenPageLimit(10);	//最多缓存几个页面
		this.fragVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) { // 新的Pager
				int index = fragVP.getCurrentItem();
				changeItemImg(index);
				Fragment nowFrag = frags.get(index);	//拿到新的Fragment
				if (nowFrag instanceof HUAN_PublicFragment) {
					((HUAN_PublicFragment)nowFrag).shouldInit = true;
					nowFrag.onResume();
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		this.tabView = new FrameLayout(HUAN_TabActivity.this);	
		this.tabView.setBackgroundColor(Color.parseColor("#f7f7f7"));
		// The bar sits at y = screen height - tab bar height.
		selfview.addView(this.tabView, HUAN_D.FRAME(0,HUAN_D.HEIGHT_SCREEN()-HUAN_D.HEIGHT_TABBAR, HUAN_D.WIDTH_SCREEN(),HUAN_D.HEIGHT_TABBAR));
		View lineView = new View(this);
		lineView.setBackgroundColor(this.getResources().getColor(R.color.zz_divider));
		tabView.addView(lineView, HUAN_D.FRAME(0,0,HUAN_D.WIDTH(tabView),0.5));
		this.tabDicArr.add(new HashMap() {{put("tab", "我的");put("img",R.drawable.tab_mine);}});
		this.tabDicArr.add(new HashMap() {{put("tab", "有声");put("img",R.drawable.tab_home);}});
		this.tabDicArr.add(new HashMap() {{put("tab", "搜索");put("img",R.drawable.tab_search);}});
		this.tabDicArr.add(new HashMap() {{put("tab", "更多");put("img",R.drawable.tab_more);}});
		this.itemViews = new ArrayList();
		this.itemImgs = new ArrayList();
		this.itemTxts = new ArrayList();
		// Each tab gets an equal share of the width: on a 1080-wide bar, w = 1080 / 4 = 270, and
		// tab i starts at x = 270 * i. Integer division drops any remainder.
		int w = HUAN_D.WIDTH(this.tabView) / HUAN_F.len(this.tabDicArr);
		for (int i = 0; i < HUAN_F.len(this.tabDicArr); i++) {
			Map info = HUAN_F.getMap(this.tabDicArr, i);
			FrameLayout itemView = new FrameLayout(this);
			itemView.setOnClickListener(this);
			// onClick reads this index back.
			itemView.setTag(i);
			this.tabView.addView(itemView, HUAN_D.FRAME(w*i,0,w,HUAN_D.HEIGHT_TABBAR));
			itemViews.add(itemView);
			ImageView imgView = new ImageView(this);
			imgView.setImageResource(HUAN_F.getInt(info,"img"));
			// The 25x25 icon is centred: with w = 270, x = (270 - 25) / 2 = 122.5.
			itemView.addView(imgView, HUAN_D.FRAME((w-25)/2.0,3,25,25));
			itemImgs.add(imgView);
			TextView txtView = new TextView(this);
			txtView.setText(HUAN_AbStrUtil.l10n(HUAN_F.getStr(info,"tab")));
			// The label starts at the icon's x, at y = 28, just below the icon (3 + 25).
			itemView.addView(txtView, HUAN_D.FRAME((w-25)/2.0,28,w,25));
			itemTxts.add(txtView);
		}
		// Highlights the first tab to match the pager's starting page 0.
		this.changeItemImg(0);
	}	
	@Override
	public void onClick(View v) {
		int index = HUAN_F.toInt(v.getTag());
		// Highlighting is left to onPageSelected, which runs only when the page actually changes.
		this.fragVP.setCurrentItem(index);
	}
	void changeItemImg(int index) {
		for (int i = 0; i < itemImgs.size(); i++) {
			ImageView imgView = (ImageView)HUAN_F.get(itemImgs, i);
			TextView txtView = (TextView)HUAN_F.get(itemTxts, i);
			// The selected tab is tinted blue; other tabs get a grey icon and black text.
			if (index == i) {imgView.setColorFilter(this.getResources().getColor(R.color.DoderBlue));}
			else{imgView.setColorFilter(Color.GRAY);}
			if (index == i) {txtView.setTextColor(this.getResources().getColor(R.color.DoderBlue));}
			else{txtView.setTextColor(Color.BLACK);}
		}
	}
	
	/********************************	业务逻辑	********************************/
	//检查版本更新
	void checkUpgrade() {
		if (HUAN_ABC.shared().hasNewVersion) {
			// The badge is built once and reused on later resumes.
			if (this.upgradeTxt == null) {
				this.upgradeTxt = new TextView(this);
				this.upgradeTxt.setBackgroundResource(R.drawable.msg_shape_boarder);
				this.upgradeTxt.setLayoutParams(HUAN_D.FRAME(HUAN_D.DP2PX(20), 0, HUAN_D.DP2PX(10), HUAN_D.DP2PX(6)));
				this.upgradeTxt.setTextColor(Color.WHITE);
				this.upgradeTxt.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
				this.upgradeTxt.setTextSize(8);
			}
			this.upgradeTxt.setText(HUAN_AbStrUtil.l10n("升级"));
			// Index 3 is the fourth tab.
			FrameLayout view = (FrameLayout)HUAN_F.get(itemViews,3);
			HUAN_F.addView(this.upgradeTxt, view);
		}
		else{HUAN_F.delView(this.upgradeTxt);}
	}
	
	
}
