/*
 * Holds nothing but named int constants: there are no methods, no instances and no state that
 * changes, so nothing has to be set up or called first before a field is read. Each field is
 * public, static and final with a literal initializer, which makes it a constant variable in Java.
 * Any class that reads one gets the literal copied into itself when it is compiled, instead of
 * loading the field at run time. The values are pairwise distinct and rise from top to bottom, and
 * the names run in ascending character order, so numeric order and listing order agree throughout.
 */
package com.calvelix.chess;

/**
 * Declaring the class abstract blocks direct creation with new, even though an implicit
 * no-argument constructor still exists. A subclass could be instantiated, but it would add only
 * another name through which these static fields are reached. Because nothing here can be written,
 * every reader in every thread sees the same values without any synchronization.
 */
public abstract class id
{

	/**
	 * action0 opens an unbroken run that ends at alertTitle. Values climb by exactly one per
	 * field, from 2131230726 here to 2131230751, so inside the run the difference between two
	 * values equals the number of fields between them. For example, action_bar_title is
	 * 2131230735, which is nine fields and nine units above action0.
	 */
	public static final int action0 = 2131230726;
	/**
	 * A caller that compares a stored int against action_bar is really comparing against the
	 * literal 2131230727, fixed when that caller was compiled. If this value changes here and such
	 * a caller is not recompiled, the caller keeps testing the old number, and nothing reports the
	 * disagreement.
	 */
	public static final int action_bar = 2131230727;
	public static final int action_bar_activity_content = 2131230728;
	public static final int action_bar_container = 2131230729;
	public static final int action_bar_navigation_list = 2131230730;
	public static final int action_bar_notification_button = 2131230731;
	public static final int action_bar_root = 2131230732;
	public static final int action_bar_spinner = 2131230733;
	public static final int action_bar_subtitle = 2131230734;
	public static final int action_bar_title = 2131230735;
	public static final int action_container = 2131230736;
	public static final int action_context_bar = 2131230737;
	public static final int action_divider = 2131230738;
	public static final int action_image = 2131230739;
	public static final int action_menu_divider = 2131230740;
	public static final int action_menu_presenter = 2131230741;
	public static final int action_mode_bar = 2131230742;
	public static final int action_mode_bar_stub = 2131230743;
	public static final int action_mode_close_button = 2131230744;
	public static final int action_text = 2131230745;
	/**
	 * actions (2131230746) comes right after action_text (2131230745). Every action_ name sorts
	 * below actions because the underscore sorts below the letter s. action0 comes first of all
	 * because the digit 0 sorts below the underscore.
	 */
	public static final int actions = 2131230746;
	public static final int activity_chooser_view_content = 2131230747;
	public static final int add = 2131230748;
	public static final int adjust_height = 2131230749;
	public static final int adjust_width = 2131230750;
	public static final int alertTitle = 2131230751;
	/**
	 * analysis_engine_name is 2131230754, three above alertTitle's 2131230751, so no field in this
	 * class holds 2131230752 or 2131230753. A new field given a value in such a gap keeps every
	 * value here distinct. Reusing an existing value would make two names compare equal, and a
	 * switch listing both as case labels would not compile.
	 */
	public static final int analysis_engine_name = 2131230754;
	public static final int analysis_engine_role = 2131230755;
	public static final int async = 2131230756;
	public static final int auto = 2131230757;
	/**
	 * blackPlayerNameTextView follows a one-value gap, since no field holds 2131230758. It starts
	 * a run that ends at center, 2131230770. Mixed-case names such as this one sort before
	 * black_engine_name because upper-case letters come before the underscore in character order.
	 */
	public static final int blackPlayerNameTextView = 2131230759;
	public static final int blackPlayerTimeTextView = 2131230760;
	public static final int black_engine_name = 2131230761;
	public static final int blocking = 2131230762;
	public static final int board_content = 2131230763;
	public static final int board_secondary_menu = 2131230764;
	public static final int bottom = 2131230765;
	public static final int box_count = 2131230766;
	/**
	 * button (2131230767) and buttonPanel (2131230768) are separate constants whose only link is
	 * adjacency. Code that needs one of them has to name it directly rather than compute it from
	 * the other.
	 */
	public static final int button = 2131230767;
	public static final int buttonPanel = 2131230768;
	public static final int cancel_action = 2131230769;
	public static final int center = 2131230770;
	/**
	 * challenge_cancel_button is 2131230773, so 2131230771 and 2131230772 are unclaimed after
	 * center. From here the values stay consecutive through chronometer at 2131230827, a run of 55
	 * fields.
	 */
	public static final int challenge_cancel_button = 2131230773;
	public static final int challenge_color = 2131230774;
	public static final int challenge_destination_player = 2131230775;
	public static final int challenge_intent = 2131230776;
	/**
	 * The challenge_issued_ and challenge_received_ fields share suffixes (color, opponent,
	 * private, rated, time_layout, time_min, time_sec, timed), but no single shift maps one set
	 * onto the other. The color pair is 2131230777 and 2131230793, a difference of 16. Every other
	 * pair differs by 17, because challenge_received_accept_button lands between the two color
	 * fields and challenge_received_decline_button lands before challenge_received_opponent.
	 */
	public static final int challenge_issued_color = 2131230777;
	public static final int challenge_issued_opponent = 2131230778;
	public static final int challenge_issued_private = 2131230779;
	public static final int challenge_issued_rated = 2131230780;
	public static final int challenge_issued_time_layout = 2131230781;
	public static final int challenge_issued_time_min = 2131230782;
	public static final int challenge_issued_time_sec = 2131230783;
	public static final int challenge_issued_timed = 2131230784;
	public static final int challenge_issued_withdraw_button = 2131230785;
	/**
	 * challenge_list_empty_message_view sits exactly one below challenge_list_view (2131230786 and
	 * 2131230787). The same one-below pairing holds for game_list_, player_list_ and seeker_list_,
	 * but not for game_library_, where game_library_event falls in between.
	 */
	public static final int challenge_list_empty_message_view = 2131230786;
	public static final int challenge_list_view = 2131230787;
	public static final int challenge_opponent = 2131230788;
	public static final int challenge_player_color = 2131230789;
	public static final int challenge_private = 2131230790;
	public static final int challenge_rated = 2131230791;
	public static final int challenge_received_accept_button = 2131230792;
	public static final int challenge_received_color = 2131230793;
	public static final int challenge_received_decline_button = 2131230794;
	public static final int challenge_received_opponent = 2131230795;
	public static final int challenge_received_private = 2131230796;
	public static final int challenge_received_rated = 2131230797;
	public static final int challenge_received_time_layout = 2131230798;
	public static final int challenge_received_time_min = 2131230799;
	public static final int challenge_received_time_sec = 2131230800;
	public static final int challenge_received_timed = 2131230801;
	public static final int challenge_source_player = 2131230802;
	public static final int challenge_submit_button = 2131230803;
	/**
	 * challenge_time (2131230804) comes before challenge_time_layout (2131230805) because a name
	 * that is a prefix of another sorts first. challenge_time_sec (2131230807) comes before
	 * challenge_timed (2131230808) because the underscore sorts below the letter d.
	 */
	public static final int challenge_time = 2131230804;
	public static final int challenge_time_layout = 2131230805;
	public static final int challenge_time_min = 2131230806;
	public static final int challenge_time_sec = 2131230807;
	public static final int challenge_timed = 2131230808;
	public static final int challenge_type = 2131230809;
	public static final int checkbox = 2131230810;
	/**
	 * chess_game_row_image and chess_game_row_title (2131230818 and 2131230819) fall between the
	 * chess_game_library_ fields and chess_game_separator. Ordering goes by the full name: library
	 * sorts before row, row before separator, and separator before title.
	 */
	public static final int chess_game_category = 2131230811;
	public static final int chess_game_close_button = 2131230812;
	public static final int chess_game_library_close_button = 2131230813;
	public static final int chess_game_library_name = 2131230814;
	public static final int chess_game_library_row_name = 2131230815;
	public static final int chess_game_library_separator = 2131230816;
	public static final int chess_game_library_source = 2131230817;
	public static final int chess_game_row_image = 2131230818;
	public static final int chess_game_row_title = 2131230819;
	public static final int chess_game_separator = 2131230820;
	public static final int chess_game_title = 2131230821;
	/**
	 * The chess_opening_book_ fields mirror the chess_game_library_ fields suffix for suffix
	 * (close_button, name, row_name, separator, source), and each is exactly 9 higher. For
	 * example, chess_game_library_source is 2131230817 and chess_opening_book_source is
	 * 2131230826.
	 */
	public static final int chess_opening_book_close_button = 2131230822;
	public static final int chess_opening_book_name = 2131230823;
	public static final int chess_opening_book_row_name = 2131230824;
	public static final int chess_opening_book_separator = 2131230825;
	public static final int chess_opening_book_source = 2131230826;
	/**
	 * chronometer, at 2131230827, closes the challenge run. The next field starts at 2131230831,
	 * so 2131230828 through 2131230830 belong to no field in this class.
	 */
	public static final int chronometer = 2131230827;
	/**
	 * com_facebook_body_frame starts the longest unbroken run in the class. It covers 180 fields
	 * and reaches dialog_server_not_available_message at 2131231010, one unit per field.
	 */
	public static final int com_facebook_body_frame = 2131230831;
	public static final int com_facebook_button_xout = 2131230832;
	public static final int com_facebook_login_activity_progress_bar = 2131230833;
	public static final int com_facebook_picker_activity_circle = 2131230834;
	public static final int com_facebook_picker_checkbox = 2131230835;
	public static final int com_facebook_picker_checkbox_stub = 2131230836;
	public static final int com_facebook_picker_divider = 2131230837;
	public static final int com_facebook_picker_done_button = 2131230838;
	public static final int com_facebook_picker_image = 2131230839;
	public static final int com_facebook_picker_list_section_header = 2131230840;
	public static final int com_facebook_picker_list_view = 2131230841;
	public static final int com_facebook_picker_profile_pic_stub = 2131230842;
	public static final int com_facebook_picker_row_activity_circle = 2131230843;
	public static final int com_facebook_picker_search_text = 2131230844;
	public static final int com_facebook_picker_title = 2131230845;
	public static final int com_facebook_picker_title_bar = 2131230846;
	public static final int com_facebook_picker_title_bar_stub = 2131230847;
	public static final int com_facebook_picker_top_bar = 2131230848;
	public static final int com_facebook_search_bar_view = 2131230849;
	/**
	 * The three tooltip_bubble_view fields are bottom_pointer (2131230850), text_body (2131230851)
	 * and top_pointer (2131230852). The two pointer fields are not adjacent, because text_body
	 * sorts between them.
	 */
	public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131230850;
	public static final int com_facebook_tooltip_bubble_view_text_body = 2131230851;
	public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131230852;
	public static final int com_facebook_usersettingsfragment_login_button = 2131230853;
	public static final int com_facebook_usersettingsfragment_logo_image = 2131230854;
	public static final int com_facebook_usersettingsfragment_profile_name = 2131230855;
	/**
	 * content, contentPanel and content_frame take 2131230856, 2131230857 and 2131230858 in that
	 * order. The bare name sorts first as a prefix, and the capital P sorts below the underscore.
	 */
	public static final int content = 2131230856;
	public static final int contentPanel = 2131230857;
	public static final int content_frame = 2131230858;
	public static final int custom = 2131230859;
	public static final int customPanel = 2131230860;
	public static final int dark = 2131230861;
	public static final int decor_content_parent = 2131230862;
	public static final int default_activity_button = 2131230863;
	/**
	 * The dialog_board_engine_ fields end with dialog_board_engine_role at 2131230868, and
	 * dialog_board_engines_list_view follows at 2131230869. The underscore sorts below the s, so
	 * the plural name lands after the whole singular family.
	 */
	public static final int dialog_board_engine_change_button = 2131230864;
	public static final int dialog_board_engine_difficulty = 2131230865;
	public static final int dialog_board_engine_difficulty_button = 2131230866;
	public static final int dialog_board_engine_name = 2131230867;
	public static final int dialog_board_engine_role = 2131230868;
	public static final int dialog_board_engines_list_view = 2131230869;
	/**
	 * The four dialog_canvas_board_size_ spinners alternate land and port: editor_land 2131230871,
	 * editor_port 2131230872, openings_land 2131230873, openings_port 2131230874. In each pair the
	 * land field is one below its port partner.
	 */
	public static final int dialog_canvas_board_size_close = 2131230870;
	public static final int dialog_canvas_board_size_editor_land_spinner = 2131230871;
	public static final int dialog_canvas_board_size_editor_port_spinner = 2131230872;
	public static final int dialog_canvas_board_size_openings_land_spinner = 2131230873;
	public static final int dialog_canvas_board_size_openings_port_spinner = 2131230874;
	public static final int dialog_canvas_layout_close = 2131230875;
	/**
	 * The ten dialog_canvas_layout_show_ fields fill 2131230876 through 2131230885 without a gap,
	 * from captures to threats. dialog_canvas_layout_close sits one below at 2131230875 and
	 * dialog_canvas_theme_board_spinner one above at 2131230886, so a range that is off by one
	 * takes in a neighbour.
	 */
	public static final int dialog_canvas_layout_show_captures = 2131230876;
	public static final int dialog_canvas_layout_show_commentary = 2131230877;
	public static final int dialog_canvas_layout_show_endgame_moves = 2131230878;
	public static final int dialog_canvas_layout_show_engine_thinking = 2131230879;
	public static final int dialog_canvas_layout_show_material_score = 2131230880;
	public static final int dialog_canvas_layout_show_move_list = 2131230881;
	public static final int dialog_canvas_layout_show_opening_moves = 2131230882;
	public static final int dialog_canvas_layout_show_opening_name = 2131230883;
	public static final int dialog_canvas_layout_show_player_times = 2131230884;
	public static final int dialog_canvas_layout_show_threats = 2131230885;
	/**
	 * The dialog_canvas_theme_ fields run from board_spinner at 2131230886 to pieces_spinner at
	 * 2131230891. close, color_spinner, image and name sit between them in letter order, not
	 * grouped by the spinner suffix.
	 */
	public static final int dialog_canvas_theme_board_spinner = 2131230886;
	public static final int dialog_canvas_theme_close = 2131230887;
	public static final int dialog_canvas_theme_color_spinner = 2131230888;
	public static final int dialog_canvas_theme_image = 2131230889;
	public static final int dialog_canvas_theme_name = 2131230890;
	public static final int dialog_canvas_theme_pieces_spinner = 2131230891;
	/**
	 * The dialog_change_difficulty_ and dialog_change_engine_ families each have five fields,
	 * opening with cancel_button and closing with submit_button. Their cancel pair (2131230892 and
	 * 2131230897) and submit pair (2131230896 and 2131230901) both differ by 5, even though their
	 * middle fields have different names.
	 */
	public static final int dialog_change_difficulty_cancel_button = 2131230892;
	public static final int dialog_change_difficulty_engine_name = 2131230893;
	public static final int dialog_change_difficulty_engine_role = 2131230894;
	public static final int dialog_change_difficulty_spinner = 2131230895;
	public static final int dialog_change_difficulty_submit_button = 2131230896;
	public static final int dialog_change_engine_cancel_button = 2131230897;
	public static final int dialog_change_engine_current_name = 2131230898;
	public static final int dialog_change_engine_new_name_spinner = 2131230899;
	public static final int dialog_change_engine_role = 2131230900;
	public static final int dialog_change_engine_submit_button = 2131230901;
	/**
	 * The dialog_color_ fields fill 2131230902 through 2131230910.
	 * dialog_color_scheme_checker_viewer lands at 2131230906, after saturation_value_selector,
	 * because sch sorts above sat; sharing the word checker_viewer with
	 * dialog_color_checker_viewer at 2131230902 gives the two no numeric tie.
	 */
	public static final int dialog_color_checker_viewer = 2131230902;
	public static final int dialog_color_hue_selector = 2131230903;
	public static final int dialog_color_lock_hue = 2131230904;
	public static final int dialog_color_saturation_value_selector = 2131230905;
	public static final int dialog_color_scheme_checker_viewer = 2131230906;
	public static final int dialog_color_scheme_close_button = 2131230907;
	public static final int dialog_color_scheme_name = 2131230908;
	public static final int dialog_color_spinner = 2131230909;
	public static final int dialog_color_toggle = 2131230910;
	/**
	 * The four dialog_commentary_ fields are consecutive: cancel_button 2131230911, clear_button
	 * 2131230912, editor 2131230913 and submit_button 2131230914.
	 */
	public static final int dialog_commentary_cancel_button = 2131230911;
	public static final int dialog_commentary_clear_button = 2131230912;
	public static final int dialog_commentary_editor = 2131230913;
	public static final int dialog_commentary_submit_button = 2131230914;
	/**
	 * dialog_configure_engine_ and dialog_new_tournament_engine_ share difficulty, name and
	 * opening_book, each offset by 65 (for example 2131230916 and 2131230981). Their submit_button
	 * pair differs by only 64, because the configure family also holds a role field, so no single
	 * shift converts one family into the other.
	 */
	public static final int dialog_configure_engine_cancel_button = 2131230915;
	public static final int dialog_configure_engine_difficulty = 2131230916;
	public static final int dialog_configure_engine_name = 2131230917;
	public static final int dialog_configure_engine_opening_book = 2131230918;
	public static final int dialog_configure_engine_role = 2131230919;
	public static final int dialog_configure_engine_submit_button = 2131230920;
	public static final int dialog_endgame_file_download_filename = 2131230921;
	public static final int dialog_endgame_file_download_filesize = 2131230922;
	public static final int dialog_endgame_file_download_select = 2131230923;
	public static final int dialog_endgame_file_download_status = 2131230924;
	/**
	 * Each dialog_new_analysis_game_engine_N is followed directly by its _difficulty field, so
	 * engine_N equals 2131230927 + 2 × (N − 1) and its difficulty is one more. For N = 3 this
	 * gives 2131230931 and 2131230932, which match the declarations; the relation holds for N from
	 * 1 to 4 only.
	 */
	public static final int dialog_new_analysis_game_cancel_button = 2131230925;
	public static final int dialog_new_analysis_game_difficulty_label = 2131230926;
	public static final int dialog_new_analysis_game_engine_1 = 2131230927;
	public static final int dialog_new_analysis_game_engine_1_difficulty = 2131230928;
	public static final int dialog_new_analysis_game_engine_2 = 2131230929;
	public static final int dialog_new_analysis_game_engine_2_difficulty = 2131230930;
	public static final int dialog_new_analysis_game_engine_3 = 2131230931;
	public static final int dialog_new_analysis_game_engine_3_difficulty = 2131230932;
	public static final int dialog_new_analysis_game_engine_4 = 2131230933;
	public static final int dialog_new_analysis_game_engine_4_difficulty = 2131230934;
	public static final int dialog_new_analysis_game_submit_button = 2131230935;
	public static final int dialog_new_analysis_game_time_per_move = 2131230936;
	/**
	 * dialog_new_game_library_ and dialog_new_opening_book_ have the same six suffixes
	 * (add_button, author, cancel_button, description, filename, name), and each opening-book
	 * value is 24 higher. For example, 2131230937 pairs with 2131230961.
	 */
	public static final int dialog_new_game_library_add_button = 2131230937;
	public static final int dialog_new_game_library_author = 2131230938;
	public static final int dialog_new_game_library_cancel_button = 2131230939;
	public static final int dialog_new_game_library_description = 2131230940;
	public static final int dialog_new_game_library_filename = 2131230941;
	public static final int dialog_new_game_library_name = 2131230942;
	/**
	 * In the dialog_new_local_game_ family each white_ field is 14 above its black_ partner,
	 * across configure_button, max_think_time, player and time_layout. For example, black_player
	 * is 2131230945 and white_player is 2131230959.
	 */
	public static final int dialog_new_local_game_black_configure_button = 2131230943;
	public static final int dialog_new_local_game_black_max_think_time = 2131230944;
	public static final int dialog_new_local_game_black_player = 2131230945;
	public static final int dialog_new_local_game_black_time_layout = 2131230946;
	public static final int dialog_new_local_game_cancel_button = 2131230947;
	public static final int dialog_new_local_game_configure_label = 2131230948;
	/**
	 * dialog_new_local_game_increment_time_sec (2131230949) is one below initial_time_min
	 * (2131230950) because inc sorts below ini. The remote pair (2131230969, 2131230970) and the
	 * tournament pair (2131231123, 2131231124) follow the same rule.
	 */
	public static final int dialog_new_local_game_increment_time_sec = 2131230949;
	public static final int dialog_new_local_game_initial_time_min = 2131230950;
	public static final int dialog_new_local_game_is_analysis_mode = 2131230951;
	public static final int dialog_new_local_game_is_timed_game = 2131230952;
	public static final int dialog_new_local_game_random_color = 2131230953;
	public static final int dialog_new_local_game_submit_button = 2131230954;
	public static final int dialog_new_local_game_think_time_label = 2131230955;
	public static final int dialog_new_local_game_time_layout = 2131230956;
	public static final int dialog_new_local_game_white_configure_button = 2131230957;
	public static final int dialog_new_local_game_white_max_think_time = 2131230958;
	public static final int dialog_new_local_game_white_player = 2131230959;
	public static final int dialog_new_local_game_white_time_layout = 2131230960;
	public static final int dialog_new_opening_book_add_button = 2131230961;
	public static final int dialog_new_opening_book_author = 2131230962;
	public static final int dialog_new_opening_book_cancel_button = 2131230963;
	public static final int dialog_new_opening_book_description = 2131230964;
	public static final int dialog_new_opening_book_filename = 2131230965;
	public static final int dialog_new_opening_book_name = 2131230966;
	/**
	 * In the dialog_new_remote_game_ family, max_opponent_rating is 2131230974 and
	 * min_opponent_rating is 2131230975. The lower number goes to max because ordering follows the
	 * name, not the meaning, so nothing about a field's role can be read from whether its value is
	 * higher or lower.
	 */
	public static final int dialog_new_remote_game_cancel_button = 2131230967;
	public static final int dialog_new_remote_game_color = 2131230968;
	public static final int dialog_new_remote_game_increment_time_sec = 2131230969;
	public static final int dialog_new_remote_game_initial_time_min = 2131230970;
	public static final int dialog_new_remote_game_is_private_game = 2131230971;
	public static final int dialog_new_remote_game_is_rated_game = 2131230972;
	public static final int dialog_new_remote_game_is_timed_game = 2131230973;
	public static final int dialog_new_remote_game_max_opponent_rating = 2131230974;
	public static final int dialog_new_remote_game_min_opponent_rating = 2131230975;
	public static final int dialog_new_remote_game_server = 2131230976;
	public static final int dialog_new_remote_game_submit_button = 2131230977;
	public static final int dialog_new_remote_game_time_layout = 2131230978;
	/**
	 * dialog_new_tournament_engine is both a field in its own right (2131230979) and the prefix of
	 * the five fields after it. It sorts first because a prefix sorts ahead of every longer name
	 * that begins with it.
	 */
	public static final int dialog_new_tournament_engine = 2131230979;
	public static final int dialog_new_tournament_engine_cancel_button = 2131230980;
	public static final int dialog_new_tournament_engine_difficulty = 2131230981;
	public static final int dialog_new_tournament_engine_name = 2131230982;
	public static final int dialog_new_tournament_engine_opening_book = 2131230983;
	public static final int dialog_new_tournament_engine_submit_button = 2131230984;
	/**
	 * The dialog_notification_ headers sit one below their lists: challenge_header 2131230985 with
	 * challenge_list_view 2131230986, and seek_header 2131230990 with seek_list_view 2131230991.
	 * message_trial, message_upgrade and messages_header fill the values between.
	 */
	public static final int dialog_notification_challenge_header = 2131230985;
	public static final int dialog_notification_challenge_list_view = 2131230986;
	public static final int dialog_notification_message_trial = 2131230987;
	public static final int dialog_notification_message_upgrade = 2131230988;
	public static final int dialog_notification_messages_header = 2131230989;
	public static final int dialog_notification_seek_header = 2131230990;
	public static final int dialog_notification_seek_list_view = 2131230991;
	/**
	 * The four dialog_purchase_ fields are consecutive, with accept_button at 2131230992 and
	 * decline_button at 2131230995. buttons and content sit between them in letter order.
	 */
	public static final int dialog_purchase_accept_button = 2131230992;
	public static final int dialog_purchase_buttons = 2131230993;
	public static final int dialog_purchase_content = 2131230994;
	public static final int dialog_purchase_decline_button = 2131230995;
	/**
	 * dialog_seek_issued_ repeats the max-before-min order (2131230997, then 2131230998). It
	 * shares private, rated, time_layout, time_min, time_sec, timed and withdraw_button with
	 * challenge_issued_, but the server and rating fields shift the offsets, so matching suffixes
	 * do not differ by a fixed amount.
	 */
	public static final int dialog_seek_issued_color = 2131230996;
	public static final int dialog_seek_issued_max_opponent_rating = 2131230997;
	public static final int dialog_seek_issued_min_opponent_rating = 2131230998;
	public static final int dialog_seek_issued_private = 2131230999;
	public static final int dialog_seek_issued_rated = 2131231000;
	public static final int dialog_seek_issued_server = 2131231001;
	public static final int dialog_seek_issued_time_layout = 2131231002;
	public static final int dialog_seek_issued_time_min = 2131231003;
	public static final int dialog_seek_issued_time_sec = 2131231004;
	public static final int dialog_seek_issued_timed = 2131231005;
	public static final int dialog_seek_issued_withdraw_button = 2131231006;
	/**
	 * The dialog_server_ fields run from dialog_server_message at 2131230007 plus one thousand,
	 * that is 2131231007, to dialog_server_not_available_message at 2131231010, which closes the
	 * 180-field run.
	 */
	public static final int dialog_server_message = 2131231007;
	public static final int dialog_server_not_available_cancel_button = 2131231008;
	public static final int dialog_server_not_available_connect_free_chess_button = 2131231009;
	public static final int dialog_server_not_available_message = 2131231010;
	/**
	 * edit_query starts a new run at 2131231012, so 2131231011 is unclaimed. The run continues one
	 * unit per field up to file_list_view at 2131231071.
	 */
	public static final int edit_query = 2131231012;
	public static final int end = 2131231013;
	public static final int end_padder = 2131231014;
	/**
	 * endgame_file_download_files_selected through endgame_file_download_wifi_only take 2131231015
	 * to 2131231019. Their shared wording with the dialog_endgame_file_download_ fields
	 * (2131230921 to 2131230924) implies no numeric relation between the two sets.
	 */
	public static final int endgame_file_download_files_selected = 2131231015;
	public static final int endgame_file_download_folder = 2131231016;
	public static final int endgame_file_download_list = 2131231017;
	public static final int endgame_file_download_navigate_button = 2131231018;
	public static final int endgame_file_download_wifi_only = 2131231019;
	/**
	 * Each engine_ property name with a value partner sits directly below it: check 2131231022 and
	 * 2131231023, combo 2131231024 and 2131231025, spin 2131231046 and 2131231047, string
	 * 2131231048 and 2131231049. engine_action_property_name has no _value partner, so the
	 * name-plus-one pattern does not apply to it.
	 */
	public static final int engine_action_property_name = 2131231020;
	public static final int engine_author = 2131231021;
	public static final int engine_check_property_name = 2131231022;
	public static final int engine_check_property_value = 2131231023;
	public static final int engine_combo_property_name = 2131231024;
	public static final int engine_combo_property_value = 2131231025;
	public static final int engine_console_view = 2131231026;
	/**
	 * engine_register_ repeats the five engine_download_ suffixes (author, file, list_view, name,
	 * status), each exactly 14 higher. For example, engine_download_status is 2131231031 and
	 * engine_register_status is 2131231045.
	 */
	public static final int engine_download_author = 2131231027;
	public static final int engine_download_file = 2131231028;
	public static final int engine_download_list_view = 2131231029;
	public static final int engine_download_name = 2131231030;
	public static final int engine_download_status = 2131231031;
	public static final int engine_file = 2131231032;
	public static final int engine_friendly_name = 2131231033;
	/**
	 * The engine_list_logging_ fields (2131231034 to 2131231037) come right before
	 * engine_list_view at 2131231038. logging sorts below view, and filename_button follows
	 * filename as a longer name with the same prefix.
	 */
	public static final int engine_list_logging_filename = 2131231034;
	public static final int engine_list_logging_filename_button = 2131231035;
	public static final int engine_list_logging_state = 2131231036;
	public static final int engine_list_logging_toggle_button = 2131231037;
	public static final int engine_list_view = 2131231038;
	public static final int engine_name = 2131231039;
	public static final int engine_property_list_view = 2131231040;
	public static final int engine_register_author = 2131231041;
	public static final int engine_register_file = 2131231042;
	public static final int engine_register_list_view = 2131231043;
	public static final int engine_register_name = 2131231044;
	public static final int engine_register_status = 2131231045;
	public static final int engine_spin_property_name = 2131231046;
	public static final int engine_spin_property_value = 2131231047;
	public static final int engine_string_property_name = 2131231048;
	public static final int engine_string_property_value = 2131231049;
	public static final int expand_activities_button = 2131231050;
	public static final int expanded_menu = 2131231051;
	/**
	 * The facebook_ fields (2131231052 to 2131231065) are separate from the com_facebook_ fields
	 * under c (2131230831 to 2131230855) and from the menu_facebook_ fields. A search by prefix
	 * has to cover all three spellings to find every such name.
	 */
	public static final int facebook_connected_layout = 2131231052;
	public static final int facebook_disconnected_layout = 2131231053;
	public static final int facebook_friend_hawk_chess_username = 2131231054;
	public static final int facebook_friend_list = 2131231055;
	public static final int facebook_friend_name = 2131231056;
	public static final int facebook_friend_profile_picture = 2131231057;
	public static final int facebook_friend_status = 2131231058;
	public static final int facebook_login_button = 2131231059;
	public static final int facebook_login_section = 2131231060;
	public static final int facebook_notification_message = 2131231061;
	public static final int facebook_notification_section = 2131231062;
	public static final int facebook_profile_picture = 2131231063;
	public static final int facebook_profile_section = 2131231064;
	public static final int facebook_user_name = 2131231065;
	/**
	 * file_list_view at 2131231071 ends the run that began at edit_query. Values 2131231072
	 * through 2131231074 are unclaimed before forever.
	 */
	public static final int file_list_filename = 2131231066;
	public static final int file_list_folder_image = 2131231067;
	public static final int file_list_navigate_button = 2131231068;
	public static final int file_list_selected_label = 2131231069;
	public static final int file_list_selected_text = 2131231070;
	public static final int file_list_view = 2131231071;
	/**
	 * forever opens a run at 2131231075 that continues one unit per field through home at
	 * 2131231244, covering 170 fields.
	 */
	public static final int forever = 2131231075;
	/**
	 * Each fragment_board_setup_white_ field is exactly 17 above its black_ partner for bishop,
	 * king, king_castle, knight, pawn, pieces, queen, queen_castle and rook. For example,
	 * black_rook is 2131231084 and white_rook is 2131231101.
	 */
	public static final int fragment_board_setup_black_bishop = 2131231076;
	public static final int fragment_board_setup_black_king = 2131231077;
	public static final int fragment_board_setup_black_king_castle = 2131231078;
	public static final int fragment_board_setup_black_knight = 2131231079;
	public static final int fragment_board_setup_black_pawn = 2131231080;
	public static final int fragment_board_setup_black_pieces = 2131231081;
	public static final int fragment_board_setup_black_queen = 2131231082;
	public static final int fragment_board_setup_black_queen_castle = 2131231083;
	public static final int fragment_board_setup_black_rook = 2131231084;
	/**
	 * The non-piece fragment_board_setup_ fields (board_frame through side, 2131231085 to
	 * 2131231092) fall between the black_ and white_ piece sets. This follows from b, c, e, h and
	 * s sorting between bl and wh, and it is what creates the gap of 17.
	 */
	public static final int fragment_board_setup_board_frame = 2131231085;
	public static final int fragment_board_setup_chessboard = 2131231086;
	public static final int fragment_board_setup_color_to_move = 2131231087;
	public static final int fragment_board_setup_commands = 2131231088;
	public static final int fragment_board_setup_commands_2 = 2131231089;
	public static final int fragment_board_setup_en_passant = 2131231090;
	public static final int fragment_board_setup_half_move = 2131231091;
	public static final int fragment_board_setup_side = 2131231092;
	public static final int fragment_board_setup_white_bishop = 2131231093;
	public static final int fragment_board_setup_white_king = 2131231094;
	public static final int fragment_board_setup_white_king_castle = 2131231095;
	public static final int fragment_board_setup_white_knight = 2131231096;
	public static final int fragment_board_setup_white_pawn = 2131231097;
	public static final int fragment_board_setup_white_pieces = 2131231098;
	public static final int fragment_board_setup_white_queen = 2131231099;
	public static final int fragment_board_setup_white_queen_castle = 2131231100;
	public static final int fragment_board_setup_white_rook = 2131231101;
	/**
	 * fragment_endgame_tables_N_piece_available equals 2131231102 + 2 × (N − 3), and the matching
	 * _complete field is one higher. For N = 5 that gives 2131231106 and 2131231107, as declared;
	 * the pattern covers N from 3 to 6 only.
	 */
	public static final int fragment_endgame_tables_3_piece_available = 2131231102;
	public static final int fragment_endgame_tables_3_piece_complete = 2131231103;
	public static final int fragment_endgame_tables_4_piece_available = 2131231104;
	public static final int fragment_endgame_tables_4_piece_complete = 2131231105;
	public static final int fragment_endgame_tables_5_piece_available = 2131231106;
	public static final int fragment_endgame_tables_5_piece_complete = 2131231107;
	public static final int fragment_endgame_tables_6_piece_available = 2131231108;
	public static final int fragment_endgame_tables_6_piece_complete = 2131231109;
	/**
	 * The remaining fragment_endgame_tables_ fields run consecutively from cache_size at
	 * 2131231110 to wdl_ratio at 2131231116. folder_list and folder_row sit next to each other at
	 * 2131231111 and 2131231112.
	 */
	public static final int fragment_endgame_tables_cache_size = 2131231110;
	public static final int fragment_endgame_tables_folder_list = 2131231111;
	public static final int fragment_endgame_tables_folder_row = 2131231112;
	public static final int fragment_endgame_tables_gui_make_move = 2131231113;
	public static final int fragment_endgame_tables_loaded = 2131231114;
	public static final int fragment_endgame_tables_set_gaviota_tb_path = 2131231115;
	public static final int fragment_endgame_tables_wdl_ratio = 2131231116;
	/**
	 * In the fragment_new_tournament_ family, each adjudicate_ field is followed directly by its
	 * longer partner: draw 2131231117 with draw_moves 2131231118, and loss 2131231119 with
	 * loss_score 2131231120.
	 */
	public static final int fragment_new_tournament_adjudicate_draw = 2131231117;
	public static final int fragment_new_tournament_adjudicate_draw_moves = 2131231118;
	public static final int fragment_new_tournament_adjudicate_loss = 2131231119;
	public static final int fragment_new_tournament_adjudicate_loss_score = 2131231120;
	public static final int fragment_new_tournament_blitz_section = 2131231121;
	public static final int fragment_new_tournament_engines = 2131231122;
	public static final int fragment_new_tournament_increment_time_sec = 2131231123;
	public static final int fragment_new_tournament_initial_time_min = 2131231124;
	public static final int fragment_new_tournament_level = 2131231125;
	/**
	 * max_depth and max_nodes are each one below their _section partner (2131231126 and
	 * 2131231127, 2131231128 and 2131231129). max_time_sec (2131231130) is likewise one below
	 * max_time_section (2131231131), because sec sorts below section.
	 */
	public static final int fragment_new_tournament_max_depth = 2131231126;
	public static final int fragment_new_tournament_max_depth_section = 2131231127;
	public static final int fragment_new_tournament_max_nodes = 2131231128;
	public static final int fragment_new_tournament_max_nodes_section = 2131231129;
	public static final int fragment_new_tournament_max_time_sec = 2131231130;
	public static final int fragment_new_tournament_max_time_section = 2131231131;
	public static final int fragment_new_tournament_mode = 2131231132;
	public static final int fragment_new_tournament_name = 2131231133;
	public static final int fragment_new_tournament_pgn_button = 2131231134;
	public static final int fragment_new_tournament_pgn_path = 2131231135;
	public static final int fragment_new_tournament_ponder = 2131231136;
	public static final int fragment_new_tournament_rounds = 2131231137;
	/**
	 * The fragment_opening_book_ fields run consecutively from actions at 2131231138 to
	 * valid_move_row_weight at 2131231150.
	 */
	public static final int fragment_opening_book_actions = 2131231138;
	public static final int fragment_opening_book_active_view = 2131231139;
	public static final int fragment_opening_book_applied_moves = 2131231140;
	public static final int fragment_opening_book_board_frame = 2131231141;
	public static final int fragment_opening_book_chessboard = 2131231142;
	public static final int fragment_opening_book_empty_message_view = 2131231143;
	public static final int fragment_opening_book_entry_list = 2131231144;
	/**
	 * fragment_opening_book_first_move_button and prev_move_button are adjacent (2131231145 and
	 * 2131231146). The same suffixes under game_navigator_ are not adjacent (2131231221 and
	 * 2131231225), because last, next and play_pause sort between them.
	 */
	public static final int fragment_opening_book_first_move_button = 2131231145;
	public static final int fragment_opening_book_prev_move_button = 2131231146;
	/**
	 * The four fragment_opening_book_valid_move_row_ fields take 2131231147 to 2131231150.
	 * bar_active and bar_inactive are adjacent because a sorts below i.
	 */
	public static final int fragment_opening_book_valid_move_row_algebraic = 2131231147;
	public static final int fragment_opening_book_valid_move_row_bar_active = 2131231148;
	public static final int fragment_opening_book_valid_move_row_bar_inactive = 2131231149;
	public static final int fragment_opening_book_valid_move_row_weight = 2131231150;
	/**
	 * Each fragment_player_ field is exactly 6 above its fragment_player_column_ partner, across
	 * name, the four rating_ suffixes and status. For example, column_rating_blitz is 2131231153
	 * and rating_blitz is 2131231159; column_status is 2131231157 and status is 2131231163.
	 */
	public static final int fragment_player_column = 2131231151;
	public static final int fragment_player_column_name = 2131231152;
	public static final int fragment_player_column_rating_blitz = 2131231153;
	public static final int fragment_player_column_rating_lightning = 2131231154;
	public static final int fragment_player_column_rating_standard = 2131231155;
	public static final int fragment_player_column_rating_untimed = 2131231156;
	public static final int fragment_player_column_status = 2131231157;
	public static final int fragment_player_name = 2131231158;
	public static final int fragment_player_rating_blitz = 2131231159;
	public static final int fragment_player_rating_lightning = 2131231160;
	public static final int fragment_player_rating_standard = 2131231161;
	public static final int fragment_player_rating_untimed = 2131231162;
	public static final int fragment_player_status = 2131231163;
	/**
	 * The seven fragment_seek_ fields run from game_type at 2131231164 to time_limit at
	 * 2131231170. time_limit follows time as a longer name with the same prefix.
	 */
	public static final int fragment_seek_game_type = 2131231164;
	public static final int fragment_seek_player_color = 2131231165;
	public static final int fragment_seek_player_name = 2131231166;
	public static final int fragment_seek_player_rating = 2131231167;
	public static final int fragment_seek_rated = 2131231168;
	public static final int fragment_seek_time = 2131231169;
	public static final int fragment_seek_time_limit = 2131231170;
	/**
	 * fragment_tournament_black_player (2131231172) and white_player (2131231178) are 6 apart.
	 * game, new_message, results, round and status fill the values between them in letter order.
	 */
	public static final int fragment_tournament_active_section = 2131231171;
	public static final int fragment_tournament_black_player = 2131231172;
	public static final int fragment_tournament_game = 2131231173;
	public static final int fragment_tournament_new_message = 2131231174;
	public static final int fragment_tournament_results = 2131231175;
	public static final int fragment_tournament_round = 2131231176;
	public static final int fragment_tournament_status = 2131231177;
	public static final int fragment_tournament_white_player = 2131231178;
	/**
	 * The game_ family starts at 2131231179 and stays inside the run that ends at home.
	 */
	public static final int game_analysis_engine_spinner = 2131231179;
	public static final int game_analysis_score_graph = 2131231180;
	public static final int game_banner_ad_frame = 2131231181;
	public static final int game_banner_ad_view = 2131231182;
	/**
	 * game_white_player, game_white_rating and game_white_timer are each exactly 55 above their
	 * game_black_ partners. For example, game_black_timer is 2131231185 and game_white_timer is
	 * 2131231240.
	 */
	public static final int game_black_player = 2131231183;
	public static final int game_black_rating = 2131231184;
	public static final int game_black_timer = 2131231185;
	/**
	 * The four game_board_ fields are consecutive from canvas_view at 2131231186 to gl_view at
	 * 2131231189. game_board_frame and game_board_full_screen_toggle sit between them.
	 */
	public static final int game_board_canvas_view = 2131231186;
	public static final int game_board_frame = 2131231187;
	public static final int game_board_full_screen_toggle = 2131231188;
	public static final int game_board_gl_view = 2131231189;
	public static final int game_commentary_comment = 2131231190;
	public static final int game_commentary_edit_button = 2131231191;
	/**
	 * The game_engine_ fields run consecutively from name at 2131231192 to variation_button at
	 * 2131231197. nodes_per_sec follows nodes at 2131231194 as a longer name with the same prefix.
	 */
	public static final int game_engine_name = 2131231192;
	public static final int game_engine_nodes = 2131231193;
	public static final int game_engine_nodes_per_sec = 2131231194;
	public static final int game_engine_pv = 2131231195;
	public static final int game_engine_status = 2131231196;
	public static final int game_engine_variation_button = 2131231197;
	/**
	 * game_ext_moves_scroll_view and game_ext_moves_text (2131231198 and 2131231199) are each 20
	 * below their game_moves_ partners (2131231218 and 2131231219). Under game_openings_, by
	 * contrast, scroll_view (2131231227) sits above move_list (2131231226).
	 */
	public static final int game_ext_moves_scroll_view = 2131231198;
	public static final int game_ext_moves_text = 2131231199;
	/**
	 * game_library_white_elo and game_library_white_player are each 14 above their black_ partners
	 * (2131231200 with 2131231214, and 2131231201 with 2131231215). date, download fields, event,
	 * score and site sort between them.
	 */
	public static final int game_library_black_elo = 2131231200;
	public static final int game_library_black_player = 2131231201;
	public static final int game_library_date = 2131231202;
	/**
	 * The six game_library_download_ fields (author, description, file, list_view, name, status)
	 * reappear under opening_book_download_, each exactly 164 higher. For example, 2131231203
	 * pairs with 2131231367.
	 */
	public static final int game_library_download_author = 2131231203;
	public static final int game_library_download_description = 2131231204;
	public static final int game_library_download_file = 2131231205;
	public static final int game_library_download_list_view = 2131231206;
	public static final int game_library_download_name = 2131231207;
	public static final int game_library_download_status = 2131231208;
	public static final int game_library_empty_message_view = 2131231209;
	public static final int game_library_event = 2131231210;
	public static final int game_library_list_view = 2131231211;
	public static final int game_library_score = 2131231212;
	public static final int game_library_site = 2131231213;
	public static final int game_library_white_elo = 2131231214;
	public static final int game_library_white_player = 2131231215;
	public static final int game_list_empty_message_view = 2131231216;
	public static final int game_list_view = 2131231217;
	public static final int game_moves_scroll_view = 2131231218;
	public static final int game_moves_text = 2131231219;
	/**
	 * game_navigator is 2131231220. Its five button fields follow in letter order, first, last,
	 * next, play_pause and prev, from 2131231221 to 2131231225.
	 */
	public static final int game_navigator = 2131231220;
	public static final int game_navigator_first_move_button = 2131231221;
	public static final int game_navigator_last_move_button = 2131231222;
	public static final int game_navigator_next_move_button = 2131231223;
	public static final int game_navigator_play_pause_button = 2131231224;
	public static final int game_navigator_prev_move_button = 2131231225;
	public static final int game_openings_move_list = 2131231226;
	public static final int game_openings_scroll_view = 2131231227;
	public static final int game_page_indicator = 2131231228;
	public static final int game_pager = 2131231229;
	public static final int game_rated = 2131231230;
	public static final int game_side_layout = 2131231231;
	/**
	 * game_time_limit (2131231232) comes before game_timer (2131231233) because the underscore
	 * sorts below r. The three game_timer_ fields follow at 2131231234 to 2131231236.
	 */
	public static final int game_time_limit = 2131231232;
	public static final int game_timer = 2131231233;
	public static final int game_timer_material_score = 2131231234;
	public static final int game_timer_opening_name = 2131231235;
	public static final int game_timer_piece_capture = 2131231236;
	public static final int game_type = 2131231237;
	public static final int game_white_player = 2131231238;
	public static final int game_white_rating = 2131231239;
	public static final int game_white_timer = 2131231240;
	/**
	 * group_divider through home continue the run, and home at 2131231244 is its last value.
	 */
	public static final int group_divider = 2131231241;
	public static final int help_close_button = 2131231242;
	public static final int help_web_view = 2131231243;
	public static final int home = 2131231244;
	/**
	 * icon, icon_group and icon_only (2131231246 to 2131231248) form a short run with a single
	 * unclaimed value on each side, 2131231245 and 2131231249.
	 */
	public static final int icon = 2131231246;
	public static final int icon_group = 2131231247;
	public static final int icon_only = 2131231248;
	/**
	 * image opens a run at 2131231250 that continues one unit per field through message at
	 * 2131231350, covering 101 fields.
	 */
	public static final int image = 2131231250;
	public static final int info = 2131231251;
	public static final int inline = 2131231252;
	public static final int italic = 2131231253;
	/**
	 * The label_server_ fields (2131231254 to 2131231256) and the server_ fields with the same
	 * suffixes (account 2131231402, password 2131231405, username 2131231418) are not separated by
	 * a fixed amount.
	 */
	public static final int label_server_account = 2131231254;
	public static final int label_server_password = 2131231255;
	public static final int label_server_username = 2131231256;
	public static final int large = 2131231257;
	public static final int left = 2131231258;
	public static final int light = 2131231259;
	/**
	 * line1 is 2131231260 and line3 is 2131231261, adjacent values despite the digits in the
	 * names. A digit inside a name says nothing about the value.
	 */
	public static final int line1 = 2131231260;
	public static final int line3 = 2131231261;
	public static final int listMode = 2131231262;
	public static final int list_item = 2131231263;
	public static final int main_layout = 2131231264;
	public static final int main_menu = 2131231265;
	public static final int match_status = 2131231266;
	public static final int media_actions = 2131231267;
	/**
	 * The menu_board_ fields run from abort_game at 2131231268 to takeback_move at 2131231284 in
	 * letter order.
	 */
	public static final int menu_board_abort_game = 2131231268;
	public static final int menu_board_close_game = 2131231269;
	public static final int menu_board_configure = 2131231270;
	public static final int menu_board_engine_thinking = 2131231271;
	public static final int menu_board_new_game = 2131231272;
	public static final int menu_board_request_hint = 2131231273;
	public static final int menu_board_resign_game = 2131231274;
	/**
	 * The menu_board_setup_ fields (clear, new_game, reset, share at 2131231275 to 2131231278) sit
	 * among the other menu_board_ entries, because setup sorts below share, start and stop.
	 */
	public static final int menu_board_setup_clear = 2131231275;
	public static final int menu_board_setup_new_game = 2131231276;
	public static final int menu_board_setup_reset = 2131231277;
	public static final int menu_board_setup_share = 2131231278;
	public static final int menu_board_share_game = 2131231279;
	public static final int menu_board_start_game_analysis = 2131231280;
	public static final int menu_board_stop_game_analysis = 2131231281;
	public static final int menu_board_stop_hint = 2131231282;
	public static final int menu_board_stop_observing = 2131231283;
	public static final int menu_board_takeback_move = 2131231284;
	/**
	 * menu_challenge_accept (2131231285) and menu_seek_accept (2131231336) share a suffix but not
	 * an offset. The challenge group has decline and refresh between accept and withdraw, while
	 * the seek group has only accept and withdraw.
	 */
	public static final int menu_challenge_accept = 2131231285;
	public static final int menu_challenge_decline = 2131231286;
	public static final int menu_challenge_refresh = 2131231287;
	public static final int menu_challenge_withdraw = 2131231288;
	public static final int menu_endgame_file_download_cancel = 2131231289;
	public static final int menu_endgame_file_download_refresh = 2131231290;
	public static final int menu_endgame_file_download_select = 2131231291;
	public static final int menu_endgame_file_download_start = 2131231292;
	public static final int menu_endgame_tables_add_folder = 2131231293;
	public static final int menu_endgame_tables_remove_folder = 2131231294;
	public static final int menu_endgame_tables_save = 2131231295;
	public static final int menu_endgame_tables_undo = 2131231296;
	public static final int menu_engine_delete = 2131231297;
	public static final int menu_engine_install = 2131231298;
	public static final int menu_engine_properties_reset = 2131231299;
	public static final int menu_engine_properties_save = 2131231300;
	public static final int menu_engine_refresh = 2131231301;
	public static final int menu_engine_settings = 2131231302;
	public static final int menu_facebook_challenge = 2131231303;
	public static final int menu_facebook_invite = 2131231304;
	public static final int menu_facebook_observe = 2131231305;
	public static final int menu_facebook_refresh = 2131231306;
	public static final int menu_facebook_search = 2131231307;
	public static final int menu_file_select_cancel = 2131231308;
	public static final int menu_file_select_open = 2131231309;
	public static final int menu_file_select_save = 2131231310;
	public static final int menu_game_library_load = 2131231311;
	public static final int menu_game_library_open = 2131231312;
	public static final int menu_game_library_refresh = 2131231313;
	public static final int menu_game_library_search = 2131231314;
	public static final int menu_game_library_sort = 2131231315;
	public static final int menu_game_observe = 2131231316;
	public static final int menu_game_refresh = 2131231317;
	public static final int menu_game_search = 2131231318;
	public static final int menu_help = 2131231319;
	public static final int menu_new_tournament_add_engine = 2131231320;
	public static final int menu_new_tournament_create = 2131231321;
	public static final int menu_new_tournament_remove_engine = 2131231322;
	public static final int menu_opening_book_flip_board = 2131231323;
	public static final int menu_opening_book_load = 2131231324;
	public static final int menu_opening_book_new_game = 2131231325;
	public static final int menu_opening_book_refresh = 2131231326;
	public static final int menu_opening_book_share = 2131231327;
	public static final int menu_player_add_favourite = 2131231328;
	public static final int menu_player_challenge = 2131231329;
	public static final int menu_player_list_mode = 2131231330;
	public static final int menu_player_observe = 2131231331;
	public static final int menu_player_refresh = 2131231332;
	public static final int menu_player_remove_favourite = 2131231333;
	public static final int menu_player_search = 2131231334;
	public static final int menu_quit = 2131231335;
	public static final int menu_seek_accept = 2131231336;
	public static final int menu_seek_withdraw = 2131231337;
	/**
	 * The menu_server_ fields (change_username, login, logout, register at 2131231338 to
	 * 2131231341) come before menu_settings at 2131231342, because ser sorts below set.
	 */
	public static final int menu_server_change_username = 2131231338;
	public static final int menu_server_login = 2131231339;
	public static final int menu_server_logout = 2131231340;
	public static final int menu_server_register = 2131231341;
	public static final int menu_settings = 2131231342;
	public static final int menu_tournament_cancel = 2131231343;
	public static final int menu_tournament_close = 2131231344;
	public static final int menu_tournament_new = 2131231345;
	public static final int menu_tournament_open_match = 2131231346;
	public static final int menu_tournament_pause = 2131231347;
	public static final int menu_tournament_play = 2131231348;
	public static final int menu_tournament_share = 2131231349;
	/**
	 * message, at 2131231350, closes the run that began at image. 2131231351 is unclaimed before
	 * multiply.
	 */
	public static final int message = 2131231350;
	/**
	 * multiply opens a short run at 2131231352 that ends at navigation_server_row_username,
	 * 2131231360.
	 */
	public static final int multiply = 2131231352;
    /**
     * navigation_row_ and navigation_server_row_ share image and name, but the gaps differ: image
     * is 2131231353 against 2131231357 (4 apart), and name is 2131231355 against 2131231358 (3
     * apart).
     */
    public static final int navigation_row_image = 2131231353;
	public static final int navigation_row_image_description = 2131231354;
	public static final int navigation_row_name = 2131231355;
	public static final int navigation_server_row_connection_image = 2131231356;
	public static final int navigation_server_row_image = 2131231357;
	public static final int navigation_server_row_name = 2131231358;
	public static final int navigation_server_row_text_layout = 2131231359;
	public static final int navigation_server_row_username = 2131231360;
	/**
	 * none opens a run at 2131231362, after the unclaimed 2131231361, and it continues one unit
	 * per field through shortcut at 2131231419.
	 */
	public static final int none = 2131231362;
	public static final int normal = 2131231363;
	public static final int notification_background = 2131231364;
	public static final int notification_main_column = 2131231365;
	public static final int notification_main_column_container = 2131231366;
	public static final int opening_book_download_author = 2131231367;
	public static final int opening_book_download_description = 2131231368;
	public static final int opening_book_download_file = 2131231369;
	public static final int opening_book_download_list_view = 2131231370;
	public static final int opening_book_download_name = 2131231371;
	public static final int opening_book_download_status = 2131231372;
	public static final int parentPanel = 2131231373;
	public static final int picker_subtitle = 2131231374;
	/**
	 * player_list_empty_message_view and player_list_view are 2131231375 and 2131231376. The
	 * seeker_list_ pair at 2131231398 and 2131231399 follows the same one-below pattern.
	 */
	public static final int player_list_empty_message_view = 2131231375;
	public static final int player_list_view = 2131231376;
	public static final int progress_circular = 2131231377;
	public static final int progress_horizontal = 2131231378;
	public static final int radio = 2131231379;
	/**
	 * right, right_icon and right_side are consecutive (2131231380 to 2131231382), with the bare
	 * name first as a prefix.
	 */
	public static final int right = 2131231380;
	public static final int right_icon = 2131231381;
	public static final int right_side = 2131231382;
	public static final int screen = 2131231383;
	/**
	 * scrollIndicatorDown, scrollIndicatorUp and scrollView take 2131231384 to 2131231386. Down
	 * sorts below Up by letter, and scrollI sorts below scrollV.
	 */
	public static final int scrollIndicatorDown = 2131231384;
	public static final int scrollIndicatorUp = 2131231385;
	public static final int scrollView = 2131231386;
	/**
	 * The ten search_ fields run from badge at 2131231387 to voice_btn at 2131231396 in letter
	 * order, with no gap.
	 */
	public static final int search_badge = 2131231387;
	public static final int search_bar = 2131231388;
	public static final int search_button = 2131231389;
	public static final int search_close_btn = 2131231390;
	public static final int search_edit_frame = 2131231391;
	public static final int search_go_btn = 2131231392;
	public static final int search_mag_icon = 2131231393;
	public static final int search_plate = 2131231394;
	public static final int search_src_text = 2131231395;
	public static final int search_voice_btn = 2131231396;
	public static final int secondary_menu = 2131231397;
	public static final int seeker_list_empty_message_view = 2131231398;
	public static final int seeker_list_view = 2131231399;
	public static final int select_dialog_listview = 2131231400;
	public static final int separator = 2131231401;
	/**
	 * The server_ fields span 2131231402 to 2131231418. The server_register_dialog_ and
	 * server_update_username_dialog_ groups sit inside this span.
	 */
	public static final int server_account = 2131231402;
	public static final int server_console_view = 2131231403;
	public static final int server_guest_login = 2131231404;
	public static final int server_password = 2131231405;
	/**
	 * The server_register_dialog_ and server_update_username_dialog_ groups share cancel_button,
	 * server_name and user_name, but the offsets are 6, 6 and 7, so the two groups cannot be
	 * converted into each other by a fixed shift.
	 */
	public static final int server_register_dialog_account = 2131231406;
	public static final int server_register_dialog_cancel_button = 2131231407;
	public static final int server_register_dialog_register_button = 2131231408;
	public static final int server_register_dialog_server_name = 2131231409;
	public static final int server_register_dialog_user_name = 2131231410;
	public static final int server_remember_password = 2131231411;
	public static final int server_status = 2131231412;
	public static final int server_update_username_dialog_cancel_button = 2131231413;
	public static final int server_update_username_dialog_new_user_name = 2131231414;
	public static final int server_update_username_dialog_server_name = 2131231415;
	public static final int server_update_username_dialog_update_button = 2131231416;
	public static final int server_update_username_dialog_user_name = 2131231417;
	public static final int server_username = 2131231418;
	/**
	 * shortcut, at 2131231419, ends the run that began at none. 2131231420 through 2131231422 are
	 * unclaimed.
	 */
	public static final int shortcut = 2131231419;
	/**
	 * small opens a run at 2131231423 that continues one unit per field through up at 2131231498,
	 * covering 76 fields.
	 */
	public static final int small = 2131231423;
	public static final int spacer = 2131231424;
	public static final int spinner_textview = 2131231425;
	public static final int split_action_bar = 2131231426;
	/**
	 * src_atop, src_in and src_over are consecutive at 2131231427 to 2131231429, ordered by the
	 * letters after src_.
	 */
	public static final int src_atop = 2131231427;
	public static final int src_in = 2131231428;
	public static final int src_over = 2131231429;
	public static final int standard = 2131231430;
	public static final int start = 2131231431;
	public static final int status_bar_latest_event_content = 2131231432;
	/**
	 * The submenu_board_configure_ fields run from board_sizes at 2131231433 to view_mode_3d at
	 * 2131231439. view_mode_2d and view_mode_3d are adjacent because 2 sorts below 3.
	 */
	public static final int submenu_board_configure_board_sizes = 2131231433;
	public static final int submenu_board_configure_engines = 2131231434;
	public static final int submenu_board_configure_flip_board = 2131231435;
	public static final int submenu_board_configure_layout = 2131231436;
	public static final int submenu_board_configure_theme = 2131231437;
	public static final int submenu_board_configure_view_mode_2d = 2131231438;
	public static final int submenu_board_configure_view_mode_3d = 2131231439;
	public static final int submenu_board_new_analysis_game = 2131231440;
	public static final int submenu_board_new_challenge = 2131231441;
	public static final int submenu_board_new_local_game = 2131231442;
	public static final int submenu_board_new_local_game_position = 2131231443;
	public static final int submenu_board_new_remote_game = 2131231444;
	public static final int submenu_board_setup_share_copy_from_fen_clipboard = 2131231445;
	public static final int submenu_board_setup_share_copy_to_fen_clipboard = 2131231446;
	public static final int submenu_board_share_copy_fen_clipboard = 2131231447;
	public static final int submenu_board_share_copy_pgn_clipboard = 2131231448;
	public static final int submenu_board_share_edit_position = 2131231449;
	public static final int submenu_board_share_export_pgn = 2131231450;
	/**
	 * submenu_endgame_file_download_select_all_N_piece equals 2131231448 + N for N from 3 to 6.
	 * For N = 6 that gives 2131231454, as declared.
	 */
	public static final int submenu_endgame_file_download_select_all_3_piece = 2131231451;
	public static final int submenu_endgame_file_download_select_all_4_piece = 2131231452;
	public static final int submenu_endgame_file_download_select_all_5_piece = 2131231453;
	public static final int submenu_endgame_file_download_select_all_6_piece = 2131231454;
	public static final int submenu_endgame_file_download_select_all_downloading = 2131231455;
	public static final int submenu_endgame_file_download_select_all_unavailable = 2131231456;
	public static final int submenu_endgame_file_download_select_none = 2131231457;
	public static final int submenu_engine_install_open_exchange = 2131231458;
	public static final int submenu_engine_install_sdcard = 2131231459;
	public static final int submenu_engine_install_server = 2131231460;
	/**
	 * The six submenu_gamelibrary_sort_ fields (black_player, date, elo, event, site,
	 * white_player) take 2131231461 to 2131231466. They are separate from menu_game_library_sort
	 * at 2131231315.
	 */
	public static final int submenu_gamelibrary_sort_black_player = 2131231461;
	public static final int submenu_gamelibrary_sort_date = 2131231462;
	public static final int submenu_gamelibrary_sort_elo = 2131231463;
	public static final int submenu_gamelibrary_sort_event = 2131231464;
	public static final int submenu_gamelibrary_sort_site = 2131231465;
	public static final int submenu_gamelibrary_sort_white_player = 2131231466;
	public static final int submenu_opening_book_share_copy_from_fen_clipboard = 2131231467;
	public static final int submenu_opening_book_share_copy_to_fen_clipboard = 2131231468;
	public static final int submenu_opening_book_share_export_pgn = 2131231469;
	public static final int submenu_tournament_share_copy_results_clipboard = 2131231470;
	public static final int submenu_tournament_share_export_pgn = 2131231471;
	/**
	 * submenuarrow (2131231472) sorts after every submenu_ field because the underscore sorts
	 * below a. submit_area follows at 2131231473.
	 */
	public static final int submenuarrow = 2131231472;
	public static final int submit_area = 2131231473;
	public static final int tabMode = 2131231474;
	public static final int tag_transition_group = 2131231475;
	public static final int tag_unhandled_key_event_manager = 2131231476;
	public static final int tag_unhandled_key_listeners = 2131231477;
	public static final int text = 2131231478;
	/**
	 * text is 2131231478 and text2 is 2131231479. textSpacerNoButtons and textSpacerNoTitle follow
	 * at 2131231480 and 2131231481, because the digit 2 sorts below S.
	 */
	public static final int text2 = 2131231479;
	public static final int textSpacerNoButtons = 2131231480;
	public static final int textSpacerNoTitle = 2131231481;
	public static final int time = 2131231482;
	public static final int title = 2131231483;
	public static final int titleDividerNoCustom = 2131231484;
	public static final int title_template = 2131231485;
	public static final int top = 2131231486;
	public static final int topPanel = 2131231487;
	/**
	 * The seven tournament_ fields run from close_button at 2131231488 to round at 2131231494.
	 * tournament_result_text and tournament_round fall in letter order.
	 */
	public static final int tournament_close_button = 2131231488;
	public static final int tournament_engine_actual_name = 2131231489;
	public static final int tournament_engine_author = 2131231490;
	public static final int tournament_engine_name = 2131231491;
	public static final int tournament_name = 2131231492;
	public static final int tournament_result_text = 2131231493;
	public static final int tournament_round = 2131231494;
	public static final int triangle = 2131231495;
	public static final int underline = 2131231496;
	public static final int uniform = 2131231497;
	/**
	 * up, at 2131231498, closes the run that began at small. 2131231499 is unclaimed before
	 * welcome_buttons.
	 */
	public static final int up = 2131231498;
    /**
     * The welcome_ fields start a run at 2131231500 that continues through wide at 2131231508.
     */
    public static final int welcome_buttons = 2131231500;
	public static final int welcome_close_button = 2131231501;
	public static final int welcome_content = 2131231502;
	public static final int welcome_next_button = 2131231503;
	public static final int welcome_show_again = 2131231504;
	/**
	 * whitePlayerNameTextView, whitePlayerTimeTextView and white_engine_name are each exactly 746
	 * above their black partners. For example, 2131230759 pairs with 2131231505, and
	 * black_engine_name at 2131230761 pairs with 2131231507.
	 */
	public static final int whitePlayerNameTextView = 2131231505;
	public static final int whitePlayerTimeTextView = 2131231506;
	public static final int white_engine_name = 2131231507;
    /**
     * wide, at 2131231508, ends the last multi-field run. 2131231509 is unclaimed before
     * wrap_content.
     */
    public static final int wide = 2131231508;
	/**
	 * wrap_content is the highest value in the class, 2131231510. It lies 784 above action0 and
	 * 16252137 below Integer.MAX_VALUE, so no value here is near int overflow and every value is
	 * positive.
	 */
	public static final int wrap_content = 2131231510;

}
