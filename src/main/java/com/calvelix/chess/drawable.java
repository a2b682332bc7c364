/*
 * Maps names to fixed int constants in one static table that other code reads by field name, such
 * as drawable.wood or drawable.circle_red. Nothing here holds mutable state or runs logic: every
 * member is a public static final int set from a literal, so each is a compile-time constant that
 * the Java compiler copies into any class that reads it. The names are listed in alphabetical
 * order and the values rise with them, each distinct, so a value found at run time matches exactly
 * one name. Changing a value here has no effect on already-compiled callers until they are
 * rebuilt.
 */
package com.calvelix.chess;

/**
 * Declared abstract with no abstract methods, so the class cannot be created with new drawable()
 * and serves only as a holder of statics. Since it declares no constructor, the compiler supplies
 * a default one that only a subclass could reach. The lowercase class name is used as it stands,
 * so call sites read drawable.name.
 */
public abstract class drawable {
    /**
     * First and lowest value in the table, 2131165184. Each following constant is one larger than
     * the one before it, except at two skips further down, so the name at a given position cannot
     * be computed from this base alone. For example, abc_action_bar_item_background_material is
     * 2131165184 + 1 = 2131165185.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165184;
    public static final int abc_action_bar_item_background_material = 2131165185;
    public static final int abc_btn_borderless_material = 2131165186;
    public static final int abc_btn_check_material = 2131165187;
    /**
     * Entries that differ only by a numeric suffix, such as _000 and _015 here, are separate
     * constants with adjacent values, 2131165188 and 2131165189. The suffix is part of the name
     * and carries no numeric meaning in this code, so nothing derives one constant from the other.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165188;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165189;
    public static final int abc_btn_colored_material = 2131165190;
    public static final int abc_btn_default_mtrl_shape = 2131165191;
    public static final int abc_btn_radio_material = 2131165192;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165193;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165194;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165195;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165196;
    public static final int abc_cab_background_internal_bg = 2131165197;
    public static final int abc_cab_background_top_material = 2131165198;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165199;
    public static final int abc_control_background_material = 2131165200;
    public static final int abc_dialog_material_background = 2131165201;
    public static final int abc_edit_text_material = 2131165202;
    public static final int abc_ic_ab_back_material = 2131165203;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165204;
    public static final int abc_ic_clear_material = 2131165205;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165206;
    public static final int abc_ic_go_search_api_material = 2131165207;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165208;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165209;
    public static final int abc_ic_menu_overflow_material = 2131165210;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165211;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165212;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165213;
    public static final int abc_ic_search_api_material = 2131165214;
    /**
     * The star entries come in three sizes per variant, and both the full and the half group run
     * in the same suffix order: 16dp, 36dp, 48dp. So half_black_16dp (2131165218) is black_16dp
     * (2131165215) plus 3. That offset holds only while both groups stay contiguous and in this
     * order.
     */
    public static final int abc_ic_star_black_16dp = 2131165215;
    public static final int abc_ic_star_black_36dp = 2131165216;
    public static final int abc_ic_star_black_48dp = 2131165217;
    public static final int abc_ic_star_half_black_16dp = 2131165218;
    public static final int abc_ic_star_half_black_36dp = 2131165219;
    public static final int abc_ic_star_half_black_48dp = 2131165220;
    public static final int abc_ic_voice_search_api_material = 2131165221;
    public static final int abc_item_background_holo_dark = 2131165222;
    public static final int abc_item_background_holo_light = 2131165223;
    public static final int abc_list_divider_material = 2131165224;
    public static final int abc_list_divider_mtrl_alpha = 2131165225;
    public static final int abc_list_focused_holo = 2131165226;
    public static final int abc_list_longpressed_holo = 2131165227;
    public static final int abc_list_pressed_holo_dark = 2131165228;
    public static final int abc_list_pressed_holo_light = 2131165229;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165230;
    public static final int abc_list_selector_background_transition_holo_light = 2131165231;
    public static final int abc_list_selector_disabled_holo_dark = 2131165232;
    public static final int abc_list_selector_disabled_holo_light = 2131165233;
    public static final int abc_list_selector_holo_dark = 2131165234;
    public static final int abc_list_selector_holo_light = 2131165235;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165236;
    public static final int abc_popup_background_mtrl_mult = 2131165237;
    public static final int abc_ratingbar_indicator_material = 2131165238;
    public static final int abc_ratingbar_material = 2131165239;
    public static final int abc_ratingbar_small_material = 2131165240;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165241;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165242;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165243;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165244;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165245;
    public static final int abc_seekbar_thumb_material = 2131165246;
    public static final int abc_seekbar_tick_mark_material = 2131165247;
    public static final int abc_seekbar_track_material = 2131165248;
    public static final int abc_spinner_mtrl_am_alpha = 2131165249;
    public static final int abc_spinner_textfield_background_material = 2131165250;
    public static final int abc_switch_thumb_material = 2131165251;
    public static final int abc_switch_track_mtrl_alpha = 2131165252;
    public static final int abc_tab_indicator_material = 2131165253;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165254;
    public static final int abc_text_cursor_material = 2131165255;
    /**
     * Six text_select_handle_ entries come in left, middle, right order. In each pair the dark
     * value is one below the light value, for example left_mtrl_dark 2131165256 and
     * left_mtrl_light 2131165257, because dark sorts before light.
     */
    public static final int abc_text_select_handle_left_mtrl_dark = 2131165256;
    public static final int abc_text_select_handle_left_mtrl_light = 2131165257;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131165258;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131165259;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131165260;
    public static final int abc_text_select_handle_right_mtrl_light = 2131165261;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165262;
    public static final int abc_textfield_default_mtrl_alpha = 2131165263;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165264;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165265;
    public static final int abc_textfield_search_material = 2131165266;
    public static final int abc_vector_test = 2131165267;
    /**
     * From here the names leave the abc_ prefix, but the alphabetical and ascending order
     * continues unbroken: black follows abc_vector_test with 2131165267 + 1 = 2131165268. Short
     * colour-like names such as black, blank and blue are plain int keys, and nothing in this
     * table ties them to an actual colour value.
     */
    public static final int black = 2131165268;
    public static final int blank = 2131165269;
    public static final int blue = 2131165270;
    /**
     * The three board_theme_ constants sit at 2131165271 to 2131165273 in name order: colormap,
     * marble_01, wood_01. Code that picks one by an index into this range would depend on that
     * order and on no name being inserted between them.
     */
    public static final int board_theme_colormap = 2131165271;
    public static final int board_theme_marble_01 = 2131165272;
    public static final int board_theme_wood_01 = 2131165273;
    /**
     * Seven circle_ entries occupy the contiguous range 2131165274 to 2131165280. They are ordered
     * alphabetically by colour word (black, blue, green, magenta, red, white, yellow), not by any
     * other ranking.
     */
    public static final int circle_black = 2131165274;
    public static final int circle_blue = 2131165275;
    public static final int circle_green = 2131165276;
    public static final int circle_magenta = 2131165277;
    public static final int circle_red = 2131165278;
    public static final int circle_white = 2131165279;
    public static final int circle_yellow = 2131165280;
    /**
     * The com_facebook_ block holds 48 constants with the contiguous values 2131165281 through
     * 2131165328, one per line in name order. As elsewhere, callers should reference only the
     * name, since the number is inlined into them at compile time.
     */
    public static final int com_facebook_button_blue = 2131165281;
    public static final int com_facebook_button_blue_focused = 2131165282;
    public static final int com_facebook_button_blue_normal = 2131165283;
    public static final int com_facebook_button_blue_pressed = 2131165284;
    public static final int com_facebook_button_check = 2131165285;
    public static final int com_facebook_button_check_off = 2131165286;
    public static final int com_facebook_button_check_on = 2131165287;
    public static final int com_facebook_button_grey_focused = 2131165288;
    public static final int com_facebook_button_grey_normal = 2131165289;
    public static final int com_facebook_button_grey_pressed = 2131165290;
    public static final int com_facebook_button_like = 2131165291;
    public static final int com_facebook_button_like_background = 2131165292;
    public static final int com_facebook_button_like_background_selected = 2131165293;
    public static final int com_facebook_button_like_icon = 2131165294;
    public static final int com_facebook_button_like_icon_selected = 2131165295;
    public static final int com_facebook_button_like_pressed = 2131165296;
    public static final int com_facebook_button_like_selected = 2131165297;
    public static final int com_facebook_close = 2131165298;
    public static final int com_facebook_inverse_icon = 2131165299;
    public static final int com_facebook_list_divider = 2131165300;
    public static final int com_facebook_list_section_header_background = 2131165301;
    public static final int com_facebook_loginbutton_silver = 2131165302;
    public static final int com_facebook_logo = 2131165303;
    public static final int com_facebook_picker_default_separator_color = 2131165304;
    public static final int com_facebook_picker_item_background = 2131165305;
    public static final int com_facebook_picker_list_focused = 2131165306;
    public static final int com_facebook_picker_list_longpressed = 2131165307;
    public static final int com_facebook_picker_list_pressed = 2131165308;
    public static final int com_facebook_picker_list_selector = 2131165309;
    public static final int com_facebook_picker_list_selector_background_transition = 2131165310;
    public static final int com_facebook_picker_list_selector_disabled = 2131165311;
    public static final int com_facebook_picker_magnifier = 2131165312;
    public static final int com_facebook_picker_top_button = 2131165313;
    public static final int com_facebook_place_default_icon = 2131165314;
    public static final int com_facebook_profile_default_icon = 2131165315;
    public static final int com_facebook_profile_picture_blank_portrait = 2131165316;
    public static final int com_facebook_profile_picture_blank_square = 2131165317;
    public static final int com_facebook_tooltip_black_background = 2131165318;
    public static final int com_facebook_tooltip_black_bottomnub = 2131165319;
    public static final int com_facebook_tooltip_black_topnub = 2131165320;
    public static final int com_facebook_tooltip_black_xout = 2131165321;
    public static final int com_facebook_tooltip_blue_background = 2131165322;
    public static final int com_facebook_tooltip_blue_bottomnub = 2131165323;
    public static final int com_facebook_tooltip_blue_topnub = 2131165324;
    public static final int com_facebook_tooltip_blue_xout = 2131165325;
    public static final int com_facebook_top_background = 2131165326;
    public static final int com_facebook_top_button = 2131165327;
    public static final int com_facebook_usersettingsfragment_background_gradient = 2131165328;
    /**
     * Placed after the com_facebook_ block and before common_ because the sort is by character
     * code. Underscore (95) sorts before m (109), and comment precedes common at the fifth letter,
     * where e comes before o.
     */
    public static final int comment_color = 2131165329;
    public static final int common_full_open_on_phone = 2131165330;
    /**
     * The common_ sign-in group gives each button style dark and light forms, with focused,
     * normal, normal_background and disabled variants. All eighteen values from 2131165331 to
     * 2131165348 are separate keys, so a caller choosing a variant must name it explicitly rather
     * than add an offset.
     */
    public static final int common_google_signin_btn_icon_dark = 2131165331;
    public static final int common_google_signin_btn_icon_dark_focused = 2131165332;
    public static final int common_google_signin_btn_icon_dark_normal = 2131165333;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131165334;
    public static final int common_google_signin_btn_icon_disabled = 2131165335;
    public static final int common_google_signin_btn_icon_light = 2131165336;
    public static final int common_google_signin_btn_icon_light_focused = 2131165337;
    public static final int common_google_signin_btn_icon_light_normal = 2131165338;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131165339;
    public static final int common_google_signin_btn_text_dark = 2131165340;
    public static final int common_google_signin_btn_text_dark_focused = 2131165341;
    public static final int common_google_signin_btn_text_dark_normal = 2131165342;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131165343;
    public static final int common_google_signin_btn_text_disabled = 2131165344;
    public static final int common_google_signin_btn_text_light = 2131165345;
    public static final int common_google_signin_btn_text_light_focused = 2131165346;
    public static final int common_google_signin_btn_text_light_normal = 2131165347;
    public static final int common_google_signin_btn_text_light_normal_background = 2131165348;
    public static final int dark_brown = 2131165349;
    public static final int dark_primary = 2131165350;
    public static final int engine_info_color = 2131165351;
    public static final int gl_transparent_panel = 2131165352;
    public static final int googleg_disabled_color_18 = 2131165353;
    public static final int googleg_standard_color_18 = 2131165354;
    public static final int green = 2131165355;
    public static final int header_background = 2131165356;
    public static final int header_border = 2131165357;
    public static final int horizontal_bar = 2131165358;
    /**
     * The ic_ constants form the largest run, starting with ic_action_accept at 2131165359. Names
     * with the ic_action_ prefix sort ahead of the other ic_ names because a comes first. Every
     * value stays distinct, so a switch over these ints can use each one as a case label.
     */
    public static final int ic_action_accept = 2131165359;
    public static final int ic_action_accounts = 2131165360;
    public static final int ic_action_add_person = 2131165361;
    public static final int ic_action_chat = 2131165362;
    public static final int ic_action_computer = 2131165363;
    public static final int ic_action_copy = 2131165364;
    public static final int ic_action_discard = 2131165365;
    public static final int ic_action_download = 2131165366;
    public static final int ic_action_edit = 2131165367;
    public static final int ic_action_error = 2131165368;
    public static final int ic_action_facebook = 2131165369;
    public static final int ic_action_first_item = 2131165370;
    public static final int ic_action_full_screen = 2131165371;
    public static final int ic_action_gamepad = 2131165372;
    public static final int ic_action_group = 2131165373;
    public static final int ic_action_help = 2131165374;
    public static final int ic_action_labels = 2131165375;
    public static final int ic_action_last_item = 2131165376;
    public static final int ic_action_locate = 2131165377;
    public static final int ic_action_merge = 2131165378;
    public static final int ic_action_next_item = 2131165379;
    public static final int ic_action_paste = 2131165380;
    public static final int ic_action_pause = 2131165381;
    public static final int ic_action_picture = 2131165382;
    public static final int ic_action_play = 2131165383;
    public static final int ic_action_previous_item = 2131165384;
    public static final int ic_action_read = 2131165385;
    public static final int ic_action_remove_person = 2131165386;
    public static final int ic_action_return_from_full_screen = 2131165387;
    public static final int ic_action_sd_storage = 2131165388;
    public static final int ic_action_search = 2131165389;
    public static final int ic_action_settings = 2131165390;
    public static final int ic_action_share = 2131165391;
    public static final int ic_action_shuffle = 2131165392;
    public static final int ic_action_sort_asc = 2131165393;
    public static final int ic_action_sort_by_size = 2131165394;
    public static final int ic_action_sort_desc = 2131165395;
    public static final int ic_action_split = 2131165396;
    public static final int ic_action_star = 2131165397;
    public static final int ic_action_stop = 2131165398;
    public static final int ic_action_unread = 2131165399;
    public static final int ic_action_video = 2131165400;
    public static final int ic_action_view_as_grid = 2131165401;
    public static final int ic_action_web_site = 2131165402;
    public static final int ic_collections_collection = 2131165403;
    public static final int ic_content_new = 2131165404;
    public static final int ic_content_picture = 2131165405;
    public static final int ic_content_save = 2131165406;
    public static final int ic_content_undo = 2131165407;
    public static final int ic_disconnected = 2131165408;
    public static final int ic_drawer = 2131165409;
    public static final int ic_engines = 2131165410;
    /**
     * Values jump here from 2131165410 for ic_engines to 2131165412 for ic_lightbulb, so
     * 2131165411 belongs to no name in this table. A lookup that maps an int back to a name must
     * treat such values as having no match, rather than assume every number in the range is taken.
     */
    public static final int ic_lightbulb = 2131165412;
    public static final int ic_local_games = 2131165413;
    public static final int ic_location_web_site = 2131165414;
    public static final int ic_menu_view = 2131165415;
    public static final int ic_navigation_cancel = 2131165416;
    public static final int ic_navigation_refresh = 2131165417;
    public static final int ic_new_game = 2131165418;
    public static final int ic_notification = 2131165419;
    public static final int ic_notification_large = 2131165420;
    public static final int ic_red_cross = 2131165421;
    public static final int ic_server_games = 2131165422;
    public static final int ic_start_analysis = 2131165423;
    public static final int ic_start_game = 2131165424;
    public static final int ic_start_hint = 2131165425;
    public static final int ic_stop_thinking = 2131165426;
    public static final int ic_think = 2131165427;
    public static final int ic_tournament = 2131165428;
    /**
     * The four view-mode entries, ic_view_mode, _2, _2d and _3d, hold 2131165429 to 2131165432. _2
     * sorts before _2d because a name that is a prefix of a longer one comes first.
     */
    public static final int ic_view_mode = 2131165429;
    public static final int ic_view_mode_2 = 2131165430;
    public static final int ic_view_mode_2d = 2131165431;
    public static final int ic_view_mode_3d = 2131165432;
    /**
     * A second skip: ic_view_mode_3d is 2131165432 and light_brown is 2131165434, so 2131165433
     * maps to no name here. With both skips, light_brown sits 250 above the first constant, though
     * as the 249th entry it would be 2131165184 + 248 without them.
     */
    public static final int light_brown = 2131165434;
    public static final int light_primary = 2131165435;
    public static final int list_selector = 2131165436;
    public static final int marbleboard = 2131165437;
    public static final int mid_brown = 2131165438;
    /**
     * Eleven names starting notification_ run from 2131165439 to 2131165449. They are followed by
     * notify_panel_notification_icon_bg at 2131165450, because notify sorts after notification: at
     * the sixth letter, i precedes y.
     */
    public static final int notification_action_background = 2131165439;
    public static final int notification_bg = 2131165440;
    public static final int notification_bg_low = 2131165441;
    public static final int notification_bg_low_normal = 2131165442;
    public static final int notification_bg_low_pressed = 2131165443;
    public static final int notification_bg_normal = 2131165444;
    public static final int notification_bg_normal_pressed = 2131165445;
    public static final int notification_icon_background = 2131165446;
    public static final int notification_template_icon_bg = 2131165447;
    public static final int notification_template_icon_low_bg = 2131165448;
    public static final int notification_tile_bg = 2131165449;
    public static final int notify_panel_notification_icon_bg = 2131165450;
    public static final int popup_background = 2131165451;
    public static final int red = 2131165452;
    public static final int selected_item_background = 2131165453;
    /**
     * Twelve small_ constants form two runs of six, the b run at 2131165454 to 2131165459 and the
     * w run at 2131165460 to 2131165465. Both runs use the same suffix letters in the same order,
     * so each w entry is its b counterpart plus 6: small_bk 2131165455 + 6 = small_wk 2131165461.
     */
    public static final int small_bb = 2131165454;
    public static final int small_bk = 2131165455;
    public static final int small_bn = 2131165456;
    public static final int small_bp = 2131165457;
    public static final int small_bq = 2131165458;
    public static final int small_br = 2131165459;
    public static final int small_wb = 2131165460;
    public static final int small_wk = 2131165461;
    public static final int small_wn = 2131165462;
    public static final int small_wp = 2131165463;
    public static final int small_wq = 2131165464;
    public static final int small_wr = 2131165465;
    /**
     * In the tooltip_frame_ pair, as in the other dark/light pairs above, dark sorts first. Here
     * dark is therefore the lower of the two values, 2131165466 against 2131165467.
     */
    public static final int tooltip_frame_dark = 2131165466;
    public static final int tooltip_frame_light = 2131165467;
    public static final int violet = 2131165468;
    /**
     * The vpi__ names keep their double underscore as written. Seven entries from 2131165469 to
     * 2131165475 cover one tab indicator plus selected and unselected forms, each in focused,
     * plain and pressed variants.
     */
    public static final int vpi__tab_indicator = 2131165469;
    public static final int vpi__tab_selected_focused_holo = 2131165470;
    public static final int vpi__tab_selected_holo = 2131165471;
    public static final int vpi__tab_selected_pressed_holo = 2131165472;
    public static final int vpi__tab_unselected_focused_holo = 2131165473;
    public static final int vpi__tab_unselected_holo = 2131165474;
    public static final int vpi__tab_unselected_pressed_holo = 2131165475;
    public static final int white = 2131165476;
    /**
     * wood, wood_dark and wood_light are three independent keys, separate from board_theme_wood_01
     * earlier in the table. Sharing the word wood does not link their values.
     */
    public static final int wood = 2131165477;
    public static final int wood_dark = 2131165478;
    /**
     * This is the last and highest constant, 2131165479. The table holds 294 names spread over the
     * 296 values from 2131165184 upward, the difference being the two skipped values. A test such
     * as value >= 2131165184 && value <= 2131165479 therefore also accepts those two numbers, so a
     * range check alone does not prove that a value names a constant.
     */
    public static final int wood_light = 2131165479;
}
