/*
 * Bridges the module's JS functions to the Heytap push SDK purely by reflection, so a missing SDK
 * shows up as a caught ClassNotFoundException sent to fail. initializeByJs checks the classes and
 * device support, then inits and creates notification channels. registerByJs repeats those steps,
 * sets the key and secret, resets shared state and starts the SDK register with a proxy callback
 * that fills the cached id. Four @Volatile top-level variables, the cached id and three flags, are
 * shared by the JS entry points, the SDK callback and the main-looper polls. getTokenByJs reads
 * that state, so register must run before it can succeed.
 */
package uts.sdk.modules.oppoPush

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy

private const val TAG = "OppoPush";
/**
 * Each token poll is spaced by TOKEN_RETRY_DELAY_MS, so 12 attempts × 1000 ms gives the "12s" in
 * the timeout message.
 */
private const val TOKEN_RETRY_MAX_ATTEMPTS = 12;
/**
 * Also the postDelayed interval between getToken polls, counted on the main looper's clock rather
 * than by sleeping.
 */
private const val TOKEN_RETRY_DELAY_MS: Long = 1_000;

@Volatile
private var cachedRegId: String? = null;

/**
 * register() 开始时与 unRegister 后重置为 false，回过结果后置 true。
 * register() 与异步回调只在它为 false 时才回调 success / fail。
 */
@Volatile
private var registerAccepted: Boolean = false;

/**
 * unRegister 后置 true；register 重置为 false。
 * getToken 在 true 期间不走同步 getRegisterID()，只读 cachedRegId。
 */
@Volatile
private var tokenInvalidatedByUnregister: Boolean = false;

/**
 * register() 调用后到 onRegister / onError 回调之间为 true。
 * getToken 在 true 期间不走同步 getRegisterID()，等异步回调填 cachedRegId。
 */
@Volatile
private var waitingForRegisterCallback: Boolean = false;

// 需要创建的通知渠道：id 到名称
private val OPPO_NOTIFICATION_CHANNELS = arrayOf(
    "oppo_push_default" to "OPPO Push",
    "push_oplus_category_content" to "OPPO Content",
);

/**
 * Rethrows the target method's own exception rather than the reflection wrapper, so callers' logs
 * show the real SDK error. If the cause is null, the wrapper itself is thrown.
 */
private fun invokeUnwrap(m: Method, target: Any?, vararg args: Any?): Any? {
    try {
        return m.invoke(target, *args);
    } catch (ite: InvocationTargetException) {
        // Example: if getRegisterID throws IllegalStateException, that exception, not
        // InvocationTargetException, reaches the caller's catch and formatThrowable.
        throw ite.cause ?: ite;
    }
}

/**
 * Keeps only the first 8 lines of the stack trace, joined with " | ". Line one of printStackTrace
 * already repeats "class: message", so the header appears twice.
 */
private fun formatThrowable(e: Throwable): String {
    val sw = StringWriter();
    e.printStackTrace(PrintWriter(sw));
    val stackTop = sw.toString().lines().take(8).joinToString(" | ");
    // Example: an IllegalStateException with message "boom" yields
    // "java.lang.IllegalStateException: boom", a newline, then at most 8 trace lines. A null
    // message prints "(no message)".
    return "${e::class.java.name}: ${e.message ?: "(no message)"}\n$stackTop";
}

/**
 * Throws ClassNotFoundException when the Heytap SDK is not on the classpath. Every caller catches
 * Throwable.
 */
private fun icallBackResultServiceClass(): Class<*> =
    Class.forName("com.heytap.msp.push.callback.ICallBackResultService");

/**
 * Looked up by name on every call, not cached. Each reflective helper below starts here and so
 * throws ClassNotFoundException when the SDK is absent.
 */
private fun heytapPushManagerClass(): Class<*> =
    Class.forName("com.heytap.msp.push.HeytapPushManager");

/** 反射调用 HeytapPushManager.isSupportPush(ctx)；异常或非 Boolean 结果视为不支持。 */
private fun isOppoPushSupported(ctx: Context): Boolean {
    return try {
        val m = heytapPushManagerClass().getMethod(
            "isSupportPush",
            Context::class.java
        );
        // A null or non-Boolean return is treated as "not supported".
        invokeUnwrap(m, null, ctx) as? Boolean ?: false;
    } catch (e: Throwable) {
        // Only this probe and the sync id read log the full type and trimmed stack. The other
        // helpers log just e.message.
        Log.w(TAG, "isSupportPush threw: ${formatThrowable(e)}");
        false;
    }
}

