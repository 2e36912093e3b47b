/*
 * Bridges three push operations (initialize, getToken, turnOffPush) to the HMS SDK, reaching every
 * SDK class only through reflection so this module does not link against it. Each entry point gets
 * the app context, checks that HmsInstanceId can be loaded, injects AGConnect config once from the
 * packaged asset, then calls the SDK and reports through the success or fail callback with a
 * result object. getToken and turnOffPush are asynchronous: their listeners are dynamic proxies
 * registered on the returned Task, so callbacks fire after the function has returned. The one
 * piece of shared state is the injection flag, guarded by a double-checked lock.
 */
package uts.sdk.modules.hmsPush

import android.content.Context
import android.util.Log
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import java.lang.reflect.Proxy
import org.json.JSONObject

private const val TAG = "HmsPush"

/**
 * Set true only after a full injection pass and volatile so the unlocked read in ensureAgcConfig
 * sees it; any failure leaves it false, so the next call retries.
 */
@Volatile
private var agcInjected = false
private val agcLock = Any()

/**
 * Reflection wraps anything the target throws in InvocationTargetException; rethrowing the inner
 * exception lets callers read getStatusCode from the SDK's own exception instead of from the
 * wrapper.
 */
private fun invokeUnwrap(m: java.lang.reflect.Method, target: Any?, vararg args: Any?): Any? {
    try {
        return m.invoke(target, *args)
    } catch (e: java.lang.reflect.InvocationTargetException) {
        throw e.targetException ?: e
    }
}

/**
 * Builds "class: message", a newline, then the first six lines of the stack trace joined by " | ",
 * which keeps the message short enough for the fail callback.
 */
private fun formatThrowable(t: Throwable): String {
    val sw = java.io.StringWriter()
    val pw = java.io.PrintWriter(sw)
    t.printStackTrace(pw)
    val full = sw.toString()
    // The first line printStackTrace writes is the throwable's toString, so these six lines hold
    // the header plus five frames.
    val truncated = full.lines().take(6).joinToString(" | ")
    val msg = t.message ?: "(no message)"
    return t.javaClass.name + ": " + msg + "\n" + truncated
}

/**
 * Any Throwable, including a linkage error, counts as absent, so callers only need to test for
 * true or false.
 */
private fun isHmsAvailable(): Boolean {
    return try {
        Class.forName("com.huawei.hms.aaid.HmsInstanceId")
        true
    } catch (e: Throwable) {
        false
    }
}

/**
 * Feeds AGConnectServicesConfig from the packaged agconnect-services.json
 * asset: the client and oauth_client credentials are parsed and populated
 * via setParam. Failures are logged and ignored.
 */
private fun ensureAgcConfig(context: Context) {
    // Fast path once injected, which avoids taking the lock on every call.
    if (agcInjected) return
    synchronized(agcLock) {
        // Second check under the lock so two racing callers do not both inject.
        if (agcInjected) return
        try {
            val cfgClass = Class.forName("com.huawei.agconnect.config.AGConnectServicesConfig")
            val fromContext = cfgClass.getMethod("fromContext", Context::class.java)
            // A null config returns without setting the flag, so a later call tries again.
            val config = fromContext.invoke(null, context) ?: return
            val setParam = cfgClass.getMethod("setParam", String::class.java, Any::class.java)
            // A missing asset or malformed JSON throws here; the outer catch logs it and the flag
            // stays false.
            val json = JSONObject(
                context.assets.open("agconnect-services.json")
                    .bufferedReader().use { it.readText() }
            )
            val client = json.optJSONObject("client")
            if (client != null) {
                for ((name, value) in listOf(
                    "project_id" to client.opt("project_id"),
                    "app_id" to client.opt("app_id"),
                    "client_id" to client.opt("client_id"),
                    "client_secret" to client.opt("client_secret"),
                    "api_key" to client.opt("api_key"),
                    "cp_id" to client.opt("cp_id")
                )) {
                    // opt gives null for an absent key and JSONObject.NULL for a JSON null;
                    // skipping both keeps the literal string "null" from being set.
                    if (value == null || value == JSONObject.NULL) continue
                    // Keys are written as "client/<name>" and values as strings, so a numeric
                    // project_id of 123 is passed as "123".
                    try { setParam.invoke(config, "client/" + name, value.toString()) }
                    catch (t: Throwable) {
                        Log.w(TAG, "setParam client/" + name + " threw: " + t.javaClass.simpleName)
                    }
                }
            }
            // oauth_client carries client_id + client_type.
            val oauth = json.optJSONObject("oauth_client")
            if (oauth != null) {
                for ((name, value) in listOf(
                    "client_id" to oauth.opt("client_id"),
                    "client_type" to oauth.opt("client_type")
                )) {
                    if (value == null || value == JSONObject.NULL) continue
                    try { setParam.invoke(config, "oauth_client/" + name, value.toString()) }
                    catch (t: Throwable) {
                        Log.w(TAG, "setParam oauth_client/" + name + " threw: " + t.javaClass.simpleName)
                    }
                }
            }
            // Reached even if some setParam calls failed, because each key's failure is caught and
            // logged separately.
            agcInjected = true
            Log.i(TAG, "AGConnectServicesConfig injected (client + oauth_client)")
        } catch (t: Throwable) {
            Log.w(TAG, "ensureAgcConfig failed (non-fatal): " + t.javaClass.simpleName + ": " + t.message)
        }
    }
}

