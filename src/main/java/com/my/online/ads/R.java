package com.my.online.ads;

public final class R {
    public static final class drawable {
        public static final int ic_action_search=0x7f02000c;
        public static final int ic_launcher=0x7f02000f;
    }
    public static final class id {
        public static final int menu_close=0x7f0a001c;
        public static final int menu_open=0x7f0a001b;
        public static final int menu_welcome=0x7f0a001a;
        public static final int online_add_close=0x7f0a0019;
        public static final int online_add_disable=0x7f0a0018;
        public static final int online_add_no=0x7f0a0016;
        public static final int online_add_title=0x7f0a0014;
        public static final int online_add_webview=0x7f0a0017;
        public static final int online_add_yes=0x7f0a0015;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int online_add_dialog_close=0x7f030004;
        public static final int online_add_dialog_generic=0x7f030005;
    }
    public static final class menu {
        public static final int activity_main=0x7f090000;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f070002;
        public static final int menu_settings=0x7f070003;
        public static final int title_activity_main=0x7f070004;
    }
    public static final class style {
        public static final int AppTheme=0x7f080001;
    }
}
