package com.fenvozo.auth.apple;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int stove_auth_apple_background = 0x7f0700e4;
        public static final int stove_auth_apple_close_button = 0x7f0700e5;
        public static final int stove_auth_apple_close_button_default = 0x7f0700e6;
        public static final int stove_auth_apple_close_button_pressed = 0x7f0700e7;
        public static final int stove_auth_apple_progress = 0x7f0700e8;
        public static final int stove_auth_apple_progress_background = 0x7f0700e9;
        public static final int stove_auth_apple_progress_bar = 0x7f0700ea;
    }

    public static final class id {
        private id() {
        }

        public static final int background = 0x7f090063;
        public static final int close_button = 0x7f09009e;
        public static final int progress = 0x7f0901d8;
        public static final int progress_bar = 0x7f0901da;
        public static final int web_view = 0x7f090296;
    }

    public static final class layout {
        private layout() {
        }

        public static final int stove_auth_apple_login = 0x7f0c008c;
        public static final int stove_auth_apple_progress = 0x7f0c008d;
    }

    public static final class string {
        private string() {
        }

        public static final int stove_auth_apple_back_button = 0x7f11011d;
        public static final int stove_auth_apple_background = 0x7f11011e;
        public static final int stove_auth_apple_bottom = 0x7f11011f;
        public static final int stove_auth_apple_close_button = 0x7f110120;
    }
}
