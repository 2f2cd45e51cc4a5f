package com.miui.bugreport.logprovider;

public final class R {
    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static final int default_log_paths = 2132017152;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131820615;
    }
}
