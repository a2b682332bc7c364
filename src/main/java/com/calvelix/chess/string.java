/*
 * Holds integer identifiers for named text entries: one public static final int per name, with no
 * methods and no mutable state, so no call order matters. Every initializer is an int literal,
 * which makes each field a compile-time constant. A class that reads one gets the number copied
 * into its own bytecode, so changing a value here has no effect on that class until it is
 * recompiled as well. Name prefixes group the entries, and listing order mostly tracks value
 * order, so neighbouring lines usually differ by one.
 */
package com.calvelix.chess;

/**
 * Declared abstract and given only static members, so it acts purely as a namespace: callers write
 * string.app_name and never need an instance. Java identifiers are case-sensitive, so this
 * lowercase string does not clash with java.lang.String. Code in this package that writes String
 * still gets the library type, while string names this holder. Abstract does not stop a subclass
 * from being declared, but such a subclass would gain only these same statics.
 */
public abstract class string {
    /**
     * The abc_ names run from 2131623936 to 2131623974. That is 2131623974 - 2131623936 + 1 = 39
     * values for the 39 names listed here, each one more than the line above. Adding a name here
     * would need a free number, because all 39 are taken. A new line cannot take a value between
     * two neighbours without renumbering every name after it.
     */
    public static final int abc_action_bar_home_description           =  2131623936;
    public static final int abc_action_bar_up_description             =  2131623937;
    public static final int abc_action_menu_overflow_description      =  2131623938;
    public static final int abc_action_mode_done                      =  2131623939;
    /**
     * abc_activity_chooser_view_see_all sits before abc_activitychooserview_choose_application and
     * holds the lower value, 2131623940 against 2131623941. The two names first differ where one
     * has '_' and the other has 'c'. '_' has the lower character code, so the ordering of both
     * names and values follows character codes, not visual grouping.
     */
    public static final int abc_activity_chooser_view_see_all         =  2131623940;
    public static final int abc_activitychooserview_choose_application =  2131623941;
    public static final int abc_capital_off                           =  2131623942;
    public static final int abc_capital_on                            =  2131623943;
    /**
     * Twelve abc_font_family_ names occupy 2131623944 through 2131623955. The display_1 to
     * display_4 entries take four consecutive values, 2131623948 to 2131623951. Digits order them
     * directly, because '1' through '4' have rising character codes.
     */
    public static final int abc_font_family_body_1_material           =  2131623944;
    public static final int abc_font_family_body_2_material           =  2131623945;
    public static final int abc_font_family_button_material           =  2131623946;
    public static final int abc_font_family_caption_material          =  2131623947;
    public static final int abc_font_family_display_1_material        =  2131623948;
    public static final int abc_font_family_display_2_material        =  2131623949;
    public static final int abc_font_family_display_3_material        =  2131623950;
    public static final int abc_font_family_display_4_material        =  2131623951;
    public static final int abc_font_family_headline_material         =  2131623952;
    public static final int abc_font_family_menu_material             =  2131623953;
    public static final int abc_font_family_subhead_material          =  2131623954;
    public static final int abc_font_family_title_material            =  2131623955;
    /**
     * Nine abc_menu_*_shortcut_label names hold 2131623956 to 2131623964 in the order alt, ctrl,
     * delete, enter, function, meta, shift, space, sym. abc_prepend_shortcut_label follows at
     * 2131623965 because "prepend" sorts after "menu".
     */
    public static final int abc_menu_alt_shortcut_label               =  2131623956;
    public static final int abc_menu_ctrl_shortcut_label              =  2131623957;
    public static final int abc_menu_delete_shortcut_label            =  2131623958;
    public static final int abc_menu_enter_shortcut_label             =  2131623959;
    public static final int abc_menu_function_shortcut_label          =  2131623960;
    public static final int abc_menu_meta_shortcut_label              =  2131623961;
    public static final int abc_menu_shift_shortcut_label             =  2131623962;
    public static final int abc_menu_space_shortcut_label             =  2131623963;
    public static final int abc_menu_sym_shortcut_label               =  2131623964;
    public static final int abc_prepend_shortcut_label                =  2131623965;
    /**
     * abc_search_hint (2131623966) precedes the five abc_searchview_description_ names (2131623967
     * to 2131623971), because '_' after "search" sorts below the 'v' of "searchview". The five
     * suffixes clear, query, search, submit and voice then take one value each.
     */
    public static final int abc_search_hint                           =  2131623966;
    public static final int abc_searchview_description_clear          =  2131623967;
    public static final int abc_searchview_description_query          =  2131623968;
    public static final int abc_searchview_description_search         =  2131623969;
    public static final int abc_searchview_description_submit         =  2131623970;
    public static final int abc_searchview_description_voice          =  2131623971;
    /**
     * The two abc_shareactionprovider_share_with names differ only by the trailing _application.
     * The shorter name is a prefix of the longer one, so it comes first and holds 2131623972
     * against 2131623973.
     */
    public static final int abc_shareactionprovider_share_with        =  2131623972;
    public static final int abc_shareactionprovider_share_with_application =  2131623973;
    /**
     * Last abc_ entry at 2131623974. The next constant, app_name, takes 2131623975 right after it.
     */
    public static final int abc_toolbar_collapse_description          =  2131623974;

    /**
     * Takes 2131623975, one past the final abc_ value. The blank lines around groups are layout
     * only and reserve no numbers: the next field, board_theme_name_colormap, is 2131623976.
     */
    public static final int app_name                                 =  2131623975;
    
    /**
     * Three board_theme_name_ entries hold 2131623976 to 2131623978: colormap, marble_01 and
     * wood_01. A parallel piece_theme_name_ set of nine entries appears much later at 2131624841
     * to 2131624849.
     */
    public static final int board_theme_name_colormap                =  2131623976;
    public static final int board_theme_name_marble_01               =  2131623977;
    public static final int board_theme_name_wood_01                 =  2131623978;

    /**
     * The category_ names span 2131623979 to 2131624003: 25 values for 25 names. Within them,
     * endgame names come first (2131623980 to 2131623982), then engine_console, then games,
     * players and the two trailing names seekers and server_console.
     */
    public static final int category_challenges                      =  2131623979;
    /**
     * category_endgame_tablebase_gaviota and category_endgame_tablebase_syzygy come before
     * category_endgame_tablesbases, holding 2131623980 and 2131623981 against 2131623982. The
     * longer names diverge at "tableb" against "tables", and 'b' sorts before 's'.
     */
    public static final int category_endgame_tablebase_gaviota       =  2131623980;
    public static final int category_endgame_tablebase_syzygy        =  2131623981;
    public static final int category_endgame_tablesbases             =  2131623982;
    public static final int category_engine_console                  =  2131623983;
    /**
     * Eleven category_games_ names hold 2131623984 to 2131623994. Among them are blitz, lightning,
     * standard and untimed. The same four words reappear in fragment_player_rating_type_ and
     * fragment_player_column_rating_, so a new kind added to one set has counterparts to consider
     * in the others.
     */
    public static final int category_games_all                       =  2131623984;
    public static final int category_games_analysis                  =  2131623985;
    public static final int category_games_blitz                     =  2131623986;
    public static final int category_games_free_chess_server         =  2131623987;
    /**
     * category_games_k_chess_server (2131623988) sorts between free_chess_server and lightning
     * because 'k' falls between 'f' and 'l'. The values follow that order.
     */
    public static final int category_games_k_chess_server            =  2131623988;
    public static final int category_games_lightning                 =  2131623989;
    public static final int category_games_local                     =  2131623990;
    public static final int category_games_other                     =  2131623991;
    public static final int category_games_pgn_library               =  2131623992;
    public static final int category_games_standard                  =  2131623993;
    public static final int category_games_untimed                   =  2131623994;
    /**
     * Seven category_players_ names take 2131623995 to 2131624001: all, available, busy,
     * computers, a social-network entry, favourites and inactive.
     */
    public static final int category_players_all                     =  2131623995;
    public static final int category_players_available               =  2131623996;
    public static final int category_players_busy                    =  2131623997;
    public static final int category_players_computers               =  2131623998;
    public static final int category_players_facebook                =  2131623999;
    public static final int category_players_favourites              =  2131624000;
    public static final int category_players_inactive                =  2131624001;
    /**
     * category_seekers and category_server_console close the category_ block at 2131624002 and
     * 2131624003. "seekers" sorts before "server" because 'e' precedes 'r' at the third letter.
     */
    public static final int category_seekers                         =  2131624002;
    public static final int category_server_console                  =  2131624003;
    
    /**
     * The com_ block spans 2131624004 to 2131624031: 28 names, each one above the previous line.
     * It sorts before common_ because "com_" has '_' where "comm" has 'm', and '_' has the lower
     * code.
     */
    public static final int com_facebook_choose_friends              =  2131624004;
    public static final int com_facebook_dialogloginactivity_ok_button =  2131624005;
    public static final int com_facebook_internet_permission_error_message =  2131624006;
    public static final int com_facebook_internet_permission_error_title =  2131624007;
    public static final int com_facebook_like_button_liked            =  2131624008;
    public static final int com_facebook_like_button_not_liked        =  2131624009;
    public static final int com_facebook_loading                     =  2131624010;
    /**
     * Six loginview names run consecutively from 2131624011 to 2131624016. log_out_action precedes
     * log_out_button because 'a' sorts before 'b'. logged_in_as precedes logged_in_using because
     * "as" sorts before "using".
     */
    public static final int com_facebook_loginview_cancel_action      =  2131624011;
    public static final int com_facebook_loginview_log_in_button      =  2131624012;
    public static final int com_facebook_loginview_log_out_action    =  2131624013;
    public static final int com_facebook_loginview_log_out_button     =  2131624014;
    public static final int com_facebook_loginview_logged_in_as       =  2131624015;
    public static final int com_facebook_loginview_logged_in_using_facebook = 2131624016;
    public static final int com_facebook_logo_content_description     =  2131624017;
    public static final int com_facebook_nearby                      =  2131624018;
    public static final int com_facebook_picker_done_button_text      =  2131624019;
    /**
     * Three placepicker subtitle names hold 2131624020 to 2131624022. Only their middle words
     * differ: catetory_only, nothing, and were_here_only. The names stand as written.
     */
    public static final int com_facebook_placepicker_subtitle_catetory_only_format = 2131624020;
    public static final int com_facebook_placepicker_subtitle_format         = 2131624021;
    public static final int com_facebook_placepicker_subtitle_were_here_only_format         = 2131624022;
    /**
     * Five requesterror names take 2131624023 to 2131624027, ordered password_changed,
     * permissions, reconnect, relogin, web_login. "reconnect" precedes "relogin" because 'c' sorts
     * before 'l'.
     */
    public static final int com_facebook_requesterror_password_changed =  2131624023;
    public static final int com_facebook_requesterror_permissions    =  2131624024;
    public static final int com_facebook_requesterror_reconnect      =  2131624025;
    public static final int com_facebook_requesterror_relogin        =  2131624026;
    public static final int com_facebook_requesterror_web_login       =  2131624027;
    public static final int com_facebook_tooltip_default              =  2131624028;
    /**
     * The last three com_ entries, under usersettingsfragment, hold 2131624029 to 2131624031.
     * logged_in comes before not_logged_in because 'l' precedes 'n'.
     */
    public static final int com_facebook_usersettingsfragment_log_in_button = 2131624029;
    public static final int com_facebook_usersettingsfragment_logged_in       = 2131624030;
    public static final int com_facebook_usersettingsfragment_not_logged_in  = 2131624031;
    
    /**
     * The common_ block covers 2131624032 to 2131624049, 18 names. Fifteen share one long prefix
     * and come first. common_open_on_phone and the two common_signin_button_text names follow,
     * because the letter after "common_" is 'o' or 's' for them against an earlier letter for the
     * long prefix.
     */
    public static final int common_google_play_services_enable_button         =  2131624032;
    /**
     * The enable, install and update names each come as button, text and title. Their values are
     * 2131624032 to 2131624034, 2131624035 to 2131624037, and 2131624042 to 2131624044. Within
     * each triple, alphabetical suffix order decides which value goes to which line.
     */
    public static final int common_google_play_services_enable_text           =  2131624033;
    public static final int common_google_play_services_enable_title          =  2131624034;
    public static final int common_google_play_services_install_button        =  2131624035;
    public static final int common_google_play_services_install_text          =  2131624036;
    public static final int common_google_play_services_install_title         =  2131624037;
    /**
     * The notification_channel_name and notification_ticker names at 2131624038 and 2131624039 sit
     * between install and unknown_issue, because "notification" sorts after "install" and before
     * "unknown".
     */
    public static final int common_google_play_services_notification_channel_name = 2131624038;
    public static final int common_google_play_services_notification_ticker   =  2131624039;
    public static final int common_google_play_services_unknown_issue        =  2131624040;
    public static final int common_google_play_services_unsupported_text     =  2131624041;
    public static final int common_google_play_services_update_button        =  2131624042;
    public static final int common_google_play_services_update_text          =  2131624043;
    public static final int common_google_play_services_update_title         =  2131624044;
    public static final int common_google_play_services_updating_text        =  2131624045;
    public static final int common_google_play_services_wear_update_text     =  2131624046;
    /**
     * common_open_on_phone takes 2131624047, directly after the last long-prefix entry at
     * 2131624046.
     */
    public static final int common_open_on_phone                     =  2131624047;
    /**
     * common_signin_button_text (2131624048) is a prefix of common_signin_button_text_long
     * (2131624049), so it sorts and numbers first.
     */
    public static final int common_signin_button_text                =  2131624048;
    public static final int common_signin_button_text_long           =  2131624049;
    