/**
 * The non-null assertion turns a null getInstance result into an exception that the calling
 * function's catch reports through fail.
 */
private fun getHmsInstanceId(context: Context): Any {
    val cls = Class.forName("com.huawei.hms.aaid.HmsInstanceId")
    val m = cls.getMethod("getInstance", Context::class.java)
    return invokeUnwrap(m, null, context)!!
}

/**
 * Every method called on the proxy goes to the handler and returns null, which matches listener
 * interfaces whose single method returns nothing.
 */
private fun makeSingleMethodProxy(
    iface: Class<*>,
    handler: (java.lang.reflect.Method, Array<Any?>?) -> Unit
): Any {
    return Proxy.newProxyInstance(
        iface.classLoader,
        arrayOf(iface),
        { _: Any?, method: java.lang.reflect.Method, args: Array<Any?>? ->
            handler(method, args ?: arrayOf())
            null
        }
    )
}

/**
 * Completes synchronously; success only means the SDK class loaded and its singleton was obtained.
 */
fun initializeByJs(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) {
    try {
        val ctx = UTSAndroid.getAppContext()
            ?: throw RuntimeException("UTSAndroid.getAppContext() is null")
        if (!isHmsAvailable()) {
            // Unlike the catch path, errCode is null here rather than -1.
            fail.invoke(HmsPushInitResult(false, null, "com.huawei.hms.aaid.HmsInstanceId class not available (HMS Core missing?)"))
            return
        }
        ensureAgcConfig(ctx)
        // Load the HmsInstanceId singleton to verify the SDK is usable.
        getHmsInstanceId(ctx)
        Log.i(TAG, "HMS Push init OK (HmsInstanceId loaded)")
        success.invoke(HmsPushInitResult(true, null, null))
    } catch (t: Throwable) {
        val info = formatThrowable(t)
        Log.w(TAG, "HMS Push init failed: " + info)
        // Surface the exception's getStatusCode() if it has one
        var code: Number? = null
        // The status getter is looked up on the thrown class itself; a throwable without it leaves
        // code null, which is reported as -1.
        try {
            val getter = t.javaClass.getMethod("getStatusCode")
            val v = getter.invoke(t)
            if (v is Number) code = v
        } catch (e: Throwable) { /* no status code, leave null */ }
        fail.invoke(HmsPushInitResult(false, code ?: -1, info))
    }
}

/**
 * Returns once the listeners are registered; the token or error reaches the callbacks later from
 * the Task.
 */
fun getTokenByJs(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) {
    try {
        val ctx = UTSAndroid.getAppContext()
            ?: throw RuntimeException("UTSAndroid.getAppContext() is null")
        if (!isHmsAvailable()) {
            // Uses a fixed errCode when HMS is missing, unlike initialize, which passes null.
            fail.invoke(HmsPushTokenResult(null, 80110007, "HMS Core not installed on this device"))
            return
        }
        ensureAgcConfig(ctx)
        // getToken is called on HmsInstanceIdEx, resolved via reflection.
        val exCls = Class.forName("com.huawei.hms.aaid.HmsInstanceIdEx")
        val getInst = exCls.getMethod("getInstance", Context::class.java)
        val instanceId = invokeUnwrap(getInst, null, ctx)
            ?: throw RuntimeException("HmsInstanceIdEx.getInstance returned null")
        // Looked up on the runtime class of the returned instance.
        val getTokenMethod = instanceId.javaClass.getMethod("getToken")
        val task = invokeUnwrap(getTokenMethod, instanceId)
            ?: throw RuntimeException("HmsInstanceIdEx.getToken returned null Task")

        val onSuccessCls = Class.forName("com.huawei.hmf.tasks.OnSuccessListener")
        val onFailureCls = Class.forName("com.huawei.hmf.tasks.OnFailureListener")
        val addSuccess = task.javaClass.getMethod("addOnSuccessListener", onSuccessCls)
        val addFailure = task.javaClass.getMethod("addOnFailureListener", onFailureCls)

        // Reads retCode, token and belongId from the TokenResult by reflection; a null or empty
        // token goes to fail instead of success.
        val successProxy = makeSingleMethodProxy(onSuccessCls) { _, args ->
            // Read the TokenResult fields reflectively.
            val res = args?.getOrNull(0)
            // as? yields null when the getter returns something other than an Int.
            val retCode = res?.javaClass?.getMethod("getRetCode")?.invoke(res) as? Int
            val token = res?.javaClass?.getMethod("getToken")?.invoke(res) as? String
            val belongId = res?.javaClass?.getMethod("getBelongId")?.invoke(res) as? String
            if (!token.isNullOrEmpty()) {
                // Log only a 16-char prefix of the token.
                val prefix = if (token.length > 16) token.substring(0, 16) else token
                Log.i(TAG, "HMS getToken success, retCode=" + retCode + " belongId=" + belongId + " prefix=" + prefix)
                success.invoke(HmsPushTokenResult(token, null, null))
            } else {
                val info = "TokenResult retCode=" + retCode + " token=null belongId=" + belongId
                Log.w(TAG, "HMS getToken empty token: " + info)
                // A null retCode becomes -1, and the value is widened to Long before it is passed
                // as errCode.
                fail.invoke(HmsPushTokenResult(null, (retCode ?: -1).toLong(), info))
            }
        }
        // The status code is tried first, with the error code as a fallback, and -1 is used when
        // neither yields a Number.
        val failureProxy = makeSingleMethodProxy(onFailureCls) { _, args ->
            val ex = args?.getOrNull(0)
            val name = ex?.toString() ?: "unknown"
            val code = (ex?.javaClass?.getMethod("getStatusCode")?.invoke(ex) as? Number)
                ?: (ex?.javaClass?.getMethod("getErrorCode")?.invoke(ex) as? Number)
            val info = "HMS Push onFailure: " + name
            Log.w(TAG, info + " (status=" + code + ")")
            fail.invoke(HmsPushTokenResult(null, code ?: -1, info))
        }

        // Both listeners are attached to the same Task, which reports through one of them.
        addSuccess.invoke(task, successProxy)
        addFailure.invoke(task, failureProxy)
    } catch (t: Throwable) {
        val info = formatThrowable(t)
        Log.w(TAG, "getToken exception: " + info)
        var code: Number? = null
        // getErrorCode is tried only when getStatusCode exists but returns a non-Number; if
        // getStatusCode is absent, getMethod throws and code stays null.
        try {
            val getter = t.javaClass.getMethod("getStatusCode")
            code = getter.invoke(t) as? Number
                ?: (t.javaClass.getMethod("getErrorCode").invoke(t) as? Number)
        } catch (e: Throwable) { /* no status or error code */ }
        fail.invoke(HmsPushTokenResult(null, code ?: -1, info))
    }
}

