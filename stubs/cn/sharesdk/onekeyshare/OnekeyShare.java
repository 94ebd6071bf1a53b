/*
 * Stand-in for the ShareSDK's OnekeyShare (a share service, not rebuilt): a dialog listing
 * "Wechat" and "QQ"; the chosen Platform gets its content from the customize callback and shares it.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    /**
     * Only these two targets are offered, whereas the real OnekeyShare lists the platforms
     * configured for the app.
     */
    private static final String[] PLATFORMS = {"Wechat", "QQ"};

    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
        this.customizeCallback = customizeCallback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("分享到")
                .setItems(PLATFORMS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(context, PLATFORMS[which]);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) {
                            callback.onCancel(null, Platform.ACTION_SHARE);
                        }
                    }
                })
                .show();
    }

    private void share(Context context, String name) {
        Platform platform = new Platform(context, name);
        platform.setPlatformActionListener(callback);
        Platform.ShareParams params = new Platform.ShareParams();
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        // 回调已自行分享，或没有填写任何内容（回调自己处理了）时不再分享
        if (!platform.isShared() && (params.getText() != null || params.getUrl() != null || params.getTitleUrl() != null)) {
            platform.share(params);
        }
    }
}
