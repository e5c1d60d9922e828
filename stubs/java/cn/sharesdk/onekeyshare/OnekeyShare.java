// Stand-in for ShareSDK's OnekeyShare (MobTech's one-call share UI): plain stand-in, no network
// and no share app on this device. It keeps only the listener and the platform (the content set on
// it goes nowhere), and show() reports on the main looper what a share gives when the platform's app
// is missing: onError with a WechatClientNotExistException for Wechat/WechatMoments, onError with a
// plain Exception naming the missing client for every other platform.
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

    private PlatformActionListener callback;
    private String platform;

    public void disableSSOWhenAuthorize() {
    }

    public void setSilent(boolean silent) {
    }

    public void setDialogMode() {
    }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
    }

    public void setTitle(String title) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
    }

    public void setUrl(String url) {
    }

    public void setImagePath(String imagePath) {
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
}
