/*
 * Drives the vivo push SDK only through reflection by class name, so a missing SDK class or method
 * shows up as a caught exception that is passed to the fail callback. Three entry points
 * (initialize, get RegId, turn off push) each get the app context, fetch the PushClient singleton
 * and invoke one SDK method, and several aliases at the end forward to them. SDK listener
 * interfaces are implemented with dynamic proxies that turn callbacks into Kotlin lambdas. Getting
 * a RegId is a chain: try getRegId first, then call turnOnPush if that fails, then call getRegId
 * again. Neither the token path nor the turn-off path calls initialize itself.
 */
package uts.sdk.modules.vivoPush

import android.content.Context
import android.util.Log
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy

private const val TAG = "VivoPush"

/**
 * Reflection wraps anything the target throws in InvocationTargetException; rethrowing the cause
 * lets the callers' catch blocks and formatThrowable report the SDK's own exception instead of the
 * wrapper.
 */
private fun invokeUnwrap(m: Method, target: Any?, vararg args: Any?): Any? {
	try {
		return m.invoke(target, *args)
	} catch (e: InvocationTargetException) {
		throw e.cause ?: e
	}
}

/**
 * The first line holds the class name and message, and then up to eight stack-trace lines joined
 * by " | ", which repeat the "Class: message" line first.
 */
private fun formatThrowable(e: Throwable): String {
	val w = StringWriter()
	e.printStackTrace(PrintWriter(w))
	val stack = w.toString().lines().take(8).joinToString(" | ")
	val m = e.message ?: "(no message)"
	return "${e.javaClass.name}: $m\n$stack"
}

private fun vivoPushClientClass(): Class<*> = Class.forName("com.vivo.push.PushClient")

private fun getVivoPushClient(context: Context): Any {
	val getInstance = vivoPushClientClass().getMethod("getInstance", Context::class.java)
	// The static getInstance is invoked with a null receiver; if it returns null, !! throws, and
	// the calling entry point catches that.
	return invokeUnwrap(getInstance, null, context)!!
}

private fun vivoInitialize(client: Any) {
	val pushConfigClz = Class.forName("com.vivo.push.PushConfig")
	val builderClz = Class.forName("com.vivo.push.PushConfig\$Builder")
	// The Builder constructor is forced accessible, agreePrivacyStatement(true) is set before
	// build, and the built PushConfig is passed to initialize.
	val ctor = builderClz.getDeclaredConstructor()
	ctor.isAccessible = true
	val builder = ctor.newInstance()
	invokeUnwrap(builderClz.getMethod("agreePrivacyStatement", Boolean::class.javaPrimitiveType), builder, true)
	val config = invokeUnwrap(builderClz.getMethod("build"), builder)!!
	invokeUnwrap(client.javaClass.getMethod("initialize", pushConfigClz), client, config)
}

/**
 * The proxy returns null for every interface method; only onStateChanged is forwarded, and a
 * missing or non-numeric first argument becomes -1.
 */
private fun makeVivoActionListener(onState: (Int) -> Unit): Any {
	val listenerClz = Class.forName("com.vivo.push.IPushActionListener")
	return Proxy.newProxyInstance(listenerClz.classLoader, arrayOf(listenerClz)) { _, method, args ->
		if (method.name == "onStateChanged") {
			val code = (args?.get(0) as? Number)?.toInt() ?: -1
			onState(code)
		}
		null
	}
}

/**
 * An onSuccess with a null, non-String or empty value is reported as failure code -2; an onFail
 * without a numeric code reports -1.
 */
private fun makeVivoQueryListener(onOk: (String) -> Unit, onFail: (Int) -> Unit): Any {
	val listenerClz = Class.forName("com.vivo.push.listener.IPushQueryActionListener")
	return Proxy.newProxyInstance(listenerClz.classLoader, arrayOf(listenerClz)) { _, method, args ->
		when (method.name) {
			"onSuccess" -> {
				val value = args?.get(0) as? String ?: ""
				if (value.isNotEmpty()) onOk(value) else onFail(-2)
			}
			"onFail" -> {
				val code = (args?.get(0) as? Number)?.toInt() ?: -1
				onFail(code)
			}
		}
		null
	}
}

/**
 * The stage text only labels log lines and error messages. A failed lookup or invocation reports
 * code -1 synchronously, before any SDK callback.
 */
private fun requestVivoRegId(
	client: Any,
	stage: String,
	onOk: (String) -> Unit,
	onFail: (Int, String) -> Unit
) {
	try {
		val queryListenerClz = Class.forName("com.vivo.push.listener.IPushQueryActionListener")
		val getRegId = client.javaClass.getMethod("getRegId", queryListenerClz)
		val listener = makeVivoQueryListener(
			{ regId ->
				val prefix = if (regId.length > 16) regId.substring(0, 16) else regId
				// Only the first 16 characters of the RegId are logged.
				Log.i(TAG, "Vivo getRegId OK at $stage, prefix=$prefix")
				onOk(regId)
			},
			{ code ->
				val err = "Vivo getRegId onFail at $stage code=$code"
				Log.w(TAG, err)
				onFail(code, err)
			}
		)
		invokeUnwrap(getRegId, client, listener)
	} catch (e: Throwable) {
		val err = "Vivo getRegId threw at $stage: ${formatThrowable(e)}"
		Log.w(TAG, err)
		onFail(-1, err)
	}
}

/**
 * vivo 注册：`PushClient.getInstance(app).initialize(PushConfig)`。
 * manifest 中 `com.vivo.push.api_key` / `com.vivo.push.app_id` 由 SDK 从 `PackageItemInfo` 读取。
 */
