// Stand-in for the vivo push SDK's worker pool (not served on Maven Central): runs work off the
// caller's thread.
package com.vivo.push.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class i {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static ExecutorService a() {
        return EXECUTOR;
    }
}
