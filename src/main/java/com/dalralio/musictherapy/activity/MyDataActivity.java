/*
 * Shows the signed-in member's profile, taken from MyApplication, and lets the user change the
 * nickname, sex, birthday and address. Each change is posted to the VIP edit-info endpoint by
 * RequestEditInfo. After a successful post the member record is fetched again and updateUiInfo
 * repaints the fields from it. Avatar changes run from a chooser dialog through gallery or camera
 * results in onActivityResult, then a square UCrop crop. The cropped Uri is kept in resultUri for
 * the long-press preview and saved under "AVATAR". A switch mirrors a play-mode setting stored
 * through Constants.
 */
package com.dalralio.musictherapy.activity;

import Bean.Base_Entity;
import Bean.VipVo_Entity;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.dialog.RxDialogChooseSex;
import com.dalralio.musictherapy.utils.DateTimeUtil;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.widget.SwitchButton;
import com.dalralio.musictherapy.widget.TopBarView;
import com.vondear.rxtool.RxPhotoTool;
import com.vondear.rxtool.RxSPTool;
import com.vondear.rxtool.view.RxToast;
import com.vondear.rxui.view.dialog.RxDialogChooseImage;
import com.vondear.rxui.view.dialog.RxDialogEditSureCancel;
import com.vondear.rxui.view.dialog.RxDialogScaleView;
import com.vondear.rxui.view.dialog.RxDialogWheelYearMonthDay;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import constants.Constants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout comes from the ContentView annotation, each ViewInject field is bound to its view,
 * and each Event method is bound as the click handler for its row. initview uses imageView_head
 * and switchButton without looking them up, so it depends on that binding being finished once
 * super.onCreate returns.
 */
@ContentView(R.layout.mydata_activity)
public class MyDataActivity extends BaseActivity {
	
    @ViewInject(R.id.top_view)
    private TopBarView top_view;

    @ViewInject(R.id.textview_phone)
    private TextView textview_phone;

    @ViewInject(R.id.textview_huiyuanqixian)
    private TextView textview_huiyuanqixian;

    @ViewInject(R.id.textview_modifypass)
    private TextView textview_modifypass;

    @ViewInject(R.id.textview_name)
    private TextView textview_name;

    @ViewInject(R.id.textview_sex)
    private TextView textview_sex;

    @ViewInject(R.id.textview_birthday)
    private TextView textview_birthday;

    @ViewInject(R.id.textview_address)
    private TextView textview_address;

    @ViewInject(R.id.textview_yaoqingma)
    private TextView textview_yaoqingma;



    @ViewInject(R.id.linearLayout_head)
    private LinearLayout linearLayout_head;

    @ViewInject(R.id.imageView_head)
    private ImageView imageView_head;

    @ViewInject(R.id.switch_button)
    private SwitchButton switchButton;

    /**
     * The image shown by the long-press preview. It starts as the launcher icon's resource Uri and
     * is replaced by each successful UCrop output.
     */
    private Uri resultUri;