/**
 * A device without HMS reports success, since there is nothing to turn off.
 */
fun turnOffPushByJs(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) {
    try {
        val ctx = UTSAndroid.getAppContext()
            ?: throw RuntimeException("UTSAndroid.getAppContext() is null")
        if (!isHmsAvailable()) {
            // Nothing to unbind if class isn't even present.
            success.invoke(HmsPushInitResult(true, null, null))
            return
        }
        ensureAgcConfig(ctx)
        // HmsMessaging.getInstance(ctx).turnOffPush() via reflection
        val msgCls = Class.forName("com.huawei.hms.push.HmsMessaging")
        val getInst = msgCls.getMethod("getInstance", Context::class.java)
        val instMsg = invokeUnwrap(getInst, null, ctx)
            ?: throw RuntimeException("HmsMessaging.getInstance returned null")
        val turnOff = instMsg.javaClass.getMethod("turnOffPush")
        val task = turnOff.invoke(instMsg)
            ?: throw RuntimeException("turnOffPush returned null")

        // A single complete listener covers both outcomes, so success or failure is decided inside
        // it.
        val onCompleteCls = Class.forName("com.huawei.hmf.tasks.OnCompleteListener")
        val addComplete = task.javaClass.getMethod("addOnCompleteListener", onCompleteCls)
        val completeProxy = makeSingleMethodProxy(onCompleteCls) { _, args ->
            Log.i(TAG, "turnOffPush onComplete")
            // onComplete runs for failed tasks too, so the task's outcome picks the callback.
            val done = args?.getOrNull(0)
            // Comparing with true treats a null Task or a non-Boolean result as failure.
            if (done?.javaClass?.getMethod("isSuccessful")?.invoke(done) == true) {
                success.invoke(HmsPushInitResult(true, null, null))
            } else {
                val ex = done?.javaClass?.getMethod("getException")?.invoke(done) as? Throwable
                // runCatching turns a missing getStatusCode into null, which is then sent as -1.
                val code = runCatching { ex?.javaClass?.getMethod("getStatusCode")?.invoke(ex) as? Number }.getOrNull()
                // The message embeds the exception's toString, or "null" when the Task gave no
                // exception.
                fail.invoke(HmsPushInitResult(false, code ?: -1, "turnOffPush failed: " + ex))
            }
        }
        addComplete.invoke(task, completeProxy)
    } catch (t: Throwable) {
        val info = formatThrowable(t)
        Log.w(TAG, "turnOffPush exception: " + info)
        // errCode stays null here, unlike the -1 fallback used by the other catch paths.
        fail.invoke(HmsPushInitResult(false, null, info))
    }
}

// Exported entry points; each delegates to its ByJs implementation above.
fun initialize(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) {
    // Passes the options through unchanged; the ByJs implementations do not read them.
    initializeByJs(options, success, fail)
}

fun getToken(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) {
    getTokenByJs(options, success, fail)
}

fun turnOffPush(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) {
    turnOffPushByJs(options, success, fail)
}
