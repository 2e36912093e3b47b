/*
 * Covers how PushLaunchHookApplication turns a launching Intent into pending JSON. The tests check
 * the vendor message-id keys, the channel and vendor fields, the five-minute repeat window and the
 * one-time hand-out through consumePendingPushIntentJson. Each test first consumes to drop any
 * capture left by earlier launches.
 */
package com.weldalin.jobseeker

import android.content.Intent
import android.net.Uri
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PushClickCaptureTest {
    private fun launch(intent: Intent) =
        Robolectric.buildActivity(NoSplashEntryActivity::class.java, intent).create().get()

    private fun consume() = PushLaunchHookApplication.consumePendingPushIntentJson()

    @Test
    fun pushClickIsCapturedAndHandedOutOnce() {
        // The manufacturer decides push_vendor and the default push_channel, both upper-cased in
        // the result.
        ShadowBuild.setManufacturer("vivo")
        consume()
        launch(Intent(Intent.ACTION_VIEW).putExtra("vivo_push_messageId", "m-1").putExtra("appLink", "/pages/job?id=1"))

        val json = JSONObject(consume()!!)
        assertEquals("onCreated", json.getString("__source"))
        assertEquals(NoSplashEntryActivity::class.java.name, json.getString("__activity"))
        assertEquals("m-1", json.getJSONObject("extras").getString("vivo_push_messageId"))
        assertEquals("/pages/job?id=1", json.getString("appLink"))
        // One vendor id fills both push_msg_id and push_notify_id.
        assertEquals("m-1", json.getString("push_msg_id"))
        assertEquals("m-1", json.getString("push_notify_id"))
        assertEquals("VIVO", json.getString("push_channel"))
        assertEquals("VIVO", json.getString("push_vendor"))
        // Reading the capture removes it, so a second read is null.
        assertNull(consume())
    }

    @Test
    fun sameCaptureIsStoredOnceInFiveMinutes() {
        consume()
        val activity = launch(Intent().setData(Uri.parse("app://job/42")))
        assertNotNull(consume())
        // Re-capturing the same activity and Intent right away stores nothing, even under another
        // source name.
        PushLaunchHookApplication.captureIntent("onCreated", activity, activity.intent)
        assertNull(consume())
        PushLaunchHookApplication.captureIntent("onResumed", activity, activity.intent)
        assertNull(consume())
        // The window runs from the stored capture: five minutes later the same capture is stored again.
        ReflectionHelpers.setStaticField(PushLaunchHookApplication::class.java, "lastIntentCaptureAt",
            System.currentTimeMillis() - 5 * 60 * 1000L)
        PushLaunchHookApplication.captureIntent("onCreated", activity, activity.intent)
        assertNotNull(consume())
    }

    @Test
    fun vendorIdAndChannelFollowKeyOrderAndExtrasWin() {
        consume()
        ShadowBuild.setManufacturer("HUAWEI")
        // " " counts as empty, so honor_msg_id, next in key order, wins over oppo_push_msg_id. The
        // push_channel extra overrides the manufacturer's channel.
        launch(Intent().putExtra("huawei_msg_id", " ").putExtra("honor_msg_id", "h-2")
            .putExtra("oppo_push_msg_id", "o-3").putExtra("push_channel", "OWN"))
        val json = JSONObject(consume()!!)
        assertEquals("h-2", json.getString("push_msg_id"))
        assertEquals("OWN", json.getString("push_channel"))
        assertEquals("HUAWEI", json.getString("push_vendor"))

        ShadowBuild.setManufacturer("Xiaomi")
        // For this manufacturer no channel or vendor is written, even though a push key is
        // present.
        launch(Intent().putExtra("push_uuid", "u-9"))
        val unlisted = JSONObject(consume()!!)
        assertFalse(unlisted.has("push_channel") || unlisted.has("push_vendor"))

        // A plain MAIN Intent with no activity is not stored.
        PushLaunchHookApplication.captureIntent("onCreated", null, Intent(Intent.ACTION_MAIN))
        assertNull(consume())
    }
}