    /**
     * The dialog_ names span 2131624050 to 2131624273: 224 names over 224 values. The four
     * dialog_board_engine_ entries lead at 2131624050 to 2131624053, with
     * dialog_board_engines_header last of them because 's' sorts after '_'.
     */
    public static final int dialog_board_engine_change               =  2131624050;
    public static final int dialog_board_engine_difficulty           =  2131624051;
    public static final int dialog_board_engine_settings             =  2131624052;
    public static final int dialog_board_engines_header              =  2131624053;
    /**
     * Eight dialog_canvas_board_size_ names take 2131624054 to 2131624061: active, analysis,
     * complete, editor, landscape, openings, portrait and type. Five of these words, namely
     * active, analysis, complete, editor and openings, also pair with _land and _port in
     * pref_board_scale_.
     */
    public static final int dialog_canvas_board_size_active          =  2131624054;
    public static final int dialog_canvas_board_size_analysis        =  2131624055;
    public static final int dialog_canvas_board_size_complete        =  2131624056;
    public static final int dialog_canvas_board_size_editor          =  2131624057;
    public static final int dialog_canvas_board_size_landscape       =  2131624058;
    public static final int dialog_canvas_board_size_openings        =  2131624059;
    public static final int dialog_canvas_board_size_portrait        =  2131624060;
    public static final int dialog_canvas_board_size_type            =  2131624061;
    /**
     * Four dialog_canvas_theme_ names hold 2131624062 to 2131624065, ordered board, color, pieces,
     * title.
     */
    public static final int dialog_canvas_theme_board                =  2131624062;
    public static final int dialog_canvas_theme_color                =  2131624063;
    public static final int dialog_canvas_theme_pieces               =  2131624064;
    public static final int dialog_canvas_theme_title                =  2131624065;
    /**
     * All 30 dialog_challenge_ names sit in one run from 2131624066 to 2131624095, since
     * 2131624095 - 2131624066 + 1 = 30. Three subsets share the prefix: plain, issued_ and
     * received_. The plain entries cancel and color come before the issued_ entries because 'c'
     * precedes 'i'.
     */
    public static final int dialog_challenge_cancel                  =  2131624066;
    public static final int dialog_challenge_color                   =  2131624067;
    /**
     * The nine dialog_challenge_issued_ names span 2131624068 to 2131624076 with the suffixes
     * color, opponent, private, rated, time_min, time_sec, timed, title and withdraw. The
     * received_ set repeats color through title and replaces withdraw with accept, decline and
     * propose.
     */
    public static final int dialog_challenge_issued_color            =  2131624068;
    public static final int dialog_challenge_issued_opponent        =  2131624069;
    public static final int dialog_challenge_issued_private         =  2131624070;
    public static final int dialog_challenge_issued_rated           =  2131624071;
    public static final int dialog_challenge_issued_time_min        =  2131624072;
    public static final int dialog_challenge_issued_time_sec        =  2131624073;
    public static final int dialog_challenge_issued_timed           =  2131624074;
    public static final int dialog_challenge_issued_title           =  2131624075;
    public static final int dialog_challenge_issued_withdraw        =  2131624076;
    /**
     * dialog_challenge_opponent, private and rated hold 2131624077 to 2131624079. They continue
     * the plain challenge names after the issued_ run ends at 2131624076.
     */
    public static final int dialog_challenge_opponent                =  2131624077;
    public static final int dialog_challenge_private                 =  2131624078;
    public static final int dialog_challenge_rated                   =  2131624079;
    /**
     * The eleven dialog_challenge_received_ names take 2131624080 to 2131624090. accept sorts
     * first (2131624080), decline lands after color, and propose lands between private and rated.
     */
    public static final int dialog_challenge_received_accept         =  2131624080;
    public static final int dialog_challenge_received_color          =  2131624081;
    public static final int dialog_challenge_received_decline        =  2131624082;
    public static final int dialog_challenge_received_opponent      =  2131624083;
    public static final int dialog_challenge_received_private       =  2131624084;
    public static final int dialog_challenge_received_propose       =  2131624085;
    public static final int dialog_challenge_received_rated         =  2131624086;
    public static final int dialog_challenge_received_time_min      =  2131624087;
    public static final int dialog_challenge_received_time_sec      =  2131624088;
    public static final int dialog_challenge_received_timed         =  2131624089;
    public static final int dialog_challenge_received_title         =  2131624090;
    /**
     * The closing plain dialog_challenge_ names, submit, time_min, time_sec, timed and title, run
     * 2131624091 to 2131624095. time_min precedes time_sec because 'm' precedes 's', and both
     * precede timed because '_' sorts before 'd'.
     */
    public static final int dialog_challenge_submit                  =  2131624091;
    public static final int dialog_challenge_time_min                =  2131624092;
    public static final int dialog_challenge_time_sec                =  2131624093;
    public static final int dialog_challenge_timed                   =  2131624094;
    public static final int dialog_challenge_title                   =  2131624095;
    /**
     * Six dialog_change_difficulty_ names take 2131624096 to 2131624101: cancel, engine_name,
     * engine_role, label, submit, title. They come before the change_engine names because
     * "difficulty" sorts before "engine".
     */
    public static final int dialog_change_difficulty_cancel          =  2131624096;
    public static final int dialog_change_difficulty_engine_name     =  2131624097;
    public static final int dialog_change_difficulty_engine_role     =  2131624098;
    public static final int dialog_change_difficulty_label           =  2131624099;
    public static final int dialog_change_difficulty_submit          =  2131624100;
    public static final int dialog_change_difficulty_title           =  2131624101;
    /**
     * Six dialog_change_engine_ names hold 2131624102 to 2131624107. current_name and new_name
     * both end in _name and sit third and fourth.
     */
    public static final int dialog_change_engine_cancel              =  2131624102;
    public static final int dialog_change_engine_current_name       =  2131624103;
    public static final int dialog_change_engine_new_name           =  2131624104;
    public static final int dialog_change_engine_role               =  2131624105;
    public static final int dialog_change_engine_submit              =  2131624106;
    public static final int dialog_change_engine_title               =  2131624107;
    /**
     * The three dialog_color_scheme_ names take 2131624108 to 2131624110: dark_color, light_color
     * and lock_hue. "light" precedes "lock" because 'i' precedes 'o'.
     */
    public static final int dialog_color_scheme_dark_color           =  2131624108;
    public static final int dialog_color_scheme_light_color          =  2131624109;
    public static final int dialog_color_scheme_lock_hue             =  2131624110;
    /**
     * Five dialog_commentary_ names hold 2131624111 to 2131624115. They come before
     * dialog_configure_ because "com" sorts before "con".
     */
    public static final int dialog_commentary_cancel                 =  2131624111;
    public static final int dialog_commentary_clear                  =  2131624112;
    public static final int dialog_commentary_label                  =  2131624113;
    public static final int dialog_commentary_submit                 =  2131624114;
    public static final int dialog_commentary_title                  =  2131624115;
    /**
     * Nine dialog_configure_engine_ names span 2131624116 to 2131624124. Seven of them, namely
     * cancel, difficulty, name, no_book, opening_book, submit and title, recur in the
     * dialog_new_tournament_engine_ set at 2131624191 onward. Only full_strength and role are
     * unique to this set.
     */
    public static final int dialog_configure_engine_cancel           =  2131624116;
    public static final int dialog_configure_engine_difficulty       =  2131624117;
    public static final int dialog_configure_engine_full_strength    =  2131624118;
    public static final int dialog_configure_engine_name             =  2131624119;
    public static final int dialog_configure_engine_no_book          =  2131624120;
    public static final int dialog_configure_engine_opening_book     =  2131624121;
    public static final int dialog_configure_engine_role             =  2131624122;
    public static final int dialog_configure_engine_submit           =  2131624123;
    public static final int dialog_configure_engine_title            =  2131624124;
    /**
     * dialog_confirm_promotion_title (2131624125) follows dialog_configure_engine_title because
     * "confirm" sorts after "configure", with 'r' after 'g'.
     */
    public static final int dialog_confirm_promotion_title           =  2131624125;
    /**
     * dialog_engine_friendly_name at 2131624126 precedes the three dialog_engine_properties_ names
     * at 2131624127 to 2131624129, because 'f' precedes 'p'.
     */
    public static final int dialog_engine_friendly_name             =  2131624126;
    public static final int dialog_engine_properties_default_difficulty = 2131624127;
    public static final int dialog_engine_properties_name           =  2131624128;
    public static final int dialog_engine_properties_title           =  2131624129;
    /**
     * Three dialog_file_select_ names take 2131624130 to 2131624132: filename, folder,
     * navigate_to_folder. A separate menu_file_select_ trio appears at 2131624575 to 2131624577.
     */
    public static final int dialog_file_select_filename               =  2131624130;
    public static final int dialog_file_select_folder                 =  2131624131;
    public static final int dialog_file_select_navigate_to_folder     =  2131624132;
    /**
     * dialog_license_missing_title, no and yes hold 2131624133 to 2131624135. "missing" sorts
     * before "no" by its first letter.
     */
    public static final int dialog_license_missing_title             =  2131624133;
    public static final int dialog_license_no                        =  2131624134;
    public static final int dialog_license_yes                       =  2131624135;
    /**
     * Eight dialog_new_analysis_game_ names run 2131624136 to 2131624143. easiest and hardest are
     * split by engines, because "engines" sorts between "easiest" and "hardest".
     */
    public static final int dialog_new_analysis_game_cancel          =  2131624136;
    public static final int dialog_new_analysis_game_difficulty      =  2131624137;
    public static final int dialog_new_analysis_game_easiest         =  2131624138;
    public static final int dialog_new_analysis_game_engines         =  2131624139;
    public static final int dialog_new_analysis_game_hardest         =  2131624140;
    public static final int dialog_new_analysis_game_submit          =  2131624141;
    public static final int dialog_new_analysis_game_time_per_move   =  2131624142;
    public static final int dialog_new_analysis_game_title           =  2131624143;
    /**
     * dialog_new_game_color takes 2131624144 and sorts ahead of the library names, because "color"
     * precedes "library". It is the only dialog_new_game_ name outside the library subset.
     */
    public static final int dialog_new_game_color                    =  2131624144;
    /**
     * Seven dialog_new_game_library_ names hold 2131624145 to 2131624151 with the suffixes add,
     * author, cancel, description, filename, name and title. dialog_new_opening_book_ repeats
     * exactly these seven suffixes at 2131624169 to 2131624175, a fixed offset of 24 from the
     * matching library entry.
     */
    public static final int dialog_new_game_library_add              =  2131624145;
    public static final int dialog_new_game_library_author           =  2131624146;
    public static final int dialog_new_game_library_cancel           =  2131624147;
    public static final int dialog_new_game_library_description      =  2131624148;
    public static final int dialog_new_game_library_filename         =  2131624149;
    public static final int dialog_new_game_library_name             =  2131624150;
    public static final int dialog_new_game_library_title            =  2131624151;
    /**
     * Seventeen dialog_new_local_game_ names fill 2131624152 to 2131624168. The black_ and white_
     * entries sit at opposite ends, because 'b' sorts first and 'w' last among the suffixes.
     */
    public static final int dialog_new_local_game_black_player       =  2131624152;
    public static final int dialog_new_local_game_black_time         =  2131624153;
    public static final int dialog_new_local_game_cancel             =  2131624154;
    public static final int dialog_new_local_game_configure          =  2131624155;
    public static final int dialog_new_local_game_easiest            =  2131624156;
    public static final int dialog_new_local_game_hardest            =  2131624157;
    /**
     * The increment_time_sec and initial_time_min pair appears here, in dialog_new_remote_game_
     * and in fragment_new_tournament_. The unit sits in the suffix each time: seconds for
     * increment, minutes for initial.
     */
    public static final int dialog_new_local_game_increment_time_sec =  2131624158;
    public static final int dialog_new_local_game_initial_time_min   =  2131624159;
    /**
     * The three dialog_new_local_game_is_ names, is_analysis_mode, is_random_color and
     * is_timed_game, hold 2131624160 to 2131624162, ordered by the word after is_.
     */
    public static final int dialog_new_local_game_is_analysis_mode   =  2131624160;
    public static final int dialog_new_local_game_is_random_color    =  2131624161;
    public static final int dialog_new_local_game_is_timed_game      =  2131624162;
    public static final int dialog_new_local_game_max_time           =  2131624163;
    public static final int dialog_new_local_game_submit             =  2131624164;
    public static final int dialog_new_local_game_title              =  2131624165;
    /**
     * dialog_new_local_game_title (2131624165) is a prefix of dialog_new_local_game_title_with_fen
     * (2131624166), so it takes the lower value.
     */
    public static final int dialog_new_local_game_title_with_fen     =  2131624166;
    public static final int dialog_new_local_game_white_player       =  2131624167;
    public static final int dialog_new_local_game_white_time         =  2131624168;
    /**
     * The seven dialog_new_opening_book_ names hold 2131624169 to 2131624175. They use the same
     * suffixes, in the same order, as the library set. Example: dialog_new_game_library_filename
     * is 2131624149 and dialog_new_opening_book_filename is 2131624173, a difference of 24.
     */
    public static final int dialog_new_opening_book_add              =  2131624169;
    public static final int dialog_new_opening_book_author           =  2131624170;
    public static final int dialog_new_opening_book_cancel           =  2131624171;
    public static final int dialog_new_opening_book_description      =  2131624172;
    public static final int dialog_new_opening_book_filename         =  2131624173;
    public static final int dialog_new_opening_book_name             =  2131624174;
    public static final int dialog_new_opening_book_title            =  2131624175;
    /**
     * Fifteen dialog_new_remote_game_ names span 2131624176 to 2131624190. The four color entries
     * take 2131624177 to 2131624180: bare color, then black, no_preference and white, in character
     * order.
     */
    public static final int dialog_new_remote_game_cancel            =  2131624176;
    public static final int dialog_new_remote_game_color             =  2131624177;
    public static final int dialog_new_remote_game_color_black       =  2131624178;
    public static final int dialog_new_remote_game_color_no_preference =  2131624179;
    public static final int dialog_new_remote_game_color_white       =  2131624180;
    /**
     * The is_private_game, is_rated_game and is_timed_game names hold 2131624183 to 2131624185,
     * right after the two time names.
     */
    public static final int dialog_new_remote_game_increment_time_sec=  2131624181;
    public static final int dialog_new_remote_game_initial_time_min  =  2131624182;
    public static final int dialog_new_remote_game_is_private_game   =  2131624183;
    public static final int dialog_new_remote_game_is_rated_game     =  2131624184;
    public static final int dialog_new_remote_game_is_timed_game     =  2131624185;
    /**
     * max_opponent_rating (2131624186) precedes min_opponent_rating (2131624187) because 'a' sorts
     * before 'i'. The same order holds in dialog_seek_issued_ and in both server preference
     * groups.
     */
    public static final int dialog_new_remote_game_max_opponent_rating = 2131624186;
    public static final int dialog_new_remote_game_min_opponent_rating = 2131624187;
    public static final int dialog_new_remote_game_server            =  2131624188;
    public static final int dialog_new_remote_game_submit            =  2131624189;
    public static final int dialog_new_remote_game_title             =  2131624190;
    /**
     * Eight dialog_new_tournament_engine_ names take 2131624191 to 2131624198, starting with the
     * bare prefix itself. Of their suffixes, only the bare name lacks a counterpart among the
     * dialog_configure_engine_ names.
     */
    public static final int dialog_new_tournament_engine             =  2131624191;
    public static final int dialog_new_tournament_engine_cancel      =  2131624192;
    public static final int dialog_new_tournament_engine_difficulty  =  2131624193;
    public static final int dialog_new_tournament_engine_name        =  2131624194;
    public static final int dialog_new_tournament_engine_no_book     =  2131624195;
    public static final int dialog_new_tournament_engine_opening_book= 2131624196;
    public static final int dialog_new_tournament_engine_submit      =  2131624197;
    public static final int dialog_new_tournament_engine_title       =  2131624198;
    /**
     * Eight dialog_notification_ names span 2131624199 to 2131624206. The four message_ names with
     * trial_ and upgrade_ parts sit between messages-related entries because "message_" sorts
     * before "messages".
     */
    public static final int dialog_notification_button               =  2131624199;
    public static final int dialog_notification_challenges           =  2131624200;
    public static final int dialog_notification_message_trial_description = 2131624201;
    public static final int dialog_notification_message_trial_title       = 2131624202;
    public static final int dialog_notification_message_upgrade_description  = 2131624203;
    public static final int dialog_notification_message_upgrade_title        = 2131624204;
    public static final int dialog_notification_messages             =  2131624205;
    public static final int dialog_notification_seeks                =  2131624206;
    /**
     * Six dialog_purchase_ names hold 2131624207 to 2131624212. The entry spelled
     * trail_already_claimed_content sorts before trial because "trai" then 'l' precedes 'i'? No:
     * both start "tr", and "trai" and "tria" split at the third letter, where 'a' precedes 'i'.
     */
    public static final int dialog_purchase_accept                   =  2131624207;
    public static final int dialog_purchase_content                  =  2131624208;
    public static final int dialog_purchase_decline                  =  2131624209;
    public static final int dialog_purchase_title                    =  2131624210;
    public static final int dialog_purchase_trail_already_claimed_content = 2131624211;
    public static final int dialog_purchase_trial                    =  2131624212;
    /**
     * Eleven dialog_seek_issued_ names run 2131624213 to 2131624223. Compared with the challenge
     * issued_ set, these drop opponent and add the max and min opponent rating pair and server.
     */
    public static final int dialog_seek_issued_color                 =  2131624213;
    public static final int dialog_seek_issued_max_opponent_rating   =  2131624214;
    public static final int dialog_seek_issued_min_opponent_rating   =  2131624215;
    public static final int dialog_seek_issued_private              =  2131624216;
    public static final int dialog_seek_issued_rated                 =  2131624217;
    public static final int dialog_seek_issued_server               =  2131624218;
    public static final int dialog_seek_issued_time_min             =  2131624219;
    public static final int dialog_seek_issued_time_sec             =  2131624220;
    public static final int dialog_seek_issued_timed                 =  2131624221;
    public static final int dialog_seek_issued_title                 =  2131624222;
    public static final int dialog_seek_issued_withdraw              =  2131624223;
    /**
     * The dialog_server_ names cover 2131624224 to 2131624270: 47 names over 47 values. The
     * register_ and update_username_ subsets take 19 and 11 of them.
     */
    public static final int dialog_server_account                    =  2131624224;
    public static final int dialog_server_connected                  =  2131624225;
    public static final int dialog_server_logged_in_as_guest         =  2131624226;
    public static final int dialog_server_logged_in_as_user          =  2131624227;
    /**
     * dialog_server_login_guest (2131624228) follows dialog_server_logged_in_as_user (2131624227),
     * because "logg" sorts before "logi".
     */
    public static final int dialog_server_login_guest                 =  2131624228;
    /**
     * Two message names and two not_available connect names differ only in their final two words.
     * Each pair takes adjacent values: 2131624229 and 2131624230, then 2131624232 and 2131624233.
     */
    public static final int dialog_server_message_free_chess         =  2131624229;
    public static final int dialog_server_message_hawk_chess          =  2131624230;
    public static final int dialog_server_not_available_cancel         =  2131624231;
    public static final int dialog_server_not_available_connect_free_chess =  2131624232;
    public static final int dialog_server_not_available_connect_hawk_chess =  2131624233;
    public static final int dialog_server_not_available_message         =  2131624234;
    public static final int dialog_server_not_available_title           =  2131624235;
    public static final int dialog_server_not_connected                =  2131624236;
    public static final int dialog_server_password                   =  2131624237;
    /**
     * Nineteen dialog_server_register_ names fill 2131624238 to 2131624256. The username_ entries
     * come last, at 2131624252 to 2131624256.
     */
    public static final int dialog_server_register_account           =  2131624238;
    public static final int dialog_server_register_cancel            =  2131624239;
    public static final int dialog_server_register_connecting        =  2131624240;
    public static final int dialog_server_register_enter_username      =  2131624241;
    public static final int dialog_server_register_register          =  2131624242;
    public static final int dialog_server_register_registered         =  2131624243;
    public static final int dialog_server_register_registering       =  2131624244;
    public static final int dialog_server_register_server_name       =  2131624245;
    public static final int dialog_server_register_title             =  2131624246;
    public static final int dialog_server_register_unable_to_connect       =  2131624247;
    public static final int dialog_server_register_unable_to_register         =  2131624248;
    public static final int dialog_server_register_unexpected_error_registering      =  2131624249;
    public static final int dialog_server_register_user_already_exists      =  2131624250;
    public static final int dialog_server_register_user_name          =  2131624251;
    /**
     * The five username_ names hold 2131624252 to 2131624256, ordered bad_chars, invalid,
     * max_24_chars, min_5_chars, no_space. The numbers inside the names are only part of the
     * names, and nothing in this class applies them.
     */
    public static final int dialog_server_register_username_bad_chars      =  2131624252;
    public static final int dialog_server_register_username_invalid        =  2131624253;
    public static final int dialog_server_register_username_max_24_chars       =  2131624254;
    public static final int dialog_server_register_username_min_5_chars       =  2131624255;
    public static final int dialog_server_register_username_no_space        =  2131624256;
    public static final int dialog_server_remember_password           =  2131624257;
    public static final int dialog_server_status                     =  2131624258;
    /**
     * Eleven dialog_server_update_username_ names take 2131624259 to 2131624269. updated
     * (2131624267) precedes updating (2131624268) because 'd' sorts before 'i'.
     */
    public static final int dialog_server_update_username_cancel      =  2131624259;
    public static final int dialog_server_update_username_enter_username    =  2131624260;
    public static final int dialog_server_update_username_new_user_name =  2131624261;
    public static final int dialog_server_update_username_server_name    =  2131624262;
    public static final int dialog_server_update_username_title     =  2131624263;
    public static final int dialog_server_update_username_unable_to_update       =  2131624264;
    public static final int dialog_server_update_username_unexpected_error_updating     =  2131624265;
    public static final int dialog_server_update_username_update       =  2131624266;
    public static final int dialog_server_update_username_updated       =  2131624267;
    public static final int dialog_server_update_username_updating     =  2131624268;
    public static final int dialog_server_update_username_user_name    =  2131624269;
    public static final int dialog_server_username                    =  2131624270;
    /**
     * Three dialog_trial_ names end the dialog_ block at 2131624271 to 2131624273.
     */
    public static final int dialog_trial_not_connected_message        =  2131624271;
    public static final int dialog_trial_not_registered_message       =  2131624272;
    public static final int dialog_trial_title           =  2131624273;
    