/**
 * Android 8+ 上创建 OPPO 推送使用的通知渠道（高优先级、震动、角标）。
 */
private fun ensureOppoNotificationChannel(ctx: Context) {
    // Notification channels exist only from API 26. Below that, nothing is created.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
    // Any exception from the system service, including one from createNotificationChannel, is
    // logged and dropped, so init and register continue.
    try {
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager;
        if (nm == null) {
            Log.w(TAG, "NotificationManager is null, cannot create OPPO channel");
            return;
        }
        // Both initialize and register call this, so the same ids may be created more than once.
        for ((id, name) in OPPO_NOTIFICATION_CHANNELS) {
            val chan = NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            chan.enableVibration(true);
            chan.setShowBadge(true);
            // Creating a channel whose id already exists does not reset the user's settings for
            // it, so repeated calls from initialize and register leave user changes in place.
            nm.createNotificationChannel(chan);
            Log.i(TAG, "OPPO notification channel ensured: $id");
        }
    } catch (e: Throwable) {
        Log.w(TAG, "ensureOppoNotificationChannel failed: ${e.message}");
    }
}

/**
 * 直接读 HeytapPushManager.getRegisterID() 同步版本。
 * onRegister 没拿到 regId 时的兜底。
 */
private fun oppoGetRegisterIDSync(): String? {
    return try {
        // Looks up the no-argument getRegisterID. A missing method throws NoSuchMethodException,
        // which is caught below like an SDK failure.
        val m = heytapPushManagerClass().getMethod("getRegisterID");
        val v = invokeUnwrap(m, null);
        // A null or non-String return yields null. An empty string is passed through and filtered
        // by the callers.
        v as? String;
    } catch (e: Throwable) {
        Log.w(TAG, "getRegisterID() threw: ${formatThrowable(e)}");
        null;
    }
}

/**
 * 调用 HeytapPushManager.init(ctx, false)；失败只记日志。
 */
private fun tryOppoInit(ctx: Context) {
    try {
        // java.lang.Boolean.TYPE selects the primitive boolean overload. The Kotlin false passed
        // below is boxed, and Method.invoke unboxes it.
        val m = heytapPushManagerClass().getMethod(
            "init",
            Context::class.java,
            java.lang.Boolean.TYPE
        );
        invokeUnwrap(m, null, ctx, false);
        Log.i(TAG, "HeytapPushManager.init(ctx, false) OK");
    } catch (e: Throwable) {
        Log.w(TAG, "init() skipped/failed (probably auto-init): ${e.message}");
    }
}

/**
 * 调用 HeytapPushManager.setAppKeySecret(appKey, appSecret)；失败只记日志。
 */
private fun trySetAppKeySecret(appKey: String, appSecret: String) {
    try {
        // Matches only a signature of exactly two String parameters.
        val m = heytapPushManagerClass().getMethod(
            "setAppKeySecret",
            String::class.java,
            String::class.java,
        );
        invokeUnwrap(m, null, appKey, appSecret);
        Log.i(TAG, "HeytapPushManager.setAppKeySecret OK");
    } catch (e: Throwable) {
        Log.w(TAG, "setAppKeySecret() skipped/failed: ${e.message}");
    }
}

/**
 * These probes are for diagnostics only. Any failure yields null, which logOppoSdkState prints as
 * "unknown".
 */
private fun tryStaticNoArgString(methodName: String): String? {
    return try {
        // Used only for the version-name probes in logOppoSdkState. A non-String return is
        // reported as null.
        val m = heytapPushManagerClass().getMethod(methodName);
        invokeUnwrap(m, null) as? String;
    } catch (e: Throwable) {
        Log.w(TAG, "$methodName() threw: ${e.message}");
        null;
    }
}

