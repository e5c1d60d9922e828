/*
 * Shows the logged-in user's profile page, with its account labels and menu entries. onViewCreated
 * wires every entry to one shared click listener, and each onResume fills the labels from the
 * application's cached VipVo_Entity and then asks the server for today's play log to replace the
 * treatment-minutes label. Two confirmation dialogs handle clearing the cache and logging out.
 * updateSurplusTime is public, so other code can push a new minutes value into the same label.
 */
package com.dalralio.musictherapy.activity;

import Bean.MusicVo_Entity;
import Bean.PlayLogVo_Entity_Result;
import Bean.PlayLogVo_Entity_ResultP;
import Bean.VipVo_Entity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.dialog.CustomDialog;
import com.dalralio.musictherapy.model.ShareModel;
import com.dalralio.musictherapy.service.MusicService;
import com.dalralio.musictherapy.utils.DateTimeUtil;
import com.dalralio.musictherapy.utils.ShareUtil;
import com.vondear.rxtool.RxFileTool;
import com.vondear.rxtool.RxSPTool;
import com.vondear.rxtool.RxTimeTool;
import com.vondear.rxtool.view.RxToast;

import constants.Constants;
import constants.MACRO;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.index_my_fragment)
public class IndexMyFragment extends BaseFragment{
    public static String TAG = "IndexMyFragment";
    @ViewInject(R.id.imageView_head)
    private ImageView imageView_head;
    @ViewInject(R.id.linearLayout_userinfo)
    private LinearLayout linearLayout_userinfo;

    @ViewInject(R.id.textview_name)
    private TextView textview_name;

    @ViewInject(R.id.textview_phone)
    private TextView textview_phone;

    @ViewInject(R.id.tv_huiyuan_time)
    private TextView tv_huiyuan_time;

    @ViewInject(R.id.textView_benrizhiliaoshijian)
    private TextView textView_benrizhiliaoshijian;

    @ViewInject(R.id.textview_chongceshijian)
    private TextView textview_chongceshijian;


    @ViewInject(R.id.imageView_share)
    private ImageView imageView_share;

    @ViewInject(R.id.textView_huiyuanchongzhi)
    private TextView textView_huiyuanchongzhi;
    @ViewInject(R.id.textView_wodedingdan)
    private TextView textView_wodedingdan;
    @ViewInject(R.id.textView_wodejilu)
    private TextView textView_wodejilu;
    @ViewInject(R.id.textView_wodeyisheng)
    private TextView textView_wodeyisheng;

    @ViewInject(R.id.textView_wodehuanzhe)
    private TextView textView_wodehuanzhe;

    @ViewInject(R.id.textView_yonghuxieyi)
    private TextView textView_yonghuxieyi;
    @ViewInject(R.id.textView_yinsizhengce)
    private TextView textView_yinsizhengce;
    @ViewInject(R.id.textView_clearcache)
    private TextView textView_clearcache;
    @ViewInject(R.id.textView_guanyuwomen)
    private TextView textView_guanyuwomen;
    @ViewInject(R.id.textview_tuichudenglu)
    private TextView textview_tuichudenglu;

