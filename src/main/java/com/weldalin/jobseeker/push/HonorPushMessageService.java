/*
 * Receives Honor push callbacks and only logs them: a new token by its prefix, a data message by
 * its id and data, with null or empty input logged as a warning instead.
 */
package com.weldalin.jobseeker.push;

import android.util.Log;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;

/**
 * 荣耀推送消息接收服务
 * 用于处理荣耀推送的透传消息
 */
public class HonorPushMessageService extends HonorMessageService {
    
    private static final String TAG = "HonorPushService";

    @Override
    public void onNewToken(String token) {
        // Empty tokens return early; otherwise a 40-character token logs characters 0 to 15 and a
        // 10-character token is logged whole.
        if (token == null || token.isEmpty()) {
            Log.w(TAG, "onNewToken empty");
            return;
        }
        // 只打印 token 前 16 位
        Log.i(TAG, "onNewToken prefix=" + (token.length() > 16 ? token.substring(0, 16) : token));
    }

    @Override
    public void onMessageReceived(HonorPushDataMsg message) {
        if (message == null) {
            Log.w(TAG, "onMessageReceived null");
            return;
        }
        Log.i(TAG, "onMessageReceived msgId=" + message.getMsgId() + " data=" + message.getData());
    }
}
