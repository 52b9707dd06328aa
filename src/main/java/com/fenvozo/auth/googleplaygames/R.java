package com.fenvozo.auth.googleplaygames;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int frame = 0x7f090123;
    }

    public static final class layout {
        private layout() {
        }

        public static final int stove_auth_gpg_activity_main = 0x7f0c008f;
    }

    public static final class string {
        private string() {
        }

        public static final int stove_auth_google_play_games_another_account = 0x7f110125;
        public static final int stove_auth_google_play_games_continue_message = 0x7f110126;
        public static final int stove_auth_google_play_games_existing_account = 0x7f110127;
        public static final int stove_auth_google_play_games_select_account = 0x7f110128;
    }

    public static final class style {
        private style() {
        }

        public static final int Stove_Auth_GooglePlayGames = 0x7f120130;
        public static final int Stove_Auth_GooglePlayGames_Alert = 0x7f120131;
    }
}
