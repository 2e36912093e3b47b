// Stand-in for the HMS push SDK's token source (HMS Core is a device service, not served on Maven
// Central): on a Huawei device with an AGConnect app_id it issues a random token and keeps it until
// it is deleted. Elsewhere both calls fail.
package com.huawei.hms.aaid;

import android.content.Context;
import android.os.Build;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.entity.TokenResult;
import com.huawei.hms.common.ApiException;

import java.util.Locale;
import java.util.UUID;

public class HmsInstanceIdEx {
    public static final int STATUS_DEVICE_NOT_SUPPORTED = 1001;
    public static final int STATUS_MISSING_APP_ID = 1002;
    private static HmsInstanceIdEx instance;
    private final Context context;
    private String token;

    private HmsInstanceIdEx(Context context) {
        this.context = context;
    }

    public static synchronized HmsInstanceIdEx getInstance(Context context) {
        if (instance == null) {
            instance = new HmsInstanceIdEx(context.getApplicationContext());
        }
        return instance;
    }

    /** The failure for a device whose maker is not Huawei, or null on a Huawei device. */
    private static ApiException unsupportedDevice() {
        if (String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.ROOT).contains("huawei")) {
            return null;
        }
        return new ApiException(STATUS_DEVICE_NOT_SUPPORTED, "HMS push is not supported on this device");
    }

    public synchronized Task<TokenResult> getToken() {
        ApiException unsupported = unsupportedDevice();
        if (unsupported != null) {
            return Task.forException(unsupported);
        }
        String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
        if (appId == null || appId.isEmpty()) {
            return Task.forException(new ApiException(STATUS_MISSING_APP_ID, "client/app_id is missing"));
        }
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return Task.forResult(new TokenResult(0, token, null));
    }

    public synchronized Task<Void> deleteToken() {
        ApiException unsupported = unsupportedDevice();
        if (unsupported != null) {
            return Task.forException(unsupported);
        }
        token = null;
        return Task.forResult(null);
    }
}
