/*
 * Shares a ShareModel to WeChat, WeChat Moments, QQ, QZone and Sina Weibo, either from a bottom
 * dialog (showDialog) or through the public share methods. The WeChat paths build a webpage
 * message and send it straight through the WeChat IWXAPI. The other platforms go through toShare,
 * which first needs a local image file. It copies the bundled logo, uses a local path, reuses an
 * earlier download or downloads the image URL, then posts the file path as an INIT_Parameter
 * message to the handler. The handler calls nowShare and nowShare2, which configure OnekeyShare,
 * and ShareSDK results come back through platformActionListener to the same handler as toasts.
 */
package com.dalralio.musictherapy.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.model.ShareModel;
import com.dalralio.musictherapy.widget.MyIosDialog;
import com.dalralio.musictherapy.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import constants.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * 社交分享
 */
public class ShareUtil {

    /**
     * Current share content, overwritten by every share entry point and showDialog. toShare,
     * nowShare, nowShare2 and the handler read it later, after async work, so a new share started
     * before an image is ready changes the model they use.
     */
    private ShareModel shareModel;

    /**
     * Used for toasts, resources, assets, the progress indicator, OnekeyShare and the dialog, so
     * it must outlive any pending download or copy thread.
     */
    private Context context;

    /**
     * Message.what codes sent to handler: INIT_Parameter carries a ready image path; the other
     * three carry ShareSDK results.
     */
    public static final int INIT_Parameter = 4;
    public static final int SHARE_SUCCESS = 1;
    public static final int SHARE_FAIL = 2;
    public static final int SHARE_CANCEL = 3;

    /**
     * Built lazily on the first showDialog call and reused after that.
     */
    private MyIosDialog myPwDialog;

    private LinearLayout ll_friend;
    private LinearLayout ll_wechat;
    private LinearLayout ll_qq;
    private LinearLayout ll_qqzome;
    private LinearLayout ll_weibo;
    private TextView tv_cancel;

    /**
     * Registers with WeChat at once, so wxapi is non-null for every later sendTextAndImg call.
     */
    public ShareUtil(Context context){
        this.context = context;
        regTOWx();
    }

    /**
     * 新浪分享
     */
    public void shareSinaWeibo(ShareModel shareModel){
        // The field is assigned before the null check, so a null argument also clears any earlier
        // model.
        this.shareModel = shareModel;
        if(this.shareModel==null){
            Toast.makeText(context,"抱歉，分享信息有误",Toast.LENGTH_SHORT).show();
            return;
        }
        toShare(SinaWeibo.NAME);
    }

    /**
     * 腾讯分享
     */
    public void shareTencentWeibo(ShareModel shareModel){
        this.shareModel = shareModel;
        if(this.shareModel==null){
            Toast.makeText(context,"抱歉，分享信息有误",Toast.LENGTH_SHORT).show();
            return;
        }
        toShare(TencentWeibo.NAME);
    }

    /**
     * 微信分享
     */
    public void shareWechat(ShareModel shareModel) {
        this.shareModel = shareModel;
        if(this.shareModel==null){
            Toast.makeText(context,"抱歉，分享信息有误",Toast.LENGTH_SHORT).show();
            return;
        }
        // Static flag on WXEntryActivity, set before sending so that activity can tell this
        // request is a share.
        WXEntryActivity.isShare = true;
        Bitmap bitmap = null;
        // Picks a thumbnail source: the bundled logo.png asset when the logo flag is set,
        // otherwise a non-empty local image path; in every other case bitmap stays null and the
        // message goes without a thumbnail.
        if (shareModel.isShareImg()){
            if (shareModel.isShareImgIsLogo()){
                AssetManager am = context.getResources().getAssets();
                try {
                    InputStream is = am.open("logo.png");
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                } catch (IOException e){
                    e.printStackTrace();
                }
            }else if (!StringUtils.isNull(shareModel.getImgPath())){
                // Passes half the screen width as the size argument, e.g. 540.0 on a
                // 1080-pixel-wide screen.
                bitmap = ImageUtils.getImageFromPath(shareModel.getImgPath(),
                        LocalDisplay.SCREEN_WIDTH_PIXELS/2.0F);
            }

        }
        shareModel.setBitmap(bitmap);
        String logId1 = "";
        if (bitmap!=null){
            logId1 = "sharesdk---wx_bitmap!=null";
        }else {
            logId1 = "sharesdk---wx_bitmap==null";
        }
        Log.d("",logId1);
        // false selects the WeChat chat (session) scene in sendTextAndImg; the bitmap is read back
        // from the model it was just stored in.
        sendTextAndImg(shareModel.getBitmap() ,shareModel.getTitle(),shareModel.getContent(),false,shareModel.getLink());
    }

