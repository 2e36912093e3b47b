// Stand-in for the vivo push SDK's core locator (not served on Maven Central): names the package of
// the phone's push core.
package com.vivo.push.restructure;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private final Core core = new Core();

    public static a_2 a() {
        return INSTANCE;
    }

    public Core e() {
        return core;
    }

    public static final class Core {
        public String m() {
            return "com.vivo.pushservice";
        }
    }
}
