/*
 * Pages through a list of announcements, with one image per page. Each image is loaded at the
 * screen width and a height taken from a dimension resource, and tapping it opens a web page with
 * the item's link and title. instantiateItem adds the inflated view to the container and returns
 * that same view as the page key. That is why isViewFromObject compares the view with the key and
 * destroyItem removes the key as a view. Saving state returns null and restoring does nothing, so
 * pages are rebuilt from the list.
 */
package com.dalralio.musictherapy.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.AppConst;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.model.Announcement;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ADPagerAdapter extends PagerAdapter {
	private Context mContext;

	private ArrayList<Announcement> data;
	private DisplayImageOptions options_ava;
	private int imgh = 0;

	public ADPagerAdapter(Context c, ArrayList<Announcement> list) {
		mContext = c;
		data = list;

		// Read once here. setImgh changes only the pages built after the call.
		imgh = c.getResources().getDimensionPixelOffset(R.dimen.ad_view_h);

		options_ava = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ad_default) // 设置图片下载期间显示的图片
				.showImageOnFail(R.drawable.ad_default) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the page view itself as its key.
		return (view.equals(object));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View mView = (View) object;
		container.removeView(mView);
	}
	

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View mView = LayoutInflater.from(mContext).inflate(R.layout.ad_item,
				null);

		ImageView img = (ImageView) mView.findViewById(R.id.news_itemimg);

		Announcement model = data.get(position);

		// Casts the context to Activity, so the adapter must be built with an Activity or building
		// a page throws ClassCastException.
		int screenw = AppConst.getScreenWidth((Activity) mContext);
		String imgurl = ImageLoadUtils.getImageCacheUrlString(
				model.Getimage(), screenw, imgh, 0);
	
		AppUtils.printLog_e("广告图url", imgurl);
		
		ImageLoader.getInstance().displayImage(imgurl, img,
				options_ava);

		// Each page gets its own listener holding that item's link and title, so a tap opens the
		// link of the page tapped.
		mView.setOnClickListener(new WebLinkListener(mContext, model.Getweblink(),
				model.getTitle()));
		container.addView(mView, 0);
		

		return mView;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

	public int getImgh() {
		return imgh;
	}

	public void setImgh(int imgh) {
		this.imgh = imgh;
	}

	
	// 广告Item 点击listener  跳转网页
	class WebLinkListener implements View.OnClickListener {
		private String link = "";
		private String title = "";
		private Context context;

		public WebLinkListener(Context c, String link, String title) {
			this.link = link;
			this.title = title;
			this.context = c;
		}

		@Override
		public void onClick(View v) {
			ActivityJumpManager.toMyWebActivity(context, link, title, 0);

		}

	}

}
