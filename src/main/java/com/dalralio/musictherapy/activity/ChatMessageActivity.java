/*
 * Shows a two-person chat with the user named by the otherId extra: it loads history in pages,
 * polls for new messages and sends text or images. getData (request 11) loads either older
 * messages before the first item or newer ones after the last one. getData2 (request 12) polls for
 * messages after now_time, and sends use requests 9 and 10; one HttpEventListener handles all four
 * by request index. Every batch goes through synchronizeddata, which drops entries whose id is
 * already listed, prepends or appends the rest and updates now_time. ChatHandler drives polling:
 * onResume and each response or failure of requests 11 and 12 schedule a tick five seconds out,
 * and onStop, the back key or the back icon cancel it.
 */
package com.dalralio.musictherapy.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.AppConst;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.ChatMessageAdapter;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.model.ChatEntity;
import com.dalralio.musictherapy.model.UserInfo;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.DateTimeUtil;
import com.dalralio.musictherapy.utils.ImageUtils;
import com.dalralio.musictherapy.utils.ParseJsonUtil;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.widget.MyIosDialog;
import com.dalralio.musictherapy.widget.TopBarView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天详情
 * @ClassName: ChatMessageActivity
 */
public class ChatMessageActivity extends BaseActivity {

    private TopBarView mTopBarView;
    private EditText chat_content;
    private Button chat_send;
    private ImageView chat_img;
   
    private PullToRefreshListView pull_lv;
    private ChatMessageAdapter adapter;
    private List<ChatEntity> chatList=new ArrayList<ChatEntity>();
    /**
     * Direction of the next getData call. True fetches messages after the newest loaded one and
     * appends them; false, set by a pull from the top, fetches messages before the oldest one and
     * prepends them. It starts true, so the first load in onCreate is an append into an empty
     * list.
     */
    private boolean isRefreshDown=true;
    private int rp_start=0;
    /**
     * Page size sent as limit on every list request, for both paging and polling.
     */
    private int rp_limit =10;
    
	private MyIosDialog selectImgPopupWindow;
    private Uri imageUri;
    
    private String otherId;
    private String otherName;
    private UserInfo userInfo;//消息发送者
    
    private final int GetData=1;
    /**
     * Delay between polls in milliseconds: 5 * 1000 = 5000.
     */
    private int time=5*1000;
    /**
     * Chat time of the last entry in chatList. synchronizeddata writes it and getData2 sends it as
     * aftertime; it stays empty until the first non-empty batch arrives.
     */
    private String now_time="";
    /**
     * True from onStop to the next onResume. A poll falling due then is dropped, so a response
     * that arrives after onStop schedules no further poll.
     */
    private boolean isStopped=false;
    
    /**
     * Folder for both the camera's output file and the compressed copy that is uploaded;
     * showDialogImageAdd picks the file name each time the dialog opens.
     */
    private final String imghead_dir= AppConst.SDCARD+"/MusicTherapyProject/salesReturnImg";
	private String imghead_fileName="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_message_activity);
        
