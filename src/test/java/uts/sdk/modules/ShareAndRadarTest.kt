/*
 * Tests the file share module and the radar TCP link. Sharing goes through the JS promise,
 * blocking until it resolves or rejects. A started NoSplashEntryActivity is set up so the chooser
 * can be read from it. The name, MIME type and error helpers are called directly. The radar tests
 * use a real loopback ServerSocket, so the link's own threads run and waitFor polls for their
 * state; bytes from the server are split on "#*=*#" into frames that wait until drainMessagesByJs
 * takes them.
 */
package uts.sdk.modules

import android.content.Intent
import android.net.Uri
import com.weldalin.jobseeker.NoSplashEntryActivity
import io.dcloud.uts.UTSPromiseRejection
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.mShareFile.MShareFileErrorObject
import uts.sdk.modules.mShareFile.MShareFileOptionsJSONObject
import uts.sdk.modules.mShareFile.createErrorObject
import uts.sdk.modules.mShareFile.hasFileExtension
import uts.sdk.modules.mShareFile.resolveMimeType
import uts.sdk.modules.mShareFile.sanitizeFileName
import uts.sdk.modules.mShareFile.shareFileByJs
import uts.sdk.modules.mShareFile.stripFileScheme
import uts.sdk.modules.radarTcp.connectByJs
import uts.sdk.modules.radarTcp.disconnectByJs
import uts.sdk.modules.radarTcp.drainMessagesByJs
import uts.sdk.modules.radarTcp.generation
import uts.sdk.modules.radarTcp.getLastErrorByJs
import uts.sdk.modules.radarTcp.getStateByJs
import uts.sdk.modules.radarTcp.readDeviceIdByJs
import uts.sdk.modules.radarTcp.readFrames
import uts.sdk.modules.radarTcp.saveDeviceIdByJs
import uts.sdk.modules.radarTcp.sendByJs

@RunWith(RobolectricTestRunner::class)
class ShareAndRadarTest {
    private fun share(filePath: String, fileName: String? = null) = runBlocking {
        shareFileByJs(MShareFileOptionsJSONObject().also { it.filePath = filePath; it.fileName = fileName }).await()
    }

    /**
     * Returns the rejection's reason, or null if the promise resolved.
     */
    private fun rejection(filePath: String) =
        try { share(filePath); null } catch (e: UTSPromiseRejection) { e.reason as MShareFileErrorObject }

    private fun waitFor(condition: () -> Boolean) {
        // Waits up to five seconds in 10 ms steps, then asserts once more so that a timeout fails
        // the test.
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue(condition())
    }

    @Test
    fun fileIsCopiedAndSharedThroughChooser() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(NoSplashEntryActivity::class.java).setup().get()
        // The relative path "resume" is expected to resolve against filesDir.
        File(app.filesDir, "resume").writeText("cv")

        // The name "My:CV" loses its colon and, having no extension, gets ".pdf", which gives
        // MyCV.pdf and the type application/pdf.
        val result = share("resume", "My:CV")
        assertEquals(true, result.completed)
        assertEquals("", result.activityType)
        // The copy goes under externalCacheDir, or under cacheDir when there is none.
        val copy = File(app.externalCacheDir ?: app.cacheDir, "m_share_file/MyCV.pdf")
        assertEquals("cv", copy.readText())
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        @Suppress("DEPRECATION")
        assertEquals(Uri.fromFile(copy), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // Clip data repeats the stream Uri, and read permission is granted on the send intent.
        assertEquals(Uri.fromFile(copy), send.clipData!!.getItemAt(0).uri)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun emptyOrMissingPathRejects() {
        Robolectric.buildActivity(NoSplashEntryActivity::class.java).setup()
        assertEquals(listOf(9020001, "文件路径为空"), rejection("file://").let { listOf(it!!.errCode, it.errMsg) })
        assertEquals(listOf(9020001, "文件不存在"), rejection("/no/such/file").let { listOf(it!!.errCode, it.message) })
    }

    @Test
    fun fileNameAndErrorRules() {
        // Characters such as : and ? are dropped, and when nothing usable is left the fallback "f"
        // is used.
        assertEquals("ab.pdf", sanitizeFileName("a:b?.pdf", "f"))
        assertEquals("f", sanitizeFileName(" <?> ", "f"))
        // A name whose only dot is first or last has no extension.
        assertEquals(listOf(false, false, true), listOf(".env", "report.", "a.b").map { hasFileExtension(it) })
        assertEquals(listOf("image/jpeg", "image/png", "*/*"), listOf("A.JPEG", "b.png", "c.txt").map { resolveMimeType(it) })
        // Both the scheme and the trailing slash are removed.
        assertEquals("/x/y", stripFileScheme("file:///x/y/"))
        assertEquals("取消文件分享", createErrorObject(9020002, null).errMsg)
        // A code with no known text gives an empty message.
        assertEquals("", createErrorObject(1, null).message)
    }

    @Test
    fun radarLinkExchangesFramesWithServer() {
        // Port 0 takes a free port, with a backlog of one, on loopback only.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            connectByJs("127.0.0.1", server.localPort)
            server.accept().use { peer ->
                waitFor { getStateByJs() == "connected" }
                val out = peer.getOutputStream()
                // The sleeps spread the bytes over separate writes. The separator is cut as "#*"
                // and "=*#" across two writes, yet "cd" must still come out whole, and the
                // multi-byte "你好" must decode intact.
                out.write("ab#*=*#c".toByteArray())
                out.flush()
                Thread.sleep(50)
                out.write("d#*".toByteArray())
                out.flush()
                Thread.sleep(50)
                out.write("=*#你好#*=*#".toByteArray())
                out.flush()
                val received = ArrayList<String>()
                // Draining empties the queue, so each pass adds only what arrived since the last
                // one.
                waitFor { received.addAll(drainMessagesByJs()); received.size == 3 }
                assertEquals(listOf("ab", "cd", "你好"), received)

                sendByJs("ping")
                assertEquals("ping", String(peer.getInputStream().readNBytes(4)))
                disconnectByJs()
                // The state reads "disconnected" right after the call, without waiting.
                assertEquals("disconnected", getStateByJs())
            }
        }
    }

    @Test
    fun refusedConnectionGivesError() {
        // Closing the server at once leaves a port nobody listens on, so the connection is
        // refused.
        val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        connectByJs("127.0.0.1", port)
        waitFor { getStateByJs() == "error" }
        assertTrue(getLastErrorByJs().contains("refused", ignoreCase = true))
    }

    @Test
    fun framesKeepPartialSeparatorsAsData() {
        // Clears any frames left over from earlier tests.
        drainMessagesByJs()
        // Reads synchronously with the current generation. "x#" and "y#*=" keep their partial
        // separators as data, and "z#*=*" never gets a full separator, so it is not emitted.
        readFrames(BufferedInputStream(ByteArrayInputStream("x##*=*#y#*=#*=*#z#*=*".toByteArray())), generation.get())
        assertEquals(listOf("x#", "y#*="), drainMessagesByJs())
    }

    @Test
    fun deviceIdIsStoredInPreferences() {
        // With nothing saved, the id reads as an empty string.
        assertEquals("", readDeviceIdByJs())
        saveDeviceIdByJs("device-1")
        assertEquals("device-1", readDeviceIdByJs())
        // Mode 0 is MODE_PRIVATE, and the value must sit in the radar_tcp_storage file under this
        // key.
        assertEquals("device-1", RuntimeEnvironment.getApplication().getSharedPreferences("radar_tcp_storage", 0)
            .getString("hpbr_luban_device_unique_id_2", null))
    }
}
