package jp.co.cymevan.amaizing_app_demo;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int amaizing_animation = 0x7f020000;
        public static final int amaizing_evtbg = 0x7f020001;
        public static final int amaizing_face_admin = 0x7f020002;
        public static final int amaizing_face_admin_0 = 0x7f020003;
        public static final int amaizing_face_admin_1 = 0x7f020004;
        public static final int amaizing_face_admin_2 = 0x7f020005;
        public static final int amaizing_face_admin_3 = 0x7f020006;
        public static final int amaizing_face_hero = 0x7f020007;
        public static final int amaizing_face_hero_0 = 0x7f020008;
        public static final int amaizing_face_hero_1 = 0x7f020009;
        public static final int amaizing_face_hero_2 = 0x7f02000a;
        public static final int amaizing_face_hero_3 = 0x7f02000b;
        public static final int amaizing_face_heroine = 0x7f02000c;
        public static final int amaizing_face_heroine_0 = 0x7f02000d;
        public static final int amaizing_face_heroine_1 = 0x7f02000e;
        public static final int amaizing_face_heroine_2 = 0x7f02000f;
        public static final int amaizing_face_heroine_3 = 0x7f020010;
        public static final int amaizing_face_none = 0x7f020011;
        public static final int amaizing_obj = 0x7f020012;
        public static final int amaizing_panel = 0x7f020013;
        public static final int amaizing_stage_0 = 0x7f020014;
        public static final int amaizing_stage_1 = 0x7f020015;
        public static final int amaizing_stage_2 = 0x7f020016;
        public static final int amaizing_stage_data_01_1 = 0x7f020017;
        public static final int amaizing_stage_data_01_2 = 0x7f020018;
        public static final int amaizing_stage_data_01_3 = 0x7f020019;
        public static final int amaizing_stage_data_01_4 = 0x7f02001a;
        public static final int amaizing_stage_data_02_1 = 0x7f02001b;
        public static final int amaizing_stage_data_02_2 = 0x7f02001c;
        public static final int amaizing_stage_data_02_3 = 0x7f02001d;
        public static final int amaizing_stage_data_02_4 = 0x7f02001e;
        public static final int amaizing_stage_data_03_1 = 0x7f02001f;
        public static final int amaizing_stage_data_03_2 = 0x7f020020;
        public static final int amaizing_stage_data_03_3 = 0x7f020021;
        public static final int amaizing_stage_data_03_4 = 0x7f020022;
        public static final int amaizing_stage_data_04_1 = 0x7f020023;
        public static final int amaizing_stage_data_04_2 = 0x7f020024;
        public static final int amaizing_stage_data_04_3 = 0x7f020025;
        public static final int amaizing_stage_data_04_4 = 0x7f020026;
        public static final int amaizing_stage_data_05_1 = 0x7f020027;
        public static final int amaizing_stage_data_05_2 = 0x7f020028;
        public static final int amaizing_stage_data_05_3 = 0x7f020029;
        public static final int amaizing_stage_data_05_4 = 0x7f02002a;
        public static final int amaizing_stage_data_06_1 = 0x7f02002b;
        public static final int amaizing_stage_data_06_2 = 0x7f02002c;
        public static final int amaizing_stage_data_06_3 = 0x7f02002d;
        public static final int amaizing_stage_data_06_4 = 0x7f02002e;
        public static final int amaizing_stage_data_07_1 = 0x7f02002f;
        public static final int amaizing_stage_data_07_2 = 0x7f020030;
        public static final int amaizing_stage_data_07_3 = 0x7f020031;
        public static final int amaizing_stage_data_07_4 = 0x7f020032;
        public static final int amaizing_system = 0x7f020033;
        public static final int amaizing_system_png = 0x7f020034;
        public static final int base_hplogo = 0x7f020035;
        public static final int bgm002 = 0x7f020036;
        public static final int bgm006 = 0x7f020037;
        public static final int bgm014 = 0x7f020038;
        public static final int bgm023 = 0x7f020039;
        public static final int bgm024 = 0x7f02003a;
        public static final int bgm044 = 0x7f02003b;
        public static final int ic_launcher = 0x7f02003c;
        public static final int icon = 0x7f02003d;
        public static final int jin001 = 0x7f02003e;
        public static final int jin002 = 0x7f02003f;
        public static final int jin003 = 0x7f020040;
        public static final int notify_panel_notification_icon_bg = 0x7f020041;
        public static final int se001 = 0x7f020042;
        public static final int se002 = 0x7f020043;
        public static final int se044 = 0x7f020044;
        public static final int se048 = 0x7f020045;
        public static final int se049 = 0x7f020046;
        public static final int se050 = 0x7f020047;
        public static final int se051 = 0x7f020048;
    }
    public static final class id {
        public static final int appIcon = 0x7f060001;
        public static final int description = 0x7f060007;
        public static final int notificationLayout = 0x7f060000;
        public static final int progress_bar = 0x7f060006;
        public static final int progress_bar_frame = 0x7f060005;
        public static final int progress_text = 0x7f060002;
        public static final int time_remaining = 0x7f060004;
        public static final int title = 0x7f060003;
    }
    public static final class layout {
        public static final int status_bar_ongoing_event_progress_bar = 0x7f030000;
    }
    public static final class string {
        public static final int app_name = 0x7f040017;
        public static final int kilobytes_per_second = 0x7f040014;
        public static final int notification_download_complete = 0x7f040000;
        public static final int notification_download_failed = 0x7f040001;
        public static final int state_completed = 0x7f040007;
        public static final int state_connecting = 0x7f040005;
        public static final int state_downloading = 0x7f040006;
        public static final int state_failed = 0x7f040013;
        public static final int state_failed_cancelled = 0x7f040012;
        public static final int state_failed_fetching_url = 0x7f040010;
        public static final int state_failed_sdcard_full = 0x7f040011;
        public static final int state_failed_unlicensed = 0x7f04000f;
        public static final int state_fetching_url = 0x7f040004;
        public static final int state_idle = 0x7f040003;
        public static final int state_paused_by_request = 0x7f04000a;
        public static final int state_paused_network_setup_failure = 0x7f040009;
        public static final int state_paused_network_unavailable = 0x7f040008;
        public static final int state_paused_roaming = 0x7f04000d;
        public static final int state_paused_sdcard_unavailable = 0x7f04000e;
        public static final int state_paused_wifi_disabled = 0x7f04000c;
        public static final int state_paused_wifi_unavailable = 0x7f04000b;
        public static final int state_unknown = 0x7f040002;
        public static final int time_remaining = 0x7f040015;
        public static final int time_remaining_notification = 0x7f040016;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f050005;
        public static final int AppTheme = 0x7f050006;
        public static final int ButtonBackground = 0x7f050003;
        public static final int NotificationText = 0x7f050000;
        public static final int NotificationTextSecondary = 0x7f050004;
        public static final int NotificationTextShadow = 0x7f050001;
        public static final int NotificationTitle = 0x7f050002;
    }
}
