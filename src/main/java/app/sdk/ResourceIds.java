/*
 * Fixed table of int identifiers keyed by name, with no methods; callers read the fields directly.
 * Every field except app_directory_name is initialised with a constant expression. Java copies
 * these values into each class that uses them, so a changed value takes effect there only after
 * those classes are recompiled. The values rise as the names go in alphabetical order, with gaps
 * between some neighbours.
 */
package app.sdk;

public final class ResourceIds {
    /**
     * The abc_ entries run consecutively through the font family names, then jump to
     * abc_search_hint and continue consecutively to abc_toolbar_collapse_description.
     */
    public static final int abc_action_bar_home_description = 2131755008;
    public static final int abc_action_bar_up_description = 2131755009;
    public static final int abc_action_menu_overflow_description = 2131755010;
    public static final int abc_action_mode_done = 2131755011;
    public static final int abc_activity_chooser_view_see_all = 2131755012;
    public static final int abc_activitychooserview_choose_application = 2131755013;
    public static final int abc_capital_off = 2131755014;
    public static final int abc_capital_on = 2131755015;
    public static final int abc_font_family_body_1_material = 2131755016;
    public static final int abc_font_family_body_2_material = 2131755017;
    public static final int abc_font_family_button_material = 2131755018;
    public static final int abc_font_family_caption_material = 2131755019;
    public static final int abc_font_family_display_1_material = 2131755020;
    public static final int abc_font_family_display_2_material = 2131755021;
    public static final int abc_font_family_display_3_material = 2131755022;
    public static final int abc_font_family_display_4_material = 2131755023;
    public static final int abc_font_family_headline_material = 2131755024;
    public static final int abc_font_family_menu_material = 2131755025;
    public static final int abc_font_family_subhead_material = 2131755026;
    public static final int abc_font_family_title_material = 2131755027;
    public static final int abc_search_hint = 2131755038;
    public static final int abc_searchview_description_clear = 2131755039;
    public static final int abc_searchview_description_query = 2131755040;
    public static final int abc_searchview_description_search = 2131755041;
    public static final int abc_searchview_description_submit = 2131755042;
    public static final int abc_searchview_description_voice = 2131755043;
    public static final int abc_shareactionprovider_share_with = 2131755044;
    public static final int abc_shareactionprovider_share_with_application = 2131755045;
    public static final int abc_toolbar_collapse_description = 2131755046;
    /**
     * Declared without an initializer and assigned exactly once in the static block. Because it is
     * therefore not a compile-time constant, other classes read its value from this class at run
     * time rather than copying it in.
     */
    public static final int app_directory_name;
    public static final int app_name = 2131755057;
    public static final int common_google_play_services_enable_button = 2131755075;
    public static final int common_google_play_services_enable_text = 2131755076;
    public static final int common_google_play_services_enable_title = 2131755077;
    public static final int common_google_play_services_install_button = 2131755078;
    public static final int common_google_play_services_install_text = 2131755079;
    public static final int common_google_play_services_install_title = 2131755080;
    public static final int common_google_play_services_notification_channel_name = 2131755081;
    public static final int common_google_play_services_notification_ticker = 2131755082;
    public static final int common_google_play_services_unknown_issue = 2131755083;
    public static final int common_google_play_services_unsupported_text = 2131755084;
    public static final int common_google_play_services_update_button = 2131755085;
    public static final int common_google_play_services_update_text = 2131755086;
    public static final int common_google_play_services_update_title = 2131755087;
    public static final int common_google_play_services_updating_text = 2131755088;
    public static final int common_google_play_services_wear_update_text = 2131755089;
    public static final int common_open_on_phone = 2131755090;
    public static final int common_signin_button_text = 2131755091;
    public static final int common_signin_button_text_long = 2131755092;
    public static final int search_menu_title = 2131755313;
    public static final int status_bar_notification_info_overflow = 2131755365;

    static {
        // The value sits between abc_toolbar_collapse_description and app_name, keeping the
        // alphabetical ordering of the table.
        app_directory_name = 2131755056;
    }
}
