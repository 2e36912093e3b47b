// Stand-in for the vivo push SDK's command sender (not served on Maven Central): a command goes to
// the push core as a broadcast addressed to the core's package, its fields as extras.
package com.vivo.push.a;

import android.content.Context;
import android.content.Intent;

public final class a {
    public static final String ACTION_COMMAND = "com.vivo.push.action.COMMAND";

    public static void a(Context context, String target, com.vivo.push.w command) {
        Intent intent = new Intent(ACTION_COMMAND);
        intent.setPackage(target);
        intent.putExtra("command", command.getName());
        command.writeTo(intent);
        context.sendBroadcast(intent);
    }
}
