/*
 * Stand-in for the Umeng push SDK's handler of opened notifications: the push service calls
 * dealWithCustomAction with the notification's message when the user opens it.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
