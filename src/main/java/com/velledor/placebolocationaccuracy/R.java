package com.velledor.placebolocationaccuracy;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int badge_ble_bg = 2131034145;
        public static int badge_ble_fg = 2131034146;
        public static int badge_cell_bg = 2131034147;
        public static int badge_cell_fg = 2131034148;
        public static int badge_gps_bg = 2131034149;
        public static int badge_gps_fg = 2131034150;
        public static int badge_lock_bg = 2131034151;
        public static int badge_lock_fg = 2131034152;
        public static int badge_log_bg = 2131034153;
        public static int badge_log_fg = 2131034154;
        public static int badge_wifi_bg = 2131034155;
        public static int badge_wifi_fg = 2131034156;
        public static int brand_on_primary = 2131034157;
        public static int brand_on_primary_container = 2131034158;
        public static int brand_on_secondary_container = 2131034159;
        public static int brand_primary = 2131034160;
        public static int brand_primary_container = 2131034161;
        public static int brand_secondary = 2131034162;
        public static int brand_secondary_container = 2131034163;
        public static int companion_ok_bg = 2131034178;
        public static int companion_ok_dot = 2131034179;
        public static int companion_ok_text = 2131034180;
        public static int companion_rec_bg = 2131034181;
        public static int companion_rec_fg = 2131034182;
        public static int divider_subtle = 2131034225;
        public static int scope_optional_bg = 2131034898;
        public static int scope_optional_stroke = 2131034899;
        public static int scope_optional_text = 2131034900;
        public static int scope_required_bg = 2131034901;
        public static int scope_required_stroke = 2131034902;
        public static int scope_required_text = 2131034903;
        public static int status_active_bg_end = 2131034908;
        public static int status_active_bg_start = 2131034909;
        public static int status_active_detail = 2131034910;
        public static int status_active_icon_bg = 2131034911;
        public static int status_active_icon_tint = 2131034912;
        public static int status_active_pill_bg = 2131034913;
        public static int status_active_pill_text = 2131034914;
        public static int status_active_stroke = 2131034915;
        public static int status_active_title = 2131034916;
        public static int status_inactive_bg_end = 2131034917;
        public static int status_inactive_bg_start = 2131034918;
        public static int status_inactive_detail = 2131034919;
        public static int status_inactive_icon_bg = 2131034920;
        public static int status_inactive_icon_tint = 2131034921;
        public static int status_inactive_pill_bg = 2131034922;
        public static int status_inactive_pill_text = 2131034923;
        public static int status_inactive_stroke = 2131034924;
        public static int status_inactive_title = 2131034925;
        public static int surface_canvas = 2131034926;
        public static int surface_card = 2131034927;
        public static int surface_card_stroke = 2131034928;
        public static int surface_chip = 2131034929;
        public static int surface_chip_stroke = 2131034930;
        public static int text_primary = 2131034937;
        public static int text_secondary = 2131034938;
        public static int text_tertiary = 2131034939;
    }

    public static final class drawable {
        private drawable() {}
        public static int bg_hero_active = 2131165309;
        public static int bg_hero_inactive = 2131165310;
        public static int bg_icon_badge = 2131165311;
        public static int bg_pill = 2131165312;
        public static int bg_status_dot = 2131165313;
        public static int ic_author = 2131165328;
        public static int ic_bluetooth = 2131165329;
        public static int ic_cell_tower = 2131165336;
        public static int ic_github = 2131165339;
        public static int ic_gps_fixed = 2131165340;
        public static int ic_info_outline = 2131165341;
        public static int ic_language = 2131165343;
        public static int ic_launcher_background = 2131165344;
        public static int ic_launcher_foreground = 2131165345;
        public static int ic_launcher_monochrome = 2131165346;
        public static int ic_layers = 2131165347;
        public static int ic_lock_shield = 2131165348;
        public static int ic_shield_alert = 2131165357;
        public static int ic_shield_check = 2131165358;
        public static int ic_sister_alibi = 2131165359;
        public static int ic_terminal = 2131165360;
        public static int ic_wifi_off = 2131165361;
    }

    public static final class id {
        private id() {}
        public static int btnAuthorProfile = 2131230808;
        public static int btnGithubRepo = 2131230809;
        public static int btnInfoBlockGmsBle = 2131230810;
        public static int btnInfoBlockGmsCell = 2131230811;
        public static int btnInfoBlockGmsWifi = 2131230812;
        public static int btnInfoBlockLocationBypass = 2131230813;
        public static int btnInfoBlockNetworkLocation = 2131230814;
        public static int btnInfoStatus = 2131230815;
        public static int btnInfoVerboseLogging = 2131230816;
        public static int btnLanguage = 2131230817;
        public static int cardInfoHintPopup = 2131230820;
        public static int cardLanguagePopup = 2131230821;
        public static int cardSisterAlibi = 2131230822;
        public static int cardStatus = 2131230823;
        public static int chipScopeBluetooth = 2131230833;
        public static int chipScopeGms = 2131230834;
        public static int chipScopeGsf = 2131230835;
        public static int chipScopePhone = 2131230836;
        public static int chipScopeSystem = 2131230837;
        public static int containerLanguageItems = 2131230848;
        public static int containerSwitches = 2131230849;
        public static int contentContainer = 2131230851;
        public static int dotSisterBadge = 2131230879;
        public static int heroContent = 2131230927;
        public static int ivStatusIcon = 2131230945;
        public static int pillSisterBadge = 2131231060;
        public static int rowBlockGmsBle = 2131231077;
        public static int rowBlockGmsCell = 2131231078;
        public static int rowBlockGmsWifi = 2131231079;
        public static int rowBlockLocationBypass = 2131231080;
        public static int rowBlockNetworkLocation = 2131231081;
        public static int rowVerboseLogging = 2131231082;
        public static int scrollRoot = 2131231092;
        public static int statusIconContainer = 2131231136;
        public static int switchBlockGmsBle = 2131231141;
        public static int switchBlockGmsCell = 2131231142;
        public static int switchBlockGmsWifi = 2131231143;
        public static int switchBlockLocationBypass = 2131231144;
        public static int switchBlockNetworkLocation = 2131231145;
        public static int switchVerboseLogging = 2131231146;
        public static int tvAppSubtitle = 2131231196;
        public static int tvFooterAuthor = 2131231197;
        public static int tvFooterGithub = 2131231198;
        public static int tvFooterVersion = 2131231199;
        public static int tvHintBody = 2131231200;
        public static int tvHintTitle = 2131231201;
        public static int tvLanguageBadge = 2131231202;
        public static int tvScopeGroupRecommended = 2131231203;
        public static int tvScopeGroupRequired = 2131231204;
        public static int tvSectionCompanion = 2131231205;
        public static int tvSectionDiagnostics = 2131231206;
        public static int tvSectionProtection = 2131231207;
        public static int tvSectionScopeHint = 2131231208;
        public static int tvSisterAction = 2131231209;
        public static int tvSisterBadge = 2131231210;
        public static int tvSisterSummary = 2131231211;
        public static int tvStatusDetail = 2131231212;
        public static int tvStatusPill = 2131231213;
        public static int tvStatusTitle = 2131231214;
        public static int tvTitleBlockGmsBle = 2131231215;
        public static int tvTitleBlockGmsCell = 2131231216;
        public static int tvTitleBlockGmsWifi = 2131231217;
        public static int tvTitleBlockLocationBypass = 2131231218;
        public static int tvTitleBlockNetworkLocation = 2131231219;
        public static int tvTitleVerboseLogging = 2131231220;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 2131427356;
        public static int popup_info_hint = 2131427432;
        public static int popup_language_menu = 2131427433;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131558400;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131689500;
        public static int app_subtitle = 2131689501;
        public static int footer_author_desc = 2131689525;
        public static int footer_author_label = 2131689526;
        public static int footer_github_desc = 2131689527;
        public static int footer_github_label = 2131689528;
        public static int footer_version_format = 2131689529;
        public static int info_hint_desc = 2131689532;
        public static int language_badge_en = 2131689534;
        public static int language_badge_system = 2131689535;
        public static int language_badge_zh_cn = 2131689536;
        public static int language_badge_zh_tw = 2131689537;
        public static int language_button_desc = 2131689538;
        public static int language_dialog_title = 2131689539;
        public static int language_option_en = 2131689540;
        public static int language_option_system = 2131689541;
        public static int language_option_zh_cn = 2131689542;
        public static int language_option_zh_tw = 2131689543;
        public static int pref_block_gms_ble_summary = 2131689649;
        public static int pref_block_gms_ble_title = 2131689650;
        public static int pref_block_gms_cell_summary = 2131689651;
        public static int pref_block_gms_cell_title = 2131689652;
        public static int pref_block_gms_wifi_summary = 2131689653;
        public static int pref_block_gms_wifi_title = 2131689654;
        public static int pref_block_location_bypass_summary = 2131689655;
        public static int pref_block_location_bypass_title = 2131689656;
        public static int pref_block_network_location_summary = 2131689657;
        public static int pref_block_network_location_title = 2131689658;
        public static int pref_verbose_logging_summary = 2131689659;
        public static int pref_verbose_logging_title = 2131689660;
        public static int prefs_error_world_readable = 2131689661;
        public static int scope_chip_bluetooth = 2131689662;
        public static int scope_chip_gms = 2131689663;
        public static int scope_chip_gsf = 2131689664;
        public static int scope_chip_phone = 2131689665;
        public static int scope_chip_system = 2131689666;
        public static int scope_group_recommended = 2131689667;
        public static int scope_group_required = 2131689668;
        public static int section_companion = 2131689673;
        public static int section_diagnostics = 2131689674;
        public static int section_protection = 2131689675;
        public static int section_scope_hint = 2131689676;
        public static int sister_alibi_action_get = 2131689679;
        public static int sister_alibi_action_open = 2131689680;
        public static int sister_alibi_badge_installed = 2131689681;
        public static int sister_alibi_badge_recommended = 2131689682;
        public static int sister_alibi_summary_install = 2131689683;
        public static int sister_alibi_summary_installed = 2131689684;
        public static int sister_alibi_title = 2131689685;
        public static int status_active = 2131689686;
        public static int status_active_detail = 2131689687;
        public static int status_inactive = 2131689689;
        public static int status_inactive_detail = 2131689690;
        public static int status_pill_inactive = 2131689691;
        public static int xposed_description = 2131689692;
    }

    public static final class style {
        private style() {}
        public static int Theme_PlaceboLocationAccuracy = 2131755636;
        public static int Widget_Placebo_ScopeChip_Optional = 2131756134;
        public static int Widget_Placebo_ScopeChip_Required = 2131756135;
    }

    public static final class xml {
        private xml() {}
        public static int locales_config = 2131886080;
    }
}
