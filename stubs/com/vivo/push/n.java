// Stand-in for the vivo push SDK's client manager (the SDK is not served on Maven Central): holds
// the app context, sends commands to the push core, and says whether the command check is on.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.restructure.a_2;

public final class n {
    private static final n INSTANCE = new n();
    private volatile Context context;
    private volatile boolean commandCheck;

    public static n a() {
        return INSTANCE;
    }

    public void a(w command) {
        com.vivo.push.a.a.a(context, a_2.a().e().m(), command);
    }

    public boolean g() {
        return commandCheck;
    }

    public void setCommandCheck(boolean on) {
        commandCheck = on;
    }

    public Context getContext() {
        return context;
    }

    void setContext(Context context) {
        this.context = context;
    }
}
