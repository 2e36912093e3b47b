// Stand-in for the vivo push SDK's dispatch step (not served on Maven Central): hands the arrival to
// the extension service and acknowledges to the core with the content it returns.
package com.vivo.push.h;

import com.vivo.push.model.RemoteNotificationInfo;

final class q implements Runnable {
    private final p task;
    private final com.vivo.push.b.m command;
    private final RemoteNotificationInfo info;

    q(p task, com.vivo.push.b.m command, RemoteNotificationInfo info) {
        this.task = task;
        this.command = command;
        this.info = info;
    }

    @Override
    public void run() {
        p.access$6900(task, command, task.c.onNotificationArrive(info));
    }
}
