package com.dorreza.pigobeta;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int backgroundColor = 2131034141;
        public static int black = 2131034146;
        public static int blackColor = 2131034147;
        public static int blueColor = 2131034148;
        public static int bottom_nav_item_color = 2131034149;
        public static int btn_text_color = 2131034156;
        public static int btn_tint_color = 2131034157;
        public static int btn_tint_gray = 2131034158;
        public static int cardColor = 2131034163;
        public static int cardInnerColor = 2131034164;
        public static int cardStrokeColor = 2131034165;
        public static int grayColor = 2131034216;
        public static int greenColor = 2131034217;
        public static int ic_launcher_background = 2131034220;
        public static int radio_tint_color = 2131034885;
        public static int redColor = 2131034886;
        public static int semiBackgroundColor = 2131034893;
        public static int textColor = 2131034900;
        public static int til_border_color = 2131034901;
        public static int white = 2131034904;
        public static int whiteColor = 2131034905;
        public static int yellowColor = 2131034906;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int bg_firmware_badge = 2131165305;
        public static int bg_icon_button = 2131165306;
        public static int bg_main_firmware_update_badge = 2131165307;
        public static int bg_rssi_badge = 2131165308;
        public static int ic_arrow_back = 2131165323;
        public static int ic_copy = 2131165333;
        public static int ic_edit = 2131165334;
        public static int ic_home = 2131165335;
        public static int ic_launcher_background = 2131165337;
        public static int ic_launcher_foreground = 2131165338;
        public static int ic_paste = 2131165346;
        public static int ic_refresh = 2131165347;
        public static int ic_wifi = 2131165350;
        public static int vd_notification = 2131165427;
    }

    public static final class id {
        private id() {
        }

        public static int bnv_main_device = 2131230817;
        public static int btn_device_eva_debounce = 2131230823;
        public static int btn_device_eva_function = 2131230824;
        public static int btn_device_eva_polarity = 2131230825;
        public static int btn_device_evb_debounce = 2131230826;
        public static int btn_device_evb_function = 2131230827;
        public static int btn_device_evb_polarity = 2131230828;
        public static int btn_device_evb_pulse_period = 2131230829;
        public static int btn_device_fixed_coords = 2131230830;
        public static int btn_device_gnss_constellations = 2131230831;
        public static int btn_device_k803_compat = 2131230832;
        public static int btn_device_kinematic_rate = 2131230833;
        public static int btn_device_nmea_baud_rate = 2131230834;
        public static int btn_device_nmea_interface = 2131230835;
        public static int btn_device_nmea_output_rate = 2131230836;
        public static int btn_device_pimu = 2131230837;
        public static int btn_device_rtcm_format = 2131230838;
        public static int btn_device_rtcm_rate = 2131230839;
        public static int btn_device_serial_function = 2131230840;
        public static int btn_device_silent_mode = 2131230841;
        public static int btn_device_startup_mode = 2131230842;
        public static int btn_device_static_ant_h = 2131230843;
        public static int btn_device_static_fix = 2131230844;
        public static int btn_device_static_rate = 2131230845;
        public static int btn_device_volume = 2131230846;
        public static int btn_device_wifi_channel = 2131230847;
        public static int btn_device_wifi_power = 2131230848;
        public static int btn_device_wifi_sta_psk = 2131230849;
        public static int btn_device_wifi_sta_ssid = 2131230850;
        public static int btn_firmware_back = 2131230851;
        public static int btn_firmware_download = 2131230852;
        public static int btn_firmware_update = 2131230853;
        public static int btn_main_device_configure_receive = 2131230854;
        public static int btn_main_device_copy_last_error = 2131230855;
        public static int btn_main_device_disconnect = 2131230856;
        public static int btn_main_device_firmware = 2131230857;
        public static int btn_main_device_kinematic_start = 2131230858;
        public static int btn_main_device_kinematic_stop = 2131230859;
        public static int btn_main_device_pimu_test_disable = 2131230860;
        public static int btn_main_device_pimu_test_open = 2131230861;
        public static int btn_main_device_sound = 2131230862;
        public static int btn_main_device_start_file_server = 2131230863;
        public static int btn_main_device_start_ntrip = 2131230864;
        public static int btn_main_device_start_ntrip_remote = 2131230865;
        public static int btn_main_device_start_ntrip_sta = 2131230866;
        public static int btn_main_device_start_pimu_test = 2131230867;
        public static int btn_main_device_start_radio_receive = 2131230868;
        public static int btn_main_device_start_radio_transmit = 2131230869;
        public static int btn_main_device_static_start = 2131230870;
        public static int btn_main_device_static_stop = 2131230871;
        public static int btn_main_device_stop_file_server = 2131230872;
        public static int btn_pimu_test_back = 2131230873;
        public static int btn_receive_configure_cancel = 2131230874;
        public static int btn_receive_configure_save = 2131230875;
        public static int btn_receive_configure_scan = 2131230876;
        public static int btn_rtcm_rate_cancel = 2131230877;
        public static int btn_rtcm_rate_save = 2131230878;
        public static int btn_scan_refresh = 2131230879;
        public static int btn_static_rate_cancel = 2131230880;
        public static int btn_static_rate_save = 2131230881;
        public static int btn_wifi_page_channel = 2131230882;
        public static int btn_wifi_page_power = 2131230883;
        public static int btn_wifi_page_refresh_status = 2131230884;
        public static int btn_wifi_page_scan = 2131230885;
        public static int btn_wifi_page_sta_psk = 2131230886;
        public static int btn_wifi_page_sta_ssid = 2131230887;
        public static int btn_wifi_page_test_mode = 2131230888;
        public static int cb_firmware_beta_update = 2131230894;
        public static int cb_firmware_slow_update = 2131230895;
        public static int cl_device_info = 2131230908;
        public static int cl_item_scan = 2131230909;
        public static int cl_scan_content = 2131230910;
        public static int cpi_firmware_update_waiting = 2131230928;
        public static int cpi_wifi_page_scan = 2131230929;
        public static int cv_firmware = 2131230935;
        public static int cv_pimu_test = 2131230936;
        public static int cv_receive_configure = 2131230937;
        public static int fcv_main = 2131230985;
        public static int firmwareFragment = 2131230990;
        public static int fl_main_version_bar = 2131230997;
        public static int kinematicRateDialog = 2131231036;
        public static int ll_firmware_device_info = 2131231047;
        public static int ll_main_device_eva_debounce = 2131231048;
        public static int ll_main_device_eva_function = 2131231049;
        public static int ll_main_device_eva_polarity = 2131231050;
        public static int ll_main_device_evb_debounce = 2131231051;
        public static int ll_main_device_evb_function = 2131231052;
        public static int ll_main_device_evb_polarity = 2131231053;
        public static int ll_main_device_evb_pulse_period = 2131231054;
        public static int ll_main_device_fixed_coords = 2131231055;
        public static int ll_main_device_gnss_constellations = 2131231056;
        public static int ll_main_device_info = 2131231057;
        public static int ll_main_device_ip = 2131231058;
        public static int ll_main_device_k803_compat = 2131231059;
        public static int ll_main_device_kinematic_rate = 2131231060;
        public static int ll_main_device_last_error = 2131231061;
        public static int ll_main_device_main_actions = 2131231062;
        public static int ll_main_device_mode = 2131231063;
        public static int ll_main_device_mode_status = 2131231064;
        public static int ll_main_device_nmea_baud_rate = 2131231065;
        public static int ll_main_device_nmea_interface = 2131231066;
        public static int ll_main_device_nmea_output_rate = 2131231067;
        public static int ll_main_device_pimu = 2131231068;
        public static int ll_main_device_pimu_test_active = 2131231069;
        public static int ll_main_device_rtcm_format = 2131231070;
        public static int ll_main_device_rtcm_rate = 2131231071;
        public static int ll_main_device_sats = 2131231072;
        public static int ll_main_device_serial_function = 2131231073;
        public static int ll_main_device_silent_mode = 2131231074;
        public static int ll_main_device_startup_mode = 2131231075;
        public static int ll_main_device_static_ant_h = 2131231076;
        public static int ll_main_device_static_fix = 2131231077;
        public static int ll_main_device_static_rate = 2131231078;
        public static int ll_main_device_volume = 2131231079;
        public static int ll_main_device_wifi = 2131231080;
        public static int ll_main_device_wifi_channel = 2131231081;
        public static int ll_main_device_wifi_page = 2131231082;
        public static int ll_main_device_wifi_power = 2131231083;
        public static int ll_main_device_wifi_sta_psk = 2131231084;
        public static int ll_main_device_wifi_sta_ssid = 2131231085;
        public static int ll_receive_configure_buttons = 2131231086;
        public static int ll_rtcm_rate = 2131231087;
        public static int ll_rtcm_rate1 = 2131231088;
        public static int ll_rtcm_rate2 = 2131231089;
        public static int ll_rtcm_rate4 = 2131231090;
        public static int ll_static_rate = 2131231091;
        public static int ll_static_rate1 = 2131231092;
        public static int ll_static_rate10 = 2131231093;
        public static int ll_static_rate2 = 2131231094;
        public static int ll_static_rate5 = 2131231095;
        public static int ll_static_rate50 = 2131231096;
        public static int ll_wifi_page_channel = 2131231097;
        public static int ll_wifi_page_power = 2131231098;
        public static int ll_wifi_page_sta_psk = 2131231099;
        public static int ll_wifi_page_sta_ssid = 2131231100;
        public static int main = 2131231104;
        public static int mainDeviceFragment = 2131231105;
        public static int main_device_nav_main = 2131231106;
        public static int main_device_nav_wifi = 2131231107;
        public static int main_nav = 2131231108;
        public static int nsv_firmware_content = 2131231188;
        public static int nsv_main_device_content = 2131231189;
        public static int pi_firmware = 2131231221;
        public static int pi_receive_configure_scan = 2131231222;
        public static int pimuTestFragment = 2131231223;
        public static int rb_rtcm_rate1 = 2131231232;
        public static int rb_rtcm_rate2 = 2131231233;
        public static int rb_rtcm_rate4 = 2131231234;
        public static int rb_static_rate1 = 2131231235;
        public static int rb_static_rate10 = 2131231236;
        public static int rb_static_rate2 = 2131231237;
        public static int rb_static_rate5 = 2131231238;
        public static int rb_static_rate50 = 2131231239;
        public static int receiveConfigureFragment = 2131231240;
        public static int rtcmRateDialog = 2131231250;
        public static int rv_receive_configure_transmitters = 2131231252;
        public static int rv_scan = 2131231253;
        public static int rv_wifi_page_scan = 2131231254;
        public static int scanFragment = 2131231259;
        public static int staticRateDialog = 2131231314;
        public static int tv_firmware_badge = 2131231369;
        public static int tv_firmware_current_version = 2131231370;
        public static int tv_firmware_current_version_label = 2131231371;
        public static int tv_firmware_description = 2131231372;
        public static int tv_firmware_name = 2131231373;
        public static int tv_firmware_name_label = 2131231374;
        public static int tv_firmware_power_warning = 2131231375;
        public static int tv_firmware_serial_number = 2131231376;
        public static int tv_firmware_serial_number_label = 2131231377;
        public static int tv_firmware_status = 2131231378;
        public static int tv_firmware_title = 2131231379;
        public static int tv_firmware_transfer_progress = 2131231380;
        public static int tv_firmware_update_result = 2131231381;
        public static int tv_item_scan_address = 2131231382;
        public static int tv_item_scan_name = 2131231383;
        public static int tv_item_scan_rssi = 2131231384;
        public static int tv_main_device_eva_debounce = 2131231385;
        public static int tv_main_device_eva_function = 2131231386;
        public static int tv_main_device_eva_polarity = 2131231387;
        public static int tv_main_device_evb_debounce = 2131231388;
        public static int tv_main_device_evb_function = 2131231389;
        public static int tv_main_device_evb_polarity = 2131231390;
        public static int tv_main_device_evb_pulse_period = 2131231391;
        public static int tv_main_device_firmware_update_badge = 2131231392;
        public static int tv_main_device_fixed_coords = 2131231393;
        public static int tv_main_device_gnss_constellations = 2131231394;
        public static int tv_main_device_info = 2131231395;
        public static int tv_main_device_ip = 2131231396;
        public static int tv_main_device_k803_compat = 2131231397;
        public static int tv_main_device_kinematic_rate = 2131231398;
        public static int tv_main_device_last_error = 2131231399;
        public static int tv_main_device_mode = 2131231400;
        public static int tv_main_device_mode_status = 2131231401;
        public static int tv_main_device_nmea_baud_rate = 2131231402;
        public static int tv_main_device_nmea_interface = 2131231403;
        public static int tv_main_device_nmea_output_rate = 2131231404;
        public static int tv_main_device_pimu = 2131231405;
        public static int tv_main_device_rtcm_format = 2131231406;
        public static int tv_main_device_rtcm_rate = 2131231407;
        public static int tv_main_device_sats = 2131231408;
        public static int tv_main_device_serial_function = 2131231409;
        public static int tv_main_device_silent_mode = 2131231410;
        public static int tv_main_device_startup_mode = 2131231411;
        public static int tv_main_device_static_ant_h = 2131231412;
        public static int tv_main_device_static_fix = 2131231413;
        public static int tv_main_device_static_rate = 2131231414;
        public static int tv_main_device_volume = 2131231415;
        public static int tv_main_device_wifi = 2131231416;
        public static int tv_main_device_wifi_channel = 2131231417;
        public static int tv_main_device_wifi_power = 2131231418;
        public static int tv_main_device_wifi_sta_psk = 2131231419;
        public static int tv_main_device_wifi_sta_ssid = 2131231420;
        public static int tv_main_version = 2131231421;
        public static int tv_pimu_test_status = 2131231422;
        public static int tv_pimu_test_title = 2131231423;
        public static int tv_receive_configure_empty = 2131231424;
        public static int tv_receive_configure_title = 2131231425;
        public static int tv_scan_count = 2131231426;
        public static int tv_scan_empty = 2131231427;
        public static int tv_scan_status = 2131231428;
        public static int tv_scan_title = 2131231429;
        public static int tv_wifi_page_channel = 2131231430;
        public static int tv_wifi_page_connection = 2131231431;
        public static int tv_wifi_page_empty_scan = 2131231432;
        public static int tv_wifi_page_ip = 2131231433;
        public static int tv_wifi_page_mode = 2131231434;
        public static int tv_wifi_page_power = 2131231435;
        public static int tv_wifi_page_rssi = 2131231436;
        public static int tv_wifi_page_ssid = 2131231437;
        public static int tv_wifi_page_sta_psk = 2131231438;
        public static int tv_wifi_page_sta_ssid = 2131231439;
        public static int v_firmware_divider = 2131231445;
        public static int v_pimu_test_divider = 2131231446;
        public static int v_scan_divider = 2131231447;
        public static int view_pimu_test_scene = 2131231451;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_main = 2131427356;
        public static int dialog_kinematic_rate = 2131427373;
        public static int dialog_rtcm_rate = 2131427374;
        public static int dialog_static_rate = 2131427375;
        public static int fragment_firmware = 2131427376;
        public static int fragment_main_device = 2131427377;
        public static int fragment_pimu_test = 2131427378;
        public static int fragment_receive_configure = 2131427379;
        public static int fragment_scan = 2131427380;
        public static int item_scan = 2131427383;
    }

    public static final class menu {
        private menu() {
        }

        public static int menu_main_device_bottom = 2131558400;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
    }

    public static final class navigation {
        private navigation() {
        }

        public static int main_nav = 2131689472;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131820572;
        public static int permission_required_for_scan = 2131820733;
    }

    public static final class style {
        private style() {
        }

        public static int Base_Theme_PiGOBeta = 2131886200;
        public static int ThemeOverlay_App_RadioButton = 2131886710;
        public static int ThemeOverlay_App_TextInputEditText_Outlined = 2131886711;
        public static int Theme_PiGOBeta = 2131886709;
        public static int Widget_App_BottomNavigationView_ActiveIndicator = 2131886826;
        public static int Widget_App_Button = 2131886827;
        public static int Widget_App_RadioButton = 2131886828;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
    }
}
