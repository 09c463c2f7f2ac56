package com.norletor.commonnetwork;

/**
 * Provides access to the string resource IDs.
 */
public final class R$string {
    /**
     * No instances are ever created; the class only holds static resource ID fields.
     */
    private R$string() { }

    /**
     * Fields given a value inline, like this one, are compile-time constants, so javac copies the
     * number into every class that reads them. Changing a value here reaches those classes only
     * after they are recompiled too. Each value must equal the ID of the same-named string in the
     * packaged resource table. Otherwise a Resources lookup returns a different string or throws
     * Resources.NotFoundException.
     */
    public static final int abc_action_bar_home_description = 2131755009;

    public static final int abc_action_bar_up_description = 2131755010;

    public static final int abc_action_menu_overflow_description = 2131755011;

    public static final int abc_action_mode_done = 2131755012;

    public static final int abc_activity_chooser_view_see_all = 2131755013;

    public static final int abc_activitychooserview_choose_application = 2131755014;

    public static final int abc_capital_off = 2131755015;

    public static final int abc_capital_on = 2131755016;

    public static final int abc_menu_alt_shortcut_label = 2131755017;

    public static final int abc_menu_ctrl_shortcut_label = 2131755018;

    public static final int abc_menu_delete_shortcut_label = 2131755019;

    public static final int abc_menu_enter_shortcut_label = 2131755020;

    public static final int abc_menu_function_shortcut_label = 2131755021;

    public static final int abc_menu_meta_shortcut_label = 2131755022;

    public static final int abc_menu_shift_shortcut_label = 2131755023;

    public static final int abc_menu_space_shortcut_label = 2131755024;

    public static final int abc_menu_sym_shortcut_label = 2131755025;

    public static final int abc_prepend_shortcut_label = 2131755026;

    public static final int abc_search_hint = 2131755027;

    public static final int abc_searchview_description_clear = 2131755028;

    public static final int abc_searchview_description_query = 2131755029;

    public static final int abc_searchview_description_search = 2131755030;

    public static final int abc_searchview_description_submit = 2131755031;

    public static final int abc_searchview_description_voice = 2131755032;

    public static final int abc_shareactionprovider_share_with = 2131755033;

    public static final int abc_shareactionprovider_share_with_application = 2131755034;

    public static final int abc_toolbar_collapse_description = 2131755035;

    public static final int app_name = 2131755196;

    public static final int appbar_scrolling_view_behavior = 2131755226;

    public static final int available_via_passpoint = 2131755279;

    public static final int bottom_sheet_behavior = 2131755510;

    public static final int cancel_btn = 2131755534;

    public static final int character_counter_content_description = 2131755576;

    public static final int character_counter_pattern = 2131755577;

    public static final int commondialogs_input_text_warning_message = 2131755614;

    /**
     * This field has no value here; the static block below assigns it. Such a blank final must be
     * assigned exactly once in that block, or the class does not compile. Unlike the inline fields
     * it is not a constant expression, so it cannot serve as a case label in a switch statement.
     */
    public static final int connected_via_passpoint;

    public static final int connected_via_wfa;

    public static final int discard = 2131755944;

    public static final int discard_whiteboard_info = 2131755945;

    public static final int eth_advanced_settings;

    public static final int eth_dns_1_hint = 2131756105;

    public static final int eth_dns_2_hint = 2131756106;

    public static final int eth_gateway_hint = 2131756107;

    public static final int eth_ip_address_hint = 2131756108;

    public static final int eth_netmask_hint = 2131756109;

    public static final int eth_proxy_bypass_hint = 2131756110;

    public static final int eth_proxy_host_hint = 2131756111;

    public static final int eth_proxy_pac = 2131756112;

    public static final int eth_proxy_pac_hint = 2131756113;

    public static final int eth_proxy_port_hint = 2131756114;

    public static final int eth_proxy_settings;

    public static final int eth_proxy_use = 2131756116;

    public static final int eth_use_dhcp = 2131756117;

    public static final int fab_transformation_scrim_behavior = 2131756129;

    public static final int fab_transformation_sheet_behavior = 2131756130;

    public static final int field_a_name = 2131756134;

    public static final int field_b_name = 2131756135;

    public static final int hide_bottom_view_on_scroll_behavior = 2131756291;

    public static final int link_speed;

    public static final int link_speed_label = 2131756423;

    public static final int mtrl_chip_close_icon_content_description = 2131756754;

    public static final int network_available_sign_in;

    public static final int new_whiteboard_info = 2131756783;

    public static final int no = 2131756824;

    public static final int passpoint_content = 2131756934;

    public static final int passpoint_label = 2131756935;

    public static final int password_toggle_content_description = 2131756936;

    public static final int path_password_eye = 2131756937;

    public static final int path_password_eye_mask_strike_through = 2131756938;

    public static final int path_password_eye_mask_visible = 2131756939;

    public static final int path_password_strike_through = 2131756940;

    public static final int please_select_phase2 = 2131756955;

    public static final int private_dns_broken;

    public static final int proxima_nova_bold = 2131757070;

