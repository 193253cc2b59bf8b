/*
 * Shows an editable list of category names, each row having a text label and a drag-handle image,
 * and forwards user actions to a StartDragListener. Pressing down on the handle asks the listener
 * to start dragging that holder. Tapping the label reports the row's position. setDraglistener
 * must be called before rows can be touched, because both handlers call the listener directly.
 */
package com.telvivia.bizhi1.pub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;

import java.util.List;

public class HUAN_PubCategoryDragSortRecyclerAdapter  extends RecyclerView.Adapter<HUAN_PubCategoryDragSortRecyclerAdapter.ViewHolder> {
    StartDragListener draglistener;
    private List<String> mData;//定义要处理的数据
    private Context mContext;//定义上下文
    //构造方法传入数据
    public HUAN_PubCategoryDragSortRecyclerAdapter(List data, Context context) {
        mData = data;
        mContext = context;
    }

    public void setDraglistener(StartDragListener draglistener) {
        this.draglistener = draglistener;
    }

    public void reloadListData(List data){
        mData =data;
        notifyDataSetChanged();
    }
    /**
     * Returns the live list, not a copy, so changes made through it show after the next notify.
     */
    public List getData(){
        return mData;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_category_drag_sort_item, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each string passes through HUAN_AbStrUtil.l10n before display; getItemCount returns 0
        // for a null list, so this line runs only when data exists.
        holder.titleView.setText(HUAN_AbStrUtil.l10n(mData.get(position)));
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured when the row was bound.
                draglistener.dragItemClick(position);
            }
        });
        holder.accessView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // The drag starts on ACTION_DOWN, without waiting for a long press.
                    draglistener.startDragItem(holder);//手指按下开始拖动
                }
                // Returning false leaves the touch unconsumed, so the view and its parents still
                // receive the rest of the gesture.
                return false;
            }
        });
    }

    /**
     * Holds the label and the handle found once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView accessView;
        public ViewHolder(View itemView) {
            super(itemView);
            titleView =  (TextView) itemView.findViewById(R.id.txt_item_edit);
            accessView = (ImageView) itemView.findViewById(R.id.img_item_edit);
        }
    }

    public interface StartDragListener {
        void dragItemClick(int position);
        void startDragItem(RecyclerView.ViewHolder holder);
    }
}
