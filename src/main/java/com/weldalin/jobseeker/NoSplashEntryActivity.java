/*
 * Launcher activity that makes sure the splash extra is present, defaulting to false, before the
 * parent activity starts.
 */
package com.weldalin.jobseeker;

import android.content.Intent;
import android.os.Bundle;

import io.dcloud.PandoraEntryActivity;

/**
 * 关闭原生开屏。
 *
 * 在 Activity 创建前，若 Intent 未携带开屏标记，则写入 false。
 */
public class NoSplashEntryActivity extends PandoraEntryActivity {
    static final String EXTRA_SPLASH_VIEW = "__splash_view__";

    static void disableNativeSplash(Intent intent) {
        if (intent != null && !intent.hasExtra(EXTRA_SPLASH_VIEW)) {
            intent.putExtra(EXTRA_SPLASH_VIEW, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the parent already sees the extra; a value the caller set,
        // true or false, is kept.
        disableNativeSplash(getIntent());
        super.onCreate(savedInstanceState);
    }
}
