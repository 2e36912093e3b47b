// Stand-in for the vivo push SDK's logger (not served on Maven Central).
package com.vivo.push.util;

import android.util.Log;

public final class w {
    public static void a(String tag, String message) {
        Log.e(tag, message);
    }

    public static void c(String tag, String message) {
        Log.i(tag, message);
    }
}
