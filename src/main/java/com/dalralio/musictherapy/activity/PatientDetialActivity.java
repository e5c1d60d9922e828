/*
 * Shows one patient's records in three swipeable tabs: test, treatment and questionnaire records.
 * Each tab is a fragment built from the uid passed in the intent and the patient's own uid. The
 * patient object from the intent must be present, since its uid is read in onCreate. The back
 * button closes the page, and the right-hand text button opens the message screen for this
 * patient.
 */
package com.dalralio.musictherapy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.model.DoctorPatientModel;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.widget.LoadTipView;
import com.dalralio.musictherapy.widget.TopBarView;
import com.viewpagerindicator.TabPageIndicator;

/***
 * @说明 患者详情页面
 */

public class PatientDetialActivity extends FragmentActivity implements View.OnClickListener {

	private Activity mActivity;
	private ImageView iv_top_left;//左边图片
	private TopBarView top_view; 
	private LinearLayout layout_tvs;
	private LoadTipView loadView;
	private TextView tv_right;
	// 标签切换栏目
	private static final String[] CONTENT = new String[] { "测试记录", "治疗记录","问卷记录"};
	
	private String useruid;
	private String usercuid;  //该患者id
	private DoctorPatientModel mPatient;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity=this;
		useruid=getIntent().getStringExtra("uid");
		mPatient=(DoctorPatientModel) getIntent().getSerializableExtra("patient");
		// The patient extra is used without a null check, so an intent without it fails here.
		usercuid=mPatient.getUid(); 
		
		setContentView(R.layout.patientdetail_activity);
		initview();
	}
	private void initview() {
		top_view = (TopBarView) findViewById(R.id.top_bar);
		top_view.setTitle("我的患者");

		iv_top_left = top_view.getIv_left();
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(this);
		
		tv_right=top_view.getTv_right();
		tv_right.setText("留言");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);
		
		FragmentPagerAdapter adapter = new RecordTabsAdapter(getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.patientdetail_pager);
		pager.setAdapter(adapter);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.patientdetail_indicator);
		// The indicator takes its tabs and titles from the pager, so the adapter has to be set on
		// the pager first.
		indicator.setViewPager(pager); 
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == iv_top_left.getId()) {
			finish();
		}else if (v.getId() == tv_right.getId()) {
			AppUtils.printLog_e("", "留言");
			// Messaging gets the uid passed in the intent together with the whole patient object.
			ActivityJumpManager.toMessageimActivity(mActivity,useruid,mPatient); 
		}
	}

	class RecordTabsAdapter extends FragmentPagerAdapter {
		public RecordTabsAdapter(FragmentManager fm) {
			super(fm);
		} 

		@Override
		public Fragment getItem(int position) {
			// A position outside 0 to 2 would return null; getCount keeps the pager to those
			// three.
			Fragment fragment=null;
			switch (position) {
			case 0: 
				fragment = TestRecordFragment.newInstance(useruid,usercuid);
				break;
			case 1:
				fragment = TreatRecordFragment.newInstance(useruid,usercuid);
				break;
			case 2:
				fragment = TestQuestionFragment.newInstance(useruid,usercuid);
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the title array.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
	private HttpEventListener httpListener=new HttpEventListener() {
		
		@Override
		public void onError(Exception e,int i) {
			AppUtils.dismissProgress();
			loadView.showLoadFail();
			if(e instanceof NetWorkException ){
				 AppUtils.ShowToast(PatientDetialActivity.this, getString(R.string.not_network));
			}else{
				 AppUtils.ShowToast(PatientDetialActivity.this, getString(R.string.link_fall));
			}
		}
		
		@Override
		public void onComplete(String reponse, int reqindex) {
			AppUtils.dismissProgress();
			loadView.hide();
		}
		@Override
		public void onCancel() { 
		}
	};
}
