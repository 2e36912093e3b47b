/*
 * Receives data messages from the OPPO compatible push channel, hands them to the SDK base class
 * with the application context, logs them and has OppoNotificationHelper post a system
 * notification.
 */
package com.weldalin.jobseeker.push;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

/**
 * OPPO 兼容通道透传消息入口，处理后直接展示系统通知。
 */
public class OppoCompatiblePushMessageService extends CompatibleDataMessageCallbackService {

    private static final String TAG = "OppoPushMessage";

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        Context ctx = context == null ? null : context.getApplicationContext();
        super.processMessage(ctx, dataMessage);
        Log.i(TAG, "Compatible processMessage: " + dataMessage);
        OppoNotificationHelper.showDataMessage(context, dataMessage);
    }
}
