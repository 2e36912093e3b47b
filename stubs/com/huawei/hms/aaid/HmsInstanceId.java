// Stand-in for the HMS push SDK's instance-id entry point (HMS Core is a device service, not served
// on Maven Central); the push module only loads it to check that the SDK is there.
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    private static final HmsInstanceId INSTANCE = new HmsInstanceId();

    public static HmsInstanceId getInstance(Context context) {
        return INSTANCE;
    }
}
