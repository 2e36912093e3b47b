// Stand-in for the vivo push SDK's notification info (not served on Maven Central): what an
// arrival carries, handed to the extension service.
package com.vivo.push.model;

public class RemoteNotificationInfo {
    private final RemoteNotificationContent content;

    public RemoteNotificationInfo(RemoteNotificationContent content) {
        this.content = content;
    }

    public RemoteNotificationContent getContent() {
        return content;
    }
}
