/*
 * Wraps the Honor push SDK in three callback entry points (initialize, getToken and deleteToken)
 * without any compile-time reference to SDK classes. Classes and methods are looked up by name,
 * and SDK callbacks arrive through a dynamic proxy. Each entry fetches the app context, checks
 * support and reports a result object through success or fail. Any throw, including a missing SDK
 * class, lands in that entry's catch and becomes a fail. No state is kept between calls, so the
 * client is resolved again each time. getToken does its own support check and init(ctx, false)
 * before getPushToken, so it does not depend on initialize having run.
 */
package uts.sdk.modules.honorPush

import android.content.Context
import android.os.Build
import android.util.Log
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.Locale

/**
 * Honor(荣耀)厂商 Push Kit 反射 wrapper。
 *
 * 所有 SDK 调用走反射拿字符串类名，不静态引用 SDK 类。SDK 缺失时反射抛
 * ClassNotFoundException，由各入口的 catch 转成 fail 回调。
 *
 * 端侧调用链：
 *   1. initialize   // 探测 → HonorPushInitResult{success, supported, errMsg, pkgInstalled, brandMatch, sdkCheck, pkgName}
 *   2. getToken     // init() + getPushToken(callback) → HonorPushTokenResult{token} 或 {errCode, errMsg}
 *   3. deleteToken  // deletePushToken(callback) → HonorPushDeleteResult{success, errCode, errMsg}
 *
 * 反射链路：
 *   com.hihonor.push.sdk.HonorPushClient
 *      .getInstance()
 *      .checkSupportHonorPush(Context)
 *      .init(Context, boolean)
 *      .getPushToken(HonorPushCallback)
 *      .deletePushToken(HonorPushCallback)
 *   com.hihonor.push.sdk.HonorPushCallback
 *      onSuccess(Object result)
 *      onFailure(int code, String msg)
 */

private const val TAG = "HonorPush"

/**
 * 解包 InvocationTargetException，把目标方法真正抛出的异常原样 rethrow，
 * 调用方才能拿到原始异常信息和 getStatusCode()。
 */
private fun <T> invokeUnwrap(m: Method, target: Any?, vararg args: Any?): T? {
	// Reflection wraps anything the target throws in InvocationTargetException. Rethrowing the
	// cause lets callers see the SDK's own exception type and message. Reflection errors such as a
	// missing method are not wrapped and propagate unchanged.
	try {
		@Suppress("UNCHECKED_CAST")
		return m.invoke(target, *args) as T?
	} catch (e: InvocationTargetException) {
		throw e.cause ?: e
	}
}

/**
 * 异常文本（全类名 + message + stacktrace 前 8 行），用于日志定位。
 */
private fun formatThrowable(e: Throwable): String {
	val sw = StringWriter()
	val pw = PrintWriter(sw)
	e.printStackTrace(pw)
	val body = sw.toString()
	// The first printed line already holds the class and message, and the next seven are stack
	// frames. All eight are joined into one line with " | ".
	val short = body.lines().take(8).joinToString(" | ")
	val msg = e.message ?: "(no message)"
	// The result is two lines: class and message, then the condensed trace.
	return "${e.javaClass.name}: $msg\n$short"
}

/**
 * 反射拿 HonorPushClient.getInstance()。
 * 整个模块所有 HonorPush SDK 调用都先走这一步；反射抛任何异常由调用方 catch。
 */
private fun getHonorPushClient(): Any {
	// Throws ClassNotFoundException when the SDK is not on the classpath. Every caller relies on
	// its own catch to turn that into a fail or a -1.
	val cls = Class.forName("com.hihonor.push.sdk.HonorPushClient")
	val getInstance = cls.getMethod("getInstance")
	// getInstance is static, so the invoke target is null.
	return invokeUnwrap<Any>(getInstance, null)!!
}

/**
 * 反射调 HonorPushClient.checkSupportHonorPush(Context)。
 *
 * 返回 boolean；SDK 异常返回 false（保守）。
 */
private fun checkSupportHonorPush(context: Context): Boolean {
	// Any throw, from a missing SDK to an exception inside the check, is logged and reported as
	// unsupported. A non-Boolean result also counts as false. getTokenByJs and deleteTokenByJs use
	// this as their gate.
	return try {
		val client = getHonorPushClient()
		val m = client.javaClass.getMethod("checkSupportHonorPush", Context::class.java)
		val r = invokeUnwrap<Any>(m, client, context)
		(r as? Boolean) ?: false
	} catch (e: Throwable) {
		Log.w(TAG, "checkSupportHonorPush threw: " + formatThrowable(e))
		false
	}
}

