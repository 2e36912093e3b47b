/*
 * Each call line is resolved by reflection to a public static method, with the arguments built
 * from the JSON and the callbacks replaced by printers. Every outcome is printed: callback
 * arguments, a resolved or rejected promise, or a return value. After each call the main looper is
 * idled so tasks posted for now run. Delayed ones, such as getToken's one-second retries, run only
 * during a wait line.
 */
package com.weldalin.jobseeker

import android.app.Activity
import android.os.Build
import android.os.Looper
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromiseRejection
import java.io.File
import java.time.Duration
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * Starts the app as Android does (Robolectric stands in for the phone), then plays the uni-app
 * runtime's part for the app's JS: each line of the file named by -Dcalls is
 * `<module> <function> <JSON array of arguments>` or `wait <ms>`. -Dmaker sets Build.MANUFACTURER.
 */
@RunWith(RobolectricTestRunner::class)
class AppExample {
    /**
     * These names resolve to uts.sdk.modules.<name>.IndexKt. Any other first word is taken as a
     * full class name.
     */
    private val modules = setOf("hmsPush", "honorPush", "oppoPush", "vivoPush", "mShareFile", "radarTcp")

    @Test
    fun start() {
        // Set before launch, so code reading Build.MANUFACTURER during startup sees the chosen
        // maker.
        System.getProperty("maker")?.let { ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", it) }
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() drives the activity through create, start and resume, so lifecycle hooks run
        // before any call.
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        println("launched ${activity.javaClass.name} __splash_view__=${activity.intent.extras?.get("__splash_view__")}")
        // Without -Dcalls the test ends after launch. Blank lines are skipped and the rest are
        // trimmed.
        File(System.getProperty("calls") ?: return).readLines().filter { it.isNotBlank() }.forEach { call(it.trim()) }
    }

    private fun call(line: String) {
        println("> $line")
        // limit 3 keeps spaces inside the JSON argument. A line with fewer than two words makes
        // the destructuring below throw.
        val parts = line.split(" ", limit = 3)
        val (target, name) = parts
        if (target == "wait") return pass(name.toLong())
        val json = JSONArray(parts.getOrElse(2) { "[]" })
        val type = Class.forName(if (target in modules) "uts.sdk.modules.$target.IndexKt" else target)
        // The first public method with this name and as many ordinary parameters as JSON elements
        // is chosen. Callbacks and continuations are not counted.
        val method = type.methods.first { m ->
            m.name == name && m.parameterTypes.count { it != UTSCallback::class.java && it != Continuation::class.java } == json.length()
        }
        var next = 0
        var callbacks = 0
        val args = method.parameterTypes.map { param ->
            when (param) {
                // Example: for (options, success, fail) the first callback prints "success ..."
                // and the second prints "fail ...".
                UTSCallback::class.java -> printer(if (callbacks++ == 0) "success" else "fail")
                // Suspend functions get a continuation that ignores whatever it is resumed with.
                Continuation::class.java -> Continuation<Any?>(EmptyCoroutineContext) { }
                else -> argument(param, json.get(next++))
            }
        }
        val result = method.invoke(null, *args.toTypedArray())
        if (result is Deferred<*>) {
            try {
                println("resolve ${runBlocking { result.await() }}")
            } catch (rejection: UTSPromiseRejection) {
                println("reject ${rejection.reason}")
            }
        } else if (method.returnType != Void.TYPE) {
            println("return ${if (result is Collection<*>) JSONArray(result) else result}")
        }
        // idle() runs only tasks already due. A task posted with a delay waits for a wait line.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun argument(param: Class<*>, value: Any): Any? {
        // JSON null becomes null. Numbers, strings, booleans and arrays pass through as org.json
        // gives them.
        if (value !is JSONObject) return if (value == JSONObject.NULL) null else value
        // A UTSJSONObject subclass parameter gets an instance of that subclass, which needs a
        // no-argument constructor. Nested objects are copied as org.json values, not converted.
        val target = (if (UTSJSONObject::class.java.isAssignableFrom(param)) param else UTSJSONObject::class.java)
            .getDeclaredConstructor().newInstance() as UTSJSONObject
        value.keys().forEach { target[it] = value.get(it) }
        return target
    }

    private fun printer(label: String) = object : UTSCallback() {
        override fun invoke(vararg args: Any?): Any? {
            println("$label ${args.joinToString(" ")}")
            return null
        }
    }

    /** Lets real time pass while the main looper runs what falls due. */
    private fun pass(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }
}
