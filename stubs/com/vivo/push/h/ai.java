// Stand-in for the vivo push SDK's task base (not served on Maven Central): a task runs its command
// with the app context of the client, reports result codes and checks commands.
package com.vivo.push.h;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public abstract class ai implements Runnable {
    protected Context a_3;
    private final com.vivo.push.w command;

    public ai(com.vivo.push.w command) {
        this.command = command;
        this.a_3 = com.vivo.push.n.a().getContext();
    }

    @Override
    public final void run() {
        a(command);
    }

    protected abstract void a(com.vivo.push.w command);

    protected final void a(int code) {
        com.vivo.push.util.w.a(getClass().getSimpleName(), "task result code " + code);
    }

    /** True when check is the hex SHA-256 of local + value. */
    protected final boolean a(String local, String value, String check) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((local + value).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(check);
        } catch (Exception e) {
            return false;
        }
    }
}
