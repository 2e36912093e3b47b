/*
 * Runs an arriving extension notification command. It checks the command, the extension service,
 * an optional three-value check and the notification info, then starts task q on an executor and
 * schedules task s after a delay taken from the command. Each early exit reports a code through
 * a(int). The atomic flag lets access$6900 send the acknowledgement to the core at most once,
 * however many callers reach it.
 */
package com.vivo.push.h;

import com.vivo.push.model.RemoteNotificationContent;
import com.vivo.push.model.RemoteNotificationInfo;
import com.vivo.push.restructure.a_2;
import com.vivo.push.sdk.IPushExtensionService;

import java.util.concurrent.atomic.AtomicBoolean;

public final class p extends ai {
    /**
     * False until access$6900 sends its first acknowledgement; it is never reset, so this task
     * acknowledges at most once.
     */
    AtomicBoolean e = new AtomicBoolean(false);
    /**
     * Set through a(IPushExtensionService); if it is still null when a(w) runs, the task stops
     * with code 2814 before anything is sent.
     */
    IPushExtensionService c;
    /**
     * Id returned when s is scheduled in a(w); stays -1 if the task returns earlier.
     */
    int d = -1;

    p(com.vivo.push.w pushCommand) {
        super(pushCommand);
    }

    public final void a(IPushExtensionService iPushExtensionService) {
        this.c = iPushExtensionService;
    }

    @Override
    protected final void a(com.vivo.push.w pushCommand) {
        if (pushCommand == null) {
            com.vivo.push.util.w.a("OnExtensionNotificationArriveTask", "pushCommand is null");
            return;
        }

        com.vivo.push.b.m arriveCommand = (com.vivo.push.b.m) pushCommand;
        if (this.c == null) {
            com.vivo.push.util.w.a("OnExtensionNotificationArriveTask", "mPushExtensionCallback is null");
            a(2814);
            return;
        }

        // Passes a new h command carrying the message id from k(), as a string, to n.a() before
        // the remaining checks run.
        com.vivo.push.n.a().a(new com.vivo.push.b.h(String.valueOf(arriveCommand.k())));
        // The local value from ak.c is checked against the command's e() and l() only when
        // n.a().g() is true; a failed check reports 1021 and nothing is dispatched.
        if (com.vivo.push.n.a().g()) {
            String localValue = com.vivo.push.util.ak.c(a_3);
            String commandValue = arriveCommand.e();
            String commandCheck = arriveCommand.l();
            if (!a(localValue, commandValue, commandCheck)) {
                a(1021);
                return;
            }
        }

        RemoteNotificationInfo info = arriveCommand.f();
        if (info == null) {
            a(2815);
            return;
        }

        // q and s both get this task, the command and the info; q starts right away on the
        // executor from i.a().
        com.vivo.push.util.i.a().execute(new q(this, arriveCommand, info));
        // The delay is (h() - 1) seconds in milliseconds: h() = 5 gives 4000 ms. The id returned
        // by the scheduler goes into d.
        this.d = com.vivo.push.util.f.a().a(new s(this, arriveCommand, info), (arriveCommand.h() - 1) * 1000L);
        com.vivo.push.util.w.c("OnExtensionNotificationArriveTask", "dispatch to service:" + arriveCommand.k()
                + " arriveTime" + arriveCommand.g() + " taskId:" + this.d);
    }

    // Sends the acknowledgement to the core only once.
    static void access$6900(p task, com.vivo.push.b.m command, RemoteNotificationContent content) {
        // Checked and marked in one step before sending, so a later or concurrent call returns
        // early even if the send below throws.
        if (!task.e.compareAndSet(false, true)) {
            com.vivo.push.util.w.c("OnExtensionNotificationArriveTask", "already ack to core");
            return;
        }
        // The acknowledgement is a new m that carries the content, the message id from k(), the
        // arrival time from g() and the current time.
        com.vivo.push.b.m ackCommand = new com.vivo.push.b.m();
        ackCommand.a(content);
        ackCommand.c(command.k());
        ackCommand.a(command.g());
        ackCommand.b(System.currentTimeMillis());
        String coreTarget = a_2.a().e().m();
        com.vivo.push.a.a.a(task.a_3, coreTarget, ackCommand);
    }
}
