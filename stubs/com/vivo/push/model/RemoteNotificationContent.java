// Stand-in for the vivo push SDK's notification content (not served on Maven Central).
package com.vivo.push.model;

public class RemoteNotificationContent {
    private final String title;
    private final String content;

    public RemoteNotificationContent(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
