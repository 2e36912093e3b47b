// Stand-in for the vivo push SDK's extension-notification command (not served on Maven Central):
// the arrival the core sends (message id, arrive time, timeout, value and its check, notification
// info) and the acknowledgement sent back (content and ack time).
package com.vivo.push.b;

import android.content.Intent;

import com.vivo.push.model.RemoteNotificationContent;
import com.vivo.push.model.RemoteNotificationInfo;

public final class m extends com.vivo.push.w {
    private long messageId;
    private long arriveTime;
    private long ackTime;
    private int timeoutSeconds;
    private String value;
    private String check;
    private RemoteNotificationInfo info;
    private RemoteNotificationContent content;

    public m() {
        super("extension_notification");
    }

    public m(long messageId, long arriveTime, int timeoutSeconds, String value, String check,
             RemoteNotificationInfo info) {
        this();
        this.messageId = messageId;
        this.arriveTime = arriveTime;
        this.timeoutSeconds = timeoutSeconds;
        this.value = value;
        this.check = check;
        this.info = info;
    }

    public long k() {
        return messageId;
    }

    public long g() {
        return arriveTime;
    }

    public int h() {
        return timeoutSeconds;
    }

    public String e() {
        return value;
    }

    public String l() {
        return check;
    }

    public RemoteNotificationInfo f() {
        return info;
    }

    public void a(RemoteNotificationContent content) {
        this.content = content;
    }

    public void c(long messageId) {
        this.messageId = messageId;
    }

    public void a(long arriveTime) {
        this.arriveTime = arriveTime;
    }

    public void b(long ackTime) {
        this.ackTime = ackTime;
    }

    @Override
    public void writeTo(Intent intent) {
        intent.putExtra("message_id", messageId);
        intent.putExtra("arrive_time", arriveTime);
        intent.putExtra("ack_time", ackTime);
        if (content != null) {
            intent.putExtra("title", content.getTitle());
            intent.putExtra("content", content.getContent());
        }
    }
}