    	// Without an otherId there is no one to chat with, so the screen shows an error toast and
    	// closes before any request is made.
    	if(GetIntent()){
    		initView();
    		getData();
    	}else{
    		AppUtils.ShowToast(this,"信息错误");
    		finish();
    	}
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	// Polling runs only between onResume and onStop. Each response to requests 11 and 12, and
    	// each failure of them, schedules the next poll.
    	isStopped=false;
    	ChatHandler.sendEmptyMessageDelayed(GetData,time);
    	AppUtils.printLog_d("chatMessage","ChatHandler.sendEmptyMessageDelayed");
    }
    @Override
    protected void onStop() {
    	super.onStop();
    	isStopped=true;
    	ChatHandler.removeMessages(GetData);
    	AppUtils.printLog_d("chatMessage","ChatHandler.removeMessages");
    }
    /**
     * Reads the peer's id and display name from the launching intent and the signed-in user from
     * the application. Returns false when StringUtils.isNull reports otherId as null, which
     * onCreate treats as bad input.
     */
    private boolean GetIntent(){
    	this.otherId=getIntent().getStringExtra("otherId");
    	this.otherName=getIntent().getStringExtra("otherName");
    	AppUtils.printLog_d("","chatMessageotherId:"+otherId+"  otherName:"+otherName);
    	userInfo=MyApplication.getInstance().getUserInfo();
    	return !StringUtils.isNull(otherId);
    }
    private void initView() {
        mTopBarView = (TopBarView) findViewById(R.id.topbar);
        mTopBarView.getTv_tital().setText(this.otherName);
        mTopBarView.getIv_left().setOnClickListener(viewClickListener);
        mTopBarView.getIv_left().setVisibility(View.VISIBLE);
        
        chat_content = (EditText) findViewById(R.id.chat_content);
        chat_send = (Button) findViewById(R.id.chat_send);
        chat_send.setOnClickListener(viewClickListener);

        chat_img=(ImageView)findViewById(R.id.chat_img);
        chat_img.setOnClickListener(viewClickListener);
        
        pull_lv=(PullToRefreshListView)findViewById(R.id.pull_lv);
        pull_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pull_lv.setOnRefreshListener(orderOnRefresh);
        
        adapter=new ChatMessageAdapter(this,chatList);
        pull_lv.setAdapter(adapter);
        
    	SetPullToRefreshText(pull_lv);//设置加载和刷新的文字
    }
    
    /**
     * Request 11, used for the first load and for pull-to-refresh. With an empty chatList neither
     * time bound is sent, so the request carries only fid and limit.
     */
    private void getData() {
    	
        RequestParams rps=new RequestParams();
    
        rps.put("fid",otherId);
        
        rps.put("limit",rp_limit);
        // The oldest message sits at index 0 and the newest at the end, because synchronizeddata
        // prepends older batches and appends newer ones.
        if(!isRefreshDown){//下拉
        	if(chatList.size()>0){
        		AppUtils.printLog_d("chatMessage","加载之前的getDataOnebyOne"+chatList.get(0).getChatTime());
        		rps.put("beforetime", chatList.get(0).getChatTime());
        	}
        }else{
        	if(chatList.size()>0){
        		AppUtils.printLog_d("chatMessage","加载之后的getDataOnebyOne"+chatList.get(chatList.size()-1).getChatTime());
        		rps.put("aftertime", chatList.get(chatList.size()-1).getChatTime());
        	}
        }
        String urlString=ClientApi.Geturl("userMessageGetlist");
        ClientApi.httpPostRequest(urlString, 11, rps,httpListener);
    }
    /**
     * Request 12, the background poll, asks for up to rp_limit messages after now_time. It is also
     * called right after a successful send, so the new message shows without waiting for the next
     * tick.
     */
    private void getData2() {
    	AppUtils.printLog_d("chatMessage","getData2之后时间now_time===="+now_time);
        RequestParams rps=new RequestParams();
        rps.put("fid",otherId);
        rps.put("limit",rp_limit);
        rps.put("aftertime",now_time);
        String urlString=ClientApi.Geturl("userMessageGetlist");
        ClientApi.httpPostRequest(urlString, 12, rps,httpListener);
    }
    /** 发送文本消息  （http请求）
    */
    private void sendText() {
    	
        // Request 9 sends the text as typed; the input box is cleared only once the response
        // reports success.
        RequestParams rps=new RequestParams();
        rps.put("sendfrom",userInfo.getUid());
        rps.put("fid",otherId);
        rps.put("message",chat_content.getText().toString());
        rps.put("message_type", "0");
        String urlString=ClientApi.Geturl("messageSend");
        ClientApi.httpPostRequest(urlString, 9, rps,httpListener);
        
    }
    /**
     * Request 10 with message_type "1". The progress shown here is dismissed by the request 10
     * response or failure.
     */
    private void sendImg(File file) {
    	
        RequestParams rps=new RequestParams();
        
        rps.put("sendfrom",userInfo.getUid());
        rps.put("fid",otherId);
        try {
			rps.put("userfile",file);
		} catch (IOException e) {
			e.printStackTrace();
		}
        rps.put("message_type", "1");
        AppUtils.showProgress(this,getString(R.string.char_sending_img));
        String urlString=ClientApi.Geturl("messageSend");
        ClientApi.httpPostRequest(urlString, 10, rps,httpListener);
        
    }
    /**
     * One callback serves every request of this screen. The reqindex given to httpPostRequest
     * picks the branch: 9 text, 10 image, 11 page load, 12 poll.
     */
    private HttpEventListener httpListener=new HttpEventListener() {
		
		@Override
		public void onError(Exception e,int reqindex) {
			if(reqindex==11){
				// A failed append load empties the list, while a failed load of older messages
				// keeps it as it is.
				if(isRefreshDown){
					chatList.clear();
					adapter.notifyDataSetChanged();
				}
				pull_lv.onRefreshComplete();
				// Failures of 11 and 12 also reschedule, so a single network error does not end
				// polling.
				ChatHandler.sendEmptyMessageDelayed(GetData,time);
			}
			if(reqindex==12){
				ChatHandler.sendEmptyMessageDelayed(GetData,time);
			}
			if(reqindex==10){
				AppUtils.dismissProgress();
			}
			if(e instanceof NetWorkException){
				AppUtils.ShowToast(ChatMessageActivity.this,getString(R.string.not_network));
			}else{
				AppUtils.ShowToast(ChatMessageActivity.this,getString(R.string.link_fall));
			}
		}
		
		@Override
		public void onComplete(String reponse,int reqindex) {
			if(reqindex==11){
        		pull_lv.onRefreshComplete();
                AppUtils.printLog_d("chatMessage","普通访问reponse=="+reponse);
        		List<ChatEntity> list= ParseJsonUtil.parseChatMessageList(reponse);
        		// The next poll is queued before the result is inspected, so empty and non-empty
        		// replies both keep polling going.
        		ChatHandler.sendEmptyMessageDelayed(GetData,time);
        		if(list!=null&&list.size()>0){
        			synchronizeddata(isRefreshDown,list);
        		}else{
        			// An empty reply to a load of older messages means the start of the
        			// conversation was reached; an empty append reply stays silent.
        			if(!isRefreshDown){
        				AppUtils.ShowToast(ChatMessageActivity.this, "没有更多了");
        			}
        		}
			}
			if(reqindex==12){
				AppUtils.printLog_d("chatMessage","自动访问reponse=="+reponse);
				List<ChatEntity> list= ParseJsonUtil.parseChatMessageList(reponse);
				ChatHandler.sendEmptyMessageDelayed(GetData,time);
				AppUtils.printLog_e("chatMessage","list.size="+(list==null?0:list.size()));
				if(list!=null&&list.size()>0){
					if(list!=null&&list.size()>0){
						// Poll results are always appended, whatever the isRefreshDown field
						// holds.
						synchronizeddata(true, list);
					}
					//更新界面
					pull_lv.onRefreshComplete();
					pull_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					AppUtils.printLog_e("chatMessage","刷新界面");
					adapter.notifyDataSetChanged();
					// Scrolls to the last row so the newest message is visible.
					pull_lv.getRefreshableView().setSelection(chatList.size()-1);
				}else{
					AppUtils.printLog_e("chatMessage","不刷新界面");
				}
			}
			if(reqindex==9){
        		AppUtils.printLog_d("chatMessage","发送文本----reponse="+reponse);
                // Success is judged by the raw response text containing SUCCESS, not by parsed
                // fields.
                if(reponse.contains("SUCCESS")){
                	chat_content.setText("");
                	getData2();
                	AppUtils.ShowToast(ChatMessageActivity.this,"发送成功" );
                }else{
                	AppUtils.ShowToast(ChatMessageActivity.this,"发送失败" );
                }
        	}
			if(reqindex==10){
				AppUtils.dismissProgress();
    			AppUtils.printLog_d("chatMessage","MessageSend_num2:reponse="+reponse);
    				// On success the image is fetched back with an immediate poll, as for a sent
    				// text.
    				if(reponse.contains("SUCCESS")){
    					AppUtils.printLog_e("", "发送成功");
    					getData2();
    					AppUtils.ShowToast(ChatMessageActivity.this,"发送图片成功" );
    				}else{
    					AppUtils.ShowToast(ChatMessageActivity.this,"发送图片失败" );
    				}
			}
		}
		
		@Override
		public void onCancel() {
		}
	};

    /**
     * initView enables only PULL_FROM_START, so pulling from the top loads older messages;
     * onPullUpToRefresh handles the other end with an append load.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> orderOnRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        	isRefreshDown=false;
            rp_start = chatList.size();
            getData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        	isRefreshDown=true;
            rp_start = 0;
        	getData();
        }
    };

    
    private View.OnClickListener viewClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			// The back icon is matched by its own id ahead of the switch, and the pending poll is
			// cancelled before the activity finishes.
			if(v.getId()==mTopBarView.getIv_left().getId()){
	        	ChatHandler.removeMessages(GetData);
	        	ChatMessageActivity.this.finish();
	        }
			switch (v.getId()) {
			case R.id.chat_img://图片
				showDialogImageAdd();
				break;
				
			case R.id.chat_send://发送文字
				AppUtils.hiddenSoftInput(ChatMessageActivity.this,v);
				sendText();
				break;	
			//图片添加对话框
			case R.id.tv_photograph:
				ToCamera(imageUri);//拍照
				selectImgPwDismiss();
				break;
			case R.id.tv_gallery:
				toSelectPhoto();//相册选取
				selectImgPwDismiss();
				break;
			case R.id.tv_cancel:
				selectImgPwDismiss();
				break;
			}
		}
    	
    };
    
    //消息刷新处理
    private final Handler ChatHandler=new Handler(){
		// Runs on the main thread, because the no-argument Handler binds to the thread that
		// creates the activity.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GetData:
				// Clearing pending ticks first collapses ticks scheduled by onResume and by
				// responses into one request. None is sent while the screen is stopped.
				ChatHandler.removeMessages(GetData);
				if(!isStopped){
					getData2();
				}
				break;

			default:
				break;
			}
		}
    	
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the back icon: cancel the poll, finish, and consume
        // the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        	ChatHandler.removeMessages(GetData);
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
  //排除重复数据后再添加
    private synchronized void synchronizeddata(boolean isRefreshDown, List<ChatEntity> list) {
    	// Merges a batch into chatList, skipping any entry whose getid() equals one already
    	// present. Each check scans the whole list, so the cost grows with batch size times list
    	// size. The isRefreshDown here is the parameter, not the field, which lets request 12
    	// force an append.
    	boolean isin=false;
    	if(!isRefreshDown){//下拉，加入到开始位置
    		AppUtils.printLog_e("","开始位置加入");
    		// Walking the batch backwards while inserting at 0 keeps its order. With chatList [C,
    		// D] and batch [A, B], B goes in first to give [B, C, D], then A gives [A, B, C, D].
    		for(int i=list.size()-1;i>=0;i--){
    			ChatEntity cEntity=list.get(i);
    			isin=false;
				for (int j=0;j<chatList.size();j++) {
					if (chatList.get(j).getid().equals(cEntity.getid())) {
	    				isin=true;
	    				break;	
					}
				}
    			if(!isin){
    				chatList.add(0, cEntity);
    			}
    		}
    		adapter.notifyDataSetChanged();
    	}else{//加入到结束位置
    	   	AppUtils.printLog_e("","结束位置加入");
    		// Appends in batch order, then scrolls to the bottom.
    		for(int i=0;i<list.size();i++){
    			ChatEntity cEntity=list.get(i);
    			isin=false;
				for (int j=0;j<chatList.size();j++) {
					if (chatList.get(j).getid().equals(cEntity.getid())) {
	    				isin=true;
	    				break;	
					}
				}
    			if(!isin){
    				chatList.add(cEntity);
    			}
    		}
    		adapter.notifyDataSetChanged();
    		pull_lv.getRefreshableView().setSelection(chatList.size()-1);
        }
    	// The poll bound always comes from the last entry, even after a prepend. chatList cannot
    	// be empty here, because the batch had at least one entry and each one was either added or
    	// already present.
    	now_time=chatList.get(chatList.size()-1).getChatTime();
    }
    /**
     * 设置下拉刷新的文字
     */
    private void SetPullToRefreshText( PullToRefreshListView mPullToRefreshListView) {
        // The (true, false) proxy sets the labels of the top loading view, and (false, true) sets
        // those of the bottom one.
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉加载更多");
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("加载中");
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开加载");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("刷新中");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开刷新");
		mPullToRefreshListView.setScrollingWhileRefreshingEnabled(true); //设置ListView加载时，继续滑动
    }

    /**
     * 图片添加对话框
     */
	private void showDialogImageAdd() {
		//以拍照时间命名保存图片的名字
		imghead_fileName="publish_select"+ DateTimeUtil.GetNowTime("MMddHHmmss")+".jpg";
		//指定图片路径
		imageUri=Uri.parse("file://"+imghead_dir+"/"+imghead_fileName);
    	// The dialog is built once and reused, but the file name and imageUri above are renewed
    	// each time it opens, so every photo gets a new MMddHHmmss-stamped name.
    	if(selectImgPopupWindow==null){
			LinearLayout view=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.popup_photo, null);
			TextView tv_photograph=(TextView)view.findViewById(R.id.tv_photograph);
			TextView tv_gallery=(TextView)view.findViewById(R.id.tv_gallery);
			TextView tv_cancel=(TextView)view.findViewById(R.id.tv_cancel);
			tv_photograph.setOnClickListener(viewClickListener);
			tv_gallery.setOnClickListener(viewClickListener);
			tv_cancel.setOnClickListener(viewClickListener);
			selectImgPopupWindow=new MyIosDialog(this, mTopBarView.getIv_left(), view);
		}
		selectImgPopupWindow.showPop();
	}
	//跳转到相册
	private void toSelectPhoto(){
		// Request code 3; the picked image's content URI comes back in onActivityResult.
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 3);
	}
	//跳转到相机
	public void ToCamera(Uri uri){
		// Request code 4. The camera writes its picture to the given URI, so onActivityResult
		// reads the file path from imageUri, not from the result intent.
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定照片保存路径（SD卡）
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(cameraIntent, 4);
	}
	private void selectImgPwDismiss(){
		if(selectImgPopupWindow!=null){
			selectImgPopupWindow.dismiss();
		}
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int reqcode, int rescode, Intent data) {
		super.onActivityResult(reqcode, rescode, data);
		AppUtils.printLog_e("myFragment", "resultCode=" + rescode);
		if (rescode == Activity.RESULT_OK) {
			//选择图片返回的数据
			if (reqcode == 3) {
				AppUtils.printLog_e("myFragment", "resultCode=" + rescode);
				if (rescode==Activity.RESULT_OK) {
					String path=null;
					String[] projection = { MediaStore.Images.Media.DATA };
					Uri uri=data.getData();
					// Resolves the gallery URI to a file path through the MediaStore DATA column.
					// loadInBackground is called directly, so the query runs on the main thread.
					CursorLoader cursorLoader = new CursorLoader(this, uri, projection, null, null, null);      //获得用户选择的图片的索引值
					Cursor cursor = cursorLoader.loadInBackground();
					cursor.moveToFirst();               //将光标移至开头 ，这个很重要，不小心很容易引起越界
					path  = cursor.getString(cursor.getColumnIndex(projection[0]));
					if(path!=null&&path.length()>0){
						AppUtils.printLog_e("", "path===" + path);
						toSendImg(path);
					}
				}
			}else if(reqcode == 4){
				AppUtils.printLog_e("Recommend", "拍照imageUri:"+imageUri);
				if(imageUri!=null){
					String path=imageUri.getPath();
					if(!StringUtils.isNull(path)){
						AppUtils.printLog_e("", "path===" + path);
						toSendImg(path);
					}
				}
			}
		}
	}
    private void toSendImg(String path){
    	// Loads a reduced bitmap from the picked path and writes it to imghead_dir under
    	// imghead_fileName. The file is uploaded only if that write produced an existing file. For
    	// a camera shot this is the same path the camera wrote to.
    	Bitmap bitmap =ImageUtils.getCompressImage(path);
    	if (bitmap!=null) {
			File file=ImageUtils.bitmapToFileCompress(bitmap, 100, imghead_dir, imghead_fileName);
			if(file!=null&&file.exists()){
				sendImg(file);
			}
		}
    }

}
