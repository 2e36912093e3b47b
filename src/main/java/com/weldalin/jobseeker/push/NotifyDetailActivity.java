/*
 * Handles a notification tap by reading the tap Intent's extras, resolving an app link, a parsed
 * payload and a uuid from them, and starting the app's launcher activity with those values
 * attached as extras. Both onCreate and onNewIntent run forwardToLauncher, which finishes this
 * activity in every case, so it never stays on screen. If parsing throws, a bare launcher intent
 * is started instead; if the package has no launcher intent, nothing is started.
 */
package com.weldalin.jobseeker.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * OPPO（ColorOS）通知点击 → 启动 launcher，并把 extras 转交过去。
 */
public class NotifyDetailActivity extends Activity {

    private static final String TAG = "PushClickDebug";
    private static final String VENDOR_CHANNEL = "OPPO";

    private static final String ACTION_PARAMS_KEY = "action_parameters";
    private static final String ACTION_PARAM_URL_KEY = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forwardToLauncher(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest tap; the new intent itself is what
        // gets forwarded.
        setIntent(intent);
        forwardToLauncher(intent);
    }

    private void forwardToLauncher(Intent sourceIntent) {
        Intent launchIntent = null;
        // Any Throwable from parsing is swallowed here, so the app still opens through the bare
        // launcher intent below.
        try {
            launchIntent = buildLaunchIntent(sourceIntent);
        } catch (Throwable t) {
            Log.w(TAG, "[OPPO] NotifyDetailActivity 解析失败, 兜底拉起首页: "
                + t.getClass().getSimpleName() + " " + t.getMessage());
        }
        try {
            if (launchIntent == null) {
                launchIntent = bareLaunchIntent();
            }
            if (launchIntent != null) {
                startActivity(launchIntent);
            } else {
                Log.w(TAG, "[OPPO] 拿不到 launcher Intent, 无法拉起 App");
            }
        } catch (Throwable t) {
            Log.w(TAG, "[OPPO] startActivity 失败: "
                + t.getClass().getSimpleName() + " " + t.getMessage());
        } finally {
            // finish sits in finally, so this activity closes whether startActivity succeeded,
            // threw or had no intent to start.
            finish();
        }
    }

    private Intent buildLaunchIntent(Intent src) {
        Bundle extras = src == null ? null : src.getExtras();
        logExtras(extras);

        // App link priority: the url inside action_parameters first, then a top-level url extra,
        // then the parsed payload's appLink.
        String appLink = extractUrlFromActionParams(extras == null ? null : asString(extras.get(ACTION_PARAMS_KEY)));
        if (isEmpty(appLink) && extras != null) {
            appLink = asString(extras.get(ACTION_PARAM_URL_KEY));
        }

        // Every non-empty extra value is a candidate, in Bundle key order; parse takes the first
        // that parses as a JSON object.
        PushPayloadParser.Payload payload = PushPayloadParser.parse(
            VENDOR_CHANNEL,
            jsonCandidates(extras)
        );

        if (isEmpty(appLink) && payload != null && !isEmpty(payload.appLink)) {
            appLink = payload.appLink;
        }

        Intent main = bareLaunchIntent();
        if (main == null) {
            return null;
        }

        // push_notify_id may arrive as a number or a numeric string; anything else becomes 0.
        int notifyId = extras == null ? 0 : toInt(extras.get("push_notify_id"));
        // putAll writes the shared extras first; the appLink and uuid puts below overwrite its
        // values with the ones resolved here.
        PushPayloadParser.putAll(
            main,
            VENDOR_CHANNEL,
            notifyId,
            payload,
            extras == null ? null : asString(extras.get("title")),
            extras == null ? null : asString(extras.get("content"))
        );

        if (!isEmpty(appLink)) {
            main.putExtra(PushPayloadParser.EXTRA_APP_LINK, appLink);
        }

        // The payload uuid wins; a top-level uuid extra is used only when the payload has none.
        String uuid = payload == null ? null : payload.uuid;
        if (isEmpty(uuid) && extras != null) {
            uuid = asString(extras.get("uuid"));
        }
        if (!isEmpty(uuid)) {
            main.putExtra(PushPayloadParser.EXTRA_PUSH_UUID, uuid);
        }

        Log.i(TAG, "[OPPO] NotifyDetailActivity 转交 launcher: "
            + "appLink=" + appLink
            + " uuid=" + uuid
            + " notifyId=" + notifyId);

        return main;
    }

    private static String extractUrlFromActionParams(String raw) {
        if (isEmpty(raw)) {
            return null;
        }
        try {
            String trimmed = raw.trim();
            if (trimmed.charAt(0) != '{') {
                return trimmed.startsWith("/pages/") ? trimmed : null;
            }
            JSONObject obj = new JSONObject(trimmed);
            String url = obj.optString(ACTION_PARAM_URL_KEY, null);
            return isEmpty(url) ? null : url;
        } catch (Throwable t) {
            Log.w(TAG, "[OPPO] action_parameters 解析失败: "
                + t.getClass().getSimpleName() + " raw=" + raw);
            return null;
        }
    }

    private Intent bareLaunchIntent() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent == null) {
            return null;
        }
        // NEW_TASK with CLEAR_TOP brings the launcher activity to the front, clearing activities
        // above it if it already runs in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private static List<String> jsonCandidates(Bundle extras) {
        List<String> out = new ArrayList<>();
        if (extras != null) {
            for (String k : extras.keySet()) {
                String v = asString(extras.get(k));
                if (!isEmpty(v)) {
                    out.add(v);
                }
            }
        }
        return out;
    }

    private static void logExtras(Bundle bundle) {
        if (bundle == null) {
            Log.i(TAG, "[OPPO] NotifyDetailActivity extras 为空");
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[OPPO] NotifyDetailActivity extras:");
        for (String k : bundle.keySet()) {
            sb.append(' ').append(k).append('=').append(asString(bundle.get(k)));
        }
        Log.i(TAG, sb.toString());
    }

    private static String asString(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    /**
     * Numbers are truncated with intValue; text is trimmed and parsed, so " 42 " gives 42 while
     * "abc" or null gives 0.
     */
    private static int toInt(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            String s = asString(o);
            if (isEmpty(s)) {
                return 0;
            }
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Whitespace-only strings count as empty, which TextUtils.isEmpty alone would not do.
     */
    private static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s) || s.trim().isEmpty();
    }
}
