// Stand-in for the vivo push SDK's key reader (not served on Maven Central): the local key is the
// manifest meta-data com.vivo.push.api_key.
package com.vivo.push.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class ak {
    public static String c(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("com.vivo.push.api_key");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
