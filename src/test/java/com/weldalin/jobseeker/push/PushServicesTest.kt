/*
 * Drives the OPPO and Honor push entry points under Robolectric and checks what they hand on. A
 * tapped notification opens NotifyDetailActivity, which must finish at once and start
 * NoSplashEntryActivity with push extras. A data message to either OPPO service must post a
 * notification whose tap intent carries the same extras. The Honor service must log each token and
 * message it gets. Assertions read the started Intent, the shadow NotificationManager and
 * ShadowLog.
 */
package com.weldalin.jobseeker.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.heytap.msp.push.mode.DataMessage
import com.hihonor.push.sdk.HonorPushDataMsg
import com.weldalin.jobseeker.NoSplashEntryActivity
import com.weldalin.jobseeker.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushServicesTest {
    /**
     * Creates the activity with the given intent, requires it to finish during onCreate, and
     * returns the intent it started.
     */
    private fun click(intent: Intent): Intent {
        val activity = Robolectric.buildActivity(NotifyDetailActivity::class.java, intent).create().get()
        assertTrue(activity.isFinishing)
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun oppoClickStartsLauncherWithPushExtras() {
        // All three link sources are set, and action_parameters "/pages/a" must win over url and
        // over the payload's appLink.
        val started = click(Intent().putExtra("action_parameters", "/pages/a").putExtra("url", "/pages/b")
            .putExtra("push_notify_id", "7").putExtra("title", "T").putExtra("content", "C").putExtra("uuid", "u-1")
            .putExtra("payload", """{"messageId":"mid","params":{"k":"v"},"appLink":"/pages/c"}"""))

        assertEquals(NoSplashEntryActivity::class.java.name, started.component!!.className)
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        assertEquals(flags, started.flags and flags)
        assertEquals("/pages/a", started.getStringExtra("appLink"))
        assertEquals("u-1", started.getStringExtra("push_uuid"))
        assertEquals("OPPO", started.getStringExtra("push_vendor"))
        assertEquals("OPPO", started.getStringExtra("push_channel"))
        // The notify id arrives as the string "7" and must come out as the int 7.
        assertEquals(7, started.getIntExtra("push_notify_id", 0))
        assertEquals("T", started.getStringExtra("push_title"))
        assertEquals("C", started.getStringExtra("push_content"))
        // The payload's params object is passed on as JSON text, so it is parsed back here.
        assertEquals("v", JSONObject(started.getStringExtra("params")!!).getString("k"))
        assertEquals("mid", started.getStringExtra("push_msg_id"))
    }

    @Test
    fun oppoClickAppLinkPrecedence() {
        val payload = """{"appLink":"/pages/c","uuid":"pu"}"""
        // Broken JSON in action_parameters falls back to url, and a payload under the key p still
        // supplies the uuid.
        val fromUrl = click(Intent().putExtra("action_parameters", "{bad").putExtra("url", "/pages/b").putExtra("p", payload))
        assertEquals("/pages/b", fromUrl.getStringExtra("appLink"))
        assertEquals("pu", fromUrl.getStringExtra("push_uuid"))
        // A full URL in action_parameters is refused, and with no url the payload's appLink is
        // used.
        assertEquals("/pages/c", click(Intent().putExtra("action_parameters", "https://x").putExtra("p", payload))
            .getStringExtra("appLink"))
        assertEquals("/pages/d", click(Intent().putExtra("action_parameters", """{"url":"/pages/d"}"""))
            .getStringExtra("appLink"))
        // With no extras at all, the notify id comes out as 0.
        assertEquals(0, click(Intent()).getIntExtra("push_notify_id", -1))
    }

    @Test
    fun oppoDataMessageBecomesNotificationThatOpensLauncher() {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(OppoPushMessageService::class.java).create().get()
        // dataExtra holds JSON, so its title and content must replace the message's own "fallback"
        // and "plain".
        service.processMessage(service, DataMessage().apply {
            notifyID = 5
            title = "fallback"
            content = "plain"
            dataExtra = """{"title":"T","content":"C","appLink":"/pages/x"}"""
        })

        val manager = app.getSystemService(NotificationManager::class.java)!!
        // Both channels must exist after processing, and the notification is looked up by the
        // message's notifyID 5.
        assertNotNull(manager.getNotificationChannel("oppo_push_default"))
        assertNotNull(manager.getNotificationChannel("push_oplus_category_content"))
        val notification = shadowOf(manager).getNotification(5)
        assertEquals("T", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("C", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(R.mipmap.ic_launcher, notification.smallIcon.resId)
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(NoSplashEntryActivity::class.java.name, tap.component!!.className)
        assertEquals("/pages/x", tap.getStringExtra("appLink"))
        assertEquals("OPPO", tap.getStringExtra("push_vendor"))
        assertEquals(5, tap.getIntExtra("push_notify_id", 0))
    }

    @Test
    fun compatibleMessageFallsBackToMessageThenAppName() {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(OppoCompatiblePushMessageService::class.java).create().get()
        // Content that isn't JSON is shown as the text, and with no title the expected app label
        // becomes the title. A null context with an empty message must post nothing, which is why
        // exactly one notification is expected.
        service.processMessage(service, DataMessage().apply { content = "plain text" })
        service.processMessage(null, DataMessage())

        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)!!).allNotifications
        assertEquals(1, posted.size)
        assertEquals("JobSeeker", posted[0].extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("plain text", posted[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertTrue(shadowOf(posted[0].contentIntent).requestCode > 100000)
    }

    @Test
    fun honorServiceLogsTokenAndMessages() {
        val service = Robolectric.buildService(HonorPushMessageService::class.java).create().get()
        // Only the first 16 characters of a token are logged, and an empty token gets its own
        // line. A null message is logged rather than thrown on, and the four lines must appear in
        // call order.
        service.onNewToken("0123456789abcdefXYZ")
        service.onNewToken("")
        service.onMessageReceived(HonorPushDataMsg().apply { msgId = 9; data = "{\"k\":1}" })
        service.onMessageReceived(null)
        assertEquals(
            listOf("onNewToken prefix=0123456789abcdef", "onNewToken empty", "onMessageReceived msgId=9 data={\"k\":1}", "onMessageReceived null"),
            ShadowLog.getLogsForTag("HonorPushService").map { it.msg })
    }
}
