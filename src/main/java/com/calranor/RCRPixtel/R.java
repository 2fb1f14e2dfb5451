package com.calranor.RCRPixtel;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int pitch_black=0x7f080000;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int launch_image=0x7f020002;
        public static final int notify=0x7f020003;
    }
    public static final class id {
        public static final int approveCellular=0x7f090009;
        public static final int buttonRow=0x7f09000c;
        public static final int cancelButton=0x7f090008;
        public static final int downloaderDashboard=0x7f090001;
        public static final int pauseButton=0x7f090007;
        public static final int progressAsFraction=0x7f090002;
        public static final int progressAsPercentage=0x7f090003;
        public static final int progressAverageSpeed=0x7f090005;
        public static final int progressBar=0x7f090004;
        public static final int progressTimeRemaining=0x7f090006;
        public static final int resumeOverCellular=0x7f09000d;
        public static final int statusText=0x7f090000;
        public static final int textPausedParagraph1=0x7f09000a;
        public static final int textPausedParagraph2=0x7f09000b;
        public static final int wifiSettingsButton=0x7f09000e;
    }
    public static final class layout {
        public static final int main=0x7f040000;
        public static final int permission_screen=0x7f040001;
        public static final int splash_screen=0x7f040002;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
        public static final int ic_launcher_round=0x7f030001;
    }
    public static final class string {
        public static final int BASE64_PUBLIC_KEY=0x7f06001f;
        public static final int ForceUpdateURL=0x7f06000d;
        public static final int GoogleAppStoreURL=0x7f06000b;
        public static final int MarketURL=0x7f06000c;
        public static final int adZone=0x7f060005;
        public static final int ad_app_code=0x7f060001;
        public static final int ad_unit_id=0x7f060000;
        public static final int app_name=0x7f060006;
        public static final int can_not_open_activity_0=0x7f060009;
        public static final int can_not_open_activity_1=0x7f06000a;
        public static final int fb_app_id=0x7f060008;
        public static final int gameCode=0x7f060002;
        public static final int gs_app_id=0x7f060007;
        public static final int px_purchase_success=0x7f060019;
        public static final int px_time_min=0x7f06001d;
        public static final int px_time_sec=0x7f06001c;
        public static final int px_wait_0s=0x7f06001b;
        public static final int px_wait_button=0x7f06001a;
        public static final int px_wait_description=0x7f060018;
        public static final int store=0x7f060003;
        public static final int text_button_cancel=0x7f060017;
        public static final int text_button_cancel_verify=0x7f06001e;
        public static final int text_button_pause=0x7f060015;
        public static final int text_button_resume=0x7f060016;
        public static final int text_button_resume_cellular=0x7f060010;
        public static final int text_button_wifi_settings=0x7f060011;
        public static final int text_paused_cellular=0x7f06000e;
        public static final int text_paused_cellular_2=0x7f06000f;
        public static final int text_validation_complete=0x7f060013;
        public static final int text_validation_failed=0x7f060014;
        public static final int text_verifying_download=0x7f060012;
        public static final int updateIntervalSec=0x7f060004;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppBlackNoTitleBarFullScreen=0x7f070007;
        public static final int AppLightDialog=0x7f070008;
        public static final int AppLightNoTitleBarFullScreen=0x7f070006;
        public static final int AppNoTitleBarFullScreen=0x7f070002;
        public static final int AppTheme=0x7f070001;
        public static final int AppTranslucent=0x7f070003;
        public static final int AppTranslucentNoTitleBar=0x7f070004;
        public static final int AppTranslucentNoTitleBarFullScreen=0x7f070005;
    }
    public static final class xml {
        public static final int provider_paths=0x7f050000;
    }
}
