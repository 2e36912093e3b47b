// Stand-in for the Honor Push SDK client (the SDK and its device service are not served on Maven
// Central): on a Honor device it issues a random token after init and keeps it until it is deleted.
package com.hihonor.push.sdk;

import android.content.Context;
import android.os.Build;

import java.util.Locale;
import java.util.UUID;

public class HonorPushClient {
    public static final int ERROR_NOT_SUPPORTED = 8001;
    public static final int ERROR_NOT_INITIALIZED = 8002;
    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private boolean initialized;
    private String token;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    /**
     * This stub ignores the context and checks only the maker name, while the Honor SDK checks the
     * device's push service.
     */
    public boolean checkSupportHonorPush(Context context) {
        return String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.ROOT).contains("honor");
    }

    public synchronized void init(Context context, boolean autoInitEnabled) {
        initialized = true;
    }

    public synchronized void getPushToken(HonorPushCallback<String> callback) {
        if (!checkSupportHonorPush(null)) {
            callback.onFailure(ERROR_NOT_SUPPORTED, "Honor push is not supported on this device");
        } else if (!initialized) {
            callback.onFailure(ERROR_NOT_INITIALIZED, "HonorPushClient.init has not run");
        } else {
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
            }
            callback.onSuccess(token);
        }
    }

    public synchronized void deletePushToken(HonorPushCallback<Void> callback) {
        token = null;
        callback.onSuccess(null);
    }
}
