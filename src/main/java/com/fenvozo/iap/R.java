package com.fenvozo.iap;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int stove_iap_background = 0x7f070176;
        public static final int stove_iap_close_button = 0x7f070177;
        public static final int stove_iap_close_button_default = 0x7f070178;
        public static final int stove_iap_close_button_pressed = 0x7f070179;
        public static final int stove_iap_progress = 0x7f07017a;
        public static final int stove_iap_progress_background = 0x7f07017b;
        public static final int stove_iap_progress_bar = 0x7f07017c;
    }

    public static final class string {
        private string() {
        }

        public static final int stove_iap_10 = 0x7f11022f;
        public static final int stove_iap_1000 = 0x7f110230;
        public static final int stove_iap_10001 = 0x7f110231;
        public static final int stove_iap_10002 = 0x7f110232;
        public static final int stove_iap_10004 = 0x7f110233;
        public static final int stove_iap_10005 = 0x7f110234;
        public static final int stove_iap_10007 = 0x7f110235;
        public static final int stove_iap_11 = 0x7f110236;
        public static final int stove_iap_12 = 0x7f110237;
        public static final int stove_iap_2 = 0x7f110238;
        public static final int stove_iap_20001 = 0x7f110239;
        public static final int stove_iap_20002 = 0x7f11023a;
        public static final int stove_iap_20003 = 0x7f11023b;
        public static final int stove_iap_20005 = 0x7f11023c;
        public static final int stove_iap_30000 = 0x7f11023d;
        public static final int stove_iap_30001 = 0x7f11023e;
        public static final int stove_iap_30003 = 0x7f11023f;
        public static final int stove_iap_30004 = 0x7f110240;
        public static final int stove_iap_30005 = 0x7f110241;
        public static final int stove_iap_30006 = 0x7f110242;
        public static final int stove_iap_30009 = 0x7f110243;
        public static final int stove_iap_30010 = 0x7f110244;
        public static final int stove_iap_30011 = 0x7f110245;
        public static final int stove_iap_30012 = 0x7f110246;
        public static final int stove_iap_30013 = 0x7f110247;
        public static final int stove_iap_30014 = 0x7f110248;
        public static final int stove_iap_30016 = 0x7f110249;
        public static final int stove_iap_30017 = 0x7f11024a;
        public static final int stove_iap_40001 = 0x7f11024b;
        public static final int stove_iap_40005 = 0x7f11024c;
        public static final int stove_iap_40006 = 0x7f11024d;
        public static final int stove_iap_50001 = 0x7f11024e;
        public static final int stove_iap_93104 = 0x7f11024f;
        public static final int stove_iap_93105 = 0x7f110250;
        public static final int stove_iap_93106 = 0x7f110251;
        public static final int stove_iap_93204 = 0x7f110252;
        public static final int stove_iap_93206 = 0x7f110253;
        public static final int stove_iap_93399 = 0x7f110254;
        public static final int stove_iap_99998 = 0x7f110255;
        public static final int stove_iap_99999 = 0x7f110256;
        public static final int stove_iap_back_button = 0x7f110257;
        public static final int stove_iap_background = 0x7f110258;
        public static final int stove_iap_bottom = 0x7f110259;
        public static final int stove_iap_close_button = 0x7f11025a;
        public static final int stove_iap_confirm = 0x7f11025b;
        public static final int stove_iap_purchase_error = 0x7f11025c;
        public static final int stove_iap_try_again = 0x7f11025d;
    }
}
