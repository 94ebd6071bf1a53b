package com.rensario.Q5;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.rensario.Q5.activity.LocationService;
import com.rensario.Q5.utils.SPUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.greenrobot.eventbus.EventBus;

public class MyApplication extends Application {
    public LocationService locationService;
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        //定位服务
        locationService = new LocationService(getApplicationContext());
        //点击推送通知:保存其页面地址,通知主界面打开
        PushAgent.getInstance(this).setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                if (!TextUtils.isEmpty(msg.custom)) {
                    SPUtils.put(context, "push", msg.custom);
                    EventBus.getDefault().post(msg.custom);
                }
            }
        });
    }

    public static Context getContext() {
        return context;
    }
}
