// Stand-in for the vivo push SDK's extension service interface (not served on Maven Central): it
// gets an arriving notification and answers with the content to show.
package com.vivo.push.sdk;

import com.vivo.push.model.RemoteNotificationContent;
import com.vivo.push.model.RemoteNotificationInfo;

public interface IPushExtensionService {
    RemoteNotificationContent onNotificationArrive(RemoteNotificationInfo info);
}
