/*
 * Runs the HMS, Honor, OPPO and vivo push modules as JS would, with success and fail callbacks,
 * against the stub SDKs. ShadowBuild's manufacturer picks the supported or the unsupported path.
 * Answers may be queued on the main looper: call idles it before reading the outcome, while launch
 * leaves it paused to catch answers that come later. Each test checks that a token stays the same
 * until it is turned off or deleted, and that other makers get a failure code.
 */
package uts.sdk.modules

import android.os.Looper
import com.huawei.agconnect.config.AGConnectServicesConfig
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import uts.sdk.modules.hmsPush.getToken as hmsGetToken
import uts.sdk.modules.hmsPush.initialize as hmsInitialize
import uts.sdk.modules.hmsPush.turnOffPush as hmsTurnOffPush
import uts.sdk.modules.honorPush.deleteToken as honorDeleteToken
import uts.sdk.modules.honorPush.getToken as honorGetToken
import uts.sdk.modules.honorPush.initialize as honorInitialize
import uts.sdk.modules.oppoPush.getToken as oppoGetToken
import uts.sdk.modules.oppoPush.initialize as oppoInitialize
import uts.sdk.modules.oppoPush.register as oppoRegister
import uts.sdk.modules.oppoPush.unRegister as oppoUnRegister
import uts.sdk.modules.vivoPush.getRegId as vivoGetRegId
import uts.sdk.modules.vivoPush.initialize as vivoInitialize
import uts.sdk.modules.vivoPush.turnOffPush as vivoTurnOffPush

@RunWith(RobolectricTestRunner::class)
class PushModulesTest {
    /** Calls a module function as JS does; the reference gets "success" or "fail" with the result. */
    private fun launch(function: (UTSJSONObject, UTSCallback, UTSCallback) -> Unit, options: UTSJSONObject = UTSJSONObject()): AtomicReference<Pair<String, UTSObject?>> {
        val outcome = AtomicReference<Pair<String, UTSObject?>>()
        fun callback(label: String) = object : UTSCallback() {
            // Only the first callback argument is kept, and a later callback overwrites an earlier
            // outcome.
            override fun invoke(vararg args: Any?): Any? = outcome.set(label to args[0] as UTSObject?)
        }
        function(options, callback("success"), callback("fail"))
        return outcome
    }

    private fun call(function: (UTSJSONObject, UTSCallback, UTSCallback) -> Unit, options: UTSJSONObject = UTSJSONObject()) =
        launch(function, options).also { shadowOf(Looper.getMainLooper()).idle() }.get()!!

    private fun success(function: (UTSJSONObject, UTSCallback, UTSCallback) -> Unit, key: String): Any? {
        val (label, result) = call(function)
        assertEquals("success", label)
        return result!![key]
    }

    @Test
    fun hmsPushGivesTokenUntilTurnedOff() {
        ShadowBuild.setManufacturer("HUAWEI")
        // initialize must also leave the client/app_id value in AGConnectServicesConfig.
        assertEquals(true, success(::hmsInitialize, "success"))
        assertEquals("100000001", AGConnectServicesConfig.fromContext(RuntimeEnvironment.getApplication()).getString("client/app_id"))
        val token = success(::hmsGetToken, "token")
        // A second getToken gives the same token, and after turnOffPush a different one is issued.
        assertEquals(token, success(::hmsGetToken, "token"))
        assertEquals(true, success(::hmsTurnOffPush, "success"))
        assertNotEquals(token, success(::hmsGetToken, "token"))

        ShadowBuild.setManufacturer("Xiaomi")
        val (label, result) = call(::hmsGetToken)
        assertEquals("fail", label)
        // On a non-Huawei maker, both getToken and turnOffPush fail with errCode 1001.
        assertEquals(1001, result!!["errCode"])
        assertEquals("fail" to 1001, call(::hmsTurnOffPush).let { it.first to it.second!!["errCode"] })
    }

