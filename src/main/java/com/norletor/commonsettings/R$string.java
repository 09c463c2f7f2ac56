package com.norletor.commonsettings;

/**
 * Generated table of string resource ids. Every field is a compile-time constant, so Java copies
 * its value into each class that reads it when that class is compiled. If a value here changes,
 * every class that refers to it must be recompiled too, or it keeps using the old number. The
 * values rise strictly from top to bottom, so no two fields share an id. Each name therefore picks
 * out exactly one string, even where names look alike.
 */
public final class R$string {
    /**
     * Ids follow the platform's resource id layout: the top byte is the package, the next byte is
     * the resource type, and the low 16 bits are the entry index. For example, 0x7f100183 splits
     * into 0x7f, 0x10 and entry 0x0183, which is 387. Every field here shares the 0x7f10 prefix,
     * so they all sit in one package and one type.
     */
    public static final int bluetooth_device_advanced_online_mode_title = 0x7f100183;
    public static final int bluetooth_device_advanced_profile_header_title = 0x7f100184;
    public static final int bluetooth_device_advanced_rename_device = 0x7f100185;
    public static final int bluetooth_device_advanced_title = 0x7f100186;
    public static final int bluetooth_device_context_connect = 0x7f100187;
    public static final int bluetooth_device_context_connect_advanced = 0x7f100188;
    public static final int bluetooth_device_context_disconnect = 0x7f100189;
    public static final int bluetooth_device_context_disconnect_unpair = 0x7f10018a;
    public static final int bluetooth_device_context_pair_connect = 0x7f10018b;
    public static final int bluetooth_device_context_unpair = 0x7f10018c;
    public static final int bluetooth_device_details = 0x7f10018d;
    public static final int bluetooth_device_name = 0x7f10018e;
    public static final int bluetooth_devices = 0x7f10018f;
    public static final int bluetooth_disable_profile_message = 0x7f100190;
    public static final int bluetooth_disable_profile_title = 0x7f100191;
    public static final int bluetooth_disabled = 0x7f100192;
    public static final int bluetooth_disconnect_a2dp_profile = 0x7f100193;
    public static final int bluetooth_disconnect_all_profiles = 0x7f100194;
    public static final int bluetooth_disconnect_headset_profile = 0x7f100195;
    public static final int bluetooth_disconnect_hid_profile = 0x7f100196;
    public static final int bluetooth_disconnect_pan_nap_profile = 0x7f100197;
    public static final int bluetooth_disconnect_pan_user_profile = 0x7f100198;
    public static final int bluetooth_disconnect_title = 0x7f100199;
    public static final int bluetooth_display_passkey_pin_msg = 0x7f10019a;
    public static final int bluetooth_dock_settings = 0x7f10019b;
    public static final int bluetooth_dock_settings_a2dp = 0x7f10019c;
    public static final int bluetooth_dock_settings_headset = 0x7f10019d;
    public static final int bluetooth_dock_settings_remember = 0x7f10019e;
    public static final int bluetooth_dock_settings_title = 0x7f10019f;
    public static final int bluetooth_empty_list_bluetooth_off = 0x7f1001a0;
    public static final int bluetooth_empty_list_user_restricted = 0x7f1001a1;
    public static final int bluetooth_enable_alphanumeric_pin = 0x7f1001a2;
    public static final int bluetooth_enter_passkey_msg = 0x7f1001a3;
    public static final int bluetooth_enter_passkey_other_device = 0x7f1001a4;
    public static final int bluetooth_enter_pin_other_device = 0x7f1001a5;
    public static final int bluetooth_error_title = 0x7f1001a6;
    public static final int bluetooth_incoming_pairing_msg = 0x7f1001a7;
    public static final int bluetooth_is_disconnect_question = 0x7f1001a8;
    public static final int bluetooth_is_discoverable = 0x7f1001a9;
    public static final int bluetooth_is_discoverable_always = 0x7f1001aa;
    public static final int bluetooth_is_visible_message = 0x7f1001ab;
    public static final int bluetooth_lock_voice_dialing = 0x7f1001ac;
    public static final int bluetooth_lock_voice_dialing_summary = 0x7f1001ad;
    public static final int bluetooth_map_acceptance_dialog_text = 0x7f1001ae;
    public static final int bluetooth_map_request = 0x7f1001af;
    public static final int bluetooth_menu_advanced = 0x7f1001b0;
    public static final int bluetooth_name_not_set = 0x7f1001b1;
    public static final int bluetooth_no_devices_found = 0x7f1001b2;
    public static final int bluetooth_not_visible_to_other_devices = 0x7f1001b3;
    public static final int bluetooth_notif_message = 0x7f1001b4;
    public static final int bluetooth_notif_ticker = 0x7f1001b5;
    public static final int bluetooth_notif_title = 0x7f1001b6;
    public static final int bluetooth_on_time = 0x7f1001b7;
    public static final int bluetooth_only_visible_to_paired_devices = 0x7f1001b8;
    public static final int bluetooth_pairing_dialog_contants_request = 0x7f1001b9;
    public static final int bluetooth_pairing_dialog_paring_request = 0x7f1001ba;
    public static final int bluetooth_pairing_dialog_sharing_phonebook_title = 0x7f1001bb;
    public static final int bluetooth_pairing_dialog_title = 0x7f1001bc;
    public static final int bluetooth_pairing_key_msg = 0x7f1001bd;
    public static final int bluetooth_pairing_request = 0x7f1001be;
    public static final int bluetooth_pairing_shares_phonebook = 0x7f1001bf;
    public static final int bluetooth_pan_nap_profile_summary_connected = 0x7f1001c0;
    public static final int bluetooth_pan_user_profile_summary_connected = 0x7f1001c1;
    public static final int bluetooth_pb_acceptance_dialog_text = 0x7f1001c2;
    public static final int bluetooth_pb_remember_choice = 0x7f1001c3;
    public static final int bluetooth_permission_request = 0x7f1001c4;
    public static final int bluetooth_phonebook_request = 0x7f1001c5;
    public static final int bluetooth_pin_values_hint = 0x7f1001c6;
    public static final int bluetooth_pin_values_hint_16_digits = 0x7f1001c7;
    public static final int bluetooth_preference_device_settings = 0x7f1001c8;
    public static final int bluetooth_preference_found_devices = 0x7f1001c9;
    public static final int bluetooth_preference_no_found_devices = 0x7f1001ca;
    public static final int bluetooth_preference_paired_devices = 0x7f1001cb;
    public static final int bluetooth_preference_paired_dialog_contacts_option = 0x7f1001cc;
    public static final int bluetooth_preference_paired_dialog_internet_option = 0x7f1001cd;
    public static final int bluetooth_preference_paired_dialog_keyboard_option = 0x7f1001ce;
    public static final int bluetooth_preference_paired_dialog_name_label = 0x7f1001cf;
    public static final int bluetooth_preference_paired_dialog_title = 0x7f1001d0;
    public static final int bluetooth_preference_scan_title = 0x7f1001d1;
    public static final int bluetooth_profile_details = 0x7f1001d2;
    public static final int bluetooth_quick_toggle_summary = 0x7f1001d3;
    public static final int bluetooth_quick_toggle_title = 0x7f1001d4;
    public static final int bluetooth_remember_choice = 0x7f1001d5;
    public static final int bluetooth_rename_button = 0x7f1001d6;
    public static final int bluetooth_rename_device = 0x7f1001d7;
    public static final int bluetooth_sap_acceptance_dialog_text = 0x7f1001d8;
    public static final int bluetooth_sap_request = 0x7f1001d9;
    public static final int bluetooth_scan_for_devices = 0x7f1001da;
    public static final int bluetooth_search_for_devices = 0x7f1001db;
    public static final int bluetooth_searching_for_devices = 0x7f1001dc;
    public static final int bluetooth_settings = 0x7f1001dd;
    public static final int bluetooth_settings_summary = 0x7f1001de;
    public static final int bluetooth_settings_title = 0x7f1001df;
    public static final int bluetooth_show_received_files = 0x7f1001e0;
    public static final int bluetooth_talkback_bluetooth = 0x7f1001e1;
    public static final int bluetooth_talkback_computer = 0x7f1001e2;
    public static final int bluetooth_talkback_headphone = 0x7f1001e3;
    public static final int bluetooth_talkback_headset = 0x7f1001e4;
    public static final int bluetooth_talkback_imaging = 0x7f1001e5;
    public static final int bluetooth_talkback_input_peripheral = 0x7f1001e6;
    public static final int bluetooth_talkback_phone = 0x7f1001e7;
    public static final int bluetooth_tether_checkbox_text = 0x7f1001e8;
    public static final int bluetooth_tethering_available_subtext = 0x7f1001e9;
    public static final int bluetooth_tethering_device_connected_subtext = 0x7f1001ea;
    public static final int bluetooth_tethering_devices_connected_subtext = 0x7f1001eb;
    public static final int bluetooth_tethering_errored_subtext = 0x7f1001ec;
    public static final int bluetooth_tethering_off_subtext = 0x7f1001ed;
    public static final int bluetooth_tethering_off_subtext_config = 0x7f1001ee;
    public static final int bluetooth_tethering_overflow_error = 0x7f1001ef;
    public static final int bluetooth_turning_off = 0x7f1001f0;
    public static final int bluetooth_turning_on = 0x7f1001f1;
    public static final int bluetooth_unknown = 0x7f1001f2;
    public static final int bluetooth_untether_blank = 0x7f1001f3;
    public static final int bluetooth_visibility_timeout = 0x7f1001f4;
    public static final int boot_sounds_title = 0x7f1001f5;
    public static final int bottom_sheet_behavior = 0x7f1001f6;
    public static final int brightness = 0x7f1001f7;
    public static final int brightness_summary = 0x7f1001f8;
    public static final int brightness_title = 0x7f1001f9;
    public static final int bssid_label = 0x7f1001fa;
    public static final int build_number = 0x7f1001fb;
    public static final int builtin_keyboard_settings_summary = 0x7f1001fc;
    public static final int builtin_keyboard_settings_title = 0x7f1001fd;
    public static final int button_confirm_convert_fbe = 0x7f1001fe;
    public static final int cache_header_label = 0x7f1001ff;
    public static final int cache_size_label = 0x7f100200;
    public static final int cached = 0x7f100201;
    public static final int call_manager_enable_summary = 0x7f100202;
    public static final int call_manager_enable_title = 0x7f100203;
    public static final int call_manager_summary = 0x7f100204;
    public static final int call_manager_title = 0x7f100205;
    public static final int call_settings_summary = 0x7f100206;
    public static final int call_settings_title = 0x7f100207;
    public static final int calls_title = 0x7f100208;
    public static final int camera_double_tap_power_gesture_desc = 0x7f100209;
    public static final int camera_double_tap_power_gesture_title = 0x7f10020a;
    public static final int camera_gesture_desc = 0x7f10020b;
    public static final int camera_gesture_title = 0x7f10020c;
    /**
     * These three fields are separate entries with separate ids (0x7f10020d, 0x7f10020e,
     * 0x7f10020f). Code that compares ids must treat them as different resources, even though
     * their names are close.
     */
    public static final int cancel = 0x7f10020d;
    public static final int cancel_btn = 0x7f10020e;
    public static final int cancel_label = 0x7f10020f;
    public static final int cant_sync_dialog_message = 0x7f100210;
    public static final int cant_sync_dialog_title = 0x7f100211;
    public static final int capabilities_list_title = 0x7f100212;
    public static final int capability_desc_receiveAccessibilityEvents = 0x7f100213;
    public static final int capability_title_receiveAccessibilityEvents = 0x7f100214;
    public static final int captioning_background_color = 0x7f100215;
    public static final int captioning_background_opacity = 0x7f100216;
    public static final int captioning_custom_options_title = 0x7f100217;
    public static final int captioning_edge_color = 0x7f100218;
    public static final int captioning_edge_type = 0x7f100219;
    public static final int captioning_foreground_color = 0x7f10021a;
    public static final int captioning_foreground_opacity = 0x7f10021b;
    public static final int captioning_locale = 0x7f10021c;
    public static final int captioning_preset = 0x7f10021d;
    public static final int captioning_preview_characters = 0x7f10021e;
    public static final int captioning_preview_text = 0x7f10021f;
    public static final int captioning_preview_title = 0x7f100220;
    public static final int captioning_standard_options_title = 0x7f100221;
    public static final int captioning_text_size = 0x7f100222;
    public static final int captioning_typeface = 0x7f100223;
    public static final int captioning_window_color = 0x7f100224;
    public static final int captioning_window_opacity = 0x7f100225;
    public static final int carrier_enabled = 0x7f100226;
    public static final int carrier_enabled_summaryOff = 0x7f100227;
    /**
     * The next field jumps from entry 0x228 to 0x22a. Ids are therefore not dense, and code must
     * never derive a neighbouring resource by adding one to an id. Here that would give
     * 0x7f100229, which no field in this class names.
     */
    public static final int carrier_enabled_summaryOn = 0x7f100228;
    /**
     * This entry follows a gap of one index, so its id is two more than the field above.
     */
    public static final int category_label_application = 0x7f10022a;
    public static final int category_label_network = 0x7f10022b;
    public static final int category_label_personalization = 0x7f10022c;
    public static final int category_label_system = 0x7f10022d;
    public static final int cdma_security_settings_summary = 0x7f10022e;
    public static final int cell_broadcast_settings = 0x7f10022f;
    public static final int cell_data_template = 0x7f100230;
    public static final int cell_warning_and_limit = 0x7f100231;
    public static final int cell_warning_only = 0x7f100232;
    public static final int cellular_data_summary = 0x7f100233;
    public static final int cellular_data_title = 0x7f100234;
    public static final int cellular_data_usage = 0x7f100235;
    public static final int change = 0x7f100236;
    public static final int change_storage = 0x7f100237;
    public static final int character_counter_content_description = 0x7f100238;
    public static final int character_counter_pattern = 0x7f100239;
    public static final int charging_sounds_title = 0x7f10023a;
    public static final int checkbox_notification_same_as_incoming_call = 0x7f10023b;
    public static final int checking_decryption = 0x7f10023c;
    public static final int choose_assist_title = 0x7f10023d;
    public static final int choose_spell_checker = 0x7f10023e;
    public static final int choose_timezone = 0x7f10023f;
    public static final int choose_voice_input_title = 0x7f100240;
    public static final int clear_activities = 0x7f100241;
    public static final int clear_cache_btn_text = 0x7f100242;
    public static final int clear_data_dlg_text = 0x7f100243;
    public static final int clear_data_dlg_title = 0x7f100244;
    public static final int clear_data_failed = 0x7f100245;
    public static final int clear_failed_dlg_text = 0x7f100246;
    public static final int clear_failed_dlg_title = 0x7f100247;
    public static final int clear_uri_btn_text = 0x7f100248;
    public static final int clear_user_data_text = 0x7f100249;
    public static final int color_black = 0x7f10024a;
    public static final int color_blue = 0x7f10024b;
    public static final int color_custom = 0x7f10024c;
    public static final int color_cyan = 0x7f10024d;
    public static final int color_gray = 0x7f10024e;
    public static final int color_green = 0x7f10024f;
    public static final int color_magenta = 0x7f100250;
    public static final int color_none = 0x7f100251;
    public static final int color_orange = 0x7f100252;
    public static final int color_purple = 0x7f100253;
    public static final int color_red = 0x7f100254;
    public static final int color_temperature = 0x7f100255;
    public static final int color_temperature_desc = 0x7f100256;
    public static final int color_temperature_toast = 0x7f100257;
    public static final int color_title = 0x7f100258;
    public static final int color_unspecified = 0x7f100259;
    public static final int color_white = 0x7f10025a;
    public static final int color_yellow = 0x7f10025b;
    /**
     * This field lives in the same string id space as the settings strings and follows the same
     * alphabetical placement. A lookup through it resolves like any other string id.
     */
    public static final int com_crashlytics_android_build_id = 0x7f10025c;
    public static final int common_google_play_services_unknown_issue = 0x7f10025d;
    public static final int commondialogs_input_text_warning_message = 0x7f10025e;
    public static final int computing_size = 0x7f10025f;
    public static final int condition_airplane_summary = 0x7f100260;
    public static final int condition_airplane_title = 0x7f100261;
    public static final int condition_battery_summary = 0x7f100262;
    public static final int condition_battery_title = 0x7f100263;
    public static final int condition_bg_data_summary = 0x7f100264;
    public static final int condition_bg_data_title = 0x7f100265;
    public static final int condition_cellular_summary = 0x7f100266;
    public static final int condition_cellular_title = 0x7f100267;
    public static final int condition_expand_hide = 0x7f100268;
    public static final int condition_expand_show = 0x7f100269;
    public static final int condition_hotspot_summary = 0x7f10026a;
    public static final int condition_hotspot_title = 0x7f10026b;
    public static final int condition_night_display_summary = 0x7f10026c;
    public static final int condition_night_display_title = 0x7f10026d;
    public static final int condition_turn_off = 0x7f10026e;
    public static final int condition_turn_on = 0x7f10026f;
    public static final int condition_work_summary = 0x7f100270;
    public static final int condition_work_title = 0x7f100271;
    public static final int condition_zen_title = 0x7f100272;
    public static final int config_list_label = 0x7f100273;
    public static final int configure = 0x7f100274;
    public static final int configure_apps = 0x7f100275;
    public static final int configure_input_method = 0x7f100276;
    public static final int configure_notification_settings = 0x7f100277;
    public static final int confirm_convert_to_fbe_warning = 0x7f100278;
    public static final int confirm_fingerprint_icon_content_description = 0x7f100279;
    public static final int confirm_new_backup_pw_prompt = 0x7f10027a;
    public static final int connect_to_wifi = 0x7f10027b;
    public static final int connect_to_wired_net = 0x7f10027c;
    public static final int connected = 0x7f10027d;
    public static final int connected_to = 0x7f10027e;
    public static final int connected_via_passpoint = 0x7f10027f;
    public static final int connected_via_wfa = 0x7f100280;
    public static final int connecting = 0x7f100281;
    public static final int connecting_to = 0x7f100282;
    public static final int contributors_title = 0x7f100283;
    public static final int controls_label = 0x7f100284;
    public static final int controls_subtitle = 0x7f100285;
    public static final int copy = 0x7f100286;
    public static final int copyright_title = 0x7f100287;
    public static final int country = 0x7f100288;
    public static final int country_ad = 0x7f100289;
    public static final int country_ae = 0x7f10028a;
    public static final int country_al = 0x7f10028b;
    public static final int country_am = 0x7f10028c;
    public static final int country_at = 0x7f10028d;
    public static final int country_au = 0x7f10028e;
    public static final int country_az = 0x7f10028f;
    public static final int country_ba = 0x7f100290;
    public static final int country_be = 0x7f100291;
    public static final int country_bg = 0x7f100292;
    public static final int country_by = 0x7f100293;
    public static final int country_ca = 0x7f100294;
    public static final int country_ch = 0x7f100295;
    public static final int country_cn = 0x7f100296;
    public static final int country_co = 0x7f100297;
    public static final int country_cy = 0x7f100298;
    public static final int country_cz = 0x7f100299;
    public static final int country_de = 0x7f10029a;
    public static final int country_dk = 0x7f10029b;
    public static final int country_ee = 0x7f10029c;
    public static final int country_es = 0x7f10029d;
    public static final int country_fi = 0x7f10029e;
    public static final int country_fr = 0x7f10029f;
    public static final int country_ge = 0x7f1002a0;
    public static final int country_gr = 0x7f1002a1;
    public static final int country_gt = 0x7f1002a2;
    public static final int country_hk = 0x7f1002a3;
    public static final int country_hr = 0x7f1002a4;
    public static final int country_hu = 0x7f1002a5;
    public static final int country_id = 0x7f1002a6;
    public static final int country_ie = 0x7f1002a7;
    public static final int country_il = 0x7f1002a8;
    public static final int country_in = 0x7f1002a9;
    public static final int country_is = 0x7f1002aa;
    public static final int country_it = 0x7f1002ab;
    public static final int country_jp = 0x7f1002ac;
    public static final int country_kr = 0x7f1002ad;
    public static final int country_kz = 0x7f1002ae;
    public static final int country_li = 0x7f1002af;
    public static final int country_lt = 0x7f1002b0;
    public static final int country_lu = 0x7f1002b1;
    public static final int country_lv = 0x7f1002b2;
    public static final int country_mc = 0x7f1002b3;
    public static final int country_md = 0x7f1002b4;
    public static final int country_me = 0x7f1002b5;
    public static final int country_mk = 0x7f1002b6;
    public static final int country_mt = 0x7f1002b7;
    public static final int country_mx = 0x7f1002b8;
    public static final int country_my = 0x7f1002b9;
    public static final int country_nl = 0x7f1002ba;
    public static final int country_no = 0x7f1002bb;
    public static final int country_nz = 0x7f1002bc;
    /**
     * The order follows field names, not feature groups. The two picker entries fall between
     * "country_nz" and "country_pl" because of their spelling, and take ids 0x7f1002bd and
     * 0x7f1002be. Renaming a field can move it and shift the ids of the fields after it.
     */
    public static final int country_picker_list_title = 0x7f1002bd;
    public static final int country_picker_title = 0x7f1002be;
    public static final int country_pl = 0x7f1002bf;
    public static final int country_pt = 0x7f1002c0;
    public static final int country_ro = 0x7f1002c1;
    public static final int country_rs = 0x7f1002c2;
    public static final int country_ru = 0x7f1002c3;
    public static final int country_se = 0x7f1002c4;
    public static final int country_sg = 0x7f1002c5;
    public static final int country_sk = 0x7f1002c6;
    public static final int country_sl = 0x7f1002c7;
    public static final int country_sm = 0x7f1002c8;
    public static final int country_th = 0x7f1002c9;
    public static final int country_tr = 0x7f1002ca;
    public static final int country_tw = 0x7f1002cb;
    public static final int country_ua = 0x7f1002cc;
    public static final int country_uk = 0x7f1002cd;
    public static final int country_usa = 0x7f1002ce;
    public static final int country_uz = 0x7f1002cf;
    public static final int country_va = 0x7f1002d0;
    public static final int country_vi = 0x7f1002d1;
    public static final int country_vn = 0x7f1002d2;
    public static final int country_xk = 0x7f1002d3;
    public static final int create = 0x7f1002d4;
    public static final int credential_storage_type = 0x7f1002d5;
    public static final int credential_storage_type_hardware = 0x7f1002d6;
    public static final int credential_storage_type_software = 0x7f1002d7;
    public static final int credentials_configure_lock_screen_hint = 0x7f1002d8;
    public static final int credentials_enabled = 0x7f1002d9;
    public static final int credentials_erased = 0x7f1002da;
    public static final int credentials_install = 0x7f1002db;
    public static final int credentials_install_summary = 0x7f1002dc;
    public static final int credentials_not_erased = 0x7f1002dd;
    public static final int credentials_old_password = 0x7f1002de;
    public static final int credentials_password_too_short = 0x7f1002df;
    public static final int credentials_reset = 0x7f1002e0;
    public static final int credentials_reset_hint = 0x7f1002e1;
    public static final int credentials_reset_summary = 0x7f1002e2;
    public static final int credentials_reset_warning = 0x7f1002e3;
    public static final int credentials_reset_warning_plural = 0x7f1002e4;
    public static final int credentials_settings_not_available = 0x7f1002e5;
    public static final int credentials_title = 0x7f1002e6;
    public static final int credentials_unlock = 0x7f1002e7;
    public static final int credentials_unlock_hint = 0x7f1002e8;
    public static final int credentials_wrong_password = 0x7f1002e9;
    public static final int crypt_keeper_button_text = 0x7f1002ea;
    public static final int crypt_keeper_confirm_title = 0x7f1002eb;
    public static final int crypt_keeper_data_corrupt_summary = 0x7f1002ec;
    public static final int crypt_keeper_data_corrupt_title = 0x7f1002ed;
    public static final int crypt_keeper_desc = 0x7f1002ee;
    public static final int crypt_keeper_dialog_need_password_message = 0x7f1002ef;
    public static final int crypt_keeper_dialog_need_password_title = 0x7f1002f0;
    public static final int crypt_keeper_encrypt_title = 0x7f1002f1;
    public static final int crypt_keeper_encrypted_summary = 0x7f1002f2;
    public static final int crypt_keeper_enter_password = 0x7f1002f3;
    public static final int crypt_keeper_failed_summary = 0x7f1002f4;
    public static final int crypt_keeper_failed_title = 0x7f1002f5;
    public static final int crypt_keeper_final_desc = 0x7f1002f6;
    public static final int crypt_keeper_force_power_cycle = 0x7f1002f7;
    public static final int crypt_keeper_low_charge_text = 0x7f1002f8;
    /**
     * The following field jumps from 0x2f9 to 0x2fb, a second one-index gap. As above, no id can
     * be computed from its position in this list.
     */
    public static final int crypt_keeper_settings_title = 0x7f1002f9;
    /**
     * This entry skips one index, so its value is 0x7f1002fb rather than the 0x7f1002fa that
     * counting would suggest.
     */
    public static final int crypt_keeper_setup_time_remaining = 0x7f1002fb;
    public static final int crypt_keeper_setup_title = 0x7f1002fc;
    public static final int crypt_keeper_switch_input_method = 0x7f1002fd;
    public static final int crypt_keeper_unplugged_text = 0x7f1002fe;
    public static final int crypt_keeper_warn_wipe = 0x7f1002ff;
    public static final int cryptkeeper_emergency_call = 0x7f100300;
    public static final int cryptkeeper_return_to_call = 0x7f100301;
    public static final int cryptkeeper_wrong_password = 0x7f100302;
    public static final int cryptkeeper_wrong_pattern = 0x7f100303;
    public static final int cryptkeeper_wrong_pin = 0x7f100304;
    public static final int current_backup_pw_prompt = 0x7f100305;
    public static final int current_input_method = 0x7f100306;
    public static final int current_screen_lock = 0x7f100307;
    public static final int daltonizer_type = 0x7f100308;
    public static final int dashboard_title = 0x7f100309;
    public static final int data_limit = 0x7f10030a;
    public static final int data_saver_off = 0x7f10030b;
    public static final int data_saver_on = 0x7f10030c;
    public static final int data_saver_title = 0x7f10030d;
    public static final int data_size_label = 0x7f10030e;
    public static final int data_summary_format = 0x7f10030f;
    public static final int data_switch_started = 0x7f100310;
    public static final int data_usage_accounting = 0x7f100311;
    public static final int data_usage_app = 0x7f100312;
    public static final int data_usage_app_info_label = 0x7f100313;
    /**
     * The last entry is index 0x0314, which is 788. The range runs from index 387 to 788, which is
     * 402 values, and holds exactly 400 fields once the two gaps are taken out. A count of fields
     * can therefore never stand in for the span of ids.
     */
    public static final int data_usage_app_items_header_text = 0x7f100314;
}
