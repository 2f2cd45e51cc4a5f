package com.xiaomi.verificationsdk;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int passport_progressbar_indeterminate_bg_light = 2131232002;
        public static final int passport_progressbar_indeterminate_circle_light = 2131232003;
        public static final int verfication_progressbar_circle = 2131232057;
        public static final int verifaction_progressbar_indeterminate_light = 2131232058;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int verify_dialog = 2131558699;

        private layout() {
        }
    }

    public static final class string {
        public static final int access_denied_info = 2131820571;
        public static final int network_error_info = 2131821162;
        public static final int network_timeout_info = 2131821163;
        public static final int progressbar_title = 2131821287;
        public static final int system_error_info = 2131821386;
        public static final int unknown_error_info = 2131821478;

        private string() {
        }
    }

    public static final class dimen {
        public static final int passport_progressbar_size = 2131166263;

        private dimen() {
        }
    }

    public static final class id {
        public static final int verify_ProgressBar = 2131362550;
        public static final int verify_webView = 2131362552;

        private id() {
        }
    }

    public static final class style {
        public static final int Passport_Widget_ProgressBar = 2131886503;

        private style() {
        }
    }
}
