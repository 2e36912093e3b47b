// Stand-in for the uni-app runtime's JS value types (io.dcloud.uts), which are not served anywhere:
// objects, arrays, Map, strings, RegExp and promises, with only the members that the UTS modules
// call, each doing what its JS counterpart does.
package io.dcloud.uts

import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.regex.Pattern
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONArray
import org.json.JSONObject
import kotlin.text.lastIndexOf as textLastIndexOf
import kotlin.text.split as textSplit

@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class JsonNotNull

/** A JS object: declared properties first, any other key in its own table; toString is its JSON. */
open class UTSObject {
    private val otherKeys = LinkedHashMap<String, Any?>()

    private fun fields(): List<Field> {
        val out = ArrayList<Field>()
        var type: Class<*> = javaClass
        while (type != UTSObject::class.java) {
            type.declaredFields.filterTo(out) { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
            type = type.superclass
        }
        out.forEach { it.isAccessible = true }
        return out
    }

    operator fun get(key: String): Any? {
        val field = fields().firstOrNull { it.name == key } ?: return otherKeys[key]
        return field.get(this)
    }

    operator fun set(key: String, value: Any?) {
        val field = fields().firstOrNull { it.name == key }
        if (field == null) otherKeys[key] = value else field.set(this, value)
    }

    override fun toString(): String = toJson(this).toString()

    private companion object {
        fun toJson(value: Any?): Any = when (value) {
            null -> JSONObject.NULL
            is UTSObject -> JSONObject().also { json ->
                value.fields().forEach { json.put(it.name, toJson(it.get(value))) }
                value.otherKeys.forEach { (key, item) -> json.put(key, toJson(item)) }
            }
            is Iterable<*> -> JSONArray().also { json -> value.forEach { json.put(toJson(it)) } }
            else -> value
        }
    }
}

open class UTSJSONObject : UTSObject()

open class UTSArray<T> : ArrayList<T>() {
    fun push(vararg items: T): Number {
        addAll(items)
        return size
    }

    /**
     * A null item becomes "null" here, where JS join writes an empty string.
     */
    fun join(separator: String = ","): String = joinToString(separator)
}

fun <T> _uA(vararg items: T): UTSArray<T> = UTSArray<T>().apply { addAll(items) }

/** JS Map: built from [key, value] pairs, keeping insertion order. */
open class Map<K, V>(entries: Iterable<*>? = null) : LinkedHashMap<K, V>() {
    init {
        entries?.forEach {
            val pair = it as List<*>
            @Suppress("UNCHECKED_CAST")
            put(pair[0] as K, pair[1] as V)
        }
    }
}

fun resolveUTSValueIterator(value: Any?): Iterable<Any?> =
    value as? Iterable<Any?> ?: throw UTSError("$value is not iterable")

open class UTSError(message: String? = null) : Exception(message)

/** JS RegExp; without the g flag, replace changes the first match only. */
class UTSRegExp(source: String, flags: String) {
    // Flags other than i and g are ignored here, unlike a JS RegExp.
    internal val pattern: Pattern =
        Pattern.compile(source, if ('i' in flags) Pattern.CASE_INSENSITIVE else 0)
    internal val global = 'g' in flags
}

/**
 * The replacement follows Java Matcher rules: a backslash escapes and $& throws, where JS inserts
 * the match.
 */
fun String.replace(regExp: UTSRegExp, replacement: String): String {
    val matcher = regExp.pattern.matcher(this)
    return if (regExp.global) matcher.replaceAll(replacement) else matcher.replaceFirst(replacement)
}

/**
 * An empty separator gives an empty string at each end here, unlike JS, which gives only the
 * characters.
 */
fun String.split(separator: String): UTSArray<String> =
    UTSArray<String>().apply { addAll(this@split.textSplit(separator)) }

fun String.lastIndexOf(searchString: String): Number = textLastIndexOf(searchString)

fun String.toLowerCase(): String = lowercase()

/**
 * NaN compares above every number and equal to itself here; in JS every NaN comparison is false.
 */
operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

/** What awaiting a rejected promise throws: the JS reason travels in [reason]. */
class UTSPromiseRejection(val reason: Any?) : UTSError(reason.toString())

class UTSPromise<T> internal constructor(internal val deferred: Deferred<T>) {
    constructor(executor: (resolve: (T) -> Unit, reject: (Any?) -> Unit) -> Unit) : this(CompletableDeferred<T>()) {
        val settled = deferred as CompletableDeferred<T>
        try {
            executor({ settled.complete(it) }, { settled.completeExceptionally(it as? Throwable ?: UTSPromiseRejection(it)) })
        } catch (error: Throwable) {
            settled.completeExceptionally(error)
        }
    }
}

/** Runs an async function's body at once, as JS does up to its first await, and settles with its promise. */
@OptIn(DelicateCoroutinesApi::class)
fun <T> wrapUTSPromise(block: suspend () -> UTSPromise<T>): UTSPromise<T> =
    UTSPromise(GlobalScope.async(Dispatchers.Unconfined) { block().deferred.await() })

fun <T> UTSPromise<T>.toDeferred(): Deferred<T> = deferred
