/*
 * Receives OPPO regular data messages, lets the SDK base class process them first, logs them, then
 * posts a system notification through OppoNotificationHelper.
 */
package com.weldalin.jobseeker.push;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

/**
 * OPPO 普通信息推送回调入口。
 */
public class OppoPushMessageService extends DataMessageCallbackService {

    private static final String TAG = "OppoPushMessage";

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);
        Log.i(TAG, "processMessage: " + dataMessage);
        OppoNotificationHelper.showDataMessage(context, dataMessage);
    }
}
