package com.caldalix.mylib;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int fade_in = 0x7f01001e;
        public static int fade_out = 0x7f01001f;
        public static int slide_in = 0x7f010034;
        public static int slide_out = 0x7f010035;

        private anim() {
        }
    }

    public static final class color {
        public static int black = 0x7f06003a;
        public static int blue = 0x7f06003b;
        public static int bottom_bar = 0x7f06003c;
        public static int bottom_bgr = 0x7f06003d;
        public static int disabled = 0x7f060085;
        public static int green = 0x7f06008a;
        public static int grey = 0x7f06008b;
        public static int icons_blue = 0x7f06008f;
        public static int light_blue = 0x7f060090;
        public static int light_grey = 0x7f060091;
        public static int light_grey2 = 0x7f060092;
        public static int light_white = 0x7f060093;
        public static int logoblue = 0x7f060094;
        public static int opacity = 0x7f060361;
        public static int opacity_30 = 0x7f060362;
        public static int pbblue = 0x7f060364;
        public static int permission_text = 0x7f060365;
        public static int permission_title = 0x7f060366;
        public static int purple_200 = 0x7f06036f;
        public static int purple_500 = 0x7f060370;
        public static int purple_700 = 0x7f060371;
        public static int red = 0x7f060372;
        public static int teal_200 = 0x7f06037f;
        public static int teal_700 = 0x7f060380;
        public static int text_blue = 0x7f060381;
        public static int text_gray = 0x7f060382;
        public static int text_grey = 0x7f060383;
        public static int transparent_background = 0x7f060386;
        public static int white = 0x7f060396;

        private color() {
        }
    }

    public static final class drawable {
        public static int atte = 0x7f0800ba;
        public static int blue_button = 0x7f0800bf;
        public static int button_green_background = 0x7f0800ca;
        public static int corner_white_background = 0x7f0800de;
        public static int ic_apps = 0x7f0800f2;
        public static int ic_att = 0x7f0800f5;
        public static int ic_att_red = 0x7f0800f6;
        public static int ic_launcher_background = 0x7f08010d;
        public static int ic_launcher_foreground = 0x7f08010e;
        public static int ic_push_clean = 0x7f08011a;
        public static int ic_rocket_svg = 0x7f08011c;
        public static int ic_tumbler_on = 0x7f080121;
        public static int main_progress_green = 0x7f08013b;
        public static int main_progress_orange = 0x7f08013c;
        public static int main_progress_red = 0x7f08013d;
        public static int notify_button_shape = 0x7f080215;
        public static int rounded_rect_white = 0x7f080220;
        public static int t_bottob_action_button = 0x7f080225;

        private drawable() {
        }
    }

    public static final class id {
        public static int big_button = 0x7f0a008c;
        public static int big_icon = 0x7f0a008d;
        public static int big_text = 0x7f0a008e;
        public static int big_title = 0x7f0a008f;
        public static int but = 0x7f0a00a2;
        public static int button_shape = 0x7f0a00a8;
        public static int button_text = 0x7f0a00a9;
        public static int image = 0x7f0a0146;
        public static int imageatt = 0x7f0a014e;
        public static int iv_apps = 0x7f0a0165;
        public static int layout = 0x7f0a0169;
        public static int ll_app = 0x7f0a017f;
        public static int notif_pb_green = 0x7f0a029a;
        public static int notif_pb_orange = 0x7f0a029b;
        public static int notif_pb_red = 0x7f0a029c;
        public static int notif_tv_progress = 0x7f0a029d;
        public static int notifyButton = 0x7f0a02a1;
        public static int notifyIcon = 0x7f0a02a2;
        public static int notifyText = 0x7f0a02a3;
        public static int notifyTitle = 0x7f0a02a4;
        public static int permission_app_name = 0x7f0a02c9;
        public static int permission_icon = 0x7f0a02ca;
        public static int push_button = 0x7f0a02db;
        public static int textView = 0x7f0a034c;
        public static int tv_description = 0x7f0a0371;
        public static int tv_permission_title = 0x7f0a0372;

        private id() {
        }
    }

    public static final class layout {
        public static int custom_big_notification = 0x7f0d0027;
        public static int custom_notification = 0x7f0d0029;
        public static int deviceh_notification = 0x7f0d0039;
        public static int deviceh_notification_s = 0x7f0d003a;
        public static int f_dialog_permissions = 0x7f0d0042;
        public static int t_push_layout_big = 0x7f0d00da;
        public static int t_push_layout_big_xi = 0x7f0d00db;
        public static int t_push_layout_headsup = 0x7f0d00dc;
        public static int t_push_layout_small = 0x7f0d00dd;
        public static int t_push_layout_small_bs = 0x7f0d00de;
        public static int t_push_layout_small_o = 0x7f0d00df;
        public static int t_push_layout_small_xi = 0x7f0d00e0;

        private layout() {
        }
    }

    public static final class string {
        public static int hello_later_button = 0x7f130096;
        public static int permissions_grant = 0x7f130160;
        public static int permissions_text = 0x7f130161;
        public static int permissions_title = 0x7f130162;
        public static int push_button_1 = 0x7f13017a;
        public static int push_button_10 = 0x7f13017b;
        public static int push_button_2 = 0x7f13017c;
        public static int push_button_3 = 0x7f13017d;
        public static int push_button_4 = 0x7f13017e;
        public static int push_button_5 = 0x7f13017f;
        public static int push_button_6 = 0x7f130180;
        public static int push_button_7 = 0x7f130181;
        public static int push_button_8 = 0x7f130182;
        public static int push_button_9 = 0x7f130183;
        public static int push_text_1 = 0x7f130184;
        public static int push_text_10 = 0x7f130185;
        public static int push_text_2 = 0x7f130186;
        public static int push_text_3 = 0x7f130187;
        public static int push_text_4 = 0x7f130188;
        public static int push_text_5 = 0x7f130189;
        public static int push_text_6 = 0x7f13018a;
        public static int push_text_7 = 0x7f13018b;
        public static int push_text_8 = 0x7f13018c;
        public static int push_text_9 = 0x7f13018d;
        public static int push_title_1 = 0x7f13018e;
        public static int push_title_10 = 0x7f13018f;
        public static int push_title_2 = 0x7f130190;
        public static int push_title_3 = 0x7f130191;
        public static int push_title_4 = 0x7f130192;
        public static int push_title_5 = 0x7f130193;
        public static int push_title_6 = 0x7f130194;
        public static int push_title_7 = 0x7f130195;
        public static int push_title_8 = 0x7f130196;
        public static int push_title_9 = 0x7f130197;
        public static int rec_battery_button = 0x7f130198;
        public static int rec_battery_text = 0x7f130199;
        public static int rec_battery_title = 0x7f13019a;
        public static int rec_install_button = 0x7f13019b;
        public static int rec_install_text = 0x7f13019c;
        public static int rec_install_title = 0x7f13019d;
        public static int rec_powercon_button = 0x7f13019e;
        public static int rec_powercon_text = 0x7f13019f;
        public static int rec_powercon_title = 0x7f1301a0;
        public static int rec_powerdis_button = 0x7f1301a1;
        public static int rec_powerdis_text = 0x7f1301a2;
        public static int rec_powerdis_title = 0x7f1301a3;
        public static int rec_remove_button = 0x7f1301a4;
        public static int rec_remove_text = 0x7f1301a5;
        public static int rec_remove_title = 0x7f1301a6;
        public static int reminder_button = 0x7f1301a7;
        public static int reminder_text = 0x7f1301a8;
        public static int reminder_title = 0x7f1301a9;
        public static int service_notif_hbutton = 0x7f1301b5;
        public static int service_notif_lbutton = 0x7f1301b6;
        public static int service_notif_title = 0x7f1301b7;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_PhoneAssist = 0x7f14027f;

        private style() {
        }
    }
}
