// Stand-in for the vivo push SDK's command base (not served on Maven Central): a named command
// that writes its fields into the Intent that carries it.
package com.vivo.push;

import android.content.Intent;

public abstract class w {
    private final String name;

    protected w(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public abstract void writeTo(Intent intent);
}
