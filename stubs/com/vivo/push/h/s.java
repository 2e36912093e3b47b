// Stand-in for the vivo push SDK's timeout step (not served on Maven Central): acknowledges to the
// core with the arrival's original content.
package com.vivo.push.h;

import com.vivo.push.model.RemoteNotificationInfo;

final class s implements Runnable {
    private final p task;
    private final com.vivo.push.b.m command;
    private final RemoteNotificationInfo info;

    s(p task, com.vivo.push.b.m command, RemoteNotificationInfo info) {
        this.task = task;
        this.command = command;
        this.info = info;
    }

    @Override
    public void run() {
        p.access$6900(task, command, info.getContent());
    }
}