    public static final int proxima_nova_regular = 2131757071;

    public static final int proxy = 2131757072;

    public static final int proxy_action_text = 2131757073;

    public static final int proxy_clear_text = 2131757074;

    public static final int proxy_defaultView_text = 2131757075;

    public static final int proxy_error = 2131757076;

    public static final int proxy_error_dismiss = 2131757077;

    public static final int proxy_error_invalid_host = 2131757081;

    public static final int proxy_error_invalid_port = 2131757082;

    public static final int proxy_exclusionlist_hint = 2131757083;

    public static final int proxy_exclusionlist_invalid_warning = 2131757084;

    public static final int proxy_exclusionlist_label = 2131757085;

    public static final int proxy_hostname_hint = 2131757086;

    public static final int proxy_hostname_invalid_warning = 2131757087;

    public static final int proxy_hostname_label = 2131757088;

    public static final int proxy_port_hint = 2131757089;

    public static final int proxy_port_invalid_warning = 2131757090;

    public static final int proxy_port_label = 2131757091;

    public static final int proxy_settings_title = 2131757093;

    public static final int proxy_url_title = 2131757094;

    public static final int proxy_warning_limited_support = 2131757095;

    public static final int save_whiteboard = 2131757251;

    public static final int scan_list_label = 2131757252;

    public static final int search_menu_title = 2131757321;

    public static final int start_new_whiteboard = 2131757540;

    public static final int static_ip = 2131757542;

    public static final int static_ip_settings;

    public static final int status_bar_notification_info_overflow = 2131757546;

    public static final int switch_off_text = 2131757705;

    public static final int switch_on_text = 2131757706;

    public static final int wifi_add_network;

    public static final int wifi_add_network_summary = 2131758088;

    public static final int wifi_advanced_toggle_description_collapsed = 2131758094;

    public static final int wifi_advanced_toggle_description_expanded = 2131758095;

    public static final int wifi_ap_band_config = 2131758097;

    public static final int wifi_ap_choose_2G = 2131758098;

    public static final int wifi_ap_choose_5G = 2131758099;

    public static final int wifi_band_24ghz;

    public static final int wifi_band_5ghz;

    public static final int wifi_cancel;

    public static final int wifi_connect;

    public static final int wifi_disabled_generic;

    public static final int wifi_disabled_network_failure;

    public static final int wifi_disabled_no_reconnect;

    public static final int wifi_disabled_password_failure;

    public static final int wifi_dns1 = 2131758155;

    public static final int wifi_dns1_hint = 2131758156;

    public static final int wifi_dns2 = 2131758157;

    public static final int wifi_dns2_hint = 2131758158;

    public static final int wifi_do_not_provide_eap_user_cert;

    public static final int wifi_do_not_validate_eap_server;

    public static final int wifi_do_not_validate_eap_server_warning = 2131758161;

    public static final int wifi_dont_skip = 2131758162;

    public static final int wifi_eap_anonymous = 2131758163;

    public static final int wifi_eap_ca_cert = 2131758164;

    public static final int wifi_eap_domain = 2131758165;

    public static final int wifi_eap_identity = 2131758166;

    public static final int wifi_eap_method = 2131758167;

    public static final int wifi_eap_user_cert = 2131758168;

    public static final int wifi_failed_connect_message = 2131758173;

    public static final int wifi_failed_forget_message = 2131758174;

    public static final int wifi_failed_save_message = 2131758175;

    public static final int wifi_forget = 2131758176;

    public static final int wifi_forget_network;

    public static final int wifi_frequency;

    public static final int wifi_gateway = 2131758179;

    public static final int wifi_gateway_hint = 2131758180;

    public static final int wifi_ip_address = 2131758190;

    public static final int wifi_ip_address_hint = 2131758191;

    public static final int wifi_ip_settings = 2131758192;

    public static final int wifi_ip_settings_invalid_dns = 2131758193;

    public static final int wifi_ip_settings_invalid_gateway = 2131758194;

    public static final int wifi_ip_settings_invalid_ip_address = 2131758195;

    public static final int wifi_ip_settings_invalid_network_prefix_length = 2131758196;

    public static final int wifi_limited_connection;

    public static final int wifi_modify_network;

    public static final int wifi_multiple_cert_added;

    public static final int wifi_network_prefix_length = 2131758216;

    public static final int wifi_network_prefix_length_hint = 2131758217;

    public static final int wifi_no_domain_warning = 2131758218;

    public static final int wifi_no_internet;

    public static final int wifi_no_internet_no_reconnect;

    public static final int wifi_not_in_range;

    public static final int wifi_password = 2131758244;

    public static final int wifi_remembered;

    public static final int wifi_save;

    public static final int wifi_secured_with;

    public static final int wifi_security;

    public static final int wifi_security_eap;

    public static final int wifi_security_eap_suiteb;

    public static final int wifi_security_eap_wpa;

    public static final int wifi_security_eap_wpa2_wpa3;

    public static final int wifi_security_none;

    public static final int wifi_security_owe;

    public static final int wifi_security_psk_generic;