/**
 * 探测结果结构：
 *
 *   supported    : 1/0 品牌匹配且 sdkCheck=1 时为 1
 *   reason       : 探测结论的文字描述
 *   pkgInstalled : 1/0 hihonor push 包（pushagent / push）已安装
 *   brandMatch   : 1/0 设备 MANUFACTURER 含 honor/huawei
 *   sdkCheck     : 1/0/-1 checkSupportHonorPush() 反射结果，-1=反射抛
 *   pkgName      : 命中的包名（用于端侧日志排查）
 */
private fun probeHonorPush(
	context: Context,
): UTSJSONObject {
	// 1) 品牌：android.os.Build.MANUFACTURER
	// Locale.ROOT keeps the lower-casing independent of the device locale.
	val brand = (Build.MANUFACTURER ?: "").lowercase(Locale.ROOT)
	// This is a substring match. For example, "HONOR" becomes "honor" and matches, and any
	// manufacturer name containing either word passes.
	val brandMatch = brand.contains("honor") || brand.contains("huawei")

	// 2) 包名：PackageManager.getPackageInfo 不抛则已安装
	val pkgs = arrayOf(
		"com.hihonor.android.pushagent",
		"com.hihonor.push",
	)
	var pkgInstalled = false
	var pkgHit = ""
	// The loop stops at the first installed package, so pkgHit names that one. pkgHit stays empty
	// when neither package is present.
	for (p in pkgs) {
		val ok = try {
			// getPackageInfo throws when the package is absent, and any throw is treated as not
			// installed.
			context.packageManager.getPackageInfo(p, 0)
			true
		} catch (_: Throwable) {
			false
		}
		if (ok) { pkgInstalled = true; pkgHit = p; break }
	}

	// 3) SDK 反射 + checkSupportHonorPush
	val sdkCheckInt = try {
		val client = getHonorPushClient()
		val m = client.javaClass.getMethod("checkSupportHonorPush", Context::class.java)
		val r = invokeUnwrap<Any>(m, client, context)
		if ((r as? Boolean) == true) 1 else 0
	} catch (_: Throwable) {
		-1
	}

	val reason: String
	val supported: Boolean
	// Branches are tried in order, and sdkCheck is only -1, 0 or 1. So supported ends true only
	// when the brand matches and sdkCheck is 1; the package result only changes which reason is
	// given. Example: brand honor, no package found and sdkCheck 1 gives "all checks passed". The
	// same with sdkCheck 0 stops at the package branch instead.
	when {
		!brandMatch -> {
			supported = false
			reason = "brand=$brand not HONOR/HUAWEI"
		}
		!pkgInstalled && sdkCheckInt != 1 -> {
			supported = false
			reason = "Honor Push agent package not found (checked com.hihonor.android.pushagent/com.hihonor.push)"
		}
		sdkCheckInt == 0 -> {
			supported = false
			reason = "HONOR Service installed but checkSupportHonorPush=false (当前 HONOR Push Kit 代理不可用, 可回退 HMS)"
		}
		sdkCheckInt == -1 -> {
			supported = false
			reason = "HonorPushClient SDK not loadable (aar 缺失或类名不匹配?)"
		}
		else -> {
			supported = true
			reason = "all checks passed" + (if (pkgHit.isNotEmpty()) " (" + pkgHit + ")" else "")
		}
	}

	// Flags are stored as the numbers 1 and 0. initializeByJs reads them back as Number and falls
	// back to a default on a missing or mistyped key.
	val r = UTSJSONObject()
	r.set("supported", if (supported) 1 else 0)
	r.set("reason", reason)
	r.set("pkgInstalled", if (pkgInstalled) 1 else 0)
	r.set("brandMatch", if (brandMatch) 1 else 0)
	r.set("sdkCheck", sdkCheckInt)
	r.set("pkgName", pkgHit)
	return r
}

/**
 * 构造 com.hihonor.push.sdk.HonorPushCallback 的动态代理实例，
 * 把 onSuccess / onFailure 转给传入的 lambda。
 */
