// Stand-in for ShareSDK's OnekeyShare (MobTech's one-call share UI): plain stand-in, no network
// and no share app on this device. It keeps what is set on it (readable through the getters), and
// show() reports on the main looper what a share gives when the platform's app is missing:
// onError with a WechatClientNotExistException for Wechat/WechatMoments, onError with a plain
// Exception naming the missing client for every other platform.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class OnekeyShare {

    /** The action code a share reports to the listener. */
    public static final int ACTION_SHARE = 9;

    private boolean ssoDisabled;
    private boolean silent;
    private boolean dialogMode;
    private Bitmap customerLogo;
    private String customerLogoLabel;
    private View.OnClickListener customerLogoListener;
    private String title;
    private String titleUrl;
    private String text;
    private String url;
    private String imagePath;
    private PlatformActionListener callback;
    private String platform;

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setDialogMode() {
        dialogMode = true;
    }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        customerLogo = logo;
        customerLogoLabel = label;
        customerLogoListener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void show(Context context) {
        final PlatformActionListener listener = callback;
        if (listener == null) {
            return;
        }
        final Platform target = new Platform(platform);
        final Throwable error;
        if (Wechat.NAME.equals(platform) || WechatMoments.NAME.equals(platform)) {
            error = new WechatClientNotExistException();
        } else {
            error = new Exception(platform + " client is not installed");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(target, ACTION_SHARE, error);
            }
        });
    }

    public boolean isSSODisabled() {
        return ssoDisabled;
    }

    public boolean isSilent() {
        return silent;
    }

    public boolean isDialogMode() {
        return dialogMode;
    }

    public Bitmap getCustomerLogo() {
        return customerLogo;
    }

    public String getCustomerLogoLabel() {
        return customerLogoLabel;
    }

    public View.OnClickListener getCustomerLogoListener() {
        return customerLogoListener;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getImagePath() {
        return imagePath;
    }

    public PlatformActionListener getCallback() {
        return callback;
    }

    public String getPlatform() {
        return platform;
    }
}
