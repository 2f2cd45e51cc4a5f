package com.miui.blur;

public final class R {
    public static final class string {
        public static final int app_name = 2131820615;

        private string() {
        }
    }

    private R() {
    }
}
