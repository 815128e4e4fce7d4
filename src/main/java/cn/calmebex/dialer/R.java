package cn.calmebex.dialer;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int ic_notification_logo = 2131165311;
        public static int kd_auth_bg = 2131165321;
        public static int kd_check_off = 2131165322;
        public static int kd_check_on = 2131165323;
        public static int launch_background = 2131165324;
        public static int launch_logo_full = 2131165325;
        public static int splash_transparent = 2131165340;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher_full = 2131492864;
    }

    public static final class color {
        private color() {}
        public static int launch_background = 2131034176;
        public static int splash_icon_background = 2131034207;
    }

    public static final class style {
        private style() {}
        public static int KdPrivacyDialog = 2131624100;
        public static int LaunchThemeFullLogo = 2131624101;
        public static int NormalTheme = 2131624102;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 2131755008;
        public static int network_security_config = 2131755009;
    }
}