fun initializeByJs(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) {
	// The options argument is not read. Success always reports supported=true, and any Throwable
	// reports supported=false with the formatted trace.
	try {
		val app = UTSAndroid.getAppContext()
			?: throw RuntimeException("UTSAndroid.getAppContext() is null")
		// The returned class is discarded; this call only makes a missing SDK fail before the
		// client lookup.
		vivoPushClientClass()
		val client = getVivoPushClient(app)
		vivoInitialize(client)
		Log.i(TAG, "vivo Push initialize OK (manifest app_id/api_key 由 SDK 从 PackageItemInfo 读)")
		success.invoke(VivoPushInitResult(success = true, supported = true))
	} catch (e: Throwable) {
		val err = formatThrowable(e)
		Log.w(TAG, "Vivo Push initialize failed: $err")
		fail.invoke(VivoPushInitResult(success = false, supported = false, errMsg = err))
	}
}

/**
 * vivo 获取 RegId：先尝试 `getRegId`，失败则调用 `turnOnPush`，回调后再 `getRegId`。
 */
fun getTokenByJs(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) {
	try {
		val app = UTSAndroid.getAppContext()
			?: throw RuntimeException("UTSAndroid.getAppContext() is null")
		val client = getVivoPushClient(app)
		// turnOnPush is looked up before the preflight, so a missing method fails here with
		// errCode -1 instead of later inside a callback.
		val turnOnPush = client.javaClass.getMethod("turnOnPush", Class.forName("com.vivo.push.IPushActionListener"))

		// If the preflight returns a RegId, success fires and turnOnPush never runs; otherwise the
		// preflight's error text is kept so a final failure can include it.
		requestVivoRegId(
			client,
			"before turnOnPush",
			{ regId ->
				success.invoke(VivoPushTokenResult(regId = regId))
			},
			{ _, preflightErr ->
				startTurnOn(turnOnPush, client, success, fail, preflightErr)
			}
		)
	} catch (e: Throwable) {
		val err = formatThrowable(e)
		Log.w(TAG, "Vivo getToken exception: $err")
		fail.invoke(VivoPushTokenResult(regId = null, errCode = -1, errMsg = err))
	}
}

/**
 * State 0 leads to getRegId, and a failure there keeps the query's own code. Any other state still
 * tries getRegId; if that also fails, errCode is the turnOnPush state, e.g. state 101 plus
 * fallback code 10003 gives errCode 101, with all three messages joined.
 */
private fun startTurnOn(
	turnOnPush: Method,
	client: Any,
	success: UTSCallback,
	fail: UTSCallback,
	preflightErr: String
) {
	val actionListener = makeVivoActionListener { code ->
		if (code == 0) {
			Log.i(TAG, "Vivo turnOnPush OK, requesting getRegId")
			requestVivoRegId(
				client,
				"after turnOnPush OK",
				{ regId -> success.invoke(VivoPushTokenResult(regId = regId)) },
				{ errCode, err -> fail.invoke(VivoPushTokenResult(regId = null, errCode = errCode, errMsg = err)) }
			)
		} else {
			val err = "Vivo turnOnPush onStateChanged code=$code"
			Log.w(TAG, err + ", trying getRegId fallback")
			requestVivoRegId(
				client,
				"after turnOnPush code=$code",
				{ regId ->
					success.invoke(VivoPushTokenResult(regId = regId))
				},
				{ _, fallbackErr ->
					val msg = "$err; fallback getRegId failed: $fallbackErr; preflight: $preflightErr"
					fail.invoke(VivoPushTokenResult(regId = null, errCode = code, errMsg = msg))
				}
			)
		}
	}
	// No try here, so an exception propagates to whatever invoked the preflight failure callback.
	invokeUnwrap(turnOnPush, client, actionListener)
}

/**
 * 关闭 vivo 推送。
 */
fun turnOffPushByJs(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) {
	try {
		val app = UTSAndroid.getAppContext()
			?: throw RuntimeException("UTSAndroid.getAppContext() is null")
		val client = getVivoPushClient(app)
		val turnOffPush = client.javaClass.getMethod("turnOffPush", Class.forName("com.vivo.push.IPushActionListener"))
		// State 0 sends an empty object to success; any other state sends errMsg and errCode. The
		// exception path below sets only errMsg.
		val actionListener = makeVivoActionListener { code ->
			if (code == 0) {
				Log.i(TAG, "Vivo turnOffPush OK")
				success.invoke(UTSJSONObject())
			} else {
				val err = "Vivo turnOffPush onStateChanged code=$code"
				Log.w(TAG, err)
				fail.invoke(UTSJSONObject().apply {
					set("errMsg", err)
					set("errCode", code)
				})
			}
		}
		invokeUnwrap(turnOffPush, client, actionListener)
	} catch (e: Throwable) {
		val err = formatThrowable(e)
		Log.w(TAG, "Vivo turnOffPush exception: $err")
		fail.invoke(UTSJSONObject().apply {
			set("errMsg", err)
		})
	}
}

/**
 * These aliases forward their arguments unchanged, and getRegId, getRegIdByJs and getToken all run
 * the same token flow.
 */
fun initialize(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) {
	initializeByJs(options, success, fail)
}

fun getRegId(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) {
	getTokenByJs(options, success, fail)
}

fun getRegIdByJs(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) {
	getTokenByJs(options, success, fail)
}

fun getToken(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) {
	getTokenByJs(options, success, fail)
}

fun turnOffPush(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) {
	turnOffPushByJs(options, success, fail)
}
