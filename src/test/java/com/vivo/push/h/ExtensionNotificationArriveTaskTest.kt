/*
 * Runs the command object m through p with a service and checks the broadcasts that follow. The
 * expected result is one acknowledgement with command "extension_notification" carrying the
 * service's content, or the original content once 4 s of main-looper time pass without an answer.
 * Each rejected run instead logs a result code under tag p. The service runs off the calling
 * thread, so acks are awaited in real time, while timeouts are driven by idling the main looper.
 */
package com.vivo.push.h

import android.content.Intent
import android.os.Looper
import com.vivo.push.PushClient
import com.vivo.push.b.m
import com.vivo.push.model.RemoteNotificationContent
import com.vivo.push.model.RemoteNotificationInfo
import com.vivo.push.n
import com.vivo.push.sdk.IPushExtensionService
import java.security.MessageDigest
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ExtensionNotificationArriveTaskTest {
    private val app = RuntimeEnvironment.getApplication()
    private val original = RemoteNotificationContent("title", "original")

    init {
        PushClient.getInstance(app)
    }

    /**
     * Command check is a shared setting that the third test turns on, so it is turned off after
     * every test.
     */
    @After
    fun checkOff() = n.a().setCommandCheck(false)

    /**
     * 77 and 1000 reappear in the acknowledgement as message_id and arrive_time. Value "v" is the
     * text the third test hashes into its check.
     */
    private fun arrival(info: RemoteNotificationInfo? = RemoteNotificationInfo(original), value: String = "v", check: String = "") =
        m(77L, 1000L, 5, value, check, info)

    private fun run(command: m, service: IPushExtensionService?) = p(command).apply { a(service) }.run()

    /** Copied first: the acknowledgement is sent from a worker thread while the test reads. */
    private fun acks(): List<Intent> = ArrayList(shadowOf(app).broadcastIntents).filter { it.getStringExtra("command") == "extension_notification" }

    /**
     * Polls real time for up to 5 s in 10 ms steps and returns quietly on timeout, so the
     * assertions that follow report the missing ack.
     */
    private fun awaitAck() {
        val end = System.currentTimeMillis() + 5000
        while (acks().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10)
    }

    private fun codes() = ShadowLog.getLogsForTag("p").map { it.msg }

    @Test
    fun arrivalIsAckedOnceWithTheServiceContent() {
        val caller = Thread.currentThread()
        var serviceThread: Thread? = null
        // The trailing lambda is the service. Recording its thread lets the test show that the
        // call leaves the test thread.
        run(arrival()) { serviceThread = Thread.currentThread(); RemoteNotificationContent("title", "from service") }
        awaitAck()
        // Idling past the 4 s limit shows that the answered arrival does not get a second,
        // timed-out acknowledgement.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))

        assertNotEquals(caller, serviceThread)
        val ack = acks().single()
        assertEquals("com.vivo.pushservice", ack.`package`)
        assertEquals("from service", ack.getStringExtra("content"))
        assertEquals(77L, ack.getLongExtra("message_id", 0))
        assertEquals(1000L, ack.getLongExtra("arrive_time", 0))
        assertEquals("77", shadowOf(app).broadcastIntents.first { it.getStringExtra("command") == "arrive_receipt" }.getStringExtra("message_id"))
    }

    @Test
    fun silentServiceIsAckedWithOriginalAfterTimeout() {
        val answer = CountDownLatch(1)
        val answered = CountDownLatch(1)
        // The service blocks until released, standing in for one that does not answer in time.
        run(arrival()) { answer.await(5, TimeUnit.SECONDS); answered.countDown(); RemoteNotificationContent("late", "late") }
        // 3999 ms, then 1 ms, pins the timeout to exactly 4000 ms of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3999))
        assertTrue(acks().isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals("original", acks().single().getStringExtra("content"))

        answer.countDown()
        answered.await(5, TimeUnit.SECONDS)
        Thread.sleep(100)
        assertEquals(1, acks().size)
        assertTrue(ShadowLog.getLogsForTag("OnExtensionNotificationArriveTask").any { it.msg == "already ack to core" })
    }

    @Test
    fun missingServiceFailedCheckAndMissingInfoReportCodes() {
        val service = IPushExtensionService { it.content }
        run(arrival(), null)
        n.a().setCommandCheck(true)
        run(arrival(check = "0"), service)
        val key = app.packageManager.getApplicationInfo(app.packageName, 128).metaData.getString("com.vivo.push.api_key")
        // Lowercase hex SHA-256 of the manifest api_key meta-data followed by the value "v", so
        // only the missing info differs from the earlier runs.
        val check = MessageDigest.getInstance("SHA-256").digest("${key}v".toByteArray()).joinToString("") { "%02x".format(it) }
        run(arrival(info = null, check = check), service)

        // One code per run, in run order: null service, check "0", null info.
        assertEquals(listOf("task result code 2814", "task result code 1021", "task result code 2815"), codes())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(acks().isEmpty())
    }
}
