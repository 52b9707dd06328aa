package com.fenvozo.iap.google;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int background = 0x7f090063;
        public static final int progress = 0x7f0901d8;
        public static final int progress_bar = 0x7f0901da;
        public static final int web_view = 0x7f090296;
    }

    public static final class layout {
        private layout() {
        }

        public static final int stove_iap_google_repayment = 0x7f0c00b0;
        public static final int stove_iap_progress = 0x7f0c00b1;
    }

    public static final class style {
        private style() {
        }

        public static final int Stove_Auth_UI = 0x7f120132;
        public static final int Stove_Auth_UI_ProgressBar_Horizontal = 0x7f120133;

    }
}
