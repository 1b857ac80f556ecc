package co.mobiwise.fastgcm;

/**
 * Include some resources.
 */
public final class R {

    public static final class string{
        public static final int app_name = 2131230856;
        public static final int common_google_play_services_enable_button = 2131230789;
        public static final int common_google_play_services_enable_text = 2131230790;
        public static final int common_google_play_services_enable_title = 2131230791;
        public static final int common_google_play_services_install_button = 2131230792;
        public static final int common_google_play_services_install_text_phone = 2131230793;
        public static final int common_google_play_services_install_text_tablet = 2131230794;
        public static final int common_google_play_services_install_title = 2131230795;
        public static final int common_google_play_services_notification_ticker = 2131230796;
        public static final int common_google_play_services_unknown_issue = 2131230797;
        public static final int common_google_play_services_unsupported_text = 2131230798;
        public static final int common_google_play_services_unsupported_title = 2131230799;
        public static final int common_google_play_services_update_button = 2131230800;
        public static final int common_google_play_services_update_text = 2131230801;
        public static final int common_google_play_services_update_title = 2131230802;
        public static final int common_google_play_services_updating_text = 2131230803;
        public static final int common_google_play_services_updating_title = 2131230804;
        public static final int common_google_play_services_wear_update_text = 2131230805;
        public static final int common_open_on_phone = 2131230806;
        public static final int common_signin_button_text = 2131230807;
        public static final int common_signin_button_text_long = 2131230808;
        public static final int gcm_defaultSenderId = 2131231258;
    }

}
