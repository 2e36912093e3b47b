/*
 * Shared by the OPPO notification poster and the tap-handling activity, so a launch intent carries
 * the same extra names whichever path built it. Field lookup tolerates several alternate key names
 * per field and falls back from the top-level object to its customerParams, params or
 * action_parameters parts. Malformed candidates are logged and passed over rather than thrown, and
 * when no candidate yields a JSON object the result is null, which putAll still accepts.
 */
package com.weldalin.jobseeker.push;

import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推送透传字段统一解析 + extras 写入工具。
 *
 * parse 扫描候选字符串，取第一段能解析为 JSON 对象的内容，从中（以及其
 * `customerParams` / `params` 子对象）提取 appLink、taskId、params 等字段；
 * putAll 再把结果写到 Intent extras。
 */
public final class PushPayloadParser {

    private static final String TAG = "PushClickDebug";

    /** Intent extra 键名。 */
    public static final String EXTRA_PUSH_VENDOR = "push_vendor";
    /**
     * push_channel is written even when vendor is null, unlike push_vendor.
     */
    public static final String EXTRA_PUSH_CHANNEL = "push_channel";
    public static final String EXTRA_PUSH_NOTIFY_ID = "push_notify_id";
    public static final String EXTRA_PUSH_TITLE = "push_title";
    public static final String EXTRA_PUSH_CONTENT = "push_content";
    public static final String EXTRA_APP_LINK = "appLink";
    public static final String EXTRA_PARAMS = "params";
    public static final String EXTRA_PUSH_MSG_ID = "push_msg_id";
    public static final String EXTRA_PUSH_UUID = "push_uuid";

    /** action_parameters 字段及其中存放链接的键。 */
    private static final String ACTION_PARAMS_KEY = "action_parameters";
    private static final String ACTION_PARAM_URL_KEY = "url";

    private PushPayloadParser() {
    }

    /** 解析后的业务字段集。字段命中即填充，未命中为 null。 */
    public static final class Payload {
        /**
         * Each field is null when no alias key was found; values are the String form of the stored
         * JSON value, so a numeric taskId 7 becomes "7".
         */
        public final String title;
        public final String content;
        public final String appLink;
        public final Map<String, String> params;
        public final String taskId;
        public final String messageId;
        public final String uuid;

        public Payload(String title, String content, String appLink, Map<String, String> params,
                       String taskId, String messageId, String uuid) {
            this.title = title;
            this.content = content;
            this.appLink = appLink;
            this.params = params;
            this.taskId = taskId;
            this.messageId = messageId;
            this.uuid = uuid;
        }

        /**
         * Title, content and messageId do not count; only appLink, taskId, uuid or a non-empty
         * params map do.
         */
        public boolean hasAnyBusinessField() {
            return !isEmpty(appLink) || !isEmpty(taskId) || !isEmpty(uuid)
                || (params != null && !params.isEmpty());
        }
    }

