/*
 * Checks that the launcher path into NoSplashEntryActivity sets __splash_view__ to false and that
 * PushLaunchHookApplication records the launch Intent. It also checks that an Intent already
 * carrying the flag as true keeps it.
 */
package com.weldalin.jobseeker

import android.content.Intent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherStartsWithoutNativeSplash() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is PushLaunchHookApplication)
        // Clears any capture left from application start, so the next read returns this launch
        // only.
        PushLaunchHookApplication.consumePendingPushIntentJson()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // create() alone is enough, because both the flag and the capture exist after onCreate.
        val activity = Robolectric.buildActivity(NoSplashEntryActivity::class.java, launch).create().get()
        assertEquals(false, activity.intent.extras!!.get("__splash_view__"))

        // The registered callbacks captured the Intent in the parent's onCreate, flag included.
        val captured = JSONObject(PushLaunchHookApplication.consumePendingPushIntentJson())
        assertEquals("onCreated", captured.getString("__source"))
        assertEquals(NoSplashEntryActivity::class.java.name, captured.getString("__activity"))
        assertEquals(false, captured.getJSONObject("extras").getBoolean("__splash_view__"))

        val flagged = Intent(launch).putExtra("__splash_view__", true)
        val kept = Robolectric.buildActivity(NoSplashEntryActivity::class.java, flagged).create().get()
        assertEquals(true, kept.intent.extras!!.get("__splash_view__"))
    }
}