    @Test
    fun honorPushGivesTokenUntilDeleted() {
        ShadowBuild.setManufacturer("HONOR")
        val (label, probe) = call(::honorInitialize)
        assertEquals("success", label)
        // On a HONOR maker, the probe reports support with brandMatch and sdkCheck at 1, while
        // pkgInstalled is 0.
        assertEquals(listOf(true, 0, 1, 1), listOf("supported", "pkgInstalled", "brandMatch", "sdkCheck").map { probe!![it] })
        val token = success(::honorGetToken, "token")
        assertEquals(token, success(::honorGetToken, "token"))
        assertEquals(true, success(::honorDeleteToken, "success"))
        assertNotEquals(token, success(::honorGetToken, "token"))
    }

    @Test
    fun honorProbeReasonsFollowTheirOrder() {
        ShadowBuild.setManufacturer("Xiaomi")
        // The message names the maker in lower case, and getToken then fails with -100 rather than
        // the client stub's 8001.
        assertEquals("brand=xiaomi not HONOR/HUAWEI", call(::honorInitialize).second!!["errMsg"])
        val (label, result) = call(::honorGetToken)
        assertEquals("fail", label)
        assertEquals(-100, result!!["errCode"])
        ShadowBuild.setManufacturer("HUAWEI")
        // HUAWEI passes the brand check, but the agent package is reported missing and sdkCheck is
        // 0 here, against 1 on a HONOR maker.
        val huawei = call(::honorInitialize).second!!
        assertTrue((huawei["errMsg"] as String).startsWith("Honor Push agent package not found"))
        assertEquals(0, huawei["sdkCheck"])
        // deleteToken still succeeds on a maker where the probe fails.
        assertEquals("success", call(::honorDeleteToken).first)
    }

    @Test
    fun oppoPushRegistersPollsAndEndsAfterUnRegister() {
        ShadowBuild.setManufacturer("OPPO")
        assertEquals(true, success(::oppoInitialize, "ready"))
        // register without appKey and appSecret fails with the module's own message, and
        // unRegister then clears any regId held by the stub.
        assertEquals("appKey / appSecret 缺失 (push.ts 启动前从 env 读 vendor=OPPO 时拿)", call(::oppoRegister).second!!["message"])
        call(::oppoUnRegister)

        // register is launched with both keys and without idling, so its answer stays queued.
        launch(::oppoRegister, UTSJSONObject().apply { set("appKey", "key"); set("appSecret", "secret") })
        // The first poll runs before the register answer arrives on the main looper.
        val polled = launch(::oppoGetToken)
        assertNull(polled.get())
        // One second of looper time delivers the stub's register answer and lets a later poll
        // finish with a non-empty regId.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val regId = polled.get()!!.second!!["regId"] as String
        assertTrue(regId.isNotEmpty())
        assertEquals(regId, success(::oppoGetToken, "regId"))

        assertEquals("success", call(::oppoUnRegister).first)
        val afterUnRegister = launch(::oppoGetToken)
        // After unRegister the stub holds no regId, so polling goes on: there is no answer after
        // 11 seconds, and a fail with code -2 arrives by 12.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertNull(afterUnRegister.get())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("fail" to -2, afterUnRegister.get()!!.let { it.first to it.second!!["code"] })

        ShadowBuild.setManufacturer("vivo")
        // The OPPO stub's support check wants "oppo" in the maker, so vivo fails.
        assertEquals("fail", call(::oppoInitialize).first)
    }

    @Test
    fun vivoPushTurnsOnForRegIdAndOff() {
        ShadowBuild.setManufacturer("vivo")
        assertEquals(true, success(::vivoInitialize, "supported"))
        // turnOffPush succeeds even before any regId exists.
        assertEquals("success", call(::vivoTurnOffPush).first)
        val regId = success(::vivoGetRegId, "regId")
        assertEquals(regId, success(::vivoGetRegId, "regId"))
        assertEquals("success", call(::vivoTurnOffPush).first)
        // After turning push off, the next getRegId gives a new regId.
        assertNotEquals(regId, success(::vivoGetRegId, "regId"))

        ShadowBuild.setManufacturer("OPPO")
        call(::vivoTurnOffPush)
        val (label, result) = call(::vivoGetRegId)
        assertEquals("fail", label)
        // On a non-vivo maker, getRegId fails with errCode 101.
        assertEquals(101, result!!["errCode"])
        assertTrue((result["errMsg"] as String).contains("fallback getRegId failed"))
    }
}