private fun tryStaticContextString(methodName: String, ctx: Context): String? {
    return try {
        // Same lookup as above, but for static getters that take a Context, such as the package
        // and action probes.
        val m = heytapPushManagerClass().getMethod(
            methodName,
            Context::class.java
        );
        invokeUnwrap(m, null, ctx) as? String;
    } catch (e: Throwable) {
        Log.w(TAG, "$methodName(ctx) threw: ${e.message}");
        null;
    }
}

/**
 * Any Number return is narrowed with toInt, so an Integer or a Long version code both come out as
 * Int. Anything else is null.
 */
private fun tryStaticNoArgInt(methodName: String): Int? {
    return try {
        val m = heytapPushManagerClass().getMethod(methodName);
        (invokeUnwrap(m, null) as? Number)?.toInt();
    } catch (e: Throwable) {
        Log.w(TAG, "$methodName() threw: ${e.message}");
        null;
    }
}

/**
 * Never throws, because each probe catches its own errors. This makes it safe to call before
 * register.
 */
private fun logOppoSdkState(ctx: Context, stage: String) {
    // Each probe repeats the class and method lookup, so one missing getter only blanks its own
    // field and the state line is still logged.
    val sdk = tryStaticNoArgString("getSDKVersionName") ?: "unknown";
    val sdkCode = tryStaticNoArgInt("getSDKVersionCode")?.toString() ?: "unknown";
    val push = tryStaticNoArgString("getPushVersionName") ?: "unknown";
    val pushCode = tryStaticNoArgInt("getPushVersionCode")?.toString() ?: "unknown";
    val mcsPkg = tryStaticContextString("getMcsPackageName", ctx) ?: "unknown";
    val receiveAction = tryStaticContextString("getReceiveSdkAction", ctx) ?: "unknown";
    Log.i(
        TAG,
        "OPPO SDK state[$stage]: app=${ctx.packageName}, sdk=$sdk/$sdkCode, push=$push/$pushCode, mcsPackage=$mcsPkg, receiveAction=$receiveAction"
    );
}

/**
 * Check order matters. A cached non-empty id always wins, even while a flag is set. The sync SDK
 * read runs only when no register callback is pending and no unRegister has happened since the
 * last register.
 */
private fun cachedOrSyncRegisterId(): String? {
    // An empty cached string is treated like null and falls through to the flag checks.
    cachedRegId?.takeIf { it.isNotEmpty() }?.let { return it };
    // Returning null here makes pollTokenByJs retry, so the id arrives through the callback's
    // write to cachedRegId.
    if (waitingForRegisterCallback) {
        Log.i(TAG, "OPPO getRegisterID waiting for onRegister callback, skip sync registerId");
        return null;
    }
    // Set by unRegisterByJs and cleared only by registerByJs, so after unRegister every poll ends
    // here or at the cache check.
    if (tokenInvalidatedByUnregister) {
        Log.i(TAG, "OPPO getRegisterID skipped because token was invalidated by unRegister");
        return null;
    }
    // Only a non-empty sync result is cached. An empty string is reported as null.
    return oppoGetRegisterIDSync()?.takeIf { it.isNotEmpty() }?.also { cachedRegId = it };
}

/**
 * Builds a dynamic proxy for the SDK callback interface. Missing or mistyped args default to code
 * -1 and regId "" or msg "unknown".
 */
private fun makeOppoCallBackResultService(
    onRegister: (Int, String) -> Unit,
    onError: (Int, String) -> Unit,
): Any {
    // Throws ClassNotFoundException before any proxy is made if the callback interface is missing.
    // registerByJs catches it and calls fail.
    val callbackClass = icallBackResultServiceClass();
    // The proxy uses the interface's own class loader, so the SDK receives an instance of its
    // interface. Only method names are matched, not parameter types.
    return Proxy.newProxyInstance(
        callbackClass.classLoader,
        arrayOf(callbackClass)
    ) { _, method, args ->
        when (method.name) {
            "onRegister" -> {
                // Example: onRegister(0, "abc") passes (0, "abc"). A call with null args passes
                // (-1, ""), which registerByJs treats as a failed registration unless the sync
                // read finds an id.
                onRegister((args?.get(0) as? Number)?.toInt() ?: -1, args?.get(1) as? String ?: "");
                null;
            }
            "onError" -> {
                onError((args?.get(0) as? Number)?.toInt() ?: -1, args?.get(1) as? String ?: "unknown");
                null;
            }
            // 其余回调忽略
            else -> null;
        }
    };
}

