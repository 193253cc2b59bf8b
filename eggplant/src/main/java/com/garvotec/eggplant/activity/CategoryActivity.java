/*
 * Browses comics by category through a tab grid and a ViewPager with one CategoryFragment per
 * category, plus three radio-group filters shared by every page. onInitCircle asks the presenter
 * for the categories and sets the default selections. onCategoriesLoaded puts an "all" entry with
 * id 0 first, then builds fragments and titles in the same order as the tab data, so tab index
 * equals page index. Filter clicks change the three filter fields, and refreshFragments pushes
 * them into every fragment. Tab taps and page swipes both go through selectTab, which keeps the
 * checked tab and the current page in step.
 */
package com.garvotec.eggplant.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.adapter.CategoryPagerAdapter;
import com.garvotec.eggplant.base.App;
import com.garvotec.eggplant.fragment.CategoryFragment;
import com.garvotec.eggplant.model.entity.CategoryEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类
 */
public class CategoryActivity extends CategoryCleanActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.rgBuy)
    RadioGroup mRgBuy;
    @BindView(R.id.rgOver)
    RadioGroup mRgOver;
    @BindView(R.id.rgNewHot)
    RadioGroup mRgNewHot;
    @BindView(R.id.btnFilter)
    TextView mBtnFilter;
    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    @BindView(R.id.tabRecycler)
    RecyclerView mTabRecycler;

    private TabAdapter tabAdapter;
    /**
     * Parallel lists, index-aligned with the tab adapter data built in onCategoriesLoaded.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();

    // 付费分类筛选
    int buyFilter = 0;
    // 完结分类筛选
    int overFilter = 0;
    // 新书热门
    int newHotFilter = 1;

    /**
     * Every fragment gets the current filters, but only a visible one reloads now; the others only
     * store the new values.
     */
    private void refreshFragments() {
        for (Fragment f : fragments) {
            CategoryFragment fragment = (CategoryFragment) f;
            fragment.setFilter(buyFilter, overFilter, newHotFilter);
            if (fragment.isVisible()) {
                fragment.onLazyLoad();
            }
        }
    }

    /**
     * 打开分类界面
     */
    public static void start(@Nullable Context context) {
        // A null context is ignored, so nothing is started.
        if (context == null) return;
        Intent intent = new Intent(context, CategoryActivity.class);
        context.startActivity(intent);
    }

    @OnClick({R.id.rbBuyAll, R.id.rbBuyFree, R.id.rbBuy,
            R.id.rbOverAll, R.id.rbOverNo, R.id.rbOverYes,
            R.id.rbNewest, R.id.rbHottest})
    public void onClick(View view) {
        // Buy: all 0, free 2, paid 3. Completion: all 0, finished 1, ongoing 2. Order: newest 1,
        // hottest 2. These values go to the fragments unchanged.
        switch (view.getId()) {
            case R.id.rbBuyAll:
                buyFilter = 0;
                break;
            case R.id.rbBuyFree:
                buyFilter = 2;
                break;
            case R.id.rbBuy:
                buyFilter = 3;
                break;
            case R.id.rbOverAll:
                overFilter = 0;
                break;
            case R.id.rbOverYes:
                overFilter = 1;
                break;
            case R.id.rbOverNo:
                overFilter = 2;
                break;
            case R.id.rbNewest:
                newHotFilter = 1;
                break;
            case R.id.rbHottest:
                newHotFilter = 2;
                break;
        }
        // Any filter click refreshes, even when the same button is tapped again.
        refreshFragments();
    }

    @OnClick(R.id.btnFilter)
    public void onClickFilter(View v) {
        // The buy and completion groups toggle together, while the newest/hottest group stays
        // shown; the arrow icon shows the state.
        if (mRgBuy.getVisibility() == View.VISIBLE) {
            mRgBuy.setVisibility(View.GONE);
            mRgOver.setVisibility(View.GONE);
            mBtnFilter.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_filter_down, 0, 0, 0);
        } else {
            mRgBuy.setVisibility(View.VISIBLE);
            mRgOver.setVisibility(View.VISIBLE);
            mBtnFilter.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_filter_up, 0, 0, 0);
        }
    }

    @Override
    public int layoutId() {
        return R.layout.activity_category;
    }

    @Override
    public void onInitCircle() {
        super.onInitCircle();
        // onCategoriesLoaded, reached from this request, uses tabAdapter and mViewPager set up
        // below.
        presenter.loadCategories();
        mToolbar.inflateMenu(R.menu.search);
        // The default checks match the starting filter values 0, 0 and 1.
        mRgBuy.check(R.id.rbBuyAll);
        mRgOver.check(R.id.rbOverAll);
        mRgNewHot.check(R.id.rbNewest);
        ((RadioButton) mRgBuy.findViewById(R.id.rbBuyAll)).setTypeface(Typeface.DEFAULT_BOLD);
        ((RadioButton) mRgOver.findViewById(R.id.rbOverAll)).setTypeface(Typeface.DEFAULT_BOLD);
        ((RadioButton) mRgNewHot.findViewById(R.id.rbNewest)).setTypeface(Typeface.DEFAULT_BOLD);
        // Six tabs per row.
        mTabRecycler.setLayoutManager(new GridLayoutManager(this, 6));
        tabAdapter = new TabAdapter();
        mTabRecycler.setAdapter(tabAdapter);
        // Runs the toggle once, so the two groups end opposite to their layout visibility and the
        // arrow icon matches them.
        onClickFilter(null);
    }

    @Override
    public void onListenerCircle() {
        super.onListenerCircle();
        mToolbar.setNavigationOnClickListener(v -> finish());
        mToolbar.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.action_search) {
                // 去搜索
                SearchActivity.start(this, SearchActivity.TYPE_COMIC);
            }
            // Every menu item click is reported as handled.
            return true;
        });
        tabAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectTab(position);
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });

        // Shared by the three groups: it unbolds every child, then bolds the checked one, so each
        // group must hold only RadioButtons.
        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) group.getChildAt(i);
                    rb.setTypeface(Typeface.DEFAULT);
                }
                ((RadioButton) group.findViewById(checkedId)).setTypeface(Typeface.DEFAULT_BOLD);
            }
        };
        mRgBuy.setOnCheckedChangeListener(listener);
        mRgOver.setOnCheckedChangeListener(listener);
        mRgNewHot.setOnCheckedChangeListener(listener);
    }

    /**
     * Leaves exactly one tab checked, redraws the grid and moves the pager smoothly to the same
     * index.
     */
    private void selectTab(int position) {
        for (CategoryEntity entity : tabAdapter.getData()) {
            entity.setChecked(false);
        }
        tabAdapter.getData().get(position).setChecked(true);
        tabAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(position, true);
    }

    @Override
    public void onCategoriesLoaded(List<CategoryEntity> categories) {
        // The synthetic "all" entry with id 0 is checked and placed at index 0, so the highlighted
        // tab matches the pager's first page.
        CategoryEntity category = new CategoryEntity();
        category.setId(0);
        category.setName("全部");
        category.setChecked(true);
        // The list is changed in place, so the presenter must pass a mutable list.
        categories.add(0, category);
        for (CategoryEntity entity : categories) {
            titles.add(entity.getName());
            fragments.add(CategoryFragment.newInstance(entity.getId()));
        }
        // Filters are set before the pager adapter exists, so each fragment has them before it is
        // first shown.
        refreshFragments();
        mViewPager.setAdapter(new CategoryPagerAdapter(getSupportFragmentManager(), fragments, titles));
        tabAdapter.setNewData(categories);
    }

    /**
     * One tab cell per category; a checked tab gets the yellow color, bold text and the bottom
     * line.
     */
    private static class TabAdapter extends BaseQuickAdapter<CategoryEntity, BaseViewHolder> {

        private @ColorInt
        int selectedColor;
        private @ColorInt
        int unselectedColor;

        public TabAdapter() {
            super(R.layout.item_category_tab);
            // Colors are resolved once from the application context and reused for every cell.
            selectedColor = ContextCompat.getColor(App.getContext(), R.color.yellow);
            unselectedColor = ContextCompat.getColor(App.getContext(), R.color.black_text_color);
        }

        private void setTabStyle(TextView tv, boolean isChecked) {
            tv.setTextColor(isChecked ? selectedColor : unselectedColor);
            tv.setTypeface(isChecked ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }

        @Override
        protected void convert(BaseViewHolder helper, CategoryEntity item) {
            // The bottom line shows only on the checked tab.
            helper.setText(R.id.title, item.getName())
                    .setVisible(R.id.bottomLine, item.isChecked());
            TextView tv = helper.getView(R.id.title);
            setTabStyle(tv, item.isChecked());
        }
    }
}
