/*
 * Shows a chat list with incoming and outgoing messages in two layouts, declared as two view types
 * so a recycled row always matches the message's direction. Incoming rows use a fixed head icon,
 * and outgoing rows load the head from a URL with rounded options. Image messages hide the text
 * and load a square thumbnail. Tapping the thumbnail opens a big-image browser on that single URL,
 * through an imgUrlArr list shared by all rows.
 */
package com.dalralio.musictherapy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.model.ChatEntity;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {
	/**
	 * These view type values must stay within 0 to getViewTypeCount() - 1, as the list view
	 * requires.
	 */
	private int COME_MSG = 0;
	private int TO_MSG = 1;
	private Context context;
	private LayoutInflater inflater;
	private List<ChatEntity> chatList;
	private int headimg_wh = 0;
	private int chatimg_wh = 0;

	private DisplayImageOptions headDispalyOptions;
	private DisplayImageOptions chatDispalyOptions;
	
	private ArrayList<String> imgUrlArr = new ArrayList<String>();
	public ChatMessageAdapter(Context c, List<ChatEntity> chatList) {
		context = c;
		this.chatList = chatList;
		this.inflater = LayoutInflater.from(context);

		headimg_wh = c.getResources().getDimensionPixelOffset(R.dimen.chat_head_wh);
		// The rounding value passed is half the head size, for example 40 for an 80-pixel head.
		headDispalyOptions = ImageLoadUtils.getDefaultOptions_rounder(headimg_wh/2, R.drawable.lt_tx);
	    // The chat image side is 120 dp turned into pixels, so its size in pixels depends on
	    // screen density.
	    chatimg_wh = AppUtils.dip2px(c, 120);
	    chatDispalyOptions = ImageLoadUtils.getDefaultOptions(R.drawable.loading_03);
	}

	@Override
	public int getCount() {
		return chatList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 设置Item
	 */
	@Override
	public int getItemViewType(int position) {
		ChatEntity entity = chatList.get(position);
		return entity.isComeMsg() ? COME_MSG : TO_MSG;
	}

	/**
	 * 两种布局
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			// Picks the layout by direction. A recycled convertView matches this choice because
			// getItemViewType uses the same test.
			if (chatList.get(position).isComeMsg()) {
				convertView = inflater.inflate(R.layout.chat_from_item, null);
			} else {
				convertView = inflater.inflate(R.layout.chat_to_item, null);
			}
			mViewHolder.chat_head = (ImageView) convertView.findViewById(R.id.chat_head);
			mViewHolder.chat_img = (ImageView) convertView.findViewById(R.id.chat_img);
			mViewHolder.chat_name = (TextView) convertView.findViewById(R.id.chat_name);
			mViewHolder.chat_content = (TextView) convertView.findViewById(R.id.chat_content);
			mViewHolder.chat_time = (TextView) convertView.findViewById(R.id.chat_time);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder)convertView.getTag();
		}
	
		final ChatEntity chatEntity = chatList.get(position);
		
        // 头像
		if (chatEntity.isComeMsg()) {
			// Incoming messages ignore the entity's head path and always show this drawable.
			mViewHolder.chat_head.setImageResource(R.drawable.chat_head_left);
		}else{
			String imgPath = chatEntity.getChatHead();
			String imageUrl = ImageLoadUtils.getImageCacheUrlString(imgPath, headimg_wh, headimg_wh, 2);
			ImageLoader.getInstance().displayImage(imageUrl, mViewHolder.chat_head, headDispalyOptions);
		}
		
		mViewHolder.chat_name.setText(chatEntity.getChatName());
		// 聊天内容
		mViewHolder.chat_content.setText(chatEntity.getChatContent());
		//时间
		mViewHolder.chat_time.setText(chatEntity.getChatTime());
		//图片
		if(chatEntity.isComeImgMsg()){
			// Both branches set both visibilities because a recycled row may come from the other
			// kind of message.
			mViewHolder.chat_content.setVisibility(View.GONE);
			mViewHolder.chat_img.setVisibility(View.VISIBLE);
			String imgPath2 = chatEntity.getChatImg();
			String imageUrl2 = ImageLoadUtils.getImageCacheUrlString(imgPath2, chatimg_wh, chatimg_wh, 0);
			ImageLoader.getInstance().displayImage(imageUrl2, mViewHolder.chat_img, chatDispalyOptions);
			// The listener is set again on each bind, so it captures the chatEntity of the row now
			// shown.
			mViewHolder.chat_img.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					String imgPath2 = chatEntity.getChatImg();
					// Empties the shared list so it holds only the tapped image, which the browser
					// then opens at index 0.
					if(imgUrlArr.size()>0){
						imgUrlArr.clear();
					}
					imgUrlArr.add(imgPath2);
					ActivityJumpManager.toBigImgBrowse(context, 0, imgUrlArr);
				}				
			});
		}else{
			// Any click listener left from an earlier image row stays attached, but the view is
			// GONE, so it cannot be tapped.
			mViewHolder.chat_content.setVisibility(View.VISIBLE);
			mViewHolder.chat_img.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView chat_head;
		ImageView chat_img;
		TextView chat_name;
		TextView chat_content;
		TextView chat_time;
	}
}
