/*
 * Feeds a chat ListView with rows built from a list of maps, each holding a "type" plus fields
 * such as "time", "UserContent", "imageLocal" and "imageUrl". getView picks one of four layouts
 * from the row's type and reuses a recycled row through the ViewHolder stored in its tag. It then
 * hands off to a per-type method that fills the time label and either the text or the picture.
 * Callers supply the data with setUserList before the list asks for rows. The text rows also
 * receive the adapter's handler and the isGif flag, while isPicRefresh decides whether picture
 * rows reload their image.
 */
package com.telvivia.bizhi1.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.chat.chatutils.ImageCheckoutUtil;
import com.telvivia.bizhi1.chat.chatwidget.BubbleImageView;
import com.telvivia.bizhi1.chat.chatwidget.GifTextView;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.example.guard.HUAN_F;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HUAN_ChatListViewAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	/**
	 * Read directly by getCount, getItem and getView; setUserList stores the caller's list
	 * reference itself, so later edits to that list show up the next time rows are bound.
	 */
	private List<Map> userList = new ArrayList<Map>();
	private Context context;
	private ArrayList<String> imageList = new ArrayList<String>();
	private HashMap<Integer, Integer> imagePosition = new HashMap<Integer, Integer>();
	/**
	 * Passed to every GifTextView.setSpanText call, so changing it through setIsGif affects only
	 * rows bound after the change.
	 */
	private boolean isGif = true;

	public HUAN_ChatListViewAdapter(Context context) {
		super();
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		 // 获取分辨率
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics display = new DisplayMetrics();
       windowManager.getDefaultDisplay().getMetrics(display);
       // Created in the constructor so it exists before any text row is bound, since both text
       // layouts pass it to setSpanText.
       handler = new MyHandler(this);
	}
	
	public void setIsGif(boolean isGif) {
		this.isGif = isGif;
	}

	/**
	 * Only swaps the reference; rows already on screen keep their content until the list asks
	 * getView for them again.
	 */
	public void setUserList(List<Map> userList) {
		this.userList = userList;
	}
	
	public void setImageList(ArrayList<String> imageList) {
		this.imageList = imageList;
	}

	public void setImagePosition(HashMap<Integer, Integer> imagePosition) {
		this.imagePosition = imagePosition;
	}

	public int getCount() {
		return userList.size(); // 返回总行数
	}

	/**
	 * The ListView keeps one recycle pool per type, and getItemViewType must stay below this
	 * count; the four type values used, 0 to 3, fit within it.
	 */
	public int getViewTypeCount() {
		return 6; // 返回共有多少种自定义样式
	}

	public Object getItem(int position) {
		return userList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Values of a row's "type" entry; getView chooses both the layout and the holder class from
	 * them.
	 */
	public static final int FROM_USER_MSG = 0;
	public static final int TO_USER_MSG = 1;
	public static final int FROM_USER_IMG = 2;
	public static final int TO_USER_IMG = 3;

	
	/**
	 * Recycled views are grouped by this value, so a convertView handed to getView for a given
	 * type carries the holder class that getView stored for that same type, which is what makes
	 * the holder casts hold.
	 */
	public int getItemViewType(int position) {
		Map map = userList.get(position);
		return HUAN_F.getInt(map, "type");
	}
	/**
	 * When false, picture rows refresh only their time label and keep whatever image the reused
	 * view last showed.
	 */
	public boolean isPicRefresh = true;
	/**
	 * Holds the adapter through a WeakReference so messages queued on this handler do not keep the
	 * adapter, and its context, reachable.
	 */
	public static class MyHandler extends Handler {
		private final WeakReference<HUAN_ChatListViewAdapter> mTbAdapter;

		public MyHandler(HUAN_ChatListViewAdapter tbAdapter) {
			mTbAdapter = new WeakReference<HUAN_ChatListViewAdapter>(tbAdapter);
		}

		@Override
		public void handleMessage(Message msg) {
			HUAN_ChatListViewAdapter tbAdapter = mTbAdapter.get();
		}
	}
	
	public MyHandler handler;

	@SuppressLint("InflateParams") 
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View rowView;
		FromUserMsgViewHolder holder1;
		ToUserMsgViewHolder holder2;
		FromUserImageViewHolder holder3;
		ToUserImgViewHolder holder4;
		// Each branch either inflates a fresh layout and caches its child views in a holder set as
		// the view's tag, or takes the holder back from the recycled view, then binds the row's
		// map into it.
		Map map = userList.get(position);
		int type = getItemViewType(position); // 得到每一行所对应的类型
		switch (type) { // 根据资源类型来加载不同的xml视图文件
			case FROM_USER_MSG:
				if (convertView == null) {
					holder1 = new FromUserMsgViewHolder();
					rowView = mLayoutInflater.inflate(
							R.layout.layout_msgfrom_list_item, null);
					holder1.chat_time = (TextView) rowView
							.findViewById(R.id.chat_time);
					holder1.content = (GifTextView) rowView
							.findViewById(R.id.content);					
					rowView.setTag(holder1);
				} else {
					rowView = convertView;
					holder1 = (FromUserMsgViewHolder) rowView.getTag();
				}
				fromMsgUserLayout(holder1, map, position);
				break;
			case TO_USER_MSG:
				if (convertView == null) {
					holder2 = new ToUserMsgViewHolder();
					rowView = mLayoutInflater.inflate(
							R.layout.layout_msgto_list_item, null);
					holder2.chat_time = (TextView) rowView
							.findViewById(R.id.mychat_time);
					holder2.content = (GifTextView) rowView
							.findViewById(R.id.mycontent);
					holder2.sendFailImg = (ImageView) rowView
							.findViewById(R.id.mysend_fail_img);
					
					
					rowView.setTag(holder2);
				} else {
					rowView = convertView;
					holder2 = (ToUserMsgViewHolder) rowView.getTag();
				}
				toMsgUserLayout(holder2, map, position);
				break;
			case FROM_USER_IMG:
				if (convertView == null) {
					holder3 = new FromUserImageViewHolder();
					rowView = mLayoutInflater.inflate(
						R.layout.layout_imagefrom_list_item, null);
					holder3.chat_time = (TextView) rowView
							.findViewById(R.id.chat_time);
					holder3.image_Msg = (BubbleImageView) rowView
							.findViewById(R.id.image_message);
					rowView.setTag(holder3);
				} else {
					rowView = convertView;
					holder3 = (FromUserImageViewHolder) rowView.getTag();
				}
				fromImgUserLayout(holder3, map, position);
				break;
			case TO_USER_IMG:
				if (convertView == null) {
					holder4 = new ToUserImgViewHolder();
					rowView = mLayoutInflater.inflate(
						R.layout.layout_imageto_list_item, null);
					holder4.chat_time = (TextView) rowView
							.findViewById(R.id.mychat_time);
					holder4.sendFailImg = (ImageView) rowView
							.findViewById(R.id.mysend_fail_img);
					holder4.image_group = (LinearLayout) rowView
							.findViewById(R.id.image_group);
					holder4.image_Msg = (BubbleImageView) rowView
							.findViewById(R.id.image_message);
					rowView.setTag(holder4);
				} else {
					rowView = convertView;
					holder4 = (ToUserImgViewHolder) rowView.getTag();
				}
				toImgUserLayout(holder4, map, position);
				break;
			default:
				// A type outside 0 to 3 gets the recycled view back unchanged, with nothing bound
				// to it.
				rowView = convertView;
				break;
		}
		return rowView;
	}

	private void fromMsgUserLayout(FromUserMsgViewHolder holder1, final Map map,
			final int position) {
		// The first row always shows its time label; later rows show it only when the map has a
		// "time" entry, so row 5 without one gets the label set to GONE, which also hides a label
		// left visible by a recycled view.
		String time = null;
		if (position != 0) {
			time = HUAN_F.getStr(map, "time");
			if (time != null) {
				holder1.chat_time.setVisibility(View.VISIBLE);
				holder1.chat_time.setText(time);
			} else {
				holder1.chat_time.setVisibility(View.GONE);
			}
		} else {
			time = HUAN_F.getStr(map, "time");
			holder1.chat_time.setVisibility(View.VISIBLE);
			holder1.chat_time.setText(time);
		}

		holder1.content.setVisibility(View.VISIBLE);
		// The content string goes through HUAN_AbStrUtil.l10n first, then setSpanText receives it
		// together with the handler and isGif.
		holder1.content.setSpanText(handler,
				HUAN_AbStrUtil.l10n(HUAN_F.getStr(map, "UserContent")), isGif);
		
	}
	
	private void fromImgUserLayout(FromUserImageViewHolder holder3, final Map map,
			final int position) {
		String time = null;
		if (position != 0) {
			time = HUAN_F.getStr(map, "time");
			if (time != null) {
				holder3.chat_time.setVisibility(View.VISIBLE);
				holder3.chat_time.setText(time);
			} else {
				holder3.chat_time.setVisibility(View.GONE);
			}
		} else {
			time = HUAN_F.getStr(map, "time");
			holder3.chat_time.setVisibility(View.VISIBLE);
			holder3.chat_time.setText(time);
		}
		if(isPicRefresh){
			// The local path wins, and only when its length is zero is the remote URL used; for
			// example, an empty imageLocal with an imageUrl set yields the URL, which is no
			// existing file, so the load branch runs.
			String currentPic = HUAN_F.getStr(map, "imageLocal");
			if (HUAN_F.len(currentPic) == 0) {
				currentPic = HUAN_F.getStr(map, "imageUrl");
			}
			File currentPicFile = new File(currentPic);
			boolean isPicExist = false;
			if (!currentPic.equals("") && currentPicFile.exists()) {
				isPicExist = true;
			}
			// An existing file is decoded here and set straight on the bubble; anything else goes
			// to load with the incoming bubble background and a second drawable.
			if (isPicExist) {
				Bitmap bmp = ImageCheckoutUtil.getLocalBitmap(currentPic);
				holder3.image_Msg.setLocalImageBitmap(bmp,
						R.drawable.public_chat_from_bg_focused);
			} else {
				holder3.image_Msg.load(currentPic,							
						R.drawable.public_chat_from_bg_focused,
						R.drawable.public_chat_cygs_cs);
			}					
			holder3.image_Msg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
		}
		
	}
	
	private void toMsgUserLayout(ToUserMsgViewHolder holder2, final Map map,
			final int position) {
		String time = null;
		// Same time-label rule as the received rows: always shown at position 0, otherwise only
		// when a time is present.
		if (position != 0) {
			time = HUAN_F.getStr(map, "time");
			if (time != null) {
				holder2.chat_time.setVisibility(View.VISIBLE);
				holder2.chat_time.setText(time);
			} else {
				holder2.chat_time.setVisibility(View.GONE);
			}
		} else {
			time = HUAN_F.getStr(map, "time");
			holder2.chat_time.setVisibility(View.VISIBLE);
			holder2.chat_time.setText(time);
		}
		
		holder2.content.setVisibility(View.VISIBLE);
		holder2.content.setSpanText(handler,
				HUAN_AbStrUtil.l10n(HUAN_F.getStr(map, "UserContent")), isGif);
		
	}
	
	private void toImgUserLayout(ToUserImgViewHolder holder4, final Map map,
			final int position) {
		String time = null;
		if (position != 0) {
			time = HUAN_F.getStr(map, "time");
			if (time != null) {
				holder4.chat_time.setVisibility(View.VISIBLE);
				holder4.chat_time.setText(time);
			} else {
				holder4.chat_time.setVisibility(View.GONE);
			}
		} else {
			time = HUAN_F.getStr(map, "time");
			holder4.chat_time.setVisibility(View.VISIBLE);
			holder4.chat_time.setText(time);
		}
		if(isPicRefresh){
			// Made visible on every refreshed bind, so a reused row shows its picture group
			// whatever state it arrived in.
			holder4.image_group.setVisibility(View.VISIBLE);
			String currentPic = HUAN_F.getStr(map, "imageLocal");
			if (HUAN_F.len(currentPic) == 0) {
				currentPic = HUAN_F.getStr(map, "imageUrl");
			}
			// Same local-then-remote choice as the received picture row, but with the outgoing
			// bubble drawable.
			File currentPicFile = new File(currentPic);
			boolean isPicExist = false;
			if (!currentPic.equals("") && currentPicFile.exists()) {
				isPicExist = true;
			}
			if (isPicExist) {
				Bitmap bmp = ImageCheckoutUtil.getLocalBitmap(currentPic);
				holder4.image_Msg.setLocalImageBitmap(bmp,
						R.drawable.public_chat_to_bg_focused);
			} else {
				holder4.image_Msg.load(currentPic,							
						R.drawable.public_chat_to_bg_focused,
						R.drawable.public_chat_cygs_cs);
			}					
			holder4.image_Msg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
		}
		
	}

	/**
	 * Caches the child views found once at inflation so rebinding a recycled row skips
	 * findViewById.
	 */
	public class FromUserMsgViewHolder {
		public TextView chat_time;
		public GifTextView content;
	}

	public class FromUserImageViewHolder {
		public TextView chat_time;
		public BubbleImageView image_Msg;
	}

	public class ToUserMsgViewHolder {
		public TextView chat_time;
		public GifTextView content;
		public ImageView sendFailImg;
	}

	/**
	 * Outgoing picture rows also cache image_group, which toImgUserLayout shows whenever it
	 * refreshes the picture.
	 */
	public class ToUserImgViewHolder {
		public TextView chat_time;
		public ImageView sendFailImg;
		public BubbleImageView image_Msg;
		public LinearLayout image_group;
	}

}