    /**
     * The Bundle is empty and the fragment never reads its arguments.
     */
    public static IndexMyFragment newInstance() {
        IndexMyFragment fragment = new IndexMyFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    /**
     * updateInfo runs first and writes the cached values. The play-log request then answers later
     * on its own, so a successful server reply overwrites the minutes label that updateInfo set.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateInfo();
        RequestPlayLogList();
    }

    /**
     * All clickable views share clickListener, which tells them apart by view id. The doctor and
     * patient entries are toggled only here, once per view creation and not on resume. If there is
     * no application instance or no cached user, neither entry's visibility is changed.
     */
    private void initView() {
        imageView_head.setOnClickListener(clickListener);
        linearLayout_userinfo.setOnClickListener(clickListener);
        imageView_share.setOnClickListener(clickListener);
        textView_huiyuanchongzhi.setOnClickListener(clickListener);
        textView_wodedingdan.setOnClickListener(clickListener);
        textView_wodejilu.setOnClickListener(clickListener);
        textView_wodeyisheng.setOnClickListener(clickListener);
        textView_wodehuanzhe.setOnClickListener(clickListener);
        textView_yonghuxieyi.setOnClickListener(clickListener);
        textView_yinsizhengce.setOnClickListener(clickListener);
        textView_clearcache.setOnClickListener(clickListener);
        textView_guanyuwomen.setOnClickListener(clickListener);
        textview_tuichudenglu.setOnClickListener(clickListener);

        textView_clearcache.setText("缓存路径 【" + Constants.SDCARD + "/xUtils/】");

        if(MyApplication.getInstance()==null){
            return;
        }
        if(MyApplication.getInstance().getVipVo_entity()==null){
            return;
        }
        // A user of type 1 sees the my-doctors entry and not the my-patients entry. Every other
        // type value gets the reverse.
        if(MyApplication.getInstance().getVipVo_entity().getType()==1){
            textView_wodeyisheng.setVisibility(View.VISIBLE);
            textView_wodehuanzhe.setVisibility(View.GONE);
        }else{
            textView_wodeyisheng.setVisibility(View.GONE);
            textView_wodehuanzhe.setVisibility(View.VISIBLE);

        }
    }
    /**
     * 更新信息
     */
    private void updateInfo(){
        // If no user is cached, every label keeps its current text.
        VipVo_Entity vipVo_entity=MyApplication.getInstance().getVipVo_entity();
        if(vipVo_entity==null){
            return;
        }
        // The string concatenation turns each value, numbers included, into text before it is set.
        textview_name.setText(""+vipVo_entity.getNick());
        textview_phone.setText(""+vipVo_entity.getMobile());

        // A vip_status of 0 shows the expired text. Any other status shows vip_time formatted as
        // year-month-day.
        if( vipVo_entity.getVip_status()==0){
            tv_huiyuan_time.setText("已过期");
        }else{
            tv_huiyuan_time.setText(DateTimeUtil.transferLongToDate("yyyy-MM-dd",vipVo_entity.getVip_time()));
        }

        textView_benrizhiliaoshijian.setText(""+vipVo_entity.getPlay_minuteEx());
        // test_time (epoch milliseconds) is when the retest falls due. A later value is shown as a
        // date and one at or before now as the expired text.
        if(vipVo_entity.getTest_time()>new Date().getTime()){
            textview_chongceshijian.setText(DateTimeUtil.transferLongToDate("yyyy-MM-dd",vipVo_entity.getTest_time()));
        }else{
            textview_chongceshijian.setText("已过期");
        }

    }
    /**
     * Both a null argument and a null inner result are ignored. Only the treatment-minutes label
     * changes.
     */
    public void updateSurplusTime(PlayLogVo_Entity_Result playLogVo_entity_result){
        if(playLogVo_entity_result==null){
            return;
        }
        if(playLogVo_entity_result.getResult()==null){
            return;
        }
        textView_benrizhiliaoshijian.setText(""+playLogVo_entity_result.getResult().getPlay_minuteEx());
    }

    /**
     * 设备清除缓存框
     */
    private void showClearCacheDailog() {
        final CustomDialog.Builder customBuilder = new CustomDialog.Builder(getActivity());
        customBuilder.setTitle("提示");
        customBuilder.setMessage("是否清除缓存?");
        customBuilder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        // The delete and file work run on an xUtils background task. Only the
                        // toast and the playlist change are posted back to the main thread,
                        // because they touch UI and service objects.
                        x.task().run(new Runnable() {
                            @Override
                            public void run() {

                                DbManager dbManager=null;
                                try {
                                    // If the database cannot be opened, the whole clear stops
                                    // here: no files are deleted and no toast appears.
                                    dbManager=x.getDb(MyApplication.getInstance().getDaoConfig());
                                } catch (DbException e) {
                                    e.printStackTrace();
                                    return;
                                }

                                System.currentTimeMillis();
                                try {
                                    // Every stored MusicVo_Entity row is removed. A failure here
                                    // is only logged, and the file cleanup still runs.
                                    dbManager.delete(MusicVo_Entity.class);

                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                RxFileTool.cleanCustomCache(new File(Constants.SDCARD + "/xUtils/"));
                                x.task().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        RxToast.success(getActivity(),"清空完毕!",Toast.LENGTH_SHORT,true).show();
                                        // Clearing the service playlist keeps it from holding
                                        // entries loaded before the cache was cleared. This is
                                        // skipped when no service is bound.
                                        MusicService musicService=MyApplication.getInstance().getplayService();
                                        if(musicService==null){
                                            return;
                                        }
                                        if(musicService.Getplaylist()!=null){
                                            musicService.Getplaylist().clear();
                                        }
                                    }
                                });

                            }
                        });
                    }
                });
        customBuilder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();

                    }
                });
        CustomDialog ad=customBuilder.create();
        customBuilder.setMessageGravity();
        ad.setCancelable(false);
        ad.show();
    }

    /**
     * 退出当前登录
     */
    private void showOutLoginDailog() {
        final CustomDialog.Builder customBuilder = new CustomDialog.Builder(getActivity());
        customBuilder.setTitle("提示");
        customBuilder.setMessage("确定退出当前应用吗!");
        customBuilder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        RxSPTool.remove(getActivity(), "SPU_PHONE");
                        RxSPTool.remove(getActivity(), "SPU_PASSWORD");
                        RxSPTool.remove(getActivity(), "SPU_VIP_ID");
                        RxSPTool.remove(getActivity(), "SPU_VIP_TOKEN");
                        showProgress();
                        // The Handler takes the looper of the thread running the click callback,
                        // which is the main thread, so hideProgress and System.exit run there.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                hideProgress();
                                System.exit(0);
                            }
                        }, 1500);

                    }
                });
        customBuilder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        CustomDialog ad=customBuilder.create();
        customBuilder.setMessageGravity();
        ad.setCancelable(false);
        ad.show();
    }

    /**
     * The head image and the user-info row both open the profile-data screen, with a request code.
     * The order, record, patient and doctor screens all slide in from the right.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imageView_head:
                case R.id.linearLayout_userinfo:
                     ActivityJumpManager.toMyDataActivity(getActivity(), ActivityJumpManager.requestCode_to_toMyData);
                     break;
                case R.id.imageView_share:
                    toShare();
                    break;
                case R.id.textView_huiyuanchongzhi:
                    ActivityJumpManager.toHuiYuanChongZhiActivity(getActivity());
                    break;
                case R.id.textView_wodedingdan:
                    startActivity(new Intent(getActivity(), MyOrderListActivity.class));
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                case R.id.textView_wodejilu:
                    Intent intent= new Intent(getActivity(), MyRecordActivity.class);
                    Bundle bundle=new Bundle();
                    // The cached user entity travels to the record screen serialized under
                    // MACRO.NORMAL_OBJ. It is placed there even if it is null.
                    bundle.putSerializable(MACRO.NORMAL_OBJ, MyApplication.getInstance().getVipVo_entity());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                case R.id.textView_wodehuanzhe:
                    startActivity(new Intent(getActivity(), PatientsSearchActivity.class));
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                case R.id.textView_wodeyisheng:
                    startActivity(new Intent(getActivity(), MyDoctorListActivity.class));
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                case R.id.textView_yonghuxieyi:
                    ActivityJumpManager.toMyWebActivity(getActivity(),Constants.BASE_URL_H5_READ + "fuwu","用户协议",0);
                    break;
                // The agreement and privacy pages share one base URL and differ only in the path
                // suffix and the title.
                case R.id.textView_yinsizhengce:
                    ActivityJumpManager.toMyWebActivity(getActivity(),Constants.BASE_URL_H5_READ + "yinshi","隐私政策",0);
                    break;
                case R.id.textView_clearcache:
                    showClearCacheDailog();
                    break;
                case R.id.textView_guanyuwomen:
                    ActivityJumpManager.toAboutUs(getActivity());
                    break;
                case R.id.textview_tuichudenglu:
                    showOutLoginDailog();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 分享操作
     */
    public void toShare(){
        // Sharing needs a cached user, because the nick is built into the text. Without one the
        // method returns silently.
        if( MyApplication.getInstance().getVipVo_entity()==null){
            return;
        }
        ShareUtil shareUtil = new ShareUtil(getActivity());
        String nick=MyApplication.getInstance().getVipVo_entity().getNick();
        ShareModel shareModel = new ShareModel();
        // The title combines the app name from resources with the user's nick. setWbContent gets
        // its own text, without the app-name prefix.
        shareModel.setTitle("【"+getString(R.string.app_name)+"】"+nick+"邀请您加入，共同保护听力，改善耳鸣，现在下载更有免费专业听力测试，快来看看吧～");
        shareModel.setContent(getString(R.string.test_prepare_jieshao));
        shareModel.setWbContent(nick+"邀请您加入，共同保护听力，改善耳鸣，现在下载更有免费专业听力测试，快来看看吧＃音乐治疗师＃");
        shareModel.setShareImg(true);
        shareModel.setShareImgIsLogo(true);
        // The share dialog is anchored to the share image view.
        shareUtil.showDialog(imageView_share, shareModel);
    }

    /**
     * The begin and end parameters are both today's date, so the query covers a single day. It
     * asks for page 1 with up to 10 items.
     */
    private void RequestPlayLogList(){
        RequestParams requestParams=new RequestParams(Constants.BASE_URL + Constants.PLAYLOG_LIST);
        requestParams.addBodyParameter("vipId",""+MyApplication.getInstance().getVipId());
        requestParams.addBodyParameter("vipToken",""+MyApplication.getInstance().getToken());
        requestParams.addBodyParameter("dtB_", RxTimeTool.getCurTimeString(new SimpleDateFormat("yyyy-MM-dd")));
        requestParams.addBodyParameter("dtE_", RxTimeTool.getCurTimeString(new SimpleDateFormat("yyyy-MM-dd")));
        requestParams.addBodyParameter("pageSize","10");
        requestParams.addBodyParameter("page","1");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The Gson date format must match the timestamps the server sends in the play-log
                // items.
                Gson gson=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                PlayLogVo_Entity_ResultP responseResult=null;
                try{
                    // A parse failure is swallowed and leaves responseResult null, which the next
                    // check turns into a silent return.
                    responseResult=gson.fromJson(result,PlayLogVo_Entity_ResultP.class);
                }catch (Exception e){

                }
                if(responseResult==null){
                    return;
                }
                // A status of 403 hands control to beforeExitCurApp. Any other status that is not
                // 200 is ignored.
                if(responseResult.getStatusCode()==403){
                    MyApplication.getInstance().beforeExitCurApp(getActivity());
                    return;
                }
                if(responseResult.getStatusCode()!=200){
                    return;
                }
                if(responseResult.getResult()==null){
                    return;
                }
                if(responseResult.getResult().getItems()==null){
                    return;
                }
                // An empty array, a missing array and a null first item all leave the label
                // unchanged. Only the first item's minutes are shown.
                if(responseResult.getResult().getItems().length<=0){
                    return;
                }
                if(responseResult.getResult().getItems()[0]==null){
                    return;
                }
                textView_benrizhiliaoshijian.setText(""+responseResult.getResult().getItems()[0].getPlay_minuteEx());
            }

            // Network errors, cancellation and completion do nothing, so the label keeps the
            // cached value that updateInfo wrote.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
