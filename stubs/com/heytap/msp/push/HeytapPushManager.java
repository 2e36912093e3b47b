// Stand-in for the OPPO (Heytap) push SDK (the SDK and its device service are not served on Maven
// Central): on an OPPO device, register issues a random regId, answered later on the main looper,
// and keeps it until unRegister.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.Locale;
import java.util.UUID;

public class HeytapPushManager {
    public static final int ERROR_NOT_SUPPORTED = 14;
    private static volatile String registerId;

    /**
     * This stub checks only the maker name, while the Heytap SDK asks the device's push service
     * whether push is supported.
     */
    public static boolean isSupportPush(Context context) {
        return String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.ROOT).contains("oppo");
    }

    public static void init(Context context, boolean needLog) {
    }

    public static void setAppKeySecret(String appKey, String appSecret) {
    }

    public static void register(Context context, String appKey, String appSecret,
                                ICallBackResultService callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isSupportPush(context)) {
                callback.onError(ERROR_NOT_SUPPORTED, "push is not supported on this device");
            } else {
                synchronized (HeytapPushManager.class) {
                    if (registerId == null) {
                        registerId = UUID.randomUUID().toString().replace("-", "");
                    }
                }
                callback.onRegister(0, registerId);
            }
        });
    }

    public static String getRegisterID() {
        return registerId;
    }

    public static void unRegister() {
        registerId = null;
    }
}