    /**
     * Snapshot of the app-wide member record taken by updateUiInfo. When no member is loaded it
     * stays null, and the name dialog then opens empty.
     */
    private VipVo_Entity vipVo_entity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initview();
    }

    private void initview()
    {
        top_view = (TopBarView)findViewById(R.id.top_view);
        top_view.setTitle(getString(R.string.top_mydata));
        top_view.getIv_left().setVisibility(View.VISIBLE);
        top_view.getIv_left().setImageResource(R.drawable.back);
        // The left top-bar icon acts as back and simply closes this screen.
        top_view.getIv_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        updateUiInfo();

        final Resources resources =  getResources();
        resultUri= Uri.parse("android.resource://" + resources.getResourcePackageName(R.drawable.ic_launcher)  + "/"
                + resources.getResourceTypeName(R.drawable.ic_launcher)  + "/"
                + resources.getResourceEntryName(R.drawable.ic_launcher));

        imageView_head.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                RxDialogScaleView rxDialogScaleView=new RxDialogScaleView(MyDataActivity.this);
                rxDialogScaleView.setImage(resultUri);
                rxDialogScaleView.show();
                // Returning false leaves the long click unconsumed by this listener.
                return false;
            }
        });

        // The stored mode is applied before the listener is attached, so this initial setChecked
        // does not write the setting back.
        switchButton.setChecked(Constants.IS_SPU_PLAY_MODE(this));
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SwitchButton view, boolean isChecked) {
				Constants.SET_SPU_PLAY_MODE(MyDataActivity.this, isChecked);
			}
		});

		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				System.out.println("onCheckedChanged");
			}
		});



    }
    /**
     * Repaints the text fields from the current member record and returns without change when
     * there is none. Sex code 1 shows "男" and any other code shows "女", which matches the codes
     * sent by onSexClick. The VIP time is a long formatted as yyyy-MM-dd.
     */
    private void updateUiInfo()
    {
        vipVo_entity = MyApplication.getInstance().getVipVo_entity();
        if(vipVo_entity == null)
        {
            return;
        }

        StringUtils.isNull(vipVo_entity.getIcon());

        textview_huiyuanqixian.setText(  DateTimeUtil.transferLongToDate("yyyy-MM-dd", vipVo_entity.getVip_time()));

        textview_name.setText(StringUtils.getStringValueEx(vipVo_entity.getNick()));

        textview_sex.setText(StringUtils.getStringValueEx((vipVo_entity.getSex().intValue() == 1)?"男":"女"));

        textview_birthday.setText(DateTimeUtil.GetDateStr(vipVo_entity.getBirthday(), "yyyy-MM-dd"));

        textview_phone.setText(StringUtils.getStringValueEx(vipVo_entity.getMobile()));

        textview_address.setText(StringUtils.getStringValueEx(""));

        textview_yaoqingma.setText(StringUtils.getStringValueEx(vipVo_entity.getCode()));
    }
    
    /**
     * Opens an edit dialog prefilled with the current nickname, with the cursor placed at its end.
     * Only the nick argument is passed to RequestEditInfo, so no other field is touched.
     */
    @Event(type = View.OnClickListener.class, value = R.id.linearLayout_xingming)
    private void onXingMingClick(View view) {
    	final RxDialogEditSureCancel rxDialogEditSureCancel = new RxDialogEditSureCancel(this);
    	rxDialogEditSureCancel.getLogoView().setImageResource(R.drawable.logoapp);
    	if(vipVo_entity != null && vipVo_entity.getNick() != null)
    	{
    		rxDialogEditSureCancel.getEditText().setText(vipVo_entity.getNick());
    		rxDialogEditSureCancel.getEditText().setSelection(vipVo_entity.getNick().length());
    	}
        rxDialogEditSureCancel.getSureView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	
            	 // Blank input shows an error toast and keeps the dialog open. Otherwise the
            	 // untrimmed text is what gets sent.
            	 if(StringUtils.isBlank(rxDialogEditSureCancel.getEditText().getText().toString()))
                 {
            		 RxToast.error(MyDataActivity.this, "姓名不能为空!", Toast.LENGTH_SHORT, true).show();
                     return;
                 }
            	 rxDialogEditSureCancel.cancel();
            	 
            	 RequestEditInfo(rxDialogEditSureCancel.getEditText().getText().toString(), null, null, null, null, null);
            	
            }
        });
        rxDialogEditSureCancel.getCancelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rxDialogEditSureCancel.cancel();
            }
        });
        rxDialogEditSureCancel.show();
    }
    
    /**
     * The label changes as soon as a choice is made. It is re-read from the member record only
     * after a successful post, so a failed request leaves the chosen label showing.
     */
    @Event(type = View.OnClickListener.class, value = R.id.linearLayout_sex)
    private void onSexClick(View view) {
    	RxDialogChooseSex dialogChooseSex=new RxDialogChooseSex(this);
		dialogChooseSex.getWomanView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialogChooseSex.cancel();
            	textview_sex.setText("女");
            	// 2 is the woman code. updateUiInfo shows every code except 1 as "女".
            	RequestEditInfo(null, new Integer(2), null, null, null, null);
            }
        });
		dialogChooseSex.getManView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialogChooseSex.cancel();
            	textview_sex.setText("男");
            	RequestEditInfo(null, new Integer(1), null, null, null, null);
            }
        });
        dialogChooseSex.show();
    }
    
    @Event(type = View.OnClickListener.class, value = R.id.linearLayout_birthday)
    private void onBirthdayClick(View view) {
    	// The year wheel covers 1950 to 2017.
    	final RxDialogWheelYearMonthDay RxWheelDate =new RxDialogWheelYearMonthDay(this,1950,2017);
    	RxWheelDate.getCheckBoxDay().setVisibility(View.INVISIBLE);
        RxWheelDate.getSureView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	String infoStr = "";
                // With the day box checked, the selectors are joined as year-month-day (for
                // example, 1990, 5 and 3 give "1990-5-3"). Without it, the day is left off and the
                // string keeps a trailing dash ("1990-5-").
                if (RxWheelDate.getCheckBoxDay().isChecked()) {
						infoStr = RxWheelDate.getSelectorYear() + "-" +
								RxWheelDate.getSelectorMonth() + "-" +
								RxWheelDate.getSelectorDay();
						textview_birthday.setText(infoStr);
                } else {
						infoStr = RxWheelDate.getSelectorYear() + "-" +
								RxWheelDate.getSelectorMonth() + "-";
						textview_birthday.setText(infoStr);
                }
                // The birthday string is never null here, so RequestEditInfo always includes it.
                RequestEditInfo(null, null, infoStr, null, null, null);
                RxWheelDate.cancel();
            }
        });
        RxWheelDate.getCancleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	RxWheelDate.cancel();
            }
        });
        RxWheelDate.show();
    }
    
    /**
     * The picked address comes back in onActivityResult under AddressActivity.REQUEST_ADDRESS.
     */
    @Event(type = View.OnClickListener.class, value = R.id.linearLayout_address)
    private void onAddressClick(View view) {
    	startActivityForResult(new Intent(this,AddressActivity.class), AddressActivity.REQUEST_ADDRESS);
    }
    
    @Event(type = View.OnClickListener.class, value = R.id.linearLayout_modifypass)
    private void onModifyPassClick(View view) {
    	ActivityJumpManager.toSeekPasswordActivity(this, SeekPasswordActivity.pwd_formset);
    }
    

    
    @Event(type = View.OnClickListener.class, value = R.id.linearLayout_addtestresult)
    private void onAddTestResultClick(View view) {
        startActivity(new Intent(this, EarInputDataActivity.class));
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);//滑动动画
    }
    
    /**
     * onActivityResult handles RxPhotoTool's gallery and camera request codes for this flow, and
     * sends each picked image on to UCrop.
     */
    private void initDialogChooseImage() {
        RxDialogChooseImage dialogChooseImage = new RxDialogChooseImage(this, RxDialogChooseImage.LayoutType.TITLE);
        dialogChooseImage.show();
    }

    @Event(type = View.OnClickListener.class, value = R.id.linearLayout_head)
    private void onHeadClick(View view) {
        initDialogChooseImage();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = null;
        // Each branch below handles one screen or library started from here. Codes that match no
        // branch fall to default and are ignored.
        switch (requestCode) {
            case AddressActivity.REQUEST_ADDRESS://收货地址: the three fields go to edit_info together
                // All three address extras are passed together. RequestEditInfo adds them only
                // when none is blank, so a partial result sends just the member id and token.
                if (resultCode == RESULT_OK) {
                    RequestEditInfo(null, null, null, data.getStringExtra("addr"),
                            data.getStringExtra("addrName"), data.getStringExtra("addrMt"));
                }
                break;
            case RxPhotoTool.GET_IMAGE_FROM_PHONE://选择相册之后的处理
                if (resultCode == RESULT_OK) {
                    // The gallery Uri is not shown directly. It first goes through the square
                    // UCrop step.
                    uri = data.getData();
                    initUCrop(uri);
                }
                break;
            case RxPhotoTool.GET_IMAGE_BY_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The camera photo's Uri is read from RxPhotoTool's static field and cropped
                    // the same way as a gallery pick.
                    initUCrop(RxPhotoTool.imageUriFromCamera);//将拍摄的照片扔进剪切界面
                }
                break;
            // This path does not check resultCode and does not apply a circle crop. It also leaves
            // resultUri and the saved "AVATAR" value unchanged, unlike the UCrop path.
            case RxPhotoTool.CROP_IMAGE://普通裁剪后的处理
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.ic_launcher)
                        .error(R.drawable.ic_launcher)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                Glide.with(this)
                        .load(RxPhotoTool.cropImageUri)
                        .apply(options)
                        .thumbnail(0.5f)
                        .into(imageView_head);
                break;

            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    // The UCrop output becomes the preview image, is shown round in the header and
                    // is saved locally under "AVATAR". Nothing in this file sends the avatar to
                    // the server.
                    resultUri = UCrop.getOutput(data);
                    roadImageView(resultUri, imageView_head);
                    RxSPTool.putContent(this, "AVATAR", resultUri.toString());
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    UCrop.getError(data);
                }
                break;
            case UCrop.RESULT_ERROR:
                UCrop.getError(data);
                break;
            default:
                break;
        }
        // The base class still sees every result, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);

    }
    
    /**
     * Loads the Uri into the view with Glide, using a circle crop and the launcher icon as
     * placeholder and error image. It returns a File built from the absolute path that RxPhotoTool
     * resolves for the same Uri.
     */
    private File roadImageView(Uri mImageCaptureUri, ImageView iv) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_launcher)
                .error(R.drawable.ic_launcher)
                .transform(new CircleCrop())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(this)
                .load(mImageCaptureUri)
                .apply(options)
                .thumbnail(0.5f)
                .into(iv);
        return new File(RxPhotoTool.getImageAbsolutePath(this, mImageCaptureUri));
    }

    /**
     * The crop output goes to the app cache dir as yyyyMMdd_HHmmss.jpeg, so two crops started
     * within the same second target the same file.
     */
    private void initUCrop(Uri uri)
    {
        //定义存放位置
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        long currentTimeMillis = System.currentTimeMillis();
        String imageName = simpleDateFormat.format(new Date(currentTimeMillis));
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), imageName + ".jpeg"));

        UCrop.Options options = new UCrop.Options();
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
        options.setToolbarColor(ActivityCompat.getColor(this, R.color.colorPrimary));
        options.setStatusBarColor(ActivityCompat.getColor(this, R.color.colorPrimaryDark));
        options.setMaxScaleMultiplier(5);
        options.setImageToCropBoundsAnimDuration(666);

        // The crop is fixed at 1:1 and capped at 1000x1000, and its result returns under
        // UCrop.REQUEST_CROP.
        UCrop.of(uri, destinationUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(1000, 1000)
                .withOptions(options)
                .start(this);
    }
    
    /**
     * Sends only the fields given. A null sex or birthday, a blank nick, or any blank address part
     * is left out, so one call can change a single field. The member id and token are always sent.
     * With no member loaded, the method returns before the progress indicator is shown.
     */
    private void RequestEditInfo(String nick, Integer sex, String birthday, String addr,
            String addrName, String addrMt )
    {

        if(MyApplication.getInstance() == null)
        {
            return;
        }

        if(MyApplication.getInstance().getVipVo_entity() == null)
        {
            return;
        }
        
        final VipVo_Entity vipVo_me = MyApplication.getInstance().getVipVo_entity();
        if(vipVo_me == null)
        {
        	return;
        }
       
        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.VIP_EDIT_INFO);
        params.addBodyParameter("vipId", vipVo_me.getVipId());
        params.addBodyParameter("vipToken", vipVo_me.getToken());
        if(!StringUtils.isBlank(nick))
        {
        	params.addBodyParameter("nick", nick);
        }
        if(sex != null)
        {
        	params.addBodyParameter("sex", sex);
        }
        // Only null is checked here, so an empty birthday string would still be sent.
        if(birthday != null)
        {
        	params.addBodyParameter("birthday", birthday);
        }
        if(!StringUtils.isBlank(addr) && !StringUtils.isBlank(addrName) && !StringUtils.isBlank(addrMt))
        {
        	params.addBodyParameter("addr", addr);
        	params.addBodyParameter("addrName", addrName);
        	params.addBodyParameter("addrMt", addrMt);
        }

        // Paired with hideProgress in onFinished, which the callback runs after success, error or
        // cancel.
        showProgress();

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                // A body that Gson cannot parse counts the same as a missing one and shows the
                // generic failure toast.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                Base_Entity base_Entity = null;
                try {
                    base_Entity = gson.fromJson(result, Base_Entity.class);
                }catch (Exception e)
                {
                    base_Entity = null;
                }

                if(base_Entity == null)
                {
                    RxToast.error(MyDataActivity.this, "用户信息修改失败!", Toast.LENGTH_SHORT, true).show();
                    return;
                }

                // Any status code other than 200 shows the server's message. Appending "" makes a
                // null message show as "null".
                if(base_Entity.getStatusCode() != 200)
                {
                	RxToast.error(MyDataActivity.this, base_Entity.getMessage()+"", Toast.LENGTH_SHORT, true).show();
                    return;
                }

                RxToast.success(MyDataActivity.this, "用户信息修改成功!", Toast.LENGTH_SHORT, true).show();
               

                // The screen is repainted only after the member info has been fetched again, so it
                // shows what the server holds rather than what was typed.
                MyApplication.getInstance().RequestVipInfo(new MyApplication.VipInfoCallBack() {
                    @Override
                    public void Success() {
                        updateUiInfo();
                    }

                    @Override
                    public void Fail(String error) {

                    }
                });

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
                // Every error, whether HTTP or not, ends in the same network-error toast.
                RxToast.error(MyDataActivity.this, "网络错误!", Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancelled request is reported as a failed edit.
                RxToast.error(MyDataActivity.this, "用户信息修改失败!", Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onFinished() {
                hideProgress();
            }
        });
    }
}
