/*
 * Shows a private chat between a doctor and a patient: it sends new messages and loads the history
 * page by page from the server. onCreate reads the intent extras, findview wires the views, and
 * initLogic picks the doctor or patient branch from the stored user info before loading page 1.
 * Every load goes through getRecyDataFromnet, which either replaces mData (page 1) or puts older
 * rows ahead of it, then calls notifyData to refresh the list and the empty-state layout. While
 * the screen is resumed, a timer reloads page 1 every 30 seconds. HomeAdapter reads mData directly
 * and picks each row's layout from the message's type.
 */
package com.dalralio.musictherapy.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.Controller.Commontroller;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.business.CallBackListener;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.MyLinkedList;
import com.dalralio.musictherapy.model.DoctorPatientModel;
import com.dalralio.musictherapy.model.MessageTalkModel;
import com.dalralio.musictherapy.model.UserInfo;
import com.dalralio.musictherapy.utils.ImageLoadUtils;
import com.dalralio.musictherapy.widget.TopBarView;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 私信聊天界面
 */
public class MessageimActivity extends BaseActivity {
	private TopBarView top_bar;
	private TopBarView mTop_bar;
	private ImageView iv_top_left;
	private ImageView mMessageim_talkheadicon_iv;
	private TextView mMessageim_talkname_tv;
	private SwipeRefreshLayout mMessageim_sw;
	private RecyclerView mMessageim_rcy;
	private EditText mMessageim_sendcontent_et;
	private Button mMessageim_sendcontent_bt;
	/**
	 * Guards the poll timer, so startTimerGetMessage creates at most one while it is set. It is
	 * static, so all instances of this screen share it.
	 */
	public static boolean ISGETTINGMESSAGE = false;
	UserInfo info;
	private HomeAdapter mHomeAdapter;
	/**
	 * Rows read by HomeAdapter. Index 0 is the top of the list, and older pages are inserted
	 * there.
	 */
	private MyLinkedList<MessageTalkModel.DataBean> mData = new MyLinkedList<>();
	private MyLinkedList<MessageTalkModel.DataBean> mTempData = new MyLinkedList<>();
	private DoctorPatientModel mPatient;
	/**
	 * On the doctor branch this is the sender uid and the second half of the sid.
	 */
	private String useruid;
	/**
	 * Static. It is created by startTimerGetMessage and cancelled and nulled by stopGetMessage.
	 */
	public static Timer mTimer;//轮询获取消息的定时器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messageim);
		useruid = getIntent().getStringExtra("uid");
		// The doctor branch calls getters on mPatient in initLogic, sendMessage and
		// getRecyDataFromnet, so a doctor needs this extra.
		mPatient = (DoctorPatientModel) getIntent().getSerializableExtra("patient");
		findview();
		// findview must run first, because initLogic and the load it starts use tv_right,
		// laoding_fail and mHomeAdapter.
		initLogic();
	}

	TextView tv_right;
	RelativeLayout laoding_fail;

	/**
	 * 相关控件初始化
	 */
	private void findview() {
		top_bar = (TopBarView) findViewById(R.id.top_bar);
		top_bar.setTitle(getString(R.string.messageim_title));
		iv_top_left = top_bar.getIv_left();
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(viewOnClickListener);
		tv_right = top_bar.getTv_right();
		mMessageim_talkheadicon_iv = (ImageView) findViewById(R.id.messageim_talkheadicon_iv);
		mMessageim_talkname_tv = (TextView) findViewById(R.id.messageim_talkname_tv);

		mMessageim_sw = (SwipeRefreshLayout) findViewById(R.id.messageim_sw);
		mMessageim_rcy = (RecyclerView) findViewById(R.id.messageim_rcy);
		mMessageim_sendcontent_et = (EditText) findViewById(R.id.messageim_sendcontent_et);
		mMessageim_sendcontent_bt = (Button) findViewById(R.id.messageim_sendcontent_bt);
		mMessageim_sendcontent_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendMessage();
			}
		});
		laoding_fail= (RelativeLayout) findViewById(R.id.laoding_fail);
		// The empty-state layout is shown from the start and stays until a load brings at least
		// one row.
		laoding_fail.setVisibility(View.VISIBLE);

		//给mMessageim_rcy设置布局管理器
		mMessageim_rcy.setLayoutManager(new LinearLayoutManager(this));
		//给mMessageim_rcy设置适配器
		mHomeAdapter = new HomeAdapter();
		mMessageim_rcy.setAdapter(mHomeAdapter);

		mMessageim_sw.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Page size is taken as ten. With 20 loaded messages this asks for page 3; with 25
				// (a short last page, nothing older) page 4, which is empty. isfirst is false, so
				// the older rows go in before the ones already held.
				int olderPage = (mData.size() + 9) / 10+1;
				getRecyDataFromnet(olderPage, false,false);
			}
		});
	}

	/**
	 * 发送消息
	 */
	public void sendMessage() {
		// Input is trimmed, so a blank or all-space message sends nothing and leaves the field as
		// it is.
		String message = mMessageim_sendcontent_et.getText().toString().trim();
		if(!TextUtils.isEmpty(message)){
			RequestParams requestPara = new RequestParams(ClientApi.SendMessage);
			// A doctor sends as useruid to the patient with type "3"; a patient sends as themself
			// to fuid with type "2". The adapter later maps these types to the right and left row
			// layouts.
			if(info.getIs_doctor().equals("1")){
				requestPara.addBodyParameter("uid", useruid);
				requestPara.addBodyParameter("to_uid",mPatient.getUid());
				requestPara.addBodyParameter("content", message);
				requestPara.addBodyParameter("type","3");
			}else{
				requestPara.addBodyParameter("uid", info.getUid());
				requestPara.addBodyParameter("to_uid",info.getFuid());
				requestPara.addBodyParameter("content", message);
				requestPara.addBodyParameter("type","2");
			}
			x.http().post(requestPara, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					// The outcome is decided by a substring test on the raw response text, not by
					// parsing it.
					if (result.contains("success")) {
						mMessageim_sendcontent_et.setText("");
						// After a send, page 1 is fetched again with scroll-to-end and replaces
						// mData.
						getRecyDataFromnet(1, true,true);
					} else {
						Toast.makeText(mActivity, "网络连接失败，发送消息失败", Toast.LENGTH_LONG).show();
						// On failure the typed text stays in the field, and the list is redrawn
						// with the rows already held.
						notifyData(true,true);
					}
				}
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(mActivity, "网络连接失败，发送消息失败", Toast.LENGTH_LONG).show();
					notifyData(true,true);
				}
				@Override
				public void onCancelled(Callback.CancelledException cex) {
					Toast.makeText(mActivity, "网络连接失败，发送消息失败", Toast.LENGTH_LONG).show();
					notifyData(true,true);
				}
				@Override
				public void onFinished() {
				}
			});
		}
	}

	/**
	 * 根据用户身份初始化界面并加载聊天记录
	 */
	private void initLogic() {
		info = MyApplication.getInstance().getUserInfo();
		// is_doctor "1" hides the right-hand button and shows the patient from the intent. Any
		// other value shows the recommended doctor and a "more doctors" button.
		if(info.getIs_doctor().equals("1")){
			tv_right.setVisibility(View.GONE);
			ImageLoadUtils.xDisplay(mMessageim_talkheadicon_iv, mPatient.getAvatar(), 47, 47, 5);
			mMessageim_talkname_tv.setText(mPatient.getNickname());
			initRecyData();
		}else{
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setText("更多医生");
			tv_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String num = info.getRecommon_doctor_code();
					// The recommended-doctor code from the user info is passed on with
					// requestCode_to_doc.
					ActivityJumpManager.toRecommendDoctorActivity(mActivity, ActivityJumpManager.requestCode_to_doc,num);
				}
			});
			if (!TextUtils.isEmpty(info.getRecommon_doctor_avatar())) {
				ImageLoadUtils.xDisplay(mMessageim_talkheadicon_iv, info.getRecommon_doctor_avatar(), 47, 47, 5);
			}
			mMessageim_talkname_tv.setText(info.getRecommon_doctor_name());
			initRecyData();
		}
	}


	/**
	 * 从网络获取聊天记录
	 * @param page 请求分页page标签
	 * @param isfirst 是否是第一次获取的标记符，如果是第一次则将所有的数据清除之后在加载，否则只加载
	 * @param isupdate
	 */
	public  void  getRecyDataFromnet(final int page, final Boolean isfirst, final  boolean isupdate){
		RequestParams requestPara = new RequestParams(ClientApi.GettalkMessage);
			// The conversation id sid is two uids joined as text. For a doctor it is the patient
			// uid then useruid, so "12" and "7" give "127".
			if(info.getIs_doctor().equals("1")){
				requestPara.addBodyParameter("uid", useruid);
				requestPara.addBodyParameter("page", ""+page);
				requestPara.addBodyParameter("sid",mPatient.getUid()+useruid);
			}
			else{
				// The patient side needs fuid to build the sid. When it is empty, the user info is
				// loaded first and the same call is repeated with the same arguments. Only
				// onComplete repeats it, and only once the reload has set fuid.
				if(TextUtils.isEmpty(info.getFuid())){
					Commontroller.getUserinfo(info.getUid(), new CallBackListener() {
						@Override
						public void onComplete(String reponse, int reqindex) {
							if(!TextUtils.isEmpty(info.getFuid())){
								getRecyDataFromnet(page,isfirst,isupdate);
							}
						}

						@Override
						public void onError(Exception e, int i) {
						}
						@Override
						public void onCancel(String me) {
							Toast.makeText(mActivity, me, Toast.LENGTH_LONG).show();
						}
					});
					return;
				}
				requestPara.addBodyParameter("uid", info.getUid());
				requestPara.addBodyParameter("page", ""+page);
				// For a patient the sid is the own uid followed by fuid.
				requestPara.addBodyParameter("sid", info.getUid()+ MyApplication.getInstance().getUserInfo().getFuid());
			}
		x.http().get(requestPara, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				// The whole response is parsed into MessageTalkModel, and its data list is what
				// goes into mData.
				final MessageTalkModel messageTalkModel = gson.fromJson(result, MessageTalkModel.class);
				// A page-1 load clears mData before adding the rows. Loads of older pages add
				// the rows before the existing ones.
				if (isfirst) {
					mData.clear();
					mData.addAll(messageTalkModel.getData());
					notifyData(true,isupdate);
				} else {
					mData.addAll(0, messageTalkModel.getData());
					notifyData(true,isupdate);
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_LONG).show();
				// On error or cancel mData is left as it was; notifyData only stops the spinner
				// and updates the empty-state layout.
				notifyData(false,isupdate);
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				notifyData(false, isupdate);
			}
			@Override
			public void onFinished() {
			}
		});
	}


	/**
	 * 初始化recycleview 的内容
	 */
	public void initRecyData() {
		getRecyDataFromnet(1, true,true);
	}

	/**
	 * 刷新列表数据，有数据时滚动到末尾，无数据时显示加载失败布局
	 */
	public void notifyData(boolean isremovetemp, boolean isscrollertoend) {
		// The swipe spinner is stopped in every case, so a failed or empty load also ends the
		// pull-to-refresh.
		mMessageim_sw.setRefreshing(false);
		// With no rows the failure layout covers the list; otherwise it is hidden and the whole
		// list is rebound.
		if (mData.size() == 0) {
			laoding_fail.setVisibility(View.VISIBLE);
		} else {
			laoding_fail.setVisibility(View.GONE);
			mHomeAdapter.notifyDataSetChanged();
			mMessageim_rcy.scrollToPosition(mData.size());
		}
	}

	/**
	 * 定时器轮询消息
	 */
	private void startTimerGetMessage() {
		// If polling is already on, another call changes nothing, so repeated onResume calls do
		// not stack timers.
		if(!ISGETTINGMESSAGE){
			ISGETTINGMESSAGE = true;
			mTimer = new Timer();
			// The first run comes 1 s after scheduling, then every 30 s (1 s, 31 s, 61 s…). Each
			// run calls getRecyDataFromnet with isfirst true, so it clears mData and refills it
			// with page 1, dropping older pages loaded by pull-to-refresh.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					getRecyDataFromnet(1, true,false);
				}
			}, 1000, 30 * 1000);
		}
	}

	/**
	 * 关闭定时器轮询获取消息
	 */
	private void stopGetMessage() {
		// The flag makes this a no-op when no timer is running, so it can be called from both
		// onPause and onDestroy.
		if (ISGETTINGMESSAGE) {
			ISGETTINGMESSAGE = false;
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Polling runs only between onResume and onPause. The first page was already requested in
		// onCreate.
		startTimerGetMessage();
	}
	@Override
	protected void onPause() {
		super.onPause();
		stopGetMessage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After onPause has stopped the timer, this call finds the flag false and does nothing.
		stopGetMessage();
	}

	/**
	 * top_bar布局中左侧点击事件
	 */
	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The same listener is set only on the back icon; the id check makes a click there
			// close the screen.
			if (view.getId() == top_bar.getIv_left().getId()) {
				finishActivity();
			}
		}
	};
	/**
	 *recycleview 的 适配器
	 */
	class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder = null;
			// viewType comes from getItemViewType: type 2 inflates the left item layout and type 3
			// the right one, whichever side the user is on.
			switch (viewType) {
				case 2:
					holder = new LeftViewHolder(
							LayoutInflater.from(MessageimActivity.this).inflate(R.layout.messageim_leftitem, parent, false)) ;
					break;
				case 3:
					holder = new RightViewHolder(
							LayoutInflater.from(MessageimActivity.this).inflate(R.layout.messageim_rightitem, parent, false));
					break;
			}
			return holder;
		}
		@Override
		public int getItemViewType(int position) {
			// The message's type string is parsed as an int and used as the view type, so "2" or
			// "3" picks the holder.
			return Integer.parseInt(mData.get(position).getType());
		}
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
			// The holder class decides which side's layout is bound; both sides fill the same two
			// fields.
			if(viewholder instanceof LeftViewHolder){//聊天左侧的item
				LeftViewHolder holder= (LeftViewHolder) viewholder;
				holder.tv_content.setText(mData.get(position).getContent());
				holder.tv_time.setText(mData.get(position).getCreate_time());
			}else {//聊天右侧的item
				RightViewHolder holder= (RightViewHolder) viewholder;
				holder.tv_content.setText(mData.get(position).getContent());
				holder.tv_time.setText(mData.get(position).getCreate_time());
			}
		}
		@Override
		public int getItemCount() {
			// The count always tracks mData, so notifyDataSetChanged in notifyData is what makes
			// changes to it show up.
			return mData.size();
		}

		/**
		 * Looks up the content and time views by the same ids as LeftViewHolder, each within its
		 * own inflated layout.
		 */
		class RightViewHolder extends RecyclerView.ViewHolder {
			TextView tv_content;
			TextView tv_time;

			public RightViewHolder(View view) {
				super(view);
				tv_content = (TextView) view.findViewById(R.id.messageim_talkcontent);
				tv_time = (TextView) view.findViewById(R.id.messageim_talktime);
			}
		}
		class LeftViewHolder extends RecyclerView.ViewHolder {
			TextView tv_content;
			TextView tv_time;
			public LeftViewHolder(View view) {
				super(view);
				tv_content = (TextView) view.findViewById(R.id.messageim_talkcontent);
				tv_time = (TextView) view.findViewById(R.id.messageim_talktime);
			}
		}


	}

}