    /**
     * drawer_close and drawer_open hold 2131624274 and 2131624275, continuing directly after the
     * last dialog_ value.
     */
    public static final int drawer_close                              =  2131624274;
    public static final int drawer_open                               =  2131624275;
    /**
     * Seventeen endgame_file_download_ names occupy 2131624276 to 2131624292. They include the
     * three files_selected_ names many, none and one (2131624277 to 2131624279) and a seven-name
     * status run.
     */
    public static final int endgame_file_download_file                =  2131624276;
    public static final int endgame_file_download_files_selected_many =  2131624277;
    public static final int endgame_file_download_files_selected_none =  2131624278;
    public static final int endgame_file_download_files_selected_one  =  2131624279;
    public static final int endgame_file_download_folder              =  2131624280;
    public static final int endgame_file_download_navigate_to_folder  =  2131624281;
    public static final int endgame_file_download_select              =  2131624282;
    /**
     * The bare status name at 2131624283 and its six suffixed forms, available, download_failed,
     * download_paused, download_pending, download_running and unavailable, take 2131624284 to
     * 2131624289.
     */
    public static final int endgame_file_download_status              =  2131624283;
    public static final int endgame_file_download_status_available    =  2131624284;
    public static final int endgame_file_download_status_download_failed =  2131624285;
    public static final int endgame_file_download_status_download_paused =  2131624286;
    public static final int endgame_file_download_status_download_pending =  2131624287;
    public static final int endgame_file_download_status_download_running =  2131624288;
    public static final int endgame_file_download_status_unavailable =  2131624289;
    public static final int endgame_file_download_title               =  2131624290;
    public static final int endgame_file_download_unable_to_download  =  2131624291;
    public static final int endgame_file_download_wifi_only            =  2131624292;
    /**
     * Four engine_list_logging_ names take 2131624293 to 2131624296. disabled precedes enabled,
     * and the two _button names follow.
     */
    public static final int engine_list_logging_disabled              =  2131624293;
    public static final int engine_list_logging_enabled               =  2131624294;
    public static final int engine_list_logging_filename_button       =  2131624295;
    public static final int engine_list_logging_toggle_button         =  2131624296;
    /**
     * environment takes 2131624297. It sorts after "engine" and before "error" because 'v' falls
     * between 'g' and 'r' at the third letter.
     */
    public static final int environment                                =  2131624297;
    /**
     * The error_ names span 2131624298 to 2131624330: 33 names over 33 values.
     */
    public static final int error_account_login_failed                =  2131624298;
    public static final int error_account_login_not_supported          =  2131624299;
    public static final int error_auth_failed                          =  2131624300;
    public static final int error_auth_failed_no_network_connection    =  2131624301;
    public static final int error_board_position_invalid              =  2131624302;
    public static final int error_cannot_change_username              =  2131624303;
    public static final int error_cannot_load_auth_token              =  2131624304;
    public static final int error_cannot_register_when_logged_in      =  2131624305;
    public static final int error_cannot_register_with_gcm            =  2131624306;
    public static final int error_cannot_resolve_activity             =  2131624307;
    public static final int error_cannot_send_command                =  2131624308;
    public static final int error_change_username_not_supported        =  2131624309;
    public static final int error_credential_login_failed             =  2131624310;
    public static final int error_credential_login_not_supported         =  2131624311;
    public static final int error_download_failed                        =  2131624312;
    /**
     * error_download_failed (2131624312) and error_download_failed_with_response (2131624313) form
     * a prefix pair, so the shorter name takes the lower value.
     */
    public static final int error_download_failed_with_response        =  2131624313; 
    public static final int error_failed_to_provide_cookie            =  2131624314;
    public static final int error_get_acceptable_accounts_not_supported  =  2131624315;
    public static final int error_guest_login_failed                   =  2131624316;
    public static final int error_guest_login_not_supported           =  2131624317;
    public static final int error_invalid_parameter_set              =  2131624318;
    public static final int error_invalid_server_response             =  2131624319;
    public static final int error_invalid_tournament_parameters       =  2131624320;
    public static final int error_link_facebook_not_supported            =  2131624321;
    public static final int error_register_not_supported         =  2131624322;
    public static final int error_server_request_failed         =  2131624323;
    public static final int error_server_request_timeout       =  2131624324;
    public static final int error_tournament_engine_name_conflict  =  2131624325;
    public static final int error_tournament_name_conflict          =  2131624326;
    public static final int error_unable_to_process_json_response =  2131624327;
    public static final int error_unexpected                          =  2131624328;
    public static final int error_unknown                              =  2131624329;
    public static final int error_unlink_facebook_not_supported           =  2131624330;
    /**
     * Holds 2131624331, directly between the last error_ entry (2131624330) and the first
     * fragment_ entry (2131624332). As a field of this class, it is one more int identifier in the
     * same run as its neighbours.
     */
    public static final int facebook_app_id                          =  2131624331;
    /**
     * The fragment_ names cover 2131624332 to 2131624465: 134 names over 134 values. The
     * fragment_board_ entries lead, with the analysis, commentary, engine, ext_moves, moves and
     * openings titles before the setup run.
     */
    public static final int fragment_board_analysis_engine_label      =  2131624332;
    public static final int fragment_board_analysis_title          =  2131624333;
    public static final int fragment_board_commentary_title          =  2131624334;
    public static final int fragment_board_engine_label                   =  2131624335;
    public static final int fragment_board_engine_title               =  2131624336;
    public static final int fragment_board_ext_moves_title            =  2131624337;
    public static final int fragment_board_moves_title             =  2131624338;
    public static final int fragment_board_openings_title          =  2131624339;
    /**
     * Twenty-one fragment_board_setup_ names fill 2131624340 to 2131624360. Six black_ pieces
     * follow the bare black entry, and six white_ pieces follow the bare white entry. The pieces
     * are ordered bishop, king, knight, pawn, queen, rook on both sides, giving a fixed gap of 14
     * between the matching black and white entries, such as 2131624342 and 2131624356 for the
     * kings.
     */
    public static final int fragment_board_setup_black             =  2131624340;
    public static final int fragment_board_setup_black_bishop       =  2131624341;
    public static final int fragment_board_setup_black_king           =  2131624342;
    public static final int fragment_board_setup_black_knight        =  2131624343;
    public static final int fragment_board_setup_black_pawn          =  2131624344;
    public static final int fragment_board_setup_black_queen          =  2131624345;
    public static final int fragment_board_setup_black_rook          =  2131624346;
    public static final int fragment_board_setup_color_to_move        =  2131624347;
    public static final int fragment_board_setup_en_passant            =  2131624348;
    public static final int fragment_board_setup_half_move_count      =  2131624349;
    public static final int fragment_board_setup_kingside_castle      =  2131624350;
    public static final int fragment_board_setup_none             =  2131624351;
    public static final int fragment_board_setup_queenside_castle     =  2131624352;
    public static final int fragment_board_setup_select_cell       =  2131624353;
    public static final int fragment_board_setup_white                 =  2131624354;
    public static final int fragment_board_setup_white_bishop       =  2131624355;
    public static final int fragment_board_setup_white_king           =  2131624356;
    public static final int fragment_board_setup_white_knight        =  2131624357;
    public static final int fragment_board_setup_white_pawn           =  2131624358;
    public static final int fragment_board_setup_white_queen          =  2131624359;
    public static final int fragment_board_setup_white_rook          =  2131624360;
    /**
     * Eighteen fragment_endgame_tables_ names take 2131624361 to 2131624378. The four piece-count
     * names 3_piece to 6_piece lead at 2131624361 to 2131624364, because digits sort before
     * letters.
     */
    public static final int fragment_endgame_tables_3_piece           =  2131624361;
    public static final int fragment_endgame_tables_4_piece           =  2131624362;
    public static final int fragment_endgame_tables_5_piece           =  2131624363;
    public static final int fragment_endgame_tables_6_piece           =  2131624364;
    public static final int fragment_endgame_tables_available         =  2131624365;
    public static final int fragment_endgame_tables_builtin_folder    =  2131624366;
    public static final int fragment_endgame_tables_cache_size        =  2131624367;
    public static final int fragment_endgame_tables_category       =  2131624368;
    public static final int fragment_endgame_tables_complete          =  2131624369;
    public static final int fragment_endgame_tables_gaviota_description  =  2131624370;
    public static final int fragment_endgame_tables_gui_make_move        =  2131624371;
    public static final int fragment_endgame_tables_loaded            =  2131624372;
    public static final int fragment_endgame_tables_mb                =  2131624373;
    public static final int fragment_endgame_tables_percent           =  2131624374;
    public static final int fragment_endgame_tables_registered_folders =  2131624375;
    public static final int fragment_endgame_tables_set_gaviota_tb_path       =  2131624376;
    public static final int fragment_endgame_tables_syzygy_description          =  2131624377;
    public static final int fragment_endgame_tables_wdl_ratio        =  2131624378;
    /**
     * The next seven names, 2131624379 to 2131624385, share one fragment_ prefix. connect,
     * disconnect, friend_column, invite_message, not_connected, not_connected_notification and
     * status_column fall in that order.
     */
    public static final int fragment_facebook_connect                =  2131624379;
    public static final int fragment_facebook_disconnect               =  2131624380;
    public static final int fragment_facebook_friend_column         =  2131624381;
    public static final int fragment_facebook_invite_message         =  2131624382;
    public static final int fragment_facebook_not_connected         =  2131624383;
    public static final int fragment_facebook_not_connected_notification  =  2131624384;
    public static final int fragment_facebook_status_column              =  2131624385;    
    /**
     * Nine fragment_game_column_ names take 2131624386 to 2131624394. The black_ and white_
     * triples of player, rating and timer sit at the two ends, with game_type, rated and
     * time_limit between them.
     */
    public static final int fragment_game_column_black_player         =  2131624386;
    public static final int fragment_game_column_black_rating         =  2131624387;
    public static final int fragment_game_column_black_timer          =  2131624388;
    public static final int fragment_game_column_game_type            =  2131624389;
    public static final int fragment_game_column_rated                =  2131624390;
    public static final int fragment_game_column_time_limit           =  2131624391;
    public static final int fragment_game_column_white_player         =  2131624392;
    public static final int fragment_game_column_white_rating         =  2131624393;
    public static final int fragment_game_column_white_timer          =  2131624394;
    /**
     * Four fragment_game_engine_ names hold 2131624395 to 2131624398. nodes is a prefix of
     * nodes_per_sec, and status_active precedes status_idle.
     */
    public static final int fragment_game_engine_nodes             =  2131624395;
    public static final int fragment_game_engine_nodes_per_sec     =  2131624396;
    public static final int fragment_game_engine_status_active     =  2131624397;
    public static final int fragment_game_engine_status_idle       =  2131624398;
    /**
     * Ten fragment_game_library_column_ names take 2131624399 to 2131624408: black_player,
     * black_rating, date, event, players, ratings, score, site, white_player, white_rating.
     */
    public static final int fragment_game_library_column_black_player =  2131624399;
    public static final int fragment_game_library_column_black_rating =  2131624400;
    public static final int fragment_game_library_column_date         =  2131624401;
    public static final int fragment_game_library_column_event        =  2131624402;
    public static final int fragment_game_library_column_players     =  2131624403;
    public static final int fragment_game_library_column_ratings     =  2131624404;
    public static final int fragment_game_library_column_score       =  2131624405;
    public static final int fragment_game_library_column_site         =  2131624406;
    public static final int fragment_game_library_column_white_player =  2131624407;
    public static final int fragment_game_library_column_white_rating =  2131624408;
    /**
     * Nineteen fragment_new_tournament_ names span 2131624409 to 2131624427. adjudicate_draw and
     * adjudicate_loss lead. The three max_ names, depth, nodes and time_sec, are consecutive at
     * 2131624417 to 2131624419.
     */
    public static final int fragment_new_tournament_adjudicate_draw   =  2131624409;
    public static final int fragment_new_tournament_adjudicate_loss   =  2131624410;
    public static final int fragment_new_tournament_centipawns        =  2131624411;
    public static final int fragment_new_tournament_engines           =  2131624412;
    public static final int fragment_new_tournament_gauntlet         =  2131624413;
    public static final int fragment_new_tournament_increment_time_sec=  2131624414;
    public static final int fragment_new_tournament_initial_time_min  =  2131624415;
    public static final int fragment_new_tournament_level             =  2131624416;
    public static final int fragment_new_tournament_max_depth         =  2131624417;
    public static final int fragment_new_tournament_max_nodes         =  2131624418;
    public static final int fragment_new_tournament_max_time_sec      =  2131624419;
    public static final int fragment_new_tournament_mode              =  2131624420;
    public static final int fragment_new_tournament_moves             =  2131624421;
    public static final int fragment_new_tournament_name              =  2131624422;
    public static final int fragment_new_tournament_pgn_path         =  2131624423;
    public static final int fragment_new_tournament_ponder             =  2131624424;
    public static final int fragment_new_tournament_round_robin       =  2131624425;
    public static final int fragment_new_tournament_rounds             =  2131624426;
    public static final int fragment_new_tournament_settings          =  2131624427;
    /**
     * Eleven fragment_player_column_ names fill 2131624428 to 2131624438. Each of blitz,
     * lightning, standard and untimed has a rating_ entry and a _compact twin one value higher,
     * such as 2131624430 and 2131624431 for blitz.
     */
    public static final int fragment_player_column                    =  2131624428;
    public static final int fragment_player_column_name               =  2131624429;
    public static final int fragment_player_column_rating_blitz       =  2131624430;
    public static final int fragment_player_column_rating_blitz_compact = 2131624431;
    public static final int fragment_player_column_rating_lightning       =  2131624432;
    public static final int fragment_player_column_rating_lightning_compact = 2131624433;
    public static final int fragment_player_column_rating_standard       =  2131624434;
    public static final int fragment_player_column_rating_standard_compact = 2131624435;
    public static final int fragment_player_column_rating_untimed       =  2131624436;
    public static final int fragment_player_column_rating_untimed_compact = 2131624437;
    public static final int fragment_player_column_status             =  2131624438;
    /**
     * Four fragment_player_rating_type_ names take 2131624439 to 2131624442 for the same four game
     * kinds, in the same alphabetical order as the column entries.
     */
    public static final int fragment_player_rating_type_blitz     =  2131624439;
    public static final int fragment_player_rating_type_lightning     =  2131624440;
    public static final int fragment_player_rating_type_standard     =  2131624441;
    public static final int fragment_player_rating_type_untimed     =  2131624442;
    /**
     * Seven fragment_player_status_ names hold 2131624443 to 2131624449, from available to
     * offline. inactive precedes in_game? No: "in_game" and "in_tournament" precede "inactive"
     * because '_' sorts before 'a'.
     */
    public static final int fragment_player_status_available      =  2131624443;
    public static final int fragment_player_status_examining      =  2131624444;
    public static final int fragment_player_status_in_game        =  2131624445;
    public static final int fragment_player_status_in_tournament  =  2131624446;
    public static final int fragment_player_status_inactive        =  2131624447;
    public static final int fragment_player_status_not_available     =  2131624448;
    public static final int fragment_player_status_offline           =  2131624449;
    /**
     * Seven fragment_seek_column_ names take 2131624450 to 2131624456. time (2131624455) is a
     * prefix of time_limit (2131624456).
     */
    public static final int fragment_seek_column_game_type         =  2131624450;
    public static final int fragment_seek_column_player_color        =  2131624451;
    public static final int fragment_seek_column_player_name        =  2131624452;
    public static final int fragment_seek_column_player_rating  =  2131624453;
    public static final int fragment_seek_column_rated            =  2131624454;
    public static final int fragment_seek_column_time              =  2131624455;
    public static final int fragment_seek_column_time_limit        =  2131624456;
    /**
     * Nine fragment_tournament_ names close the fragment_ block, from 2131624457 to 2131624465.
     * black_player leads and white_player ends the run.
     */
    public static final int fragment_tournament_black_player        =  2131624457;
    public static final int fragment_tournament_details             =  2131624458;
    public static final int fragment_tournament_game             =  2131624459;
    public static final int fragment_tournament_new_message          =  2131624460;
    public static final int fragment_tournament_player_name_none     =  2131624461;
    public static final int fragment_tournament_results             =  2131624462;
    public static final int fragment_tournament_round   =  2131624463;
    public static final int fragment_tournament_status   =  2131624464;
    public static final int fragment_tournament_white_player        =  2131624465;
    /**
     * gcm_fallback_notification_channel_label takes 2131624466, between the fragment_ and help_
     * blocks by name order.
     */
    public static final int gcm_fallback_notification_channel_label   =  2131624466;
    /**
     * Fourteen help_ names hold 2131624467 to 2131624480. Several mirror navigation_ or menu_
     * topics, such as board, challenges, engines, players and seeks, but share no numbers with
     * them.
     */
    public static final int help_board                                =  2131624467;
    public static final int help_board_setup                          =  2131624468;
    public static final int help_challenges                           =  2131624469;
    public static final int help_close                                =  2131624470;
    public static final int help_console                             =  2131624471;
    public static final int help_engines                               =  2131624472;
    public static final int help_facebook                             =  2131624473;
    public static final int help_freechess_server                     =  2131624474;
    public static final int help_games                                =  2131624475;
    public static final int help_hawk_chess_server                    =  2131624476;
    public static final int help_libraries                            =  2131624477;
    public static final int help_players                              =  2131624478;
    public static final int help_seeks                                =  2131624479;
    public static final int help_title                                =  2131624480;
    