private fun <T> makeHonorCallback(
	onSuccess: (T) -> Unit,
	onFailure: (Int, String) -> Unit,
): Any {
	// Throws ClassNotFoundException when the SDK is absent, before any SDK method runs; callers
	// catch it.
	val cbCls = Class.forName("com.hihonor.push.sdk.HonorPushCallback")
	@Suppress("UNCHECKED_CAST")
	return Proxy.newProxyInstance(
		cbCls.classLoader,
		arrayOf(cbCls),
		InvocationHandler { _, method, args ->
			when (method.name) {
				"onSuccess" -> {
					// T is erased, so this cast is not checked here, and the lambda receives the
					// SDK's object as given.
					@Suppress("UNCHECKED_CAST")
					onSuccess(args?.get(0) as T)
				}
				"onFailure" -> onFailure(
					(args?.get(0) as? Number)?.toInt() ?: -1,
					(args?.get(1) as? String) ?: "unknown",
				)
			}
			// Null is the return value for the void callback methods, and calls to any other
			// method do nothing and also return null. For onFailure, a missing or non-numeric code
			// becomes -1 and a missing message becomes "unknown".
			null
		},
	)
}

/**
 * Honor Push 初始化探测（**不产生 token、不走 init()**）。
 *
 * 通过 success / fail 回调把探测结果带回，字段含义见 HonorPushInitResult。
 */
fun initializeByJs(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) {
	// This only probes: it neither calls init() nor requests a token. So success means only that
	// the support checks passed.
	try {
		val ctx = UTSAndroid.getAppContext()
			?: throw RuntimeException("UTSAndroid.getAppContext() is null")

		val probe = probeHonorPush(ctx)
		// Each probe key is read back with a fallback. For example, a missing sdkCheck becomes -1
		// and a missing pkgName becomes an empty string.
		val supported = ((probe.get("supported") as? Number)?.toInt() ?: 0) == 1
		val reason = (probe.get("reason") as? String) ?: "unknown"
		val pkgInstalled = (probe.get("pkgInstalled") as? Number)?.toInt() ?: 0
		val brandMatch = (probe.get("brandMatch") as? Number)?.toInt() ?: 0
		val sdkCheck = (probe.get("sdkCheck") as? Number)?.toInt() ?: -1
		val pkgName = (probe.get("pkgName") as? String) ?: ""

		if (!supported) {
			// 探测失败：reason 放进 errMsg，各探测字段一并返回
			val r = HonorPushInitResult(
				success = false,
				supported = false,
				errMsg = reason,
				pkgInstalled = pkgInstalled,
				brandMatch = brandMatch,
				sdkCheck = sdkCheck,
				pkgName = pkgName,
			)
			// Each write is wrapped separately, so an error while setting one field neither skips
			// the rest nor stops fail from being called.
			try { r.set("pkgInstalled", pkgInstalled) } catch (_: Throwable) {}
			try { r.set("brandMatch", brandMatch) } catch (_: Throwable) {}
			try { r.set("sdkCheck", sdkCheck) } catch (_: Throwable) {}
			Log.w(TAG, "Honor Push probe fail: " + reason)
			fail.invoke(r)
			return
		}

		// 探测通过：这里只确认能拿到 client，不调 init() 也不取 token
		getHonorPushClient()
		Log.i(TAG, "Honor Push init probe OK (supported=1, brandMatch=" + brandMatch + ")")
		success.invoke(HonorPushInitResult(
			success = true,
			supported = true,
			pkgInstalled = pkgInstalled,
			brandMatch = brandMatch,
			sdkCheck = sdkCheck,
			pkgName = pkgName,
		))
	} catch (e: Throwable) {
		// Outer failures carry only the formatted exception, and the probe fields stay null.
		val formatted = formatThrowable(e)
		Log.w(TAG, "Honor Push init failed: " + formatted)
		fail.invoke(HonorPushInitResult(
			success = false,
			supported = false,
			errMsg = formatted,
		))
	}
}

/**
 * 获取 Honor Push token。
 *
 * 调用链：
 *   1. checkSupportHonorPush(ctx) → 必须 true，否则直接 fail（errCode=-100）
 *   2. HonorPushClient.getInstance() → init(ctx, false)
 *   3. HonorPushClient.getPushToken(callback)
 *      onSuccess(String) → token 返给 success；onFailure(code, msg) → fail
 */
