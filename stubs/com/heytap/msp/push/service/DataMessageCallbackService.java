// Stand-in for the OPPO (Heytap) push SDK's message service (not served on Maven Central): the
// Service that the SDK hands data messages to through processMessage.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.mode.DataMessage;

public class DataMessageCallbackService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, DataMessage dataMessage) {
    }
}