    /**
     * The inline_ names span 2131624481 to 2131624538: 58 names over 58 values.
     */
    public static final int inline_accept                             =  2131624481;
    public static final int inline_black                             =  2131624482;
    public static final int inline_cancel                             =  2131624483;
    public static final int inline_challenge                         =  2131624484;
    public static final int inline_challenges                          =  2131624485;
    public static final int inline_close                              =  2131624486;
    /**
     * The unit words inline_days, inline_hrs, inline_minutes_full, inline_minutes_short,
     * inline_seconds_full and inline_seconds_short are scattered through the block by alphabetical
     * position rather than grouped together.
     */
    public static final int inline_days                              =  2131624487;
    public static final int inline_decline                            =  2131624488;
    public static final int inline_default_opening_book =  2131624489;
    public static final int inline_engine_properties_spin_format =  2131624490;
    /**
     * Only three inline_gametype_ names exist: blitz, lightning and standard (2131624491 to
     * 2131624493). The untimed kind appears separately as inline_untimed at 2131624534.
     */
    public static final int inline_gametype_blitz                     =  2131624491;
    public static final int inline_gametype_lightning                 =  2131624492;
    public static final int inline_gametype_standard                 =  2131624493;
    public static final int inline_hrs                                =  2131624494;
    public static final int inline_level                              =  2131624495;
    /**
     * inline_library_source_ and inline_opening_book_source_ share the suffixes builtin, sdcard
     * and server. They sit at 2131624496 to 2131624498 and 2131624504 to 2131624506.
     */
    public static final int inline_library_source_builtin              =  2131624496;
    public static final int inline_library_source_sdcard               =  2131624497;
    public static final int inline_library_source_server              =  2131624498;
    public static final int inline_minutes_full                       =  2131624499;
    public static final int inline_minutes_short                       =  2131624500;
    /**
     * inline_no, inline_no_preference and inline_none hold 2131624501 to 2131624503.
     * "no_preference" precedes "none" because '_' sorts before 'n'.
     */
    public static final int inline_no                                  =  2131624501;
    public static final int inline_no_preference                       =  2131624502;
    public static final int inline_none                                =  2131624503;
    public static final int inline_opening_book_source_builtin       = 2131624504;
    public static final int inline_opening_book_source_sdcard         = 2131624505;
    public static final int inline_opening_book_source_server        = 2131624506;
    public static final int inline_pgn_event =  2131624507;
    public static final int inline_pgn_site =  2131624508;
    /**
     * inline_rated (2131624509) and inline_unrated (2131624533) are far apart because the 'u'
     * prefix sorts late.
     */
    public static final int inline_rated                              =  2131624509;
    /**
     * Eight inline_role_ names take 2131624510 to 2131624517. full_game_analyzer_1 to _4 are
     * consecutive at 2131624511 to 2131624514, with the digit suffix setting their order.
     */
    public static final int inline_role_black_player                   =  2131624510;
    public static final int inline_role_full_game_analyzer_1              =  2131624511;
    public static final int inline_role_full_game_analyzer_2             = 2131624512;
    public static final int inline_role_full_game_analyzer_3               =  2131624513;
    public static final int inline_role_full_game_analyzer_4             = 2131624514;
    public static final int inline_role_hint_provider                 =  2131624515;
    public static final int inline_role_quick_analyzer                  =  2131624516;
    public static final int inline_role_white_player                  = 2131624517;
    public static final int inline_seconds_full                        =  2131624518;
    public static final int inline_seconds_short                       =  2131624519;
    /**
     * Twelve inline_sort_gamelibrary_ names fill 2131624520 to 2131624531: six keys, each with
     * _asc then _desc. Example: date_asc is 2131624522 and date_desc 2131624523. The six keys
     * match the six submenu_gamelibrary_sort_ names, though those use black_player and
     * white_player where these use black and white.
     */
    public static final int inline_sort_gamelibrary_black_asc         =  2131624520;
    public static final int inline_sort_gamelibrary_black_desc        =  2131624521;
    public static final int inline_sort_gamelibrary_date_asc          =  2131624522;
    public static final int inline_sort_gamelibrary_date_desc         =  2131624523;
    public static final int inline_sort_gamelibrary_elo_asc           =  2131624524;
    public static final int inline_sort_gamelibrary_elo_desc          =  2131624525;
    public static final int inline_sort_gamelibrary_event_asc         =  2131624526;
    public static final int inline_sort_gamelibrary_event_desc        =  2131624527;
    public static final int inline_sort_gamelibrary_site_asc          =  2131624528;
    public static final int inline_sort_gamelibrary_site_desc         =  2131624529;
    public static final int inline_sort_gamelibrary_white_asc         =  2131624530;
    public static final int inline_sort_gamelibrary_white_desc        =  2131624531;
    /**
     * inline_submit, inline_unrated and inline_untimed take 2131624532 to 2131624534.
     * inline_versus, white, yes and you then close the block at 2131624538.
     */
    public static final int inline_submit                              =  2131624532;
    public static final int inline_unrated                               = 2131624533;
    public static final int inline_untimed                            = 2131624534;
    public static final int inline_versus                              =  2131624535;
    public static final int inline_white                              =  2131624536;
    public static final int inline_yes                                  =  2131624537;
    public static final int inline_you                                  =  2131624538;
    