/** JS initialize —— 校验 OPPO Push SDK 类和设备支持，随后初始化并创建通知渠道。 */
fun initializeByJs(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) {
    // Every failure below ends in fail with success and ready false and the formatted throwable as
    // message. This covers a null app context, a missing SDK class and a reflective error.
    try {
        val ctx = UTSAndroid.getAppContext()
            ?: throw RuntimeException("UTSAndroid.getAppContext() is null");

        // 先把需要的 class 反射好——若没找到这里就 throw
        heytapPushManagerClass();
        // The callback interface is needed only by register, but checking it here makes initialize
        // fail early when only that class is missing.
        icallBackResultServiceClass();

        // An unsupported device gets its own message through fail, and init and channel creation
        // are skipped.
        if (!isOppoPushSupported(ctx)) {
            val msg = "HeytapPushManager.isSupportPush(ctx) == false (OPPO 不支持 push, 或系统没 Heytap Push 服务)"
            Log.w(TAG, msg);
            fail.invoke(OppoPushInitResult(success = false, ready = false, message = msg));
            return;
        }

        // init failures only log, so the success below does not prove the SDK initialized. The
        // success result carries no registration id.
        tryOppoInit(ctx);
        ensureOppoNotificationChannel(ctx);
        logOppoSdkState(ctx, "initialize");

        Log.i(TAG, "OPPO Push init probe OK");
        success.invoke(OppoPushInitResult(success = true, ready = true));
    } catch (e: Throwable) {
        val msg = formatThrowable(e);
        Log.w(TAG, "Oppo Push initialize failed: $msg");
        fail.invoke(OppoPushInitResult(success = false, ready = false, message = msg));
    }
}