    /**
     * 朋友圈
     */
    public void shareWechatMoments(ShareModel shareModel){
        // Same flow as shareWechat, except that sendTextAndImg is called with toTimeline true,
        // which targets Moments.
        this.shareModel = shareModel;
        if(this.shareModel==null){
            Toast.makeText(context,"抱歉，分享信息有误",Toast.LENGTH_SHORT).show();
            return;
        }
        WXEntryActivity.isShare = true;
        Bitmap bitmap = null;
        if (shareModel.isShareImg()){
            if (shareModel.isShareImgIsLogo()){
                AssetManager am = context.getResources().getAssets();
                try {
                    InputStream is = am.open("logo.png");
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                } catch (IOException e){
                    e.printStackTrace();
                }
            }else if (!StringUtils.isNull(shareModel.getImgPath())){
                bitmap = ImageUtils.getImageFromPath(shareModel.getImgPath(),
                        LocalDisplay.SCREEN_WIDTH_PIXELS/2.0F);
            }
        }
        shareModel.setBitmap(bitmap);
        String logId1 = "";
        if (bitmap!=null){
            logId1 = "sharesdk---wx_bitmap!=null";
        }else {
            logId1 = "sharesdk---wx_bitmap==null";
        }
        Log.d("",logId1);
        sendTextAndImg(shareModel.getBitmap(),shareModel.getTitle(),shareModel.getContent(),true,shareModel.getLink());
    }

    /**
     * QQ
     */
    public void shareQQ(ShareModel shareModel){
        this.shareModel = shareModel;
        if(this.shareModel==null){
            Toast.makeText(context,"抱歉，分享信息有误",Toast.LENGTH_SHORT).show();
            return;
        }
        // QQ, QZone and Sina Weibo go through ShareSDK via toShare rather than the direct WeChat
        // API.
        toShare(QQ.NAME);
    }

    /**
     * QZone
     */
    public void shareQZone(ShareModel shareModel){
        this.shareModel = shareModel;
        if(this.shareModel==null){
            Toast.makeText(context,"抱歉，分享信息有误",Toast.LENGTH_SHORT).show();
            return;
        }
        toShare(QZone.NAME);
    }

    /**
     * Platform chosen by the last toShare call; kept in a field because nowShare may run later
     * from the handler, after a download or a file copy.
     */
    private String pingtaiName = "";
    /**
     * 开始准备分享
     */
    private void toShare(String name) {
        pingtaiName = name;
        if (shareModel.isShareImg()){
            // The progress indicator is dismissed only when the handler receives INIT_Parameter,
            // i.e. once an image path is ready.
            Constants.showProgress(context, "请稍后");
            Log.d("","sharesdk---toShare--isShareImg");
            // Once a downloaded share image has been shared, a later share of the same image URL
            // from this instance reuses dirPath/shareImg.jpg without downloading again.
            final String dirPath = Constants.SDCARD+"/MusicTherapyProject";
            // Reuse needs all four conditions: a previous successful share of a downloaded image,
            // no logo mode, no local path, and an image URL equal to the one recorded by
            // nowShare2.
            if (isHaveImageFile && !shareModel.isShareImgIsLogo() && StringUtils.isNull(shareModel.getImgPath())
                    && shareModel.getImgUrl() != null && shareModel.getImgUrl().equals(haveImageUrl)){
                //如果已经下载过图片，直接分享
                Message msg = new Message();
                msg.what = INIT_Parameter;
                msg.obj = dirPath+"/shareImg.jpg";
                handler.sendMessage(msg);
            }else if (shareModel.isShareImgIsLogo()) {
                // The logo is copied to external storage because nowShare2 hands the image to
                // OnekeyShare as a file path, not as an asset.
                copyLogo(context, dirPath, "logo.png");
            } else {
                // A local path is used as is, but it is still posted through the handler so that
                // every branch reaches nowShare the same way.
                if (!StringUtils.isNull(shareModel.getImgPath())) {
                    Message msg = new Message();
                    msg.what = INIT_Parameter;
                    msg.obj = shareModel.getImgPath();
                    handler.sendMessage(msg);
                }else if (!StringUtils.isNull(shareModel.getImgUrl())){
                    LocalDisplay.dip2px(context, 150.0F);
                    String imgUrl = shareModel.getImgUrl();
                    Log.d("","sharesdk---imgUrl:"+imgUrl);
                    // Downloads asynchronously; on success or failure the result comes back as an
                    // INIT_Parameter message with either the saved image or the logo copy.
                    downloadShareImg(context, imgUrl, dirPath, "logo.png", "shareImg.jpg");
                }else {
                    copyLogo(context, dirPath, "logo.png");
                }
            }
        }else {
            // No image is wanted, so nowShare runs at once with an empty path; nowShare2 only
            // looks at the path when isShareImg is true.
            nowShare("");
        }
    }

