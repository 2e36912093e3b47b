// Stand-in for the HMS push SDK's messaging switch (HMS Core is not served on Maven Central):
// turning push off drops the token that HmsInstanceIdEx issued, and fails on a device whose maker is not Huawei.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceIdEx;

public class HmsMessaging {
    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context;
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context.getApplicationContext());
    }

    /**
     * In HMS, turnOffPush only stops notification messages from showing; the token stays.
     */
    public Task<Void> turnOffPush() {
        return HmsInstanceIdEx.getInstance(context).deleteToken();
    }
}
