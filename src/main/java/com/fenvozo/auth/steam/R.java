package com.fenvozo.auth.steam;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int stove_auth_steam_background = 0x7f0700ef;
        public static final int stove_auth_steam_close_button = 0x7f0700f0;
        public static final int stove_auth_steam_close_button_default = 0x7f0700f1;
        public static final int stove_auth_steam_close_button_pressed = 0x7f0700f2;
        public static final int stove_auth_steam_progress = 0x7f0700f3;
        public static final int stove_auth_steam_progress_background = 0x7f0700f4;
        public static final int stove_auth_steam_progress_bar = 0x7f0700f5;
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

        public static final int stove_auth_steam_login = 0x7f0c0091;
        public static final int stove_auth_steam_progress = 0x7f0c0092;
    }

    public static final class string {
        private string() {
        }

        public static final int stove_auth_steam_back_button = 0x7f11012d;
        public static final int stove_auth_steam_background = 0x7f11012e;
        public static final int stove_auth_steam_bottom = 0x7f11012f;
        public static final int stove_auth_steam_close_button = 0x7f110130;
    }
}
