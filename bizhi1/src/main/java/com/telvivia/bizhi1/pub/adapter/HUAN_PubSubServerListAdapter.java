/*
 * Backs a ListView with either a plain list (list constructor) or a map whose "serverArr" holds
 * server entries (map constructor). getCount and getData use the map's list whenever serverDic is
 * set, while getItem reads only the plain list. Rows are built in code as a frame holding a title
 * and a right-arrow image, cached in a ViewHolder on the row's tag. SubCategoryType picks how a
 * row is filled and how the row at selectedIndex is highlighted. selectedIndex starts at 0, and
 * changing it or the data does not redraw, so the caller must notify the list.
 */
package com.telvivia.bizhi1.pub.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivia.bizhi1.R;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_F;

import java.util.List;
import java.util.Map;

public class HUAN_PubSubServerListAdapter extends BaseAdapter {
    private Context mContext;
    private List mData;
    /**
     * When non-null, getCount and getData take the "serverArr" list from here instead of mData.
     */
    private Map serverDic;
    private SubCategoryType type;
    private int selectedIndex;
    private int tableWidth;

    /**
     * Leaves serverDic null, so mData must be non-null: getCount then calls mData.size().
     */
    public HUAN_PubSubServerListAdapter(List data, Context context,int width,SubCategoryType subtype) {
        type = subtype;
        mData = data;
        mContext = context;
        tableWidth = width;

        selectedIndex = 0;
    }

    /**
     * Leaves mData null, so getItem returns null for every position.
     */
    public HUAN_PubSubServerListAdapter(Map data, Context context,int width,SubCategoryType subtype) {
        type = subtype;
        serverDic = data;
        mContext = context;
        tableWidth = width;

        selectedIndex = 0;
    }

    /**
     * No redraw happens here; the highlight moves only after the caller calls
     * notifyDataSetChanged.
     */
    public void setSelectedIndex(int num){
        selectedIndex = num;
    }

    public int getSelectedIndex(){
        return selectedIndex;
    }

    /**
     * Example: selectedIndex 1 returns the "server" value of the second entry in serverArr.
     */
    public String getSelectedServerTitle(){
        List serverArr = HUAN_F.getList(serverDic,"serverArr");
        Map dic = HUAN_F.getMap(serverArr,selectedIndex);
        return HUAN_F.getStr(dic,"server");
    }

    /**
     * Replaces only the plain list; if serverDic is set, getCount and getData still read from it.
     */
    public void reloadListData(List data){
        mData = data;
    }

    public List getData(){
        List resultArr;
        if(serverDic != null){
            List serverArr = HUAN_F.getList(serverDic,"serverArr");
            resultArr = serverArr;
        }else {
            resultArr = mData;
        }

        return resultArr;
    }

    @Override
    public int getCount() {
        int resultCount = 0;
        if(serverDic != null){
            List serverArr = HUAN_F.getList(serverDic,"serverArr");
            resultCount = HUAN_F.len(serverArr);
        }else {
            resultCount = mData.size();
        }
        return resultCount;
    }

    @Override
    public Object getItem(int position) {
        Object resultItem = null;
        // Positions at or past the end of the list give null rather than throwing.
        if(mData != null && mData.size() > position){
            resultItem = mData.get(position);
        }
        return resultItem;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new frame gets its title and arrow views once; reused rows fetch them back from the
        // tag.
        if(convertView == null){
            convertView = new FrameLayout(mContext);
            holder = new ViewHolder();
            TextView titleView = new TextView(mContext);
            titleView.setLayoutParams(HUAN_D.FRAME(10.0,0.0,tableWidth-30,44.0));
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            holder.titleView = titleView;
            FrameLayout layout = (FrameLayout)convertView;
            layout.addView(titleView);

            ImageView accessView = new ImageView(mContext);
            accessView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            accessView.setImageResource(R.drawable.public_arrow_right_gray);
            accessView.setLayoutParams(HUAN_D.FRAME(tableWidth-30,12.0,20.0,20.0));
            layout.addView(accessView);
            holder.accessView = accessView;

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Reset on every bind so a reused row that was red while selected does not stay red.
        holder.titleView.setTextColor(Color.BLACK);

        if(type == SubCategoryType.SubCategoryTypeServer) { // 服务器
            Map serverInfoDic = HUAN_F.getMap(HUAN_F.getList(serverDic, "serverArr"), position);
            String serverTitle = HUAN_F.getStr(serverInfoDic, "server");
            holder.titleView.setText(serverTitle);

            holder.accessView.setVisibility(View.VISIBLE);
            // The normal background is applied first and then replaced only for the selected row,
            // so reused rows lose an old highlight.
            convertView.setBackgroundResource(R.color.category_server_bg);

            if (selectedIndex == position) {
                convertView.setBackgroundResource(R.color.category_category_bg);
                holder.accessView.setVisibility(View.INVISIBLE);
            }
        }else if(type == SubCategoryType.SubCategoryTypeCategory){//一级分类
            // Category rows hide the arrow and mark selection with red text only.
            holder.accessView.setVisibility(View.INVISIBLE);
            String title = HUAN_F.toString(mData.get(position));
            holder.titleView.setText(title);
            if(selectedIndex == position){
                holder.titleView.setTextColor(Color.RED);
            }
        }else if(type == SubCategoryType.SubCategoryTypeColor){//二级分类颜色
            String title = HUAN_F.toString(mData.get(position));
            holder.titleView.setText(title);
            if(selectedIndex == position){
                holder.titleView.setTextColor(Color.RED);
            }
        }

        return convertView;
    }

    class ViewHolder{
        TextView titleView;
        ImageView accessView;
    }

    public enum SubCategoryType{
        SubCategoryTypeServer,   // 服务器
        SubCategoryTypeCategory, // 一级分类
        SubCategoryTypeColor     // 二级分类颜色
    }
}
