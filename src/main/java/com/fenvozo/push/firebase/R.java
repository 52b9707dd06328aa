package com.fenvozo.push.firebase;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int pushImage = 0x7f0901e1;
    }

    public static final class layout {
        private layout() {
        }

        public static final int stove_push_custom_noticiation_collapsed = 0x7f0c00b2;
    }

    public static final class string {
        private string() {
        }

        public static final int stove_push_image = 0x7f11025e;
    }
}