    /**
     * 扫描候选字符串，取第一段能解析为 JSON 对象的内容。
     * 首字符不是 `{` 或 `[` 的字符串直接跳过。
     */
    public static Payload parse(String vendor, Iterable<String> candidates) {
        if (candidates == null) {
            return null;
        }
        JSONObject chosen = null;
        String chosenSrc = null;
        // Candidates are tried in iteration order; after the first one that parses as a JSON
        // object, later ones are not examined.
        for (String raw : candidates) {
            if (raw == null) {
                continue;
            }
            String trimmed = raw.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            // A string starting with [ passes this check but the JSONObject constructor then
            // throws, so it is skipped as a parse failure.
            if (trimmed.charAt(0) != '{' && trimmed.charAt(0) != '[') {
                Log.d(TAG, "[" + vendor + "] 跳过非 JSON 字段: prefix="
                    + safePrefix(trimmed));
                continue;
            }
            try {
                chosen = new JSONObject(trimmed);
                // The untrimmed raw string is kept only for the log line below.
                chosenSrc = raw;
                break;
            } catch (Exception e) {
                Log.d(TAG, "[" + vendor + "] 解析失败: prefix="
                    + safePrefix(trimmed) + " err=" + e.getMessage());
            }
        }
        if (chosen == null) {
            return null;
        }
        Log.i(TAG, "[" + vendor + "] 选用 payload 字段: prefix=" + safePrefix(chosenSrc));

        // Aliases are checked in the listed order and the first present non-null key wins, e.g.
        // {"t":"A","title":"B"} yields B.
        String title = pickString(chosen, "title", "notificationTitle", "t");
        String content = pickString(chosen, "content", "notificationBody", "c", "body");
        String appLink = pickString(chosen, "appLink", "deepLink", "url", "link",
            "landing", "landingUrl");
        // appLink lookup order: top-level aliases, the same aliases inside customerParams, then
        // action_parameters.
        if (appLink == null) {
            JSONObject customerParams = chosen.optJSONObject("customerParams");
            if (customerParams != null) {
                appLink = pickString(customerParams, "appLink", "deepLink", "url", "link",
                    "landing", "landingUrl");
            }
        }
        if (appLink == null) {
            // appLink 也可能放在 action_parameters 的 JSON 串里
            String actionParameters = pickString(chosen, ACTION_PARAMS_KEY);
            appLink = extractUrlFromActionParams(actionParameters);
        }
        // taskId falls back to customerParams and then to params, and only under task_id or
        // taskId, not clickTaskId.
        String taskId = pickString(chosen, "taskId", "task_id", "clickTaskId");
        if (taskId == null) {
            JSONObject customerParams = chosen.optJSONObject("customerParams");
            if (customerParams != null) {
                taskId = pickString(customerParams, "taskId", "task_id");
            }
            JSONObject paramsObj = chosen.optJSONObject("params");
            if (taskId == null && paramsObj != null) {
                taskId = pickString(paramsObj, "taskId", "task_id");
            }
        }
        // messageId is read only from the top level; the bare key id is the last alias tried.
        String messageId = pickString(chosen, "messageId", "message_id", "msgId",
            "msg_id", "messageID", "id");
        String uuid = pickString(chosen, "uuid");
        if (uuid == null) {
            JSONObject customerParams = chosen.optJSONObject("customerParams");
            if (customerParams != null) {
                uuid = pickString(customerParams, "uuid");
            }
        }
        // params is preferred; customerParams is used only when params is missing or holds no
        // scalar values, so {"params":{"a":{}},"customerParams":{"b":1}} gives {b=1}.
        JSONObject params = chosen.optJSONObject("params");
        Map<String, String> paramMap = jsonToStringMap(params);
        if (paramMap == null || paramMap.isEmpty()) {
            JSONObject customerParams = chosen.optJSONObject("customerParams");
            paramMap = jsonToStringMap(customerParams);
        }
        return new Payload(title, content, appLink, paramMap, taskId, messageId, uuid);
    }

    /**
     * 从 action_parameters 字段中提取 appLink。
     * - JSON 对象 → 取 `url`
     * - 兜底：原值本身是 `/pages/...` 相对路径也直接命中
     */
    private static String extractUrlFromActionParams(String raw) {
        if (isEmpty(raw)) {
            return null;
        }
        try {
            String trimmed = raw.trim();
            // Only a brace counts as JSON here; any other non-empty value is kept only as a
            // /pages/ path.
            if (trimmed.charAt(0) != '{') {
                return trimmed.startsWith("/pages/") ? trimmed : null;
            }
            JSONObject obj = new JSONObject(trimmed);
            String url = obj.optString(ACTION_PARAM_URL_KEY, null);
            return isEmpty(url) ? null : url;
        } catch (Exception e) {
            Log.w(TAG, "action_parameters 解析失败: " + e.getMessage()
                + " raw=" + safePrefix(raw));
            return null;
        }
    }