/** JS register —— 注册回调异步回填 cachedRegId，立即 success。 */
fun registerByJs(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) {
    try {
        val ctx = UTSAndroid.getAppContext()
            ?: throw RuntimeException("UTSAndroid.getAppContext() is null");

        // A non-String or absent value counts as missing and is rejected just below.
        val appKey = options.get("appKey") as? String ?: "";
        val appSecret = options.get("appSecret") as? String ?: "";

        // Checked before the support probe, so missing credentials are reported even on devices
        // without push support.
        if (appKey.isEmpty() || appSecret.isEmpty()) {
            val msg = "appKey / appSecret 缺失 (push.ts 启动前从 env 读 vendor=OPPO 时拿)";
            Log.w(TAG, msg);
            fail.invoke(OppoPushInitResult(success = false, ready = false, message = msg));
            return;
        }
        // register does not rely on initialize having run: it repeats the support check, init and
        // channel creation itself.
        if (!isOppoPushSupported(ctx)) {
            val msg = "HeytapPushManager.isSupportPush(ctx) == false";
            Log.w(TAG, msg);
            fail.invoke(OppoPushInitResult(success = false, ready = false, message = msg));
            return;
        }

        // Order: init, then the channel, then the key/secret, all before register. Each step only
        // logs on failure, so register is still attempted.
        tryOppoInit(ctx);
        ensureOppoNotificationChannel(ctx);
        trySetAppKeySecret(appKey, appSecret);
        logOppoSdkState(ctx, "before-register");
        // 每次 register 都清掉旧 token + 清掉 unRegister 标志与已回结果标志
        // (register 成功后会被异步回调重新设值)，避免 getToken 误信旧值。
        cachedRegId = null;
        // Set before the SDK call, not after. If the callback fires during invokeUnwrap, its reset
        // to false must not be overwritten, or polls would keep waiting on a callback that already
        // came.
        waitingForRegisterCallback = true;
        tokenInvalidatedByUnregister = false;
        // Example: a second register after a finished one sets this back to false, so its own
        // result is sent once more through this call's callbacks.
        registerAccepted = false;

        // The last parameter type is the callback interface class, so the lookup fails unless the
        // SDK's register has exactly this four-parameter form.
        val registerM = heytapPushManagerClass().getMethod(
            "register",
            Context::class.java,
            String::class.java,
            String::class.java,
            icallBackResultServiceClass(),
        );
        // Any throw from the SDK register lands, unwrapped, in the catch below. The callbacks
        // passed in are the JS success and fail of this call.
        invokeUnwrap(
            registerM,
            null,
            ctx,
            appKey,
            appSecret,
            makeOppoCallBackResultService(
                onRegister = { code, regId ->
                    waitingForRegisterCallback = false;

                    if (code == 0 && regId.isNotEmpty()) {
                        // A valid callback id replaces the cache directly. The sync getter is not
                        // consulted on this path.
                        cachedRegId = regId;
                        // Only the first 16 chars of the id are logged. For example, a 40-char id
                        // logs chars 0 to 15.
                        val head = if (regId.length > 16) regId.substring(0, 16) else regId;
                        Log.i(TAG, "OPPO register onRegister OK, regId prefix=$head, cached");
                        // registerAccepted makes success or fail fire at most once per register.
                        // Whichever of this callback or the end of registerByJs gets there first
                        // answers, and the other only logs or caches.
                        if (!registerAccepted) {
                            registerAccepted = true;
                            success.invoke(OppoPushInitResult(success = true, ready = true));
                        }
                        return@makeOppoCallBackResultService;
                    }

                    val authoritativeRegId = oppoGetRegisterIDSync()?.takeIf { it.isNotEmpty() };
                    if (authoritativeRegId != null) {
                        // Example: onRegister(-1, "") while getRegisterID returns "abc" caches
                        // "abc" and counts as success.
                        cachedRegId = authoritativeRegId;
                        Log.i(
                            TAG,
                            "OPPO register onRegister code=$code but getRegisterID sync OK, regId len=${authoritativeRegId.length}, cached"
                        );
                        if (!registerAccepted) {
                            registerAccepted = true;
                            success.invoke(OppoPushInitResult(success = true, ready = true));
                        }
                        return@makeOppoCallBackResultService;
                    }

                    // 同步 getRegisterID 也为空：按失败处理。
                    val msg = "OPPO register onRegister failed, code=$code regId=${regId.ifEmpty { "null" }}";
                    Log.w(TAG, msg);
                    if (!registerAccepted) {
                        // Both the callback id and the sync id were empty.
                        // waitingForRegisterCallback is already cleared, so later polls may try
                        // the sync read again.
                        registerAccepted = true;
                        fail.invoke(OppoPushInitResult(success = false, ready = false, message = msg));
                    }
                },
                onError = { code, errorMsg ->
                    waitingForRegisterCallback = false;

                    val msg = "OPPO register onError code=$code msg=$errorMsg";
                    Log.w(TAG, msg);
                    if (!registerAccepted) {
                        // onError never tries the sync getter. It only reports failure, and only
                        // if no result was sent yet.
                        registerAccepted = true;
                        fail.invoke(OppoPushInitResult(success = false, ready = false, message = msg));
                    }
                },
            )
        );

        // register 只是发起，结果由异步回调写入 cachedRegId；回调尚未回结果时这里立即回 success。
        if (!registerAccepted) {
            // In the usual case the SDK call returns before any callback, so JS gets success here
            // with no id yet. A later onError or failed onRegister then only logs, and the id must
            // be fetched through getToken.
            registerAccepted = true;
            success.invoke(OppoPushInitResult(success = true, ready = true));
        }
        Log.i(TAG, "OPPO register call accepted (async callback will write cachedRegId)");
    } catch (e: Throwable) {
        // Clears the pending flag so a later getToken can fall back to the sync read instead of
        // returning null on every poll.
        waitingForRegisterCallback = false;
        val msg = formatThrowable(e);
        Log.w(TAG, "Oppo register exception: $msg");
        fail.invoke(OppoPushInitResult(success = false, ready = false, message = msg));
    }
}

/**
 * JS getToken —— cachedRegId 命中即返；否则在主线程 Handler 上每 1 秒重试一次，
 * 最多 12 次，仍为空就返 -2。
 */
fun getTokenByJs(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) {
    // The first check runs on the caller's thread. Retries are posted to the main looper.
    pollTokenByJs(success, fail, Handler(Looper.getMainLooper()), 0);
}

