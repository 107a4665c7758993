/*
 * JPush message receiver that handles four notification events: arrived, dismissed, opened and not
 * shown. Each handler first passes the event to the superclass. It then logs a Keep analytics
 * event tagged JPush, with its own action name. The message content is never read.
 */
package com.bridazo.test.module.jpush;

import android.content.Context;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.brinotor.dataanalytics.DataAnalytics;

public class MessageReceiver extends JPushMessageReceiver {

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        super.onNotifyMessageArrived(context, message);
        DataAnalytics.logEventWithParams("Keep", "KeepName", "JPush",
                "KeepAction", "MessageArrived");
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        super.onNotifyMessageDismiss(context, message);
        DataAnalytics.logEventWithParams("Keep", "KeepName", "JPush",
                "KeepAction", "MessageDismiss");
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        super.onNotifyMessageOpened(context, message);
        // The logged action names are not the method names: this one is MessageOpen and the
        // unshown case is MessageUnshow, so analytics queries must use these exact strings.
        DataAnalytics.logEventWithParams("Keep", "KeepName", "JPush",
                "KeepAction", "MessageOpen");
    }

    @Override
    public void onNotifyMessageUnShow(Context context, NotificationMessage message) {
        super.onNotifyMessageUnShow(context, message);
        DataAnalytics.logEventWithParams("Keep", "KeepName", "JPush",
                "KeepAction", "MessageUnshow");
    }

}
