// Stand-in for the vivo push SDK's timer (not served on Maven Central): schedules work on the main
// looper and returns an id for it.
package com.vivo.push.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

public final class f {
    private static final f INSTANCE = new f();
    private final AtomicInteger nextId = new AtomicInteger();

    public static f a() {
        return INSTANCE;
    }

    public int a(Runnable runnable, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
        return nextId.incrementAndGet();
    }
}
