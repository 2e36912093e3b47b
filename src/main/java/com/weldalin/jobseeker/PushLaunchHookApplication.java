/*
 * Captures each activity's Intent as the activity is created or resumed, turns its extras, action
 * and data into a JSON payload, and keeps only the latest payload in one slot for a later caller.
 * captureIntent builds the payload with bundleToJson and toJsonValue and adds a message id and
 * vendor channel when push keys are present. It then stores the payload unless it matches the
 * previous fingerprint within the time window. consumePendingPushIntentJson empties the slot, so
 * each stored payload is handed out at most once, and a newer capture replaces one not yet taken.
 */
package com.weldalin.jobseeker;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import io.dcloud.application.DCloudApplication;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推送点击 Intent 捕获。
 *
 * 通过 ActivityLifecycleCallbacks 在 Activity 创建与恢复时读取 Intent 的 Extras 与 data，
 * 转成 JSON 写入 PENDING_INTENT_JSON，由 {@link #consumePendingPushIntentJson()} 取出。
 *
 * 去重：JSON 指纹 + 5 分钟时间窗，同一指纹在窗口内只暂存一次。
 */
public class PushLaunchHookApplication extends DCloudApplication {
    private static final String TAG = "PushLaunchHook";
    private static final String CLICK_DEBUG_TAG = "PushClickDebug";
    /**
     * Holds one payload at a time; a capture overwrites it, and consumePendingPushIntentJson swaps
     * it back to null.
     */
    private static final AtomicReference<String> PENDING_INTENT_JSON = new AtomicReference<>();
    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    private static final long DUPLICATE_INTENT_WINDOW_MS = 5 * 60 * 1000L;
    /**
     * This field and lastIntentCaptureAt are read and written only under the class lock in
     * captureIntent.
     */
    private static String lastIntentFingerprint = "";
    /**
     * Starting at 0 makes the first comparison fall outside the window, so the first payload is
     * always stored.
     */
    private static long lastIntentCaptureAt = 0L;

    static {
        // 类加载时多通道输出日志。
        System.out.println("[PushLaunchHook] <clinit> Application class loaded");
        Log.i(TAG, "<clinit> Application class loaded");
        Log.i(CLICK_DEBUG_TAG, "<clinit> Application class loaded");
    }

    @Override
    public void onCreate() {
        System.out.println("[PushLaunchHook] onCreate() entered");
        Log.i(TAG, "onCreate() entered");
        Log.i(CLICK_DEBUG_TAG, "onCreate() entered");

        // 注册 Activity 生命周期回调，在 Activity 创建和恢复时捕获其 Intent。
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                captureIntent("onCreated", activity, activity.getIntent());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // A resume re-reads the same Intent it was created with; the fingerprint check
                // keeps that from counting as a new capture.
                captureIntent("onResumed", activity, activity.getIntent());
            }

            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
        logInfo("ActivityLifecycleCallbacks registered");

        super.onCreate();
        System.out.println("[PushLaunchHook] super.onCreate() returned");
        logInfo("super.onCreate() returned");
    }

    /** 把 Intent 的 Extras、action 与 data 转成 JSON，补充推送消息 ID 与厂商通道后暂存。 */
    public static void captureIntent(String source, Activity activity, Intent intent) {
        // A null Intent returns without logging.
        if (intent == null) return;
        String activityName = activity == null ? "<null>" : activity.getClass().getName();
        try {
            Bundle extras = intent.getExtras();
            String action = intent.getAction();
            String data = intent.getDataString();

            // An action alone is not enough; the Intent needs extras or a non-empty data string to
            // be captured.
            if ((extras == null || extras.isEmpty()) && (data == null || data.isEmpty())) {
                logInfo("[" + source + "] activity=" + activityName + " Intent has no extras/data");
                return;
            }

            // bundleToJson returns an empty object rather than null when there are no extras.
            JSONObject extrasJson = bundleToJson(extras);
            JSONObject payload = new JSONObject();
            payload.put("__source", source);
            payload.put("__activity", activityName);
            payload.put("__action", nullToJson(action));
            payload.put("__data", nullToJson(data));
            payload.put("extras", extrasJson);
            if (extrasJson != null) {
                Iterator<String> keys = extrasJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Extras are also copied to the top level, but never over the fixed keys: an
                    // extra named "__action" keeps the Intent's action.
                    if (payload.has(key)) continue;
                    payload.put(key, extrasJson.opt(key));
                }
            }
            // Keys are tried in this order and blank values are skipped: a blank
            // vivo_push_messageId with huawei_msg_id "123" yields "123".
            String pushMessageId = pickFirstString(extrasJson,
                    "vivo_push_messageId", "huawei_msg_id", "honor_msg_id", "oppo_push_msg_id");
            if (pushMessageId != null) {
                // Both ids get the same value, but only where the extras did not already supply
                // them at the top level.
                if (!payload.has("push_msg_id")) payload.put("push_msg_id", pushMessageId);
                if (!payload.has("push_notify_id")) payload.put("push_notify_id", pushMessageId);
            }
            // A channel is added only when the payload looks like a push click, meaning one of
            // these four keys is present.
            if (payload.has("push_msg_id")
                    || payload.has("push_notify_id")
                    || payload.has("push_uuid")
                    || payload.has("appLink")) {
                String fallbackChannel = detectChannelFromManufacturer();
                if (fallbackChannel != null) {
                    // The manufacturer guess is a fallback and never replaces a channel or vendor
                    // the extras already supplied.
                    if (!payload.has("push_channel")) payload.put("push_channel", fallbackChannel);
                    if (!payload.has("push_vendor")) payload.put("push_vendor", fallbackChannel);
                }
            }
            // The fingerprint is the whole payload but __source, so the same Intent seen by
            // onCreated and then onResumed counts as a repeat.
            String json = payload.toString();
            // Removed only after json was taken, so the stored payload still records which
            // callback captured it.
            payload.remove("__source");
            String fingerprint = payload.toString();

            long now = System.currentTimeMillis();
            synchronized (PushLaunchHookApplication.class) {
                // 同一指纹五分钟内不重复暂存，避免 onCreated / onResumed 重复捕获同一 Intent。
                boolean isSameFingerprint = fingerprint.equals(lastIntentFingerprint);
                // Example: after a store at t = 0, the same fingerprint at t = 299999 is skipped
                // and at t = 300000 is stored again. A different fingerprint is stored at once and
                // becomes the new reference, so A, B, A within the window stores all three.
                boolean withinWindow = (now - lastIntentCaptureAt) < DUPLICATE_INTENT_WINDOW_MS;
                if (!isSameFingerprint || !withinWindow) {
                    lastIntentFingerprint = fingerprint;
                    lastIntentCaptureAt = now;
                    // Replaces any payload not yet consumed; only the latest capture survives.
                    PENDING_INTENT_JSON.set(json);
                }
            }
            // Logged even when the payload was skipped as a repeat.
            logInfo("[" + source + "] activity=" + activityName + " action=" + action + " data=" + data + " extras=" + extrasJson);
        } catch (Throwable t) {
            // Every Throwable is caught here, so a bad Intent never breaks the activity callback;
            // a failure before the store leaves the slot unchanged.
            logWarn("[" + source + "] capture Intent failed: " + t.getClass().getSimpleName() + " " + t.getMessage());
        }
    }

    /**
     * 取出暂存的 Intent JSON，取出后立即清空。
     */
    public static String consumePendingPushIntentJson() {
        // getAndSet hands a stored value to exactly one caller, even with concurrent callers; it
        // returns null when nothing is pending.
        String json = PENDING_INTENT_JSON.getAndSet(null);
        if (json != null && !json.isEmpty()) {
            logInfo("consume pending Intent: " + json);
        }
        return json;
    }

    private static JSONObject bundleToJson(Bundle bundle) {
        JSONObject object = new JSONObject();
        if (bundle == null) return object;

        for (String key : bundle.keySet()) {
            try {
                // A key whose value cannot be read or converted gets a placeholder naming the
                // exception type, and the remaining keys are still converted.
                object.put(key, toJsonValue(bundle.get(key)));
            } catch (Throwable t) {
                try {
                    object.put(key, "<unreadable:" + t.getClass().getSimpleName() + ">");
                } catch (Throwable ignored) {}
            }
        }
        return object;
    }

    /** 把 Bundle 中的值转成可写入 JSON 的结构：Bundle/Map 转 JSONObject，Iterable/数组转 JSONArray，其余非基本类型转字符串。 */
    private static Object toJsonValue(Object value) {
        // JSONObject.NULL is used so a key with a null value is kept in the object rather than
        // dropped.
        if (value == null) return JSONObject.NULL;
        if (value instanceof JSONObject
                || value instanceof JSONArray
                || value instanceof String
                || value instanceof Number
                || value instanceof Boolean) {
            return value;
        }
        if (value instanceof CharSequence || value instanceof Character || value instanceof Enum) {
            return String.valueOf(value);
        }
        if (value instanceof Bundle) {
            return bundleToJson((Bundle) value);
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    // Unlike bundleToJson, a map entry that fails is left out with no placeholder.
                    object.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
                } catch (Throwable ignored) {}
            }
            return object;
        }
        if (value instanceof Iterable) {
            JSONArray array = new JSONArray();
            for (Object item : (Iterable<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        // Reflection covers primitive arrays too: an int[] {1, 2} becomes [1,2].
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                array.put(toJsonValue(Array.get(value, i)));
            }
            return array;
        }
        return String.valueOf(value);
    }

    private static Object nullToJson(String value) {
        return value == null ? JSONObject.NULL : value;
    }

    private static void logInfo(String message) {
        Log.i(TAG, message);
        // Every message goes to both tags.
        Log.i(CLICK_DEBUG_TAG, message);
    }

    private static void logWarn(String message) {
        Log.w(TAG, message);
        Log.w(CLICK_DEBUG_TAG, message);
    }

    private static String detectChannelFromManufacturer() {
        try {
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer == null) return null;
            // Tested in this order with contains on the lowercased name, so "HUAWEI" matches
            // "huawei"; any other maker, or any exception, gives null.
            String normalized = manufacturer.trim().toLowerCase();
            if (normalized.contains("vivo")) return "VIVO";
            if (normalized.contains("huawei")) return "HUAWEI";
            if (normalized.contains("honor")) return "HONOR";
            if (normalized.contains("oppo")) return "OPPO";
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String pickFirstString(JSONObject object, String... keys) {
        if (object == null || keys == null) return null;
        for (String key : keys) {
            if (key == null) continue;
            Object value = object.opt(key);
            if (value == null) continue;
            // Any value is taken by its toString and trimmed, so a number such as 42 yields "42".
            String text = value.toString().trim();
            if (!text.isEmpty()) return text;
        }
        return null;
    }

}