    /**
     * 分享
     */
    private void nowShare(String path){
        Log.d("","sharesdk---nowShare");
        String appName = context.getResources().getString(R.string.app_name);
        String content  = shareModel.getContent();
        String wbContent  = shareModel.getWbContent();
        String title  = shareModel.getTitle();
        String link  = shareModel.getLink();
        // Fallbacks: content and title default to the app name, and the Weibo text defaults to
        // content, so an empty model still shares text.
        if (StringUtils.isNull(content)){
            content = appName;
        }
        if (StringUtils.isNull(title)){
            title = appName;
        }
        if (StringUtils.isNull(wbContent)){
            wbContent = content;
        }
        if (StringUtils.isNull(link)){
            link = "http://app-download.example/api/static/downloadApp.html";
        }
        // Sina Weibo is the only platform that gets wbContent.
        if (pingtaiName.equals(SinaWeibo.NAME)) {//新浪
            this.nowShare2(pingtaiName, false, title, wbContent, link, path);
        } else if (pingtaiName.endsWith(WechatMoments.NAME)) {//微信朋友圈
            this.nowShare2(pingtaiName, false, title, content, link, path);
        } else if (pingtaiName.equals(Wechat.NAME)) {//微信
            this.nowShare2(pingtaiName, false, title, content, link, path);
        } else if (pingtaiName.equals(TencentWeibo.NAME)) {//腾讯微博
            // The package lookup only decides which block runs; both the installed and
            // not-installed cases call nowShare2 with QZone, wbContent and silent true.
            try{
                context.getPackageManager().getPackageInfo("com.qzone", 0);
                this.nowShare2(QZone.NAME, true, title, wbContent, link, path);
            }catch(PackageManager.NameNotFoundException e){
                this.nowShare2(QZone.NAME, true, title, wbContent, link, path);
            }
        } else if (pingtaiName.equals(QZone.NAME)) {//qq空间
            this.nowShare2(pingtaiName, false, title, content, link, path);
        } else if (pingtaiName.equals(QQ.NAME)) {//QQ
            this.nowShare2(pingtaiName, false, title, content, link, path);
        }
    }

