package com.bravivex.lib;

public final class R {
    private R() {
    }

    public static final class id {
        public static int tv_displayname = 2131297630;
        public static int id_caption = 2131296755;
        public static int id_post_content = 2131296841;
        public static int tv_news = 2131297649;
        public static int lapse_id = 2131296971;
        public static int profile_img = 2131297271;
        public static int img_container = 2131296929;
        public static int menu_arrange1 = 2131297057;
        public static int menu_arrange2 = 2131297058;
        public static int menu_arrange3 = 2131297059;
        public static int pbHeaderProgress = 2131297229;
        public static int layout_arrange = 2131296977;
        public static int layoutday = 2131296981;
        public static int event_list_buttons0 = 2131296630;
        public static int event_list_buttons10 = 2131296632;
        public static int event_list_buttons11 = 2131296634;
        public static int post_image = 2131297250;
        public static int sharetopublic = 2131297429;

        private id() {
        }
    }

    public static final class string {
        public static int app_name = 2131886163;
        public static int appid = 2131886166;
        public static int imp_dates = 2131886254;
        public static int date_format = 2131886218;

        private string() {
        }
    }

    public static final class layout {
        public static int img_grid = 2131493029;
        public static int news_items = 2131493145;
        public static int horiz_grid = 2131493016;
        public static int edit_post = 2131492983;
        public static int horiz_grid3 = 2131493019;
        public static int loading = 2131493043;

        private layout() {
        }
    }

    public static final class drawable {
        public static int verdana80_0 = 2131231205;
        public static int images = 2131231029;
        public static int ptserif_0 = 2131231164;
        public static int button_bg_transparent = 2131230880;
        public static int big_card = 2131230863;
        public static int clock_frame_transparent_white = 2131230897;

        private drawable() {
        }
    }

    public static final class raw {
        public static int ptserif = 2131820564;
        public static int verdana80 = 2131820579;

        private raw() {
        }
    }

    public static final class color {
        public static int igreen = 2131099787;
        public static int darkergreen = 2131099728;
        public static int cleargreen = 2131099705;
        public static int list_item_title = 2131099793;
        public static int list_background_pressed = 2131099791;
        public static int card_shadow = 2131099699;
        public static int second_grey = 2131100475;
        public static int card_white = 2131099700;
        public static int orange = 2131100460;
        public static int darkgreen = 2131099729;
        public static int a2darkgreen = 2131099648;
        public static int darkmidgreen = 2131099731;
        public static int counter_text_color = 2131099727;
        public static int green = 2131099778;
        public static int whitegreen = 2131100494;
        public static int counter_text_bg = 2131099726;
        public static int adarkgreen = 2131099676;
        public static int list_divider = 2131099792;
        public static int clickable_blue = 2131099706;
        public static int colorPrimaryDark = 2131099712;
        public static int list_background = 2131099790;
        public static int colorPrimary = 2131099708;
        public static int colorAccent = 2131099707;

        private color() {
        }
    }
}