    /** 把 Payload 字段写入 Intent，并加上渠道、通知 ID 等通用 extras。 */
    public static void putAll(Intent intent, String vendor, int notifyId, Payload payload,
                              String fallbackTitle, String fallbackContent) {
        // A null intent is ignored; a null payload still writes vendor, channel, notify id and any
        // non-null fallback text.
        if (intent == null) {
            return;
        }
        if (vendor != null) {
            intent.putExtra(EXTRA_PUSH_VENDOR, vendor);
        }
        intent.putExtra(EXTRA_PUSH_CHANNEL, vendor);
        intent.putExtra(EXTRA_PUSH_NOTIFY_ID, notifyId);

        if (payload != null) {
            if (!isEmpty(payload.appLink)) {
                intent.putExtra(EXTRA_APP_LINK, payload.appLink);
            }
            if (!isEmpty(payload.messageId)) {
                intent.putExtra(EXTRA_PUSH_MSG_ID, payload.messageId);
            }
            if (!isEmpty(payload.uuid)) {
                intent.putExtra(EXTRA_PUSH_UUID, payload.uuid);
            }
            if (payload.params != null && !payload.params.isEmpty()) {
                intent.putExtra(EXTRA_PARAMS, mapToJson(payload.params));
            }
            // Payload title and content override the fallbacks, which this branch writes only when
            // non-blank, while the no-payload branch below writes any non-null value, even a blank
            // one.
            if (!isEmpty(payload.title)) {
                fallbackTitle = payload.title;
            }
            if (!isEmpty(payload.content)) {
                fallbackContent = payload.content;
            }
            if (!isEmpty(fallbackTitle)) {
                intent.putExtra(EXTRA_PUSH_TITLE, fallbackTitle);
            }
            if (!isEmpty(fallbackContent)) {
                intent.putExtra(EXTRA_PUSH_CONTENT, fallbackContent);
            }
        } else {
            if (fallbackTitle != null) {
                intent.putExtra(EXTRA_PUSH_TITLE, fallbackTitle);
            }
            if (fallbackContent != null) {
                intent.putExtra(EXTRA_PUSH_CONTENT, fallbackContent);
            }
        }

        Log.i(TAG, "[" + vendor + "] putAll extras: "
            + "appLink=" + safe(payload == null ? null : payload.appLink)
            + " params=" + (payload == null || payload.params == null ? "{}" : mapToJson(payload.params))
            + " taskId=" + safe(payload == null ? null : payload.taskId)
            + " uuid=" + safe(payload == null ? null : payload.uuid));
    }

    private static String pickString(JSONObject obj, String... keys) {
        if (obj == null) {
            return null;
        }
        for (String k : keys) {
            // has and isNull skip absent keys and JSON null, so an explicit null falls through to
            // the next alias.
            if (!obj.has(k) || obj.isNull(k)) {
                continue;
            }
            Object v = obj.opt(k);
            if (v == null) {
                continue;
            }
            return String.valueOf(v);
        }
        return null;
    }

    private static Map<String, String> jsonToStringMap(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        Map<String, String> out = new HashMap<>();
        Iterator<String> it = obj.keys();
        while (it.hasNext()) {
            String k = it.next();
            if (obj.isNull(k)) {
                continue;
            }
            Object v = obj.opt(k);
            if (v == null) {
                continue;
            }
            // Nested objects and arrays are dropped and scalars stringified, e.g. {"a":1,"b":[2]}
            // gives {a="1"}.
            if (v instanceof JSONObject || v instanceof JSONArray) {
                continue;
            }
            out.put(k, String.valueOf(v));
        }
        // An empty result returns null rather than an empty map, which lets parse fall back to
        // customerParams.
        return out.isEmpty() ? null : out;
    }

    /**
     * Flattens the map into a JSON string for the params extra; a null or empty map gives {}.
     */
    private static String mapToJson(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return "{}";
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (Exception ignored) {
                // JSONObject.put 仅在 key=null 时抛错，忽略即可
            }
        }
        return json.toString();
    }

    private static boolean isEmpty(String s) {
        // Blank strings count as empty, so a whitespace-only payload field is treated as missing.
        return s == null || s.trim().isEmpty();
    }

    private static String safe(String s) {
        if (s == null) {
            return "null";
        }
        // Caps logged values at 80 characters plus an ellipsis; safePrefix below caps at 64.
        return s.length() > 80 ? s.substring(0, 80) + "..." : s;
    }

    private static String safePrefix(String s) {
        if (s == null) {
            return "null";
        }
        return s.length() > 64 ? s.substring(0, 64) + "..." : s;
    }
}
