/*
 * Supplies the tab titles and the underline indicator for a MagicIndicator CommonNavigator, built
 * from a list of category names. Each title view reports its index to the optional
 * CategoryNavigatorAdapterDelegate. reloadListData swaps the list and notifies the navigator so it
 * rebuilds the titles.
 */
package com.telvivia.bizhi1.pub.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class HUAN_PubCategoryNavigatorAdapter extends CommonNavigatorAdapter {
    List<String> mData;
    Context mContext;
    CategoryNavigatorAdapterDelegate mDelegate;
    public void setDelegate(CategoryNavigatorAdapterDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    /**
     * Returns the list reference held by the adapter, not a copy.
     */
    public List<String> getmData() {
        return mData;
    }

    public HUAN_PubCategoryNavigatorAdapter(List data, Context context){
        super();
        mData=data;
        mContext=context;
    }

    public void reloadListData(List data){
        mData =data;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list gives zero tabs instead of failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        // ColorTransitionPagerTitleView blends the normal and selected colors while the pager
        // scrolls. Both are black here, so the text color stays constant and only the indicator
        // marks the selection.
        SimplePagerTitleView simplePagerTitleView =new ColorTransitionPagerTitleView(context);
        simplePagerTitleView.setText(HUAN_AbStrUtil.l10n(mData.get(index)));
        simplePagerTitleView.setNormalColor(Color.parseColor("#000000"));
        simplePagerTitleView.setSelectedColor(Color.parseColor("#000000"));
        // index is captured for each view, so the third tab always reports 2.
        simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dropped while no delegate is set.
                if(mDelegate!=null){
                    mDelegate.categoryClicked(index);
                }
            }
        });
        return simplePagerTitleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // LinePagerIndicator draws a line under the selected title, here in #40c4ff.
        LinePagerIndicator indicator=new LinePagerIndicator(context);
        indicator.setColors(Color.parseColor("#40c4ff"));
        return indicator;
    }
    public interface CategoryNavigatorAdapterDelegate{
        void categoryClicked(int index);
    }
}
