// Stand-in for the HMS push SDK's messaging switch (HMS Core is not served on Maven Central):
// turning push off drops the token that HmsInstanceIdEx issued, and fails where HMS push is not supported.
package com.huawei.hms.push;

import android.content.Context;
import android.os.Build;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceIdEx;
import com.huawei.hms.common.ApiException;

import java.util.Locale;

public class HmsMessaging {
    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context;
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context.getApplicationContext());
    }

    public Task<Void> turnOffPush() {
        if (!String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.ROOT).contains("huawei")) {
            return Task.forException(new ApiException(HmsInstanceIdEx.STATUS_DEVICE_NOT_SUPPORTED, "HMS push is not supported on this device"));
        }
        HmsInstanceIdEx.getInstance(context).deleteToken();
        return Task.forResult(null);
    }
}