private fun pollTokenByJs(
    success: UTSCallback,
    fail: UTSCallback,
    handler: Handler,
    attempt: Int,
) {
    // Each poll runs as a fresh call, the first on the caller's thread and later ones from the
    // Handler. Each ends by answering or by posting the next poll.
    try {
        // Failing callbacks are not used here. Every poll re-reads the cache first, so an id
        // written by onRegister between polls is picked up.
        val regId = cachedOrSyncRegisterId();
        if (!regId.isNullOrEmpty()) {
            val head = if (regId.length > 16) regId.substring(0, 16) else regId;
            Log.i(TAG, "OPPO getRegisterID OK at poll #$attempt, prefix=$head, cached");
            success.invoke(OppoPushTokenResult(regId = regId));
            return;
        }
        // attempt starts at 0 and fails once it reaches 12. That is 13 checks in total, with the
        // last about 12 s after the first.
        if (attempt >= TOKEN_RETRY_MAX_ATTEMPTS) {
            Log.w(
                TAG,
                "OPPO getRegisterID returned null/empty after ${(TOKEN_RETRY_MAX_ATTEMPTS.toLong() * TOKEN_RETRY_DELAY_MS) / 1000}s (register callback not received or SDK has no regId)"
            );
            fail.invoke(
                OppoPushTokenResult(
                    regId = null,
                    code = -2,
                    message = "OPPO getRegisterID returned null/empty after ${(TOKEN_RETRY_MAX_ATTEMPTS.toLong() * TOKEN_RETRY_DELAY_MS) / 1000}s (register callback not received or SDK has no regId)",
                )
            );
            return;
        }
        // Example: attempt 0 logs "poll #0" and posts attempt 1 one second later. Attempt 12 is
        // the last check.
        Log.i(TAG, "OPPO getRegisterID empty at poll #$attempt, retrying");
        // The same Handler and callbacks are carried to every retry, so concurrent getToken calls
        // each keep their own independent chain of posts.
        handler.postDelayed(
            { pollTokenByJs(success, fail, handler, attempt + 1); },
            TOKEN_RETRY_DELAY_MS,
        );
    } catch (e: Throwable) {
        val msg = formatThrowable(e);
        Log.w(TAG, "Oppo getToken exception: $msg");
        // Code -1 marks an exception, while -2 above marks a timeout with no id.
        fail.invoke(OppoPushTokenResult(regId = null, code = -1, message = msg));
    }
}

/**
 * JS unRegister —— 调 HeytapPushManager.unRegister()，清空缓存，
 * 并置 tokenInvalidatedByUnregister，让之后的 getToken 不走同步读取。
 */
fun unRegisterByJs(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) {
    try {
        val unRegisterM = heytapPushManagerClass().getMethod("unRegister");
        invokeUnwrap(unRegisterM, null);
        // State is cleared only after the SDK unRegister call returns. If it throws, the cached id
        // and flags stay as they were.
        cachedRegId = null;
        waitingForRegisterCallback = false;
        // While set, getToken polls only the cache until the next register resets this flag.
        // Without a new register it ends with -2.
        tokenInvalidatedByUnregister = true;
        registerAccepted = false;
        Log.i(TAG, "OPPO unRegister() OK, cache cleared");
        // Success carries an empty object, with no id or status.
        success.invoke(UTSJSONObject());
    } catch (e: Throwable) {
        val msg = formatThrowable(e);
        Log.w(TAG, "Oppo unRegister exception: $msg");
        val errObj = UTSJSONObject();
        // Unlike the init and token failures, this one sends a plain object whose only key is
        // errMsg.
        errObj["errMsg"] = msg;
        fail.invoke(errObj);
    }
}

/** 顶层别名，转调对应的 *ByJs 实现。 */
fun initialize(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) = initializeByJs(options, success, fail);
/**
 * These are plain aliases. getRegistrationId, getRegistrationIdByJs and getToken all share the
 * same polling.
 */
fun register(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) = registerByJs(options, success, fail);
fun getRegistrationId(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) = getTokenByJs(options, success, fail);
fun getRegistrationIdByJs(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) = getTokenByJs(options, success, fail);
fun getToken(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) = getTokenByJs(options, success, fail);
fun unRegister(options: UTSJSONObject, success: UTSCallback, fail: UTSCallback) = unRegisterByJs(options, success, fail);