    /**
     * The menu_ names span 2131624539 to 2131624630: 92 names over 92 values. Seventeen
     * menu_board_ entries lead, and the four setup_ ones sit at 2131624546 to 2131624549.
     */
    public static final int menu_board_abort_game                     =  2131624539;
    public static final int menu_board_close_game                     =  2131624540;
    public static final int menu_board_configure                      =  2131624541;
    public static final int menu_board_engine_thinking                 =  2131624542;
    public static final int menu_board_new_game                       =  2131624543;
    public static final int menu_board_request_hint                   =  2131624544;
    public static final int menu_board_resign_game                    =  2131624545;
    public static final int menu_board_setup_clear                    =  2131624546;
    public static final int menu_board_setup_new_game                 =  2131624547;
    public static final int menu_board_setup_reset                    =  2131624548;
    public static final int menu_board_setup_share                   =  2131624549;
    public static final int menu_board_share_game                    =  2131624550;
    /**
     * start_game_analysis (2131624551) precedes stop_game_analysis (2131624552). The three stop_
     * entries then run to 2131624554.
     */
    public static final int menu_board_start_game_analysis            =  2131624551;
    public static final int menu_board_stop_game_analysis              =  2131624552;
    public static final int menu_board_stop_hint                      =  2131624553;
    public static final int menu_board_stop_observing              =  2131624554;
    public static final int menu_board_takeback_move                  =  2131624555;
    /**
     * Four menu_challenge_ names, accept, decline, refresh and withdraw, take 2131624556 to
     * 2131624559.
     */
    public static final int menu_challenge_accept                     =  2131624556;
    public static final int menu_challenge_decline                     =  2131624557;
    public static final int menu_challenge_refresh                     =  2131624558;
    public static final int menu_challenge_withdraw                    =  2131624559;
    /**
     * Four menu_endgame_file_download_ names (2131624560 to 2131624563) precede five
     * menu_endgame_tables_ names (2131624564 to 2131624568), because "file" sorts before "tables".
     */
    public static final int menu_endgame_file_download_cancel        =  2131624560;
    public static final int menu_endgame_file_download_refresh =  2131624561;
    public static final int menu_endgame_file_download_select      =  2131624562;
    public static final int menu_endgame_file_download_start  =  2131624563;
    public static final int menu_endgame_tables_add_folder           =  2131624564;
    public static final int menu_endgame_tables_download              =  2131624565;
    public static final int menu_endgame_tables_remove_folder        =  2131624566;
    public static final int menu_endgame_tables_save                 =  2131624567;
    public static final int menu_endgame_tables_undo                =  2131624568;
    /**
     * Six menu_engine_ names hold 2131624569 to 2131624574. The properties_reset and
     * properties_save pair sits inside at 2131624571 and 2131624572.
     */
    public static final int menu_engine_delete                        =  2131624569;
    public static final int menu_engine_install                       =  2131624570;
    public static final int menu_engine_properties_reset          =  2131624571;
    public static final int menu_engine_properties_save          =  2131624572;
    public static final int menu_engine_refresh               =  2131624573;
    public static final int menu_engine_settings                      =  2131624574;
    /**
     * menu_file_select_ cancel, open and save take 2131624575 to 2131624577.
     */
    public static final int menu_file_select_cancel                    =  2131624575;
    public static final int menu_file_select_open                      =  2131624576;
    public static final int menu_file_select_save                     =  2131624577;
    /**
     * Nineteen menu_game_ names span 2131624578 to 2131624596. The six library_ entries sit
     * together at 2131624583 to 2131624588, and the move-navigation names first, last, next and
     * previous are scattered by spelling.
     */
    public static final int menu_game_comment_edit   =  2131624578;
    public static final int menu_game_commentary   =  2131624579;
    public static final int menu_game_first_move =  2131624580;
    public static final int menu_game_full_screen_toggle   =  2131624581;
    public static final int menu_game_last_move =  2131624582;
    public static final int menu_game_library_download =  2131624583;
    public static final int menu_game_library_load =  2131624584;
    public static final int menu_game_library_open =  2131624585;
    public static final int menu_game_library_refresh =  2131624586;
    public static final int menu_game_library_search =  2131624587;
    public static final int menu_game_library_sort =  2131624588;
    public static final int menu_game_next_move =  2131624589;
    public static final int menu_game_observe                      =  2131624590;
    public static final int menu_game_play_pause                = 2131624591;
    public static final int menu_game_previous_move =  2131624592;
    public static final int menu_game_refresh   =  2131624593;
    public static final int menu_game_search                       =  2131624594;
    public static final int menu_game_variation_join =  2131624595;
    public static final int menu_game_variation_split =  2131624596;
    /**
     * menu_help takes 2131624597. The three menu_new_tournament_ names follow at 2131624598 to
     * 2131624600.
     */
    public static final int menu_help                                  =  2131624597;
    public static final int menu_new_tournament_add_engine           =  2131624598;
    public static final int menu_new_tournament_create              =  2131624599;
    public static final int menu_new_tournament_remove_engine       =  2131624600;
    /**
     * Six menu_opening_book_ names hold 2131624601 to 2131624606.
     */
    public static final int menu_opening_book_download   =  2131624601;
    public static final int menu_opening_book_flip_board =  2131624602;
    public static final int menu_opening_book_load =  2131624603;
    public static final int menu_opening_book_new_game =  2131624604;
    public static final int menu_opening_book_refresh =  2131624605;
    public static final int menu_opening_book_share =  2131624606;
    /**
     * Eight menu_player_ names take 2131624607 to 2131624614. add_favourite and remove_favourite
     * are split by six others because 'a' and 'r' sort far apart.
     */
    public static final int menu_player_add_favourite                 =  2131624607;
    public static final int menu_player_challenge                     =  2131624608;
    public static final int menu_player_invite                       =  2131624609;
    public static final int menu_player_list_mode                     =  2131624610;
    public static final int menu_player_observe                       =  2131624611;
    public static final int menu_player_refresh                      =  2131624612;
    public static final int menu_player_remove_favourite             =  2131624613;
    public static final int menu_player_search                        =  2131624614;
    /**
     * menu_quit takes 2131624615. The seek and server entries follow at 2131624616 to 2131624621.
     */
    public static final int menu_quit                                  =  2131624615;
    public static final int menu_seek_accept                          =  2131624616;
    public static final int menu_seek_withdraw                        =  2131624617;
    public static final int menu_server_change_username               =  2131624618;
    public static final int menu_server_login                          =  2131624619;
    public static final int menu_server_logout                        =  2131624620;
    public static final int menu_server_register                      =  2131624621;
    public static final int menu_settings                              =  2131624622;
    /**
     * Eight menu_tournament_ names close the menu_ block at 2131624623 to 2131624630.
     */
    public static final int menu_tournament_cancel                    =  2131624623;
    public static final int menu_tournament_close                    =  2131624624;
    public static final int menu_tournament_new                       =  2131624625;
    public static final int menu_tournament_open_match               =  2131624626;
    public static final int menu_tournament_pause                     =  2131624627;
    public static final int menu_tournament_play                       =  2131624628;
    public static final int menu_tournament_settings                  =  2131624629;
    public static final int menu_tournament_share                   =  2131624630;
    
