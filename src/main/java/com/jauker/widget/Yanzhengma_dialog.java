/*
 * Builds a dialog in code, without XML: an image, a text field and a confirm button stacked in a
 * white panel inside a transparent outer layout, sized through MachineFactory. createDialog
 * creates every widget, so the getters return null until it has run. Callers then take the image
 * view, edit text and button through the getters to fill and wire them. The inner adapter shows
 * Question entries from the outer mQuestionList and reuses row views through a ViewHolder.
 */
package com.jauker.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yayawan.sdk.domain.Question;
import com.yayawan.sdk.jfutils.Basedialogview;
import com.yayawan.sdk.jfxml.Basexml;
import com.yayawan.sdk.jfxml.Help_listviewitem;
import com.yayawan.sdk.jfxml.MachineFactory;

import java.util.ArrayList;

public class Yanzhengma_dialog extends Basedialogview {
	protected static final int SHOWCONTENT = 3;
	private EditText et_mCode;		
	private ImageView iv_mCode;
	private Button bt_mComfirm;
	public Button getBt_mComfirm() {
		return bt_mComfirm;
	}
	public void setBt_mComfirm(Button bt_mComfirm) {
		this.bt_mComfirm = bt_mComfirm;
	}
	public ImageView getIv_mCode() {
		return iv_mCode;
	}
	public void setIv_mCode(ImageView iv_mCode) {
		this.iv_mCode = iv_mCode;
	}
	public EditText getEt_mCode() {
		return et_mCode;
	}
	public void setEt_mCode(EditText et_mCode) {
		this.et_mCode = et_mCode;
	}

	private MYQuestionAdapter MYquestionAdapter;
	private ArrayList<Question> mQuestionList;

	public Yanzhengma_dialog(Activity context) {
		super(context);
	}

	@Override
	public void createDialog(Activity mContext) {
		// dialog and baselin are inherited fields. The views are built from the base class's
		// mContext field, and only MachineFactory receives the mContext parameter.
		dialog = new Dialog(this.mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题；
		baselin = new LinearLayout(this.mContext);
		baselin.setOrientation(LinearLayout.VERTICAL);
		MachineFactory machineFactory = new MachineFactory(mContext);
		machineFactory.MachineView(baselin, 550, 350, "LinearLayout");
		// Fully transparent ARGB, so inside the dialog only the white contentLayout is visible.
		baselin.setBackgroundColor(0x00000000);
		baselin.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout contentLayout = new LinearLayout(this.mContext);
		machineFactory.MachineView(contentLayout, 550, 350, mLinearLayout, 2, 25);
		contentLayout.setBackgroundColor(Color.WHITE);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		iv_mCode = new ImageView(this.mContext);
		machineFactory.MachineView(iv_mCode, 320, 80, 0.0f, mLinearLayout, 0, 20, 0, 0, 15);

		et_mCode = new EditText(this.mContext);
		machineFactory.MachineView(et_mCode, 400, 80, 0.0f, mLinearLayout, 0, 20, 0, 0, 15);

		bt_mComfirm = new Button(this.mContext);
		machineFactory.MachineButton(bt_mComfirm, 400, 80, 0.0f, "确定", 28, mLinearLayout, 0, 20, 0, 0, 15);
		bt_mComfirm.setTextColor(Color.parseColor("#ffffff"));
		bt_mComfirm.setBackgroundColor(Color.parseColor("#036efa"));

		// The order of these adds sets the vertical order: image on top, then the input, then the
		// button.
		contentLayout.addView(iv_mCode);
		contentLayout.addView(et_mCode);
		contentLayout.addView(bt_mComfirm);

		baselin.addView(contentLayout);

		dialog.setContentView(baselin);
		Window dialogWindow = dialog.getWindow();
		// getAttributes returns the window's parameter object; the alpha and dim changes below
		// take effect only when it is passed back through setAttributes.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.alpha = 0.9f; // 透明度
		lp.dimAmount = 0.5f; // 黑暗度

		dialogWindow.setAttributes(lp);

		dialog.setCanceledOnTouchOutside(false);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// This later call overrides the false set two lines above, so touching outside does cancel
		// the dialog.
		dialog.setCanceledOnTouchOutside(true);
		// An empty BitmapDrawable draws nothing. It replaces the theme's default window
		// background, so the transparent baselin shows through.
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		initlogic();
	}

	private void initlogic() {

	}

	/**
	 * A non-static inner class that reads mQuestionList from the enclosing dialog. That list must
	 * be non-null before any list calls getCount, or the call throws NullPointerException.
	 */
	public class MYQuestionAdapter extends BaseAdapter {
		private Context mContext;

		@Override
		public int getCount() {
			return mQuestionList.size();
		}

		@Override
		public Object getItem(int position) {
			return mQuestionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so an id stays tied to an item only while the list order
			// does not change.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder mViewHolder = null;
			View mView;
			// The first time a row is used, it is built through Help_listviewitem with the static
			// Basexml.mActivity rather than this adapter's mContext, and its two TextViews are
			// cached in the tag. Recycled rows skip that step and take the holder back from the
			// tag.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				Help_listviewitem reg = new Help_listviewitem(Basexml.mActivity);
				mView = reg.initViewxml();
				mViewHolder.mTitle = reg.getTv_mQuestion();
				mViewHolder.mContent = reg.getTv_mAs();
				mView.setTag(mViewHolder);
			} else {
				mView = convertView;
				mViewHolder = (ViewHolder) mView.getTag();
			}

			Question mQuestion = mQuestionList.get(position);
			// Title text, size and color are set again on every bind, because a recycled row keeps
			// whatever its last item set.
			mViewHolder.mTitle.setText(mQuestion.name);
			mViewHolder.mTitle.setTextSize(machSize(18));// 设置标题文本大小.
			mViewHolder.mTitle.setTextColor(Color.parseColor("#eb6109"));

			// The answer text is prefixed with two spaces before it is shown under the title.
			mViewHolder.mContent.setText("  " + mQuestion.content);
			return mView;
		}

		class ViewHolder {
			TextView mTitle;
			TextView mContent;
		}

	}

}
