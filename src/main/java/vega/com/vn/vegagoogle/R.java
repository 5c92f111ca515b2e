package vega.com.vn.vegagoogle;

public final class R {

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131230792;
        public static final int common_google_play_services_enable_text = 2131230793;
        public static final int common_google_play_services_enable_title = 2131230794;
        public static final int common_google_play_services_install_button = 2131230795;
        public static final int common_google_play_services_install_title = 2131230797;
        public static final int common_google_play_services_notification_ticker = 2131230798;
        public static final int common_google_play_services_unknown_issue = 2131230799;
        public static final int common_google_play_services_unsupported_text = 2131230800;
        public static final int common_google_play_services_update_button = 2131230801;
        public static final int common_google_play_services_update_text = 2131230802;
        public static final int common_google_play_services_update_title = 2131230803;
        public static final int common_google_play_services_updating_text = 2131230804;
        public static final int common_open_on_phone = 2131230806;
        public static final int common_signin_button_text = 2131230807;
        public static final int common_signin_button_text_long = 2131230808;
        public static final int app_name = 2131230911;
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] LoadingImageView = {R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int[] SignInButton = {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
    }

    public static final class integer {
        public static final int google_play_services_version = 2131427340;
    }

    public static final class id {
        public static final int adjust_height = 2131689576;
        public static final int adjust_width = 2131689577;
        public static final int auto = 2131689549;
        public static final int dark = 2131689594;
        public static final int none = 2131689526;
        public static final int icon_only = 2131689591;
        public static final int standard = 2131689592;
        public static final int wide = 2131689593;
        public static final int light = 2131689595;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837744;
        public static final int common_google_signin_btn_icon_light = 2130837750;
        public static final int common_google_signin_btn_icon_light_focused = 2130837751;
        public static final int common_google_signin_btn_icon_light_normal = 2130837752;
        public static final int common_google_signin_btn_text_light = 2130837759;
        public static final int common_google_signin_btn_text_light_focused = 2130837760;
        public static final int common_google_signin_btn_text_light_normal = 2130837761;
        public static final int common_google_signin_btn_icon_dark = 2130837745;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837746;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837747;
        public static final int common_google_signin_btn_text_dark = 2130837754;
        public static final int common_google_signin_btn_text_dark_focused = 2130837755;
        public static final int common_google_signin_btn_text_dark_normal = 2130837756;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131558632;
        public static final int common_google_signin_btn_text_light = 2131558633;
        public static final int common_google_signin_btn_text_dark_default = 2131558402;
        public static final int common_google_signin_btn_text_dark_focused = 2131558404;
        public static final int common_google_signin_btn_text_dark_pressed = 2131558405;
        public static final int common_google_signin_btn_text_dark_disabled = 2131558403;
        public static final int common_google_signin_btn_text_light_default = 2131558406;
        public static final int common_google_signin_btn_text_light_focused = 2131558408;
        public static final int common_google_signin_btn_text_light_pressed = 2131558409;
        public static final int common_google_signin_btn_text_light_disabled = 2131558407;
    }

    public static final class attr {
        public static final int imageAspectRatioAdjust = 2130772346;
        public static final int imageAspectRatio = 2130772347;
        public static final int circleCrop = 2130772348;
        public static final int buttonSize = 2130772448;
        public static final int colorScheme = 2130772449;
        public static final int scopeUris = 2130772450;
    }
}
