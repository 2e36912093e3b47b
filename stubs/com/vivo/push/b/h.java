// Stand-in for the vivo push SDK's arrival receipt command (not served on Maven Central).
package com.vivo.push.b;

import android.content.Intent;

public final class h extends com.vivo.push.w {
    private final String messageId;

    public h(String messageId) {
        super("arrive_receipt");
        this.messageId = messageId;
    }

    @Override
    public void writeTo(Intent intent) {
        intent.putExtra("message_id", messageId);
    }
}
