// Stand-in for the vivo push SDK client (the SDK and its device service are not served on Maven
// Central): on a vivo device turnOnPush issues a random regId, which getRegId returns until
// turnOffPush. Creating it hands the app context to the SDK's client manager.
package com.vivo.push;

import android.content.Context;
import android.os.Build;

import com.vivo.push.listener.IPushQueryActionListener;

import java.util.Locale;
import java.util.UUID;

public class PushClient {
    public static final int STATE_NOT_SUPPORTED = 101;
    public static final int ERROR_NOT_TURNED_ON = 10002;
    private static PushClient instance;
    private String regId;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        n.a().setContext(context.getApplicationContext());
        return instance;
    }

    public void initialize(PushConfig config) {
    }

    public synchronized void getRegId(IPushQueryActionListener listener) {
        if (regId == null) {
            listener.onFail(ERROR_NOT_TURNED_ON);
        } else {
            listener.onSuccess(regId);
        }
    }

    public synchronized void turnOnPush(IPushActionListener listener) {
        if (!String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.ROOT).contains("vivo")) {
            listener.onStateChanged(STATE_NOT_SUPPORTED);
            return;
        }
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        listener.onStateChanged(0);
    }

    public synchronized void turnOffPush(IPushActionListener listener) {
        regId = null;
        listener.onStateChanged(0);
    }
}
