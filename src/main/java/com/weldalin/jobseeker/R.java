package com.weldalin.jobseeker;

public final class R {
    private R() {
    }


    public static final class color {
        private color() {
        }

        public static int splash_window_background = 0x7f04006a;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher_background = 0x7f0600be;
        public static int kaiping = 0x7f0600c6;
        public static int launch_screen = 0x7f0600c7;
        public static int splash = 0x7f0600e4;
        public static int splash_logo = 0x7f0600e5;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f0c0009;
        public static int ic_launcher_foreground = 0x7f0c000a;
        public static int ic_launcher_monochrome = 0x7f0c000b;
        public static int ic_launcher_round = 0x7f0c000c;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f0d001b;
    }

    public static final class style {
        private style() {
        }

        public static int DCloudActivityTheme = 0x7f0e00a5;
        public static int LaunchTheme = 0x7f0e00ae;
        public static int SplashEntryTheme = 0x7f0e00d0;
    }
}