fun getTokenByJs(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) {
	try {
		val ctx = UTSAndroid.getAppContext()
			?: throw RuntimeException("UTSAndroid.getAppContext() is null")

		// Unsupported devices stop here with errCode -100. The full probe runs only to supply a
		// readable reason.
		if (!checkSupportHonorPush(ctx)) {
			val r = probeHonorPush(ctx)
			val reason = (r.get("reason") as? String) ?: "Honor Push not supported"
			fail.invoke(HonorPushTokenResult(
				token = null,
				errCode = -100,
				errMsg = reason,
			))
			return
		}

		val client = getHonorPushClient()

		// java.lang.Boolean.TYPE selects the primitive boolean parameter, since getMethod matches
		// parameter types exactly.
		val initMethod = client.javaClass.getMethod("init", Context::class.java, java.lang.Boolean.TYPE)
		// init must run before getPushToken. If it throws, the token request is never made.
		invokeUnwrap<Void>(initMethod, client, ctx, false)
		Log.i(TAG, "HonorPushClient.init(ctx, false) OK")

		val cbCls = Class.forName("com.hihonor.push.sdk.HonorPushCallback")
		val m = client.javaClass.getMethod("getPushToken", cbCls)
		// A null or empty token delivered to onSuccess is reported through fail with errCode -2,
		// not as success.
		val cb = makeHonorCallback<String?>(
			onSuccess = { token ->
				if (!token.isNullOrEmpty()) {
					// Only a prefix is logged. A 40-character token logs its first 16 characters,
					// while a 10-character token is logged whole.
					Log.i(TAG, "getPushToken success, prefix=" + (if (token.length > 16) token.substring(0, 16) else token))
					success.invoke(HonorPushTokenResult(
						token = token,
						errCode = null,
						errMsg = null,
					))
				} else {
					Log.w(TAG, "getPushToken onSuccess with empty/null")
					fail.invoke(HonorPushTokenResult(
						token = null,
						errCode = -2,
						errMsg = "Honor Push onSuccess returned null/empty",
					))
				}
			},
			onFailure = { code, msg ->
				val text = "Honor Push getPushToken failed: code=$code msg=$msg"
				Log.w(TAG, text)
				fail.invoke(HonorPushTokenResult(
					token = null,
					errCode = code,
					errMsg = text,
				))
			},
		)
		// The token is delivered through the proxy callback, not the return value. Failures
		// reported through onFailure never reach the catch below.
		invokeUnwrap<Void>(m, client, cb)
	} catch (e: Throwable) {
		val formatted = formatThrowable(e)
		Log.w(TAG, "getToken exception: " + formatted)
		// The unwrapped SDK exception may expose getStatusCode(). Its numeric value becomes
		// errCode; otherwise errCode is -1.
		val code = try {
			(e.javaClass.getMethod("getStatusCode").invoke(e) as? Number) ?: -1
		} catch (_: Throwable) {
			-1
		}
		fail.invoke(HonorPushTokenResult(
			token = null,
			errCode = code,
			errMsg = formatted,
		))
	}
}

/**
 * 注销 Honor Push token。
 *
 * 设备不支持 Honor Push 时直接按成功返回；否则调 HonorPushClient.deletePushToken(callback)。
 */
fun deleteTokenByJs(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) {
	try {
		val ctx = UTSAndroid.getAppContext()
			?: throw RuntimeException("UTSAndroid.getAppContext() is null")

		// Without Honor push support there is no token to remove, so this reports success without
		// touching the SDK.
		if (!checkSupportHonorPush(ctx)) {
			success.invoke(HonorPushDeleteResult(success = true))
			return
		}

		val client = getHonorPushClient()
		val cbCls = Class.forName("com.hihonor.push.sdk.HonorPushCallback")
		val m = client.javaClass.getMethod("deletePushToken", cbCls)
		// The onSuccess payload is ignored; only the fact that the callback fired matters.
		val cb = makeHonorCallback<Any?>(
			onSuccess = {
				Log.i(TAG, "deletePushToken success")
				success.invoke(HonorPushDeleteResult(success = true))
			},
			onFailure = { code, msg ->
				val text = "Honor Push deletePushToken failed: code=$code msg=$msg"
				Log.w(TAG, text)
				fail.invoke(HonorPushDeleteResult(
					success = false,
					errCode = code,
					errMsg = text,
				))
			},
		)
		// The outcome arrives through the proxy callback rather than the return value.
		invokeUnwrap<Void>(m, client, cb)
	} catch (e: Throwable) {
		val formatted = formatThrowable(e)
		Log.w(TAG, "deleteToken exception: " + formatted)
		// Unlike getTokenByJs, exceptions here always report errCode -1 and never read a status
		// code.
		fail.invoke(HonorPushDeleteResult(
			success = false,
			errCode = -1,
			errMsg = formatted,
		))
	}
}

/**
 * The exported names forward unchanged to the ByJs functions, passing options and both callbacks
 * as received.
 */
fun initialize(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) {
	initializeByJs(options, success, fail)
}

fun getToken(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) {
	getTokenByJs(options, success, fail)
}

fun deleteToken(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) {
	deleteTokenByJs(options, success, fail)
}
