package com.fenvozo.view;

public final class R {
    private R() {
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int stove_view_popup_height_margin = 0x7f0601b6;
        public static final int stove_view_popup_land_height_margin = 0x7f0601b7;
        public static final int stove_view_popup_land_width_margin = 0x7f0601b8;
        public static final int stove_view_popup_width_margin = 0x7f0601b9;
        public static final int stove_view_top_close_button_landscape_translation_x = 0x7f0601ba;
        public static final int stove_view_top_close_button_landscape_translation_x_rtl = 0x7f0601bb;
        public static final int stove_view_top_close_button_landscape_translation_y = 0x7f0601bc;
        public static final int stove_view_top_close_button_portrait_translation_x = 0x7f0601bd;
        public static final int stove_view_top_close_button_portrait_translation_y = 0x7f0601be;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int stove_view_close_button_template_1 = 0x7f07017d;
        public static final int stove_view_close_button_template_1_default = 0x7f07017e;
        public static final int stove_view_close_button_template_1_pressed = 0x7f07017f;
        public static final int stove_view_close_button_template_2 = 0x7f070180;
        public static final int stove_view_close_button_template_2_default = 0x7f070181;
        public static final int stove_view_close_button_template_2_pressed = 0x7f070182;
        public static final int stove_view_close_button_template_3 = 0x7f070183;
        public static final int stove_view_close_button_template_3_default = 0x7f070184;
        public static final int stove_view_close_button_template_3_pressed = 0x7f070185;
        public static final int stove_view_close_button_template_4 = 0x7f070186;
        public static final int stove_view_close_button_template_4_default = 0x7f070187;
        public static final int stove_view_close_button_template_4_pressed = 0x7f070188;
        public static final int stove_view_close_button_template_5 = 0x7f070189;
        public static final int stove_view_close_button_template_5_default = 0x7f07018a;
        public static final int stove_view_close_button_template_5_pressed = 0x7f07018b;
        public static final int stove_view_close_button_template_6 = 0x7f07018c;
        public static final int stove_view_close_button_template_6_default = 0x7f07018d;
        public static final int stove_view_close_button_template_6_pressed = 0x7f07018e;
        public static final int stove_view_ic_back_default = 0x7f07018f;
        public static final int stove_view_ic_back_disabled = 0x7f070190;
        public static final int stove_view_ic_back_pressed = 0x7f070191;
        public static final int stove_view_ic_check_default = 0x7f070192;
        public static final int stove_view_ic_check_pressed = 0x7f070193;
        public static final int stove_view_ic_close_default = 0x7f070194;
        public static final int stove_view_ic_close_pressed = 0x7f070195;
        public static final int stove_view_ic_forward_default = 0x7f070196;
        public static final int stove_view_ic_forward_disabled = 0x7f070197;
        public static final int stove_view_ic_forward_pressed = 0x7f070198;
        public static final int stove_view_ic_home_default = 0x7f070199;
        public static final int stove_view_ic_home_disabled = 0x7f07019a;
        public static final int stove_view_ic_home_pressed = 0x7f07019b;
        public static final int stove_view_ic_refresh_default = 0x7f07019c;
        public static final int stove_view_ic_refresh_disabled = 0x7f07019d;
        public static final int stove_view_ic_refresh_pressed = 0x7f07019e;
        public static final int stove_view_navigation_back_button = 0x7f07019f;
        public static final int stove_view_navigation_check_button = 0x7f0701a0;
        public static final int stove_view_navigation_close_button = 0x7f0701a1;
        public static final int stove_view_navigation_forward_button = 0x7f0701a2;
        public static final int stove_view_navigation_home_button = 0x7f0701a3;
        public static final int stove_view_navigation_refresh_button = 0x7f0701a4;
        public static final int stove_view_progress = 0x7f0701a5;
        public static final int stove_view_progress_background = 0x7f0701a6;
        public static final int stove_view_progress_bar = 0x7f0701a7;
    }

    public static final class id {
        private id() {
        }

        public static final int back = 0x7f090061;
        public static final int background = 0x7f090063;
        public static final int bottom = 0x7f09006a;
        public static final int close = 0x7f09009d;
        public static final int forward = 0x7f090120;
        public static final int frame = 0x7f090123;
        public static final int home = 0x7f090134;
        public static final int progress = 0x7f0901d8;
        public static final int progress_bar = 0x7f0901da;
        public static final int refresh = 0x7f0901e7;
        public static final int top_close_button = 0x7f090272;
        public static final int web_view = 0x7f090296;
    }

    public static final class layout {
        private layout() {
        }

        public static final int stove_view_activity_main = 0x7f0c00b3;
        public static final int stove_view_fragment_full = 0x7f0c00b4;
        public static final int stove_view_fragment_popup = 0x7f0c00b5;
        public static final int stove_view_progress = 0x7f0c00b6;
    }

    public static final class string {
        private string() {
        }

        public static final int stove_view_close_button = 0x7f11025f;
        public static final int stove_view_do_not_show = 0x7f110260;
        public static final int stove_view_do_not_show_never = 0x7f110261;
        public static final int stove_view_popup_land_ratio = 0x7f110262;
        public static final int stove_view_popup_ratio = 0x7f110263;
    }

    public static final class style {
        private style() {
        }

        public static final int Stove_View = 0x7f120134;
    }
}