    /**
     * This field is initialized inline, while its neighbours on either side are assigned in the
     * static block. Both styles share one run of IDs: psk_generic is 2131758268, this is
     * 2131758269, and sae is 2131758270. Moving a field between the two styles changes only
     * whether readers inline the number, not which ID it holds.
     */
    public static final int wifi_security_psk_sae = 2131758269;

    public static final int wifi_security_sae;

    public static final int wifi_security_short_eap;

    public static final int wifi_security_short_eap_wpa;

    public static final int wifi_security_short_eap_wpa2_wpa3;

    public static final int wifi_security_short_owe;

    public static final int wifi_security_short_psk_generic;

    public static final int wifi_security_short_sae;

    public static final int wifi_security_short_wep;

    public static final int wifi_security_short_wpa;

    public static final int wifi_security_short_wpa2;

    public static final int wifi_security_short_wpa_wpa2;

    public static final int wifi_security_wep;

    public static final int wifi_security_wpa;

    public static final int wifi_security_wpa2;

    public static final int wifi_security_wpa_wpa2;

    public static final int wifi_shared = 2131758324;

    public static final int wifi_show_advanced;

    public static final int wifi_show_password = 2131758326;

    public static final int wifi_signal;

    public static final int wifi_skip_anyway = 2131758328;

    public static final int wifi_speed;

    public static final int wifi_ssid = 2131758331;

    public static final int wifi_ssid_hint = 2131758332;

    public static final int wifi_status;

    public static final int wifi_unchanged;

    public static final int wifi_unspecified = 2131758356;

    public static final int wifi_use_system_certs;

    public static final int wifi_wps_available_first_item = 2131758359;

    public static final int wifi_wps_available_second_item = 2131758360;

    public static final int wifi_wps_nfc_enter_password = 2131758369;

    public static final int wifi_wps_setup_msg = 2131758372;

    public static final int wifi_wps_setup_title = 2131758373;

    public static final int yes = 2131758396;

    // Assigned here rather than inline so these IDs are not compile-time constants.
    static {
        // The order of these assignments has no effect, as long as each blank final above receives
        // exactly one. Classes that read these fields fetch the value at run time, so the first
        // such read runs this block. A changed value here reaches those readers without
        // recompiling them.
        connected_via_passpoint = 2131755647;
        connected_via_wfa = 2131755648;
        eth_advanced_settings = 2131756104;
        eth_proxy_settings = 2131756115;
        link_speed = 2131756422;
        network_available_sign_in = 2131756767;
        private_dns_broken = 2131757035;
        static_ip_settings = 2131757543;
        wifi_add_network = 2131758087;
        wifi_band_24ghz = 2131758107;
        wifi_band_5ghz = 2131758108;
        wifi_cancel = 2131758118;
        wifi_connect = 2131758123;
        wifi_disabled_generic = 2131758130;
        wifi_disabled_network_failure = 2131758131;
        wifi_disabled_no_reconnect = 2131758132;
        wifi_disabled_password_failure = 2131758133;
        wifi_do_not_provide_eap_user_cert = 2131758159;
        wifi_do_not_validate_eap_server = 2131758160;
        wifi_forget_network = 2131758177;
        wifi_frequency = 2131758178;
        wifi_limited_connection = 2131758200;
        wifi_modify_network = 2131758213;
        wifi_multiple_cert_added = 2131758215;
        wifi_no_internet = 2131758219;
        wifi_no_internet_no_reconnect = 2131758220;
        wifi_not_in_range = 2131758222;
        wifi_remembered = 2131758249;
        wifi_save = 2131758251;
        wifi_secured_with = 2131758260;
        wifi_security = 2131758261;
        wifi_security_eap = 2131758262;
        wifi_security_eap_suiteb = 2131758263;
        wifi_security_eap_wpa = 2131758264;
        wifi_security_eap_wpa2_wpa3 = 2131758265;
        wifi_security_none = 2131758266;
        wifi_security_owe = 2131758267;
        wifi_security_psk_generic = 2131758268;
        wifi_security_sae = 2131758270;
        wifi_security_short_eap = 2131758271;
        wifi_security_short_eap_wpa = 2131758272;
        wifi_security_short_eap_wpa2_wpa3 = 2131758273;
        wifi_security_short_owe = 2131758274;
        wifi_security_short_psk_generic = 2131758275;
        wifi_security_short_sae = 2131758276;
        wifi_security_short_wep = 2131758277;
        wifi_security_short_wpa = 2131758278;
        wifi_security_short_wpa2 = 2131758279;
        wifi_security_short_wpa_wpa2 = 2131758280;
        wifi_security_wep = 2131758281;
        wifi_security_wpa = 2131758282;
        wifi_security_wpa2 = 2131758283;
        wifi_security_wpa_wpa2 = 2131758284;
        wifi_show_advanced = 2131758325;
        wifi_signal = 2131758327;
        wifi_speed = 2131758330;
        wifi_status = 2131758340;
        wifi_unchanged = 2131758355;
        wifi_use_system_certs = 2131758358;
    }

}