    /**
     * Cache state for the downloaded share image, set in nowShare2 and checked in toShare; it
     * lives as long as this ShareUtil instance.
     */
    private boolean isHaveImageFile = false;
    private String haveImageUrl;//已下载的分享图片地址
    /**
     * 配置sharesdk
     * @param name Platform
     * @param silent 未使用，始终以非静默方式分享
     * @param title 分享标题
     * @param text 分享文字
     * @param url 跳转URL
     * @param path 图片地址
     */
    private void nowShare2(String name,boolean silent,String title,String text,String url,String path) {
        Log.d("","sharesdk---toShare2 ");
        // OnekeyShare opens in dialog mode with SSO disabled for authorization, and silent is
        // forced off whatever the silent parameter says.
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setSilent(false);
        oks.setDialogMode();

        // Adds the app launcher icon and app name as a custom entry in the share UI; its click
        // listener does nothing.
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        String label = context.getString(R.string.app_name);
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
            }
        };
        oks.setCustomerLogo(logo,label,listener);

        oks.setTitle(title);
       oks.setTitleUrl(url);
        oks.setText(text);

        // nowShare always replaces an empty link with a default, so from the shown callers the
        // else branch is the one that runs.
        if (StringUtils.isNull(url)){
            if (shareModel.isShareImg()){
                oks.setUrl("http://www.google.com/");
            }
        }else {
            oks.setUrl(url);
        }


        if (shareModel.isShareImg()){
            // An empty or missing path fails exists(), and the share then goes out without an
            // image.
            File file = new File(path);
            if (file.exists()) {
                oks.setImagePath("/"+path);
                // Only the downloaded file name shareImg.jpg marks the cache, so logo copies and
                // local paths never enable reuse.
                if (path.contains("shareImg.jpg")){
                    //记录已下载过分享图片
                    isHaveImageFile = true;
                    haveImageUrl = shareModel.getImgUrl();
                }
            }
        }
        // Results come back through platformActionListener, which forwards them to handler.
        oks.setCallback(platformActionListener);
        oks.setPlatform(name);
        oks.show(context);
    }

    /**
     * 第一步 下载分享图片
     */
    private void downloadShareImg(final Context context, String url, final String dirPath,
                               final String logoName, final String imgName) {
        Log.d("","sharesdk---222");
        // The literal "empty" is treated the same as a missing URL and falls back to the logo.
        if (StringUtils.isNull(url) || url.equals("empty")){
            copyLogo(context, dirPath, logoName);
        }else {
            ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    // A failed download falls back to the logo, so the share still goes ahead.
                    copyLogo(context, dirPath, logoName);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    Log.d("","sharesdk---555");
                    // The image is saved at quality 60 as dirPath/imgName; a null return is
                    // treated as a failed save and also falls back to the logo.
                    if (ImageUtils.bitmapToFileCompress(loadedImage, 60, dirPath, imgName)==null){
                        copyLogo(context, dirPath, logoName);
                    }else {
                        Message msg = new Message();
                        msg.what = INIT_Parameter;
                        msg.obj = dirPath+"/"+imgName;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    /**
     * 拷贝logo到sdcard
     * @param context
     * @param dirPath
     * @param logoName
     */
    private void copyLogo(Context context, String dirPath, String logoName) {
        Log.d("","sharesdk---333");
        // The file copy runs on a new thread, and the result is posted to handler so that nowShare
        // runs on the handler's thread, not on this worker.
        Runnable thread = new Runnable() {
            @Override
            public void run() {
                try {
                    File files = new File(dirPath + "/" + logoName);
                    // A logo copied earlier is reused without copying the asset again.
                    if (files.exists()) {
                        Message msg = new Message();
                        msg.what = INIT_Parameter;
                        msg.obj = dirPath+"/"+logoName;
                        handler.sendMessage(msg);
                        return;
                    }
                    // Creates the share directory when missing, since FileOutputStream does not
                    // create parent directories.
                    File dir = new File(new File(files.getParent()).getPath());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    OutputStream fos = new FileOutputStream(dirPath + "/" + logoName);
                    InputStream fis = context.getAssets().open(logoName);
                    byte[] buffer = new byte[1024];
                    // Copies in chunks of up to 1024 bytes until read returns -1, e.g. a 2500-byte
                    // asset is written as 1024, 1024 and 452 bytes.
                    int length = fis.read(buffer);
                    while (length > 0) {
                        fos.write(buffer, 0, length);
                        length = fis.read(buffer);
                    }

                    fos.flush();
                    fis.close();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The path is posted even after an IOException; nowShare2 then finds no file and
                // shares without an image.
                Message msg = new Message();
                msg.what = INIT_Parameter;
                msg.obj = dirPath+"/"+logoName;
                handler.sendMessage(msg);
            }
        };
        new Thread(thread).start();
    }

    /**
     * 分享监听
     */
    private PlatformActionListener platformActionListener = new PlatformActionListener() {

        // The listener is called by ShareSDK, so each result is turned into a Message and handled
        // on the handler's thread.
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Log.d("","sharesdk---onError");
            Message msg = handler.obtainMessage();
            msg.what = SHARE_FAIL;
            // arg1 carries the action code ShareSDK passed in, and obj carries the Throwable that
            // the handler inspects.
            msg.arg1 = i;
            msg.obj = throwable;
            handler.sendMessage(msg);
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            Log.d("","sharesdk---onComplete");
            Message msg = handler.obtainMessage();
            msg.what = SHARE_SUCCESS;
            Bundle bundle = new Bundle();
            // The platform name is put in the Bundle, but the shown handler does not read it.
            bundle.putString("PlatformName", platform.getName());
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Log.d("","sharesdk---onCancel");
            // The handler has no SHARE_CANCEL case, so a cancelled share shows no message.
            Message msg = handler.obtainMessage();
            msg.what = SHARE_CANCEL;
            handler.sendMessage(msg);
        }
    };

    /**
     * 结果处理
     */
    private Handler handler = new Handler(){
        // A Handler built with the no-argument constructor binds to the Looper of the thread that
        // creates this ShareUtil, so that thread needs a Looper, e.g. the main thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_Parameter:
                    Constants.dismissProgress();
                    // The image path was posted by toShare, copyLogo or the download callback, and
                    // this case is where the flow rejoins nowShare.
                    String path = (String) msg.obj;
                    nowShare(path);
                    break;
                case SHARE_FAIL:
                    String str = "分享失败";
                    // Both WeChat client exceptions show the same string resource.
                    if (msg.obj instanceof WechatClientNotExistException) {
                        str = context.getResources().getString(R.string.wechat_client_inavailable);
                    } else if (msg.obj instanceof WechatTimelineNotSupportedException) {
                        str = context.getResources().getString(R.string.wechat_client_inavailable);
                    }else if (msg.obj instanceof Throwable && msg.obj.toString() != null && msg.obj.toString().contains("prevent duplicate publication")) {
                        str = "请稍后发送";
                    } else {
                        if (msg.obj.toString().contains("error")) {
                            Log.d("","sharesdk---onError:"+msg.obj.toString());
                        }
                    }
                    Toast.makeText(context, str, Toast.LENGTH_LONG).show();
                    break;
                case SHARE_SUCCESS:
                    // Only SHARE_SUCCESS and SHARE_FAIL produce toasts.
                    Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };



    /**
     * 微信
     */
    public IWXAPI wxapi = null;

    /**
     * 注册到微信
     */
    public void regTOWx() {
        // The same app id string is used to create the API and to register the app.
        wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
        wxapi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * 分享文字+图片
     */
    public void sendTextAndImg(Bitmap bitmap,String title,String desc, boolean toTimeline,String url){
        // Registers again when wxapi was cleared, since the public field can be reset from
        // outside.
        if (wxapi == null) {
            regTOWx();
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        if (bitmap != null) {
            // 设置缩略图
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            // needRecycle true frees the scaled bitmap once it has been compressed into thumbData.
            msg.thumbData = bmpToByteArray(thumbBmp, true);
        }

        // Records on WXEntryActivity whether this request targets Moments.
        WXEntryActivity.scene = toTimeline;
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A unique transaction string lets a later response be matched to this request.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // true 发送到朋友圈，false 发送到会话
        if (toTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        wxapi.sendReq(req);
        Log.d("wxapi", "WXEntryActivity snedTextAndImg送2");

    }

    /**
     * Width and height in pixels of the WeChat thumbnail.
     */
    private static final int THUMB_SIZE = 150;//缩略图的大小
    // 转为byte数据
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String buildTransaction(final String type) {
        // Appends the current millisecond time to the type, e.g. "webpage" becomes "webpage12345"
        // when the clock reads 12345; a null type gives the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }


    /**
     * view is the anchor passed to MyIosDialog; a null model returns without showing anything.
     */
    public void showDialog(View view,ShareModel shareModel) {
        this.shareModel = shareModel;
        if (this.shareModel==null){
            return;
        }
        // Views and listeners are wired only once; later calls just store the new model, which the
        // click listener reads at click time.
        if (myPwDialog == null) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.share_layout,null);
            ll_friend = (LinearLayout) layout.findViewById(R.id.ll_friend);
            ll_wechat = (LinearLayout) layout.findViewById(R.id.ll_wechat);
            ll_qq = (LinearLayout) layout.findViewById(R.id.ll_qq);
            ll_qqzome = (LinearLayout) layout.findViewById(R.id.ll_qqzome);
            ll_weibo = (LinearLayout) layout.findViewById(R.id.ll_weibo);
            tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);


            ll_friend.setOnClickListener(viewClick);
            ll_wechat.setOnClickListener(viewClick);
            ll_qq.setOnClickListener(viewClick);
            ll_qqzome.setOnClickListener(viewClick);
            ll_weibo.setOnClickListener(viewClick);
            tv_cancel.setOnClickListener(viewClick);

            myPwDialog = new MyIosDialog(context, view, layout);
        }
        myPwDialog.showPop();
    }


    /**
     * 隐藏分享框
     */
    public void dialogDismiss() {
        if (myPwDialog != null) {
            myPwDialog.dismiss();
        }
    }

    private View.OnClickListener viewClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every option closes the dialog first, then calls the matching share method with the
            // model stored by showDialog.
            switch (v.getId()) {
                case R.id.ll_friend:
                    dialogDismiss();
                    shareWechatMoments(shareModel);
                    break;
                case R.id.ll_wechat:
                    dialogDismiss();
                    shareWechat(shareModel);
                    break;
                case R.id.ll_qq:
                    dialogDismiss();
                    shareQQ(shareModel);
                    break;
                case R.id.ll_qqzome:
                    dialogDismiss();
                    shareQZone(shareModel);
                    break;
                case R.id.ll_weibo:
                    dialogDismiss();
                    shareSinaWeibo(shareModel);
                    break;

                case R.id.tv_cancel:
                    dialogDismiss();
                    break;

                default:
                    break;
            }
        }


    };
}
