// Stand-in for the HMS AppGallery Connect config (not served on Maven Central): holds the settings
// that the app feeds in with setParam, for the HMS push stand-in to read.
package com.huawei.agconnect.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AGConnectServicesConfig {
    private static final AGConnectServicesConfig INSTANCE = new AGConnectServicesConfig();
    private final Map<String, String> params = new HashMap<>();

    /**
     * This stub ignores the context, while the real config reads agconnect-services.json.
     */
    public static AGConnectServicesConfig fromContext(Context context) {
        return INSTANCE;
    }

    public synchronized void setParam(String path, Object value) {
        params.put(path, String.valueOf(value));
    }

    public synchronized String getString(String path) {
        return params.get(path);
    }
}
