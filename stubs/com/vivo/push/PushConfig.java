// Stand-in for the vivo push SDK's config (not served on Maven Central).
package com.vivo.push;

public class PushConfig {
    public static class Builder {
        public Builder agreePrivacyStatement(boolean agree) {
            return this;
        }

        public PushConfig build() {
            return new PushConfig();
        }
    }
}