    /**
     * The message_ names span 2131624631 to 2131624812: 182 names over 182 values. Listing order
     * departs from value order in two places, the game library run and the opening book share run.
     * Value order still follows character order of the names there.
     */
    public static final int message_board_setup_invalid_board         =  2131624631;
    /**
     * The three board_setup_share_fen_ names, copy_from_clipboard_failure,
     * copy_from_clipboard_success and copy_to_clipboard_success, take 2131624632 to 2131624634.
     * The opening book repeats them at 2131624756 to 2131624758.
     */
    public static final int message_board_setup_share_fen_copy_from_clipboard_failure =  2131624632;
    public static final int message_board_setup_share_fen_copy_from_clipboard_success =  2131624633;
    public static final int message_board_setup_share_fen_copy_to_clipboard_success =  2131624634;
    /**
     * The export_pgn_ trio error, success and title appears three times in this block: here at
     * 2131624635 to 2131624637, for the opening book at 2131624753 to 2131624755, and for the
     * tournament at 2131624801 to 2131624803.
     */
    public static final int message_board_share_export_pgn_error =  2131624635;
    public static final int message_board_share_export_pgn_success =  2131624636;
    public static final int message_board_share_export_pgn_title =  2131624637;
    public static final int message_board_share_fen_copy_clipboard_success =  2131624638;
    public static final int message_board_share_pgn_copy_clipboard_success =  2131624639;
    /**
     * Five message_challenge_ names take 2131624640 to 2131624644. Six message_confirm_ names
     * follow at 2131624645 to 2131624650.
     */
    public static final int message_challenge_accepted                =  2131624640;
    public static final int message_challenge_declined                =  2131624641;
    public static final int message_challenge_list_empty              =  2131624642;
    public static final int message_challenge_not_met_criteria       =  2131624643;
    public static final int message_challenge_withdrawn                  =  2131624644;
    public static final int message_confirm_abort                     =  2131624645;
    public static final int message_confirm_cancel_game              =  2131624646;
    public static final int message_confirm_close_game               =  2131624647;
    public static final int message_confirm_exit                       =  2131624648;
    public static final int message_confirm_resign                    =  2131624649;
    public static final int message_confirm_withdraw_seek             =  2131624650;    
    /**
     * Twelve message_endgame_ names fill 2131624651 to 2131624662.
     * message_endgame_table_folder_add_title precedes the message_endgame_tables_ entries because
     * '_' sorts before 's'.
     */
    public static final int message_endgame_file_download_invalid_path =  2131624651;
    public static final int message_endgame_file_download_no_cancel_selection =  2131624652;
    public static final int message_endgame_file_download_no_download_selection =  2131624653;
    public static final int message_endgame_file_download_select_path_title =  2131624654;
    public static final int message_endgame_table_folder_add_title =  2131624655;
    public static final int message_endgame_tables_config_reverted =  2131624656;
    public static final int message_endgame_tables_config_saved       =  2131624657;
    public static final int message_endgame_tables_confirm_cancel =  2131624658;
    public static final int message_endgame_tables_confirm_cancel_title   =  2131624659;
    public static final int message_endgame_tables_confirm_download  =  2131624660;
    public static final int message_endgame_tables_confirm_download_title =  2131624661;
    public static final int message_endgame_tables_folders_changed    =  2131624662;
    /**
     * message_engine_ names run from 2131624663 to 2131624684. The download_ run inside them takes
     * 2131624667 to 2131624678.
     */
    public static final int message_engine_built_in                   =  2131624663;
    public static final int message_engine_by                          =  2131624664;
    public static final int message_engine_delete_are_you_sure        =  2131624665;
    public static final int message_engine_deleted                     =  2131624666;
    /**
     * Twelve message_engine_download_ names take 2131624667 to 2131624678. Eleven of the suffixes
     * recur exactly in the game_library_download_ and opening_book_download_ sets. Only
     * unable_to_register (2131624678) has no twin.
     */
    public static final int message_engine_download_downloading       =  2131624667;
    public static final int message_engine_download_downloading_must_connect  =  2131624668;
    public static final int message_engine_download_installed          =  2131624669;
    public static final int message_engine_download_installed_update_available      =  2131624670;
    public static final int message_engine_download_not_installed         =  2131624671;
    public static final int message_engine_download_output_unable_to_open     =  2131624672;
    public static final int message_engine_download_refreshing      =  2131624673;
    public static final int message_engine_download_refreshing_must_connect  =  2131624674;
    public static final int message_engine_download_title              =  2131624675;
    public static final int message_engine_download_unable_to_download     =  2131624676;
    public static final int message_engine_download_unable_to_refresh          =  2131624677;
    public static final int message_engine_download_unable_to_register        =  2131624678;
    public static final int message_engine_install_success            =  2131624679;
    public static final int message_engine_install_title              =  2131624680;
    public static final int message_engine_installing_please_wait    =  2131624681;
    public static final int message_engine_logging_filename_title  =  2131624682;
    public static final int message_engine_properties_revert_confirm     =  2131624683;
    public static final int message_engine_register_title              =  2131624684;
    /**
     * Eleven message_game_library_download_ names hold 2131624685 to 2131624695. They carry the
     * same suffixes, in the same order, as the engine set minus unable_to_register.
     */
    public static final int message_game_library_download_downloading       =  2131624685;
    public static final int message_game_library_download_downloading_must_connect  =  2131624686;
    public static final int message_game_library_download_installed          =  2131624687;
    public static final int message_game_library_download_installed_update_available      =  2131624688;
    public static final int message_game_library_download_not_installed         =  2131624689;
    public static final int message_game_library_download_output_unable_to_open     =  2131624690;
    public static final int message_game_library_download_refreshing      =  2131624691;
    public static final int message_game_library_download_refreshing_must_connect  =  2131624692;
    public static final int message_game_library_download_title              =  2131624693;
    public static final int message_game_library_download_unable_to_download     =  2131624694;
    public static final int message_game_library_download_unable_to_refresh          =  2131624695;
    /**
     * Holds 2131624701 even though it is listed before entries numbered 2131624696 to 2131624700.
     * "message_game_library" sorts before "message_game_list" because 'b' precedes 's', so value
     * order follows the names, not the listing.
     */
    public static final int message_game_list_empty                   =  2131624701;
    /**
     * This library run, listed after message_game_list_empty, holds 2131624696 to 2131624700.
     * Together with the list entry at 2131624701, it covers six values without a repeat.
     */
    public static final int message_game_library_empty            = 2131624696;
    public static final int message_game_library_load_error   =  2131624697;
    public static final int message_game_library_loading      =  2131624698;
    public static final int message_game_library_open_title      =  2131624699;
    public static final int message_game_library_unable_to_load_pgn_game        =  2131624700;
    public static final int message_game_not_connected             =  2131624702;
    public static final int message_game_opened             =  2131624703;
    /**
     * message_game_opponent_check (2131624704) and message_game_you_check (2131624718) sit on
     * either side of the result run, because "opponent" and "you" bracket "result" by their first
     * letters.
     */
    public static final int message_game_opponent_check              =  2131624704;
    /**
     * Thirteen message_game_result_ names take 2131624705 to 2131624717. The four opponent_
     * entries, checkmate, forfeit_disconnect, forfeit_time and resigned, are mirrored by four you_
     * entries with the same suffixes, each 5 values higher: opponent_resigned 2131624712 against
     * you_resigned 2131624717.
     */
    public static final int message_game_result_aborted                =  2131624705;
    /**
     * The draw names run 2131624706 to 2131624708. The bare draw comes first, then draw_3_fold_rep
     * and draw_50_move, ordered by the digits '3' and '5'.
     */
    public static final int message_game_result_draw                  =  2131624706;
    public static final int message_game_result_draw_3_fold_rep       =  2131624707;
    public static final int message_game_result_draw_50_move         =  2131624708;
    public static final int message_game_result_opponent_checkmate       =  2131624709;
    public static final int message_game_result_opponent_forfeit_disconnect =  2131624710;
    public static final int message_game_result_opponent_forfeit_time  =  2131624711;
    public static final int message_game_result_opponent_resigned       =  2131624712;
    public static final int message_game_result_stalemate             =  2131624713;
    public static final int message_game_result_you_checkmate             =  2131624714;
    public static final int message_game_result_you_forfeit_disconnect =  2131624715;
    public static final int message_game_result_you_forfeit_time =  2131624716;
    public static final int message_game_result_you_resigned             =  2131624717;
    public static final int message_game_you_check                    =  2131624718;
    /**
     * message_invalid_user takes 2131624719. The twelve message_license_ names follow at
     * 2131624720 to 2131624731.
     */
    public static final int message_invalid_user                      =  2131624719;
    public static final int message_license_copy_fen_clipboard        =  2131624720;
    public static final int message_license_copy_pgn_clipboard        =  2131624721;
    public static final int message_license_copy_results_clipboard =  2131624722;
    public static final int message_license_export_pgn               =  2131624723;
    public static final int message_license_open_pgn                  =  2131624724;
    public static final int message_license_request_hint              =  2131624725;
    public static final int message_license_start_analysis            =  2131624726;
    public static final int message_license_start_analysis_game      =  2131624727;
    public static final int message_license_start_engine_only_game    =  2131624728;
    public static final int message_license_start_game_from_position =  2131624729;
    public static final int message_license_start_new_game            =  2131624730;
    public static final int message_license_start_self_play_game     =  2131624731;
    /**
     * Five message_new_tournament_ names hold 2131624732 to 2131624736. engine_count_out_of_bounds
     * precedes engines_name_conflict because '_' sorts before 's'.
     */
    public static final int message_new_tournament_engine_count_out_of_bounds    =  2131624732;     
    public static final int message_new_tournament_engines_name_conflict    =  2131624733;
    public static final int message_new_tournament_name_required                =  2131624734;
    public static final int message_new_tournament_pgn_path_title            =  2131624735;
    public static final int message_new_tournament_rounds_out_of_bounds    =  2131624736;
    public static final int message_observing_game                                 =  2131624737;
    /**
     * Eleven message_opening_book_download_ names take 2131624738 to 2131624748, with the same
     * suffix sequence as the game library set. Example: the title entries are 2131624693 there and
     * 2131624746 here.
     */
    public static final int message_opening_book_download_downloading       =  2131624738;
    public static final int message_opening_book_download_downloading_must_connect  =  2131624739;
    public static final int message_opening_book_download_installed          =  2131624740;
    public static final int message_opening_book_download_installed_update_available      =  2131624741;
    public static final int message_opening_book_download_not_installed         =  2131624742;
    public static final int message_opening_book_download_output_unable_to_open     =  2131624743;
    public static final int message_opening_book_download_refreshing      =  2131624744;
    public static final int message_opening_book_download_refreshing_must_connect  =  2131624745;
    public static final int message_opening_book_download_title              =  2131624746;
    public static final int message_opening_book_download_unable_to_download     =  2131624747;
    public static final int message_opening_book_download_unable_to_refresh          =  2131624748;
    /**
     * message_opening_book_empty, load_error, loading and open_title take 2131624749 to
     * 2131624752.
     */
    public static final int message_opening_book_empty         =  2131624749;
    public static final int message_opening_book_load_error   =  2131624750;
    public static final int message_opening_book_loading      =  2131624751;
    public static final int message_opening_book_open_title =  2131624752;
    /**
     * These three share_fen_ names hold 2131624756 to 2131624758 even though they are listed
     * before the export_pgn_ names numbered 2131624753 to 2131624755. "export" sorts before "fen",
     * so the values follow name order.
     */
    public static final int message_opening_book_share_fen_copy_from_clipboard_failure =  2131624756;
    public static final int message_opening_book_share_fen_copy_from_clipboard_success =  2131624757;
    public static final int message_opening_book_share_fen_copy_to_clipboard_success =  2131624758;
    public static final int message_opening_book_share_export_pgn_error =  2131624753;
    public static final int message_opening_book_share_export_pgn_success =  2131624754;
    public static final int message_opening_book_share_export_pgn_title =  2131624755;
    /**
     * The three message_opponent_takeback_ names take 2131624759 to 2131624761. The two
     * message_your_takeback_ names hold the final message_ values, 2131624811 and 2131624812.
     */
    public static final int message_opponent_takeback_accepted          =  2131624759;
    public static final int message_opponent_takeback_declined          =  2131624760;
    public static final int message_opponent_takeback_updated        =  2131624761;
    public static final int message_player_list_empty              =  2131624762;
    public static final int message_problem_occurred                  =  2131624763;
    public static final int message_purchase_failed                    =  2131624764;
    public static final int message_purchase_succeeded                =  2131624765;
    public static final int message_rating_changed                    =  2131624766;
    /**
     * Four message_refresh_games_ names (2131624767 to 2131624770) precede three
     * message_refresh_players_ names (2131624771 to 2131624773).
     */
    public static final int message_refresh_games_cannot_start     =  2131624767;
    public static final int message_refresh_games_error                =  2131624768;
    public static final int message_refresh_games_not_connected    =  2131624769;
    public static final int message_refresh_games_started               =  2131624770;
    public static final int message_refresh_players_error              =  2131624771;
    public static final int message_refresh_players_not_connected  =  2131624772;
    public static final int message_refresh_players_started            =  2131624773;
    /**
     * Five message_seek_ names take 2131624774 to 2131624778. Four message_select_file_ names
     * follow at 2131624779 to 2131624782.
     */
    public static final int message_seek_accepted                     =  2131624774;
    public static final int message_seek_issued                         =  2131624775;
    public static final int message_seek_list_empty                   =  2131624776;
    public static final int message_seek_matched                  =  2131624777;
    public static final int message_seek_withdrawn                  =  2131624778;
    public static final int message_select_file_confirm_overwrite     =  2131624779;
    public static final int message_select_file_confirm_write        =  2131624780;
    public static final int message_select_file_directory_cannot_write  =  2131624781;
    public static final int message_select_file_not_directory          =  2131624782;
    /**
     * Twelve message_server_ names span 2131624783 to 2131624794. The three unexpected_error_
     * names, connecting, disconnecting and logging_in, sit last.
     */
    public static final int message_server_already_connected_and_logged_in = 2131624783;
    public static final int message_server_connected                  =  2131624784;
    public static final int message_server_connecting                  =  2131624785;
    public static final int message_server_disconnecting               =  2131624786;
    public static final int message_server_enter_username             =  2131624787;
    public static final int message_server_logging_in                = 2131624788;
    public static final int message_server_not_connected               =  2131624789;
    public static final int message_server_unable_to_connect           =  2131624790;
    public static final int message_server_unable_to_login           =  2131624791;
    public static final int message_server_unexpected_error_connecting =  2131624792;
    public static final int message_server_unexpected_error_disconnecting =  2131624793;
    public static final int message_server_unexpected_error_logging_in =  2131624794;
    public static final int message_settings_invalid_number          =  2131624795;
    /**
     * Four message_takeback_ names take 2131624796 to 2131624799. one_move_request and
     * two_move_request are split by sent and title, because "one" and "two" sort far apart.
     */
    public static final int message_takeback_one_move_request       =  2131624796;
    public static final int message_takeback_sent          =  2131624797;
    public static final int message_takeback_title         =  2131624798;
    public static final int message_takeback_two_move_request  =  2131624799;
    /**
     * Four message_tournament_share_ names hold 2131624800 to 2131624803: the copy_results entry,
     * then the export_pgn_ trio.
     */
    public static final int message_tournament_share_copy_results_to_clipboard_success = 2131624800;
    public static final int message_tournament_share_export_pgn_error = 2131624801;
    public static final int message_tournament_share_export_pgn_success =  2131624802;
    public static final int message_tournament_share_export_pgn_title =  2131624803;
    /**
     * Six message_trial_ names take 2131624804 to 2131624809. The four cannot_claim_ variants sit
     * together at 2131624805 to 2131624808.
     */
    public static final int message_trial_already_active              =  2131624804;
    public static final int message_trial_cannot_claim_already_claimed        =  2131624805;
    public static final int message_trial_cannot_claim_no_account       =  2131624806;
    public static final int message_trial_cannot_claim_not_connected       =  2131624807;
    public static final int message_trial_cannot_claim_unexpected_error           =  2131624808;
    public static final int message_trial_started                           =  2131624809;
    public static final int message_unexpected_problem_occurred       =  2131624810;
    public static final int message_your_takeback_accepted          =  2131624811;
    public static final int message_your_takeback_declined          =  2131624812;
    
    /**
     * The navigation_ names span 2131624813 to 2131624828: 16 names over 16 values, ordered by the
     * word after navigation_.
     */
    public static final int navigation_analysis_games                 =  2131624813;
    public static final int navigation_board_setup                   =  2131624814;
    public static final int navigation_challenges              =  2131624815;
    public static final int navigation_console                         =  2131624816;
    public static final int navigation_endgame_tables            =  2131624817;
    public static final int navigation_engines                      =  2131624818;
    public static final int navigation_facebook                  =  2131624819;
    public static final int navigation_free_chess_server   =  2131624820;
    public static final int navigation_hawk_chess_server      =  2131624821;
    public static final int navigation_opening_books         =  2131624822;
    public static final int navigation_pgn_game_library     =  2131624823;
    public static final int navigation_players                    =  2131624824;
    public static final int navigation_seekers           =  2131624825;
    public static final int navigation_server_games            =  2131624826;
    public static final int navigation_tournaments             =  2131624827; 
    public static final int navigation_your_games             =  2131624828;
    
    /**
     * Twelve notification_ names take 2131624829 to 2131624840. challenge and game each have
     * line1, reminder_title, ticker and title, while position has line1, line2, ticker and title.
     * The offset between matching challenge and game entries is 4, such as 2131624829 and
     * 2131624833 for line1.
     */
    public static final int notification_challenge_line1              =  2131624829;
    public static final int notification_challenge_reminder_title    =  2131624830;
    public static final int notification_challenge_ticker              =  2131624831;
    public static final int notification_challenge_title             =  2131624832;
    public static final int notification_game_line1                    =  2131624833;
    public static final int notification_game_reminder_title     =  2131624834;
    public static final int notification_game_ticker                    =  2131624835;
    public static final int notification_game_title                   =  2131624836;
    public static final int notification_position_line1               =  2131624837;
    public static final int notification_position_line2             =  2131624838;
    public static final int notification_position_ticker              =  2131624839;
    public static final int notification_position_title              =  2131624840;
    /**
     * Nine piece_theme_name_ names take 2131624841 to 2131624849, from adventurer to wood.
     */
    public static final int piece_theme_name_adventurer                   =  2131624841;
    public static final int piece_theme_name_alpha                                =  2131624842;
    public static final int piece_theme_name_condal                  =  2131624843;
    public static final int piece_theme_name_leipzig                =  2131624844;
    public static final int piece_theme_name_magnetic                  =  2131624845;
    public static final int piece_theme_name_maya                  =  2131624846;
    public static final int piece_theme_name_medieval                                =  2131624847;
    public static final int piece_theme_name_plastic                  =  2131624848;
    public static final int piece_theme_name_wood                = 2131624849;
    /**
     * The pref_ names span 2131624850 to 2131625150: 301 names over 301 values, the largest prefix
     * here. Many settings come as a base name, then _description one higher, then _title two
     * higher.
     */
    public static final int pref_board                                =  2131624850;
    /**
     * pref_board_2d, pref_board_2d_description and pref_board_2d_title hold 2131624851 to
     * 2131624853. The 3d names that follow start at 2131624854. Digits sort before letters, so
     * both runs come before pref_board_board_orientation.
     */
    public static final int pref_board_2d                             =  2131624851;
    public static final int pref_board_2d_description                =  2131624852;
    public static final int pref_board_2d_title                       =  2131624853;
    public static final int pref_board_3d                             =  2131624854;
    public static final int pref_board_3d_description                =  2131624855;
    /**
     * The pref_board_3d_ settings light_source_mode, quality, show_moves and use_mipmaps each form
     * a base, _description, _title triple. pref_board_3d_title (2131624865) falls between
     * show_moves_title and use_mipmaps because 't' sorts between 's' and 'u'.
     */
    public static final int pref_board_3d_light_source_mode      =  2131624856;
    public static final int pref_board_3d_light_source_mode_description      =  2131624857;
    public static final int pref_board_3d_light_source_mode_title      =  2131624858;
    public static final int pref_board_3d_quality                =  2131624859;
    public static final int pref_board_3d_quality_description       =  2131624860;
    public static final int pref_board_3d_quality_title              =  2131624861;
    public static final int pref_board_3d_show_moves            = 2131624862;
    public static final int pref_board_3d_show_moves_description   =  2131624863;
    public static final int pref_board_3d_show_moves_title             =  2131624864;
    public static final int pref_board_3d_title                         =  2131624865;
    public static final int pref_board_3d_use_mipmaps            =  2131624866;
    public static final int pref_board_3d_use_mipmaps_description  =  2131624867;
    public static final int pref_board_3d_use_mipmaps_title           = 2131624868;
    /**
     * A worked case of the triple pattern: pref_board_board_orientation is 2131624869, its
     * _description 2131624870 and its _title 2131624871. The suffix ordering "" < "_description" <
     * "_title" is what makes the base the lowest of the three.
     */
    public static final int pref_board_board_orientation           = 2131624869;
    public static final int pref_board_board_orientation_description        =  2131624870;
    public static final int pref_board_board_orientation_title             =  2131624871;
    public static final int pref_board_color_scheme               =  2131624872;
    public static final int pref_board_color_scheme_description      =  2131624873;
    public static final int pref_board_color_scheme_title            =  2131624874;
    public static final int pref_board_description                   =  2131624875;
    public static final int pref_board_drag_indicator             =  2131624876;
    public static final int pref_board_drag_indicator_description         =  2131624877;
    public static final int pref_board_drag_indicator_title              =  2131624878;
    /**
     * The three engine indicator settings, analysing, pondering and thinking, each take a triple:
     * 2131624879 to 2131624881, 2131624882 to 2131624884, and 2131624885 to 2131624887.
     */
    public static final int pref_board_engine_analysing_indicator =  2131624879;
    public static final int pref_board_engine_analysing_indicator_description =  2131624880;
    public static final int pref_board_engine_analysing_indicator_title                    =  2131624881;
    public static final int pref_board_engine_pondering_indicator =  2131624882;
    public static final int pref_board_engine_pondering_indicator_description =  2131624883;
    public static final int pref_board_engine_pondering_indicator_title                    =  2131624884;
    public static final int pref_board_engine_thinking_indicator =  2131624885;
    public static final int pref_board_engine_thinking_indicator_description =  2131624886;
    public static final int pref_board_engine_thinking_indicator_title                    =  2131624887;
    public static final int pref_board_hint_type                 =  2131624888;
    public static final int pref_board_hint_type_description            =  2131624889;
    public static final int pref_board_hint_type_title                  =  2131624890;
    public static final int pref_board_indicators                     =  2131624891;
    public static final int pref_board_indicators_description       =  2131624892;
    public static final int pref_board_indicators_title                =  2131624893;
    public static final int pref_board_keep_screen_on              =  2131624894;
    public static final int pref_board_keep_screen_on_description     =  2131624895;
    public static final int pref_board_keep_screen_on_title           =  2131624896;
    public static final int pref_board_last_move_type                 =  2131624897;
    public static final int pref_board_last_move_type_description    =  2131624898;
    public static final int pref_board_last_move_type_title         =  2131624899;
    public static final int pref_board_layout                          =  2131624900;
    public static final int pref_board_layout_description            =  2131624901;
    /**
     * The pref_board_layout_show_ settings captures, commentary, endgame_moves, engine_thinking,
     * move_list, opening_moves, opening_name and player_times each form a triple from 2131624902
     * up to 2131624925.
     */
    public static final int pref_board_layout_show_captures         =  2131624902;
    public static final int pref_board_layout_show_captures_description     =  2131624903;
    public static final int pref_board_layout_show_captures_title           =  2131624904;
    public static final int pref_board_layout_show_commentary     =  2131624905;
    public static final int pref_board_layout_show_commentary_description =  2131624906;
    public static final int pref_board_layout_show_commentary_title        =  2131624907;
    public static final int pref_board_layout_show_endgame_moves     =  2131624908;
    public static final int pref_board_layout_show_endgame_moves_description =  2131624909;
    public static final int pref_board_layout_show_endgame_moves_title        =  2131624910;
    public static final int pref_board_layout_show_engine_thinking =  2131624911;
    public static final int pref_board_layout_show_engine_thinking_description =  2131624912;
    public static final int pref_board_layout_show_engine_thinking_title        =  2131624913;
    public static final int pref_board_layout_show_move_list     =  2131624914;
    public static final int pref_board_layout_show_move_list_description =  2131624915;
    public static final int pref_board_layout_show_move_list_title        =  2131624916;
    public static final int pref_board_layout_show_opening_moves     =  2131624917;
    public static final int pref_board_layout_show_opening_moves_description =  2131624918;
    public static final int pref_board_layout_show_opening_moves_title        =  2131624919;
    public static final int pref_board_layout_show_opening_name     =  2131624920;
    public static final int pref_board_layout_show_opening_name_description =  2131624921;
    public static final int pref_board_layout_show_opening_name_title        =  2131624922;
    public static final int pref_board_layout_show_player_times     =  2131624923;
    public static final int pref_board_layout_show_player_times_description =  2131624924;
    public static final int pref_board_layout_show_player_times_title        =  2131624925;
    public static final int pref_board_layout_show_threats_description   =  2131624926;
    public static final int pref_board_layout_show_threats_title         =  2131624927;
    public static final int pref_board_layout_title                    =  2131624928;
    public static final int pref_board_next_move_type                   = 2131624929;
    public static final int pref_board_next_move_type_description        =  2131624930;
    public static final int pref_board_next_move_type_title             =  2131624931;
    public static final int pref_board_piece_capture_mode               =  2131624932;
    public static final int pref_board_piece_capture_mode_description   =  2131624933;
    public static final int pref_board_piece_capture_mode_title         =  2131624934;
    public static final int pref_board_piece_theme                      =  2131624935;
    public static final int pref_board_piece_theme_description          =  2131624936;
    public static final int pref_board_piece_theme_title                =  2131624937;
    /**
     * Ten pref_board_scale_ names take 2131624938 to 2131624947 with no _description or _title
     * entries. The five words active, analysis, complete, editor and openings each come with _land
     * then _port, so _port is always one higher.
     */
    public static final int pref_board_scale_active_land              =  2131624938;
    public static final int pref_board_scale_active_port            =  2131624939;
    public static final int pref_board_scale_analysis_land           =  2131624940;
    public static final int pref_board_scale_analysis_port        =  2131624941;
    public static final int pref_board_scale_complete_land         =  2131624942;
    public static final int pref_board_scale_complete_port      =  2131624943;
    public static final int pref_board_scale_editor_land           =  2131624944;
    public static final int pref_board_scale_editor_port        =  2131624945;
    public static final int pref_board_scale_openings_land      = 2131624946;
    public static final int pref_board_scale_openings_port       = 2131624947;
    public static final int pref_board_show_labels                  =  2131624948;
    public static final int pref_board_show_labels_description      =  2131624949;
    public static final int pref_board_show_labels_title            =  2131624950;
    public static final int pref_board_show_legal_moves                  =  2131624951;
    public static final int pref_board_show_legal_moves_description      =  2131624952;
    public static final int pref_board_show_legal_moves_title            =  2131624953;
    public static final int pref_board_show_material_score                  =  2131624954;
    public static final int pref_board_show_material_score_description      =  2131624955;
    public static final int pref_board_show_material_score_title            =  2131624956;
    /**
     * Fifteen pref_board_size_ names fill 2131624957 to 2131624971. editor and openings each get
     * _land and _port triples, and the bare size, size_description and size_title entries bracket
     * them.
     */
    public static final int pref_board_size                    =  2131624957;
    public static final int pref_board_size_description       =  2131624958;
    public static final int pref_board_size_editor_land      =  2131624959;
    public static final int pref_board_size_editor_land_description       =  2131624960;
    public static final int pref_board_size_editor_land_title            =  2131624961;
    public static final int pref_board_size_editor_port      =  2131624962;
    public static final int pref_board_size_editor_port_description       =  2131624963;
    public static final int pref_board_size_editor_port_title            =  2131624964;
    public static final int pref_board_size_openings_land      =  2131624965;
    public static final int pref_board_size_openings_land_description       =  2131624966;
    public static final int pref_board_size_openings_land_title            =  2131624967;
    public static final int pref_board_size_openings_port      =  2131624968;
    public static final int pref_board_size_openings_port_description       =  2131624969;
    public static final int pref_board_size_openings_port_title            =  2131624970;
    public static final int pref_board_size_title                      =  2131624971;
    public static final int pref_board_theme                           =  2131624972;
    public static final int pref_board_theme_description             =  2131624973;
    public static final int pref_board_theme_title                     =  2131624974;
    /**
     * Nine pref_board_threat_indicator_ names take 2131624975 to 2131624983: triples for active,
     * analysis and complete.
     */
    public static final int pref_board_threat_indicator_active        =  2131624975;
    public static final int pref_board_threat_indicator_active_description        =  2131624976;
    public static final int pref_board_threat_indicator_active_title            =  2131624977;
    public static final int pref_board_threat_indicator_analysis     =  2131624978;
    public static final int pref_board_threat_indicator_analysis_description     =  2131624979;
    public static final int pref_board_threat_indicator_analysis_title         =  2131624980;
    public static final int pref_board_threat_indicator_complete     =  2131624981;
    public static final int pref_board_threat_indicator_complete_description     =  2131624982;
    public static final int pref_board_threat_indicator_complete_title         =  2131624983;
    public static final int pref_board_title                           =  2131624984;
    /**
     * pref_board_view_mode and its two companions end pref_board_ at 2131624985 to 2131624987. In
     * total, pref_board_ holds 2131624850 to 2131624987, which is 138 values.
     */
    public static final int pref_board_view_mode               =  2131624985;
    public static final int pref_board_view_mode_description  =  2131624986;
    public static final int pref_board_view_mode_title        =  2131624987;
    /**
     * pref_endgame_tables_ uses the same six-entry shape as pref_opening_book_ at 2131625133:
     * base, description, the preferred triple, then title. Here the values run 2131624988 to
     * 2131624993.
     */
    public static final int pref_endgame_tables                =  2131624988;
    public static final int pref_endgame_tables_description   =  2131624989;
    public static final int pref_endgame_tables_preferred          = 2131624990;
    public static final int pref_endgame_tables_preferred_description       =  2131624991;
    public static final int pref_endgame_tables_preferred_title           =  2131624992;
    public static final int pref_endgame_tables_title                      =  2131624993;
    /**
     * Twenty-one pref_engine_ names span 2131624994 to 2131625014. The color, hint_think_time,
     * logging_path, ponder, preferred and untimed_think_time settings each form a triple.
     */
    public static final int pref_engine                               =  2131624994;
    public static final int pref_engine_color                     =  2131624995;
    public static final int pref_engine_color_description            =  2131624996;
    public static final int pref_engine_color_title                  =  2131624997;
    public static final int pref_engine_description                  =  2131624998;
    public static final int pref_engine_hint_think_time              =  2131624999;
    public static final int pref_engine_hint_think_time_description       =  2131625000;
    public static final int pref_engine_hint_think_time_title           =  2131625001;
    public static final int pref_engine_logging_path =  2131625002;
    public static final int pref_engine_logging_path_description    =  2131625003;
    public static final int pref_engine_logging_path_title        =  2131625004;
    public static final int pref_engine_ponder                      =  2131625005;
    public static final int pref_engine_ponder_description            =  2131625006;
    public static final int pref_engine_ponder_title                  =  2131625007;
    public static final int pref_engine_preferred                       =  2131625008;
    public static final int pref_engine_preferred_description              =  2131625009;
    public static final int pref_engine_preferred_title                    =  2131625010;
    public static final int pref_engine_title                          =  2131625011;
    public static final int pref_engine_untimed_think_time              =  2131625012;
    public static final int pref_engine_untimed_think_time_description       =  2131625013;
    public static final int pref_engine_untimed_think_time_title           =  2131625014;
    /**
     * This server preference group spans 2131625015 to 2131625049, which is 35 names. The group at
     * 2131625098 also has 35 names. Both share auto_login, color, increment_sec, initial_min,
     * login_username, private_game, rated_game and use_timeseal triples. This group adds host and
     * port, while the other adds login_account and timed_game.
     */
    public static final int pref_freechess_server                     =  2131625015;
    public static final int pref_freechess_server_auto_login    =  2131625016;
    public static final int pref_freechess_server_auto_login_description    =  2131625017;
    public static final int pref_freechess_server_auto_login_title    =  2131625018;
    public static final int pref_freechess_server_color              =  2131625019;
    public static final int pref_freechess_server_color_description      =  2131625020;
    public static final int pref_freechess_server_color_title            =  2131625021;
    public static final int pref_freechess_server_description        =  2131625022;
    public static final int pref_freechess_server_host              =  2131625023;
    public static final int pref_freechess_server_host_description      =  2131625024;
    public static final int pref_freechess_server_host_title            =  2131625025;
    public static final int pref_freechess_server_increment_sec     =  2131625026;
    public static final int pref_freechess_server_increment_sec_description     =  2131625027;
    public static final int pref_freechess_server_increment_sec_title         =  2131625028;
    public static final int pref_freechess_server_initial_min        =  2131625029;
    public static final int pref_freechess_server_initial_min_description  =  2131625030;
    public static final int pref_freechess_server_initial_min_title       =  2131625031;
    public static final int pref_freechess_server_login_username =  2131625032;
    public static final int pref_freechess_server_login_username_description =  2131625033;
    public static final int pref_freechess_server_login_username_title =  2131625034;
    /**
     * The max_opponent_rating and min_opponent_rating entries at 2131625035 and 2131625036 are
     * single names with no _description or _title companions. The same holds for the pair at
     * 2131625118 and 2131625119.
     */
    public static final int pref_freechess_server_max_opponent_rating = 2131625035;
    public static final int pref_freechess_server_min_opponent_rating = 2131625036;
    public static final int pref_freechess_server_port              =  2131625037;
    public static final int pref_freechess_server_port_description      =  2131625038;
    public static final int pref_freechess_server_port_title            =  2131625039;
    public static final int pref_freechess_server_private_game                    =  2131625040;
    public static final int pref_freechess_server_private_game_description                    =  2131625041;
    public static final int pref_freechess_server_private_game_title            =  2131625042;
    public static final int pref_freechess_server_rated_game               = 2131625043;
    public static final int pref_freechess_server_rated_game_description =  2131625044;
    public static final int pref_freechess_server_rated_game_title     = 2131625045;
    public static final int pref_freechess_server_title                =  2131625046;
    public static final int pref_freechess_server_use_timeseal  =  2131625047;
    public static final int pref_freechess_server_use_timeseal_description  =  2131625048;
    public static final int pref_freechess_server_use_timeseal_title  =  2131625049;
    /**
     * Forty-eight pref_game_ names take 2131625050 to 2131625097. All 15 settings between the base
     * and pref_game_title are triples, which accounts for 1 + 15 × 3 + 2 = 48 names counting the
     * base, description and title.
     */
    public static final int pref_game                                  =  2131625050;
    public static final int pref_game_allow_premove                =  2131625051;
    public static final int pref_game_allow_premove_description        =  2131625052;
    public static final int pref_game_allow_premove_title        =  2131625053;
    public static final int pref_game_analysis_mode                 =  2131625054;
    public static final int pref_game_analysis_mode_description         =  2131625055;
    public static final int pref_game_analysis_mode_title               =  2131625056;
    public static final int pref_game_confirm_game_removal           =  2131625057;
    public static final int pref_game_confirm_game_removal_description       =  2131625058;
    public static final int pref_game_confirm_game_removal_title             =  2131625059;
    public static final int pref_game_description                     =  2131625060;
    public static final int pref_game_full_screen_mode     =  2131625061;
    public static final int pref_game_full_screen_mode_description       =  2131625062;
    public static final int pref_game_full_screen_mode_title       =  2131625063;
    public static final int pref_game_increment_sec              =  2131625064;
    public static final int pref_game_increment_sec_description      =  2131625065;
    public static final int pref_game_increment_sec_title            =  2131625066;
    public static final int pref_game_initial_min               = 2131625067;
    public static final int pref_game_initial_min_description       =  2131625068;
    public static final int pref_game_initial_min_title         = 2131625069;
    public static final int pref_game_language                           =  2131625070;
    public static final int pref_game_language_description      =  2131625071;
    public static final int pref_game_language_title                =  2131625072;
    public static final int pref_game_playback_speed               = 2131625073;
    public static final int pref_game_playback_speed_description  =  2131625074;
    public static final int pref_game_playback_speed_title               =  2131625075;
    public static final int pref_game_promote_action                 =  2131625076;
    public static final int pref_game_promote_action_description         =  2131625077;
    public static final int pref_game_promote_action_title               =  2131625078;
    public static final int pref_game_randomize_colors               =  2131625079;
    public static final int pref_game_randomize_colors_description      =  2131625080;
    public static final int pref_game_randomize_colors_title              =  2131625081;
    public static final int pref_game_show_notifications           =  2131625082;
    public static final int pref_game_show_notifications_description    =  2131625083;
    public static final int pref_game_show_notifications_title         =  2131625084;
    public static final int pref_game_show_welcome               =  2131625085;
    public static final int pref_game_show_welcome_description          =  2131625086;
    public static final int pref_game_show_welcome_title            =  2131625087;
    public static final int pref_game_sound_effects                  =  2131625088;
    public static final int pref_game_sound_effects_description          =  2131625089;
    public static final int pref_game_sound_effects_title               =  2131625090;
    public static final int pref_game_take_back_action             =  2131625091;
    public static final int pref_game_take_back_action_description     =  2131625092;
    public static final int pref_game_take_back_action_title           =  2131625093;
    public static final int pref_game_timed_game           = 2131625094;
    public static final int pref_game_timed_game_description =  2131625095;
    public static final int pref_game_timed_game_title     = 2131625096;
    public static final int pref_game_title                           =  2131625097;
    /**
     * Second server preference group, 2131625098 to 2131625132. Example of the shared layout:
     * auto_login here is 2131625099, and in the first group it is 2131625016.
     */
    public static final int pref_kchess_server                     =  2131625098;
    public static final int pref_kchess_server_auto_login     =  2131625099;
    public static final int pref_kchess_server_auto_login_description    =  2131625100;
    public static final int pref_kchess_server_auto_login_title     =  2131625101;
    public static final int pref_kchess_server_color              =  2131625102;
    public static final int pref_kchess_server_color_description      =  2131625103;
    public static final int pref_kchess_server_color_title            =  2131625104;
    public static final int pref_kchess_server_description        =  2131625105;
    public static final int pref_kchess_server_increment_sec           =  2131625106;
    public static final int pref_kchess_server_increment_sec_description =  2131625107;
    public static final int pref_kchess_server_increment_sec_title       =  2131625108;
    public static final int pref_kchess_server_initial_min               =  2131625109;
    public static final int pref_kchess_server_initial_min_description =  2131625110;
    public static final int pref_kchess_server_initial_min_title       =  2131625111;
    public static final int pref_kchess_server_login_account =  2131625112;
    public static final int pref_kchess_server_login_account_description =  2131625113;
    public static final int pref_kchess_server_login_account_title =  2131625114;
    public static final int pref_kchess_server_login_username =  2131625115;
    public static final int pref_kchess_server_login_username_description =  2131625116;
    public static final int pref_kchess_server_login_username_title =  2131625117;
    public static final int pref_kchess_server_max_opponent_rating = 2131625118;
    public static final int pref_kchess_server_min_opponent_rating = 2131625119;
    public static final int pref_kchess_server_private_game                    =  2131625120;
    public static final int pref_kchess_server_private_game_description                    =  2131625121;
    public static final int pref_kchess_server_private_game_title            =  2131625122;
    public static final int pref_kchess_server_rated_game               = 2131625123;
    public static final int pref_kchess_server_rated_game_description =  2131625124;
    public static final int pref_kchess_server_rated_game_title     = 2131625125;
    public static final int pref_kchess_server_timed_game           = 2131625126;
    public static final int pref_kchess_server_timed_game_description =  2131625127;
    public static final int pref_kchess_server_timed_game_title     = 2131625128;
    public static final int pref_kchess_server_title                   =  2131625129;
    public static final int pref_kchess_server_use_timeseal  =  2131625130;
    public static final int pref_kchess_server_use_timeseal_description  =  2131625131;
    public static final int pref_kchess_server_use_timeseal_title  =  2131625132;
    /**
     * pref_opening_book_ mirrors pref_endgame_tables_, with base, description, preferred triple
     * and title at 2131625133 to 2131625138.
     */
    public static final int pref_opening_book                          =  2131625133;
    public static final int pref_opening_book_description              =  2131625134;
    public static final int pref_opening_book_preferred          = 2131625135;
    public static final int pref_opening_book_preferred_description         =  2131625136;
    public static final int pref_opening_book_preferred_title               =  2131625137;
    public static final int pref_opening_book_title                         =  2131625138;
    /**
     * Nine pref_screens_ names take 2131625139 to 2131625147. The gamelibrary_sort triple sits
     * inside the gamelibrary entries at 2131625143 to 2131625145.
     */
    public static final int pref_screens                               =  2131625139;
    public static final int pref_screens_description                   =  2131625140;
    public static final int pref_screens_gamelibrary                  =  2131625141;
    public static final int pref_screens_gamelibrary_description      =  2131625142;
    public static final int pref_screens_gamelibrary_sort           =  2131625143;
    public static final int pref_screens_gamelibrary_sort_description       =  2131625144;
    public static final int pref_screens_gamelibrary_sort_title             =  2131625145;
    public static final int pref_screens_gamelibrary_title                =  2131625146;
    public static final int pref_screens_title                         =  2131625147;
    /**
     * The three pref_servers_ names close the pref_ block at 2131625148 to 2131625150.
     */
    public static final int pref_servers                                 =  2131625148;
    public static final int pref_servers_description                =  2131625149;
    public static final int pref_servers_title                            =  2131625150;
    /**
     * s1 to s7 hold 2131625151 to 2131625157 in digit order. Because digits sort before letters,
     * they come ahead of search_menu_title at 2131625158.
     */
    public static final int s1                                             =  2131625151;
    public static final int s2                                            =  2131625152;
    public static final int s3                                            =  2131625153;
    public static final int s4                                            =  2131625154;
    public static final int s5                                            =  2131625155;
    public static final int s6                                            =  2131625156;
    public static final int s7                                            =  2131625157;
    public static final int search_menu_title                           =  2131625158;
    /**
     * Four section_ names take 2131625159 to 2131625162. They precede securepref_ because "sect"
     * sorts before "secu".
     */
    public static final int section_engine                  =  2131625159;
    public static final int section_server                =  2131625160;
    public static final int section_server_free_chess = 2131625161;
    public static final int section_server_k_chess = 2131625162;
    /**
     * The two securepref_ names hold 2131625163 and 2131625164.
     */
    public static final int securepref_freechess_server_login_password      =  2131625163;
    public static final int securepref_freechess_server_remember_password       =  2131625164;
    /**
     * The server_error_ names span 2131625165 to 2131625209: 45 names over 45 values. The game_
     * entries form the largest run inside, from 2131625176 to 2131625188.
     */
    public static final int server_error_challenge_not_found        =  2131625165;
    public static final int server_error_challenge_opponent_not_found = 2131625166;
    public static final int server_error_challenge_times_invalid =  2131625167;
    public static final int server_error_channel_already_open    =  2131625168;
    public static final int server_error_channel_not_open            =  2131625169;
    public static final int server_error_concurrency_violation      =  2131625170;
    public static final int server_error_default      =  2131625171;
    public static final int server_error_engine_does_not_exist    =  2131625172;
    public static final int server_error_engine_name_in_use                 =  2131625173;
    public static final int server_error_favourite_already_exists    =  2131625174;
    public static final int server_error_favourite_not_found          =  2131625175;
    public static final int server_error_game_invalid_close         =  2131625176;
    public static final int server_error_game_invalid_move       =  2131625177;
    public static final int server_error_game_invalid_resign          =  2131625178;
    public static final int server_error_game_invalid_takeback      =  2131625179;
    public static final int server_error_game_invalid_takeback_accept    =  2131625180;
    public static final int server_error_game_invalid_takeback_decline     =  2131625181;
    public static final int server_error_game_move_number_invalid   =  2131625182;
    public static final int server_error_game_no_takeback_requested  =  2131625183;
    public static final int server_error_game_not_active         =  2131625184;
    public static final int server_error_game_not_found         =  2131625185;
    public static final int server_error_game_observer_already_exists    =  2131625186;
    public static final int server_error_game_observer_create_failure     =  2131625187;
    public static final int server_error_game_observer_not_found   =  2131625188;
    public static final int server_error_invalid_engine_upload       =  2131625189;
    public static final int server_error_invalid_library_upload    =  2131625190;
    public static final int server_error_invalid_nickname        =  2131625191;
    public static final int server_error_invalid_opening_book_upload = 2131625192;
    public static final int server_error_invalid_user        =  2131625193;
    public static final int server_error_library_does_not_exist        =  2131625194;
    public static final int server_error_library_name_in_use           =  2131625195;
    public static final int server_error_opening_book_does_not_exist =  2131625196;
    public static final int server_error_opening_book_name_in_use =  2131625197;
    public static final int server_error_player_already_exists          =  2131625198;
    public static final int server_error_player_blocked   =  2131625199;
    public static final int server_error_player_nickname_invalid   =  2131625200;
    public static final int server_error_player_not_found                =  2131625201;
    public static final int server_error_player_not_seeking                   =  2131625202;
    public static final int server_error_seek_not_found       =  2131625203;
    public static final int server_error_seek_not_matched           =  2131625204;
    public static final int server_error_trial_already_claimed         =  2131625205;
    public static final int server_error_trial_not_claimed               =  2131625206;
    public static final int server_error_unable_to_save_engine  =  2131625207;
    public static final int server_error_unable_to_save_library             =  2131625208;
    public static final int server_error_unable_to_save_opening_book = 2131625209;
    /**
     * status_bar_notification_info_overflow takes 2131625210, between server_error_ and submenu_
     * by name order.
     */
    public static final int status_bar_notification_info_overflow      =  2131625210;
    /**
     * The submenu_ names span 2131625211 to 2131625249: 39 names over 39 values. The seven
     * submenu_board_configure_ entries lead, with view_mode_2d before view_mode_3d because of
     * digit order.
     */
    public static final int submenu_board_configure_board_sizes       =  2131625211;
    public static final int submenu_board_configure_engines           =  2131625212;
    public static final int submenu_board_configure_flip_board        =  2131625213;
    public static final int submenu_board_configure_layout            =  2131625214;
    public static final int submenu_board_configure_theme      =  2131625215;
    public static final int submenu_board_configure_view_mode_2d        =  2131625216;
    public static final int submenu_board_configure_view_mode_3d      =  2131625217;
    public static final int submenu_board_new_analysis_game   =  2131625218;
    public static final int submenu_board_new_challenge              =  2131625219;
    public static final int submenu_board_new_local_game                      =  2131625220;
    public static final int submenu_board_new_local_game_position             =  2131625221;
    public static final int submenu_board_new_remote_game                     =  2131625222;
    /**
     * The four board share entries and the two setup share entries take 2131625223 to 2131625228.
     * Their names repeat the clipboard wording of the matching message_ names.
     */
    public static final int submenu_board_setup_share_copy_from_fen_clipboard =  2131625223;
    public static final int submenu_board_setup_share_copy_to_fen_clipboard =  2131625224;
    public static final int submenu_board_share_copy_fen_clipboard =  2131625225;
    public static final int submenu_board_share_copy_pgn_clipboard =  2131625226;
    public static final int submenu_board_share_edit_position =  2131625227;
    public static final int submenu_board_share_export_pgn    =  2131625228;
    /**
     * Four submenu_endgame_file_download_select_all_ piece names, 3 to 6, hold 2131625229 to
     * 2131625232. They are followed by downloading, unavailable and select_none up to 2131625235.
     */
    public static final int submenu_endgame_file_download_select_all_3_piece          =  2131625229;
    public static final int submenu_endgame_file_download_select_all_4_piece          =  2131625230;
    public static final int submenu_endgame_file_download_select_all_5_piece          =  2131625231;
    public static final int submenu_endgame_file_download_select_all_6_piece          =  2131625232;
    public static final int submenu_endgame_file_download_select_all_downloading       =  2131625233;
    public static final int submenu_endgame_file_download_select_all_unavailable   =  2131625234;
    public static final int submenu_endgame_file_download_select_none          =  2131625235;
    /**
     * Three submenu_engine_install_ names take 2131625236 to 2131625238: open_exchange, sdcard and
     * server.
     */
    public static final int submenu_engine_install_open_exchange                =  2131625236;
    public static final int submenu_engine_install_sdcard                     =  2131625237;
    public static final int submenu_engine_install_server                       =  2131625238;
    /**
     * Six submenu_gamelibrary_sort_ names hold 2131625239 to 2131625244. Each has an _asc and
     * _desc pair among the inline_sort_gamelibrary_ names, such as elo here at 2131625241 and
     * elo_asc there at 2131624524.
     */
    public static final int submenu_gamelibrary_sort_black_player     =  2131625239;
    public static final int submenu_gamelibrary_sort_date              =  2131625240;
    public static final int submenu_gamelibrary_sort_elo               =  2131625241;
    public static final int submenu_gamelibrary_sort_event               =  2131625242;
    public static final int submenu_gamelibrary_sort_site             =  2131625243;
    public static final int submenu_gamelibrary_sort_white_player      =  2131625244;
    public static final int submenu_opening_book_share_copy_from_fen_clipboard =  2131625245;
    public static final int submenu_opening_book_share_copy_to_fen_clipboard        =  2131625246;
    public static final int submenu_opening_book_share_export_pgn              =  2131625247;
    public static final int submenu_tournament_share_copy_results_clipboard =  2131625248;
    public static final int submenu_tournament_share_export_pgn             =  2131625249;
    /**
     * tournament_round takes 2131625250. The five tournament_status_ names, cancelled, completed,
     * paused, playing and ready, follow at 2131625251 to 2131625255.
     */
    public static final int tournament_round         =  2131625250;
    public static final int tournament_status_cancelled         =  2131625251;
    public static final int tournament_status_completed            =  2131625252;
    public static final int tournament_status_paused              =  2131625253;
    public static final int tournament_status_playing              =  2131625254;
    public static final int tournament_status_ready          =  2131625255;
    /**
     * The welcome_ names take 2131625256 to 2131625272, which is 17 values. The already_registered
     * and not_registered entries each come as a _text then _title pair.
     */
    public static final int welcome_already_registered_text       =  2131625256;
    public static final int welcome_already_registered_title      =  2131625257;
    public static final int welcome_close                             =  2131625258;
    public static final int welcome_features_free_text                =  2131625259;
    public static final int welcome_features_paid_text               =  2131625260;
    public static final int welcome_features_title_free               =  2131625261;
    public static final int welcome_features_title_paid              =  2131625262;
    public static final int welcome_next                              =  2131625263;
    public static final int welcome_not_registered_text           =  2131625264;
    public static final int welcome_not_registered_title          =  2131625265;
    public static final int welcome_register                          =  2131625266;
    public static final int welcome_register_success_text         =  2131625267;
    public static final int welcome_register_success_title        =  2131625268;
    public static final int welcome_server_text              =  2131625269;
    public static final int welcome_server_title             =  2131625270;
    public static final int welcome_show_again                     =  2131625271;
    /**
     * Holds the highest value listed, 2131625272. It is 1336 above the first one, so the whole
     * listing spans 1337 values. Integer.MAX_VALUE is 2147483647, which leaves 2147483647 -
     * 2131625272 = 15858375 before an int would overflow.
     */
    public static final int welcome_unable_to_connect        =  2131625272;
 }
