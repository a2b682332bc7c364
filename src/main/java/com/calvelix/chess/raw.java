/*
 * Holds resource identifiers as public static final int constants, with no methods or state, so
 * other code reads them directly as raw.name. The 181 values run without gaps from 2131558400 to
 * 2131558580, one per constant in the order declared, and the names are sorted alphabetically, so
 * each ID follows from the constant's position in the list. Each is a constant variable, so the
 * Java compiler copies the number into every class that uses it, and a changed value only reaches
 * those classes once they are recompiled. The class is abstract and is never instantiated.
 */
package com.calvelix.chess;

/**
 * Static class containing a list of resource ID numbers that will be fixed at compile time.
 */
@SuppressWarnings("unused")	// Don't warn about this class not being referenced
public abstract class raw
{
	/**
	 * Twelve consecutive IDs, 2131558400 to 2131558411, share the adventurer prefix: six names
	 * with b after the underscore, then six with w, each half using the letters b, k, n, p, q, r
	 * in that order.
	 */
	public static final int adventurer_bb = 2131558400;
	public static final int adventurer_bk = 2131558401;
	public static final int adventurer_bn = 2131558402;
	public static final int adventurer_bp = 2131558403;
	public static final int adventurer_bq = 2131558404;
	public static final int adventurer_br = 2131558405;

	/**
	 * The w half continues directly after adventurer_br, so adventurer_wb is 2131558400 + 6 =
	 * 2131558406. Each value is a literal, so numbers do not shift on their own when a constant is
	 * added or removed, and keeping the run gapless is up to whoever edits the list.
	 */
	public static final int adventurer_wb = 2131558406;
	public static final int adventurer_wk = 2131558407;
	public static final int adventurer_wn = 2131558408;
	public static final int adventurer_wp = 2131558409;
	public static final int adventurer_wq = 2131558410;
	public static final int adventurer_wr = 2131558411;

	/**
	 * The mesh constant sits one above its material counterpart. The chessboard, chesspieces, cube
	 * and plane entries use the same pairing, though they spell the first name with _mat.
	 */
	public static final int bishop_material = 2131558412;
	public static final int bishop_mesh = 2131558413;


	/**
	 * Alphabetical order puts both board_dark names before both board_light names, so marble and
	 * wood alternate across 2131558414 to 2131558417.
	 */
	public static final int board_dark_marble_01 = 2131558414;
	public static final int board_dark_wood_01 = 2131558415;
	public static final int board_light_marble_01 = 2131558416;
	public static final int board_light_wood_01 = 2131558417;
	public static final int chessboard_mat = 2131558418;
	public static final int chessboard_mesh = 2131558419;
	public static final int chesspieces_mat = 2131558420;
	public static final int chesspieces_mesh = 2131558421;


	/**
	 * Uses the same twelve-name layout as the adventurer set, from condal_bb at 2131558422 to
	 * condal_wr at 2131558433.
	 */
	public static final int condal_bb = 2131558422;
	public static final int condal_bk = 2131558423;
	public static final int condal_bn = 2131558424;
	public static final int condal_bp = 2131558425;
	public static final int condal_bq = 2131558426;
	public static final int condal_br = 2131558427;

	public static final int condal_wb = 2131558428;
	public static final int condal_wk = 2131558429;
	public static final int condal_wn = 2131558430;
	public static final int condal_wp = 2131558431;
	public static final int condal_wq = 2131558432;
	public static final int condal_wr = 2131558433;


	public static final int cube_mat = 2131558434;
	public static final int cube_mesh = 2131558435;


	/**
	 * These six names pair an _fs and a _vs entry for each of high, low and medium, with fs one
	 * below vs in every pair. The line and shadow_map pairs keep the same fs-then-vs order.
	 */
	public static final int default_high_fs = 2131558436;
	public static final int default_high_vs = 2131558437;
	public static final int default_low_fs = 2131558438;
	public static final int default_low_vs = 2131558439;
	public static final int default_medium_fs = 2131558440;
	public static final int default_medium_vs = 2131558441;
	/**
	 * Three standalone entries take 2131558442 to 2131558444, just before the k-prefixed run.
	 */
	public static final int eco_data = 2131558442;
	public static final int gaviota_files = 2131558443;
	public static final int hawk_chess_default_book = 2131558444;

	/**
	 * Fifteen IDs, 2131558445 to 2131558459, come in threes for each of the letters b, n, p, q, r.
	 * The _gtb name comes first because "k?k" sorts before "k?vk", followed by its _rtbw and _rtbz
	 * names.
	 */
	public static final int kbk_gtb = 2131558445;
	public static final int kbvk_rtbw = 2131558446;
	public static final int kbvk_rtbz = 2131558447;
	public static final int knk_gtb = 2131558448;
	public static final int knvk_rtbw = 2131558449;
	public static final int knvk_rtbz = 2131558450;
	public static final int kpk_gtb = 2131558451;
	public static final int kpvk_rtbw = 2131558452;
	public static final int kpvk_rtbz = 2131558453;
	public static final int kqk_gtb = 2131558454;
	public static final int kqvk_rtbw = 2131558455;
	public static final int kqvk_rtbz = 2131558456;
	public static final int krk_gtb = 2131558457;
	public static final int krvk_rtbw = 2131558458;
	public static final int krvk_rtbz = 2131558459;

	/**
	 * Same twelve-name layout again, from 2131558460 to 2131558471.
	 */
	public static final int leipzig_bb = 2131558460;
	public static final int leipzig_bk = 2131558461;
	public static final int leipzig_bn = 2131558462;
	public static final int leipzig_bp = 2131558463;
	public static final int leipzig_bq = 2131558464;
	public static final int leipzig_br = 2131558465;

	public static final int leipzig_wb = 2131558466;
	public static final int leipzig_wk = 2131558467;
	public static final int leipzig_wn = 2131558468;
	public static final int leipzig_wp = 2131558469;
	public static final int leipzig_wq = 2131558470;
	public static final int leipzig_wr = 2131558471;


	public static final int line_fs = 2131558472;
	public static final int line_vs = 2131558473;

	/**
	 * Same twelve-name layout, from 2131558474 to 2131558485.
	 */
	public static final int magnetic_bb = 2131558474;
	public static final int magnetic_bk = 2131558475;
	public static final int magnetic_bn = 2131558476;
	public static final int magnetic_bp = 2131558477;
	public static final int magnetic_bq = 2131558478;
	public static final int magnetic_br = 2131558479;

	public static final int magnetic_wb = 2131558480;
	public static final int magnetic_wk = 2131558481;
	public static final int magnetic_wn = 2131558482;
	public static final int magnetic_wp = 2131558483;
	public static final int magnetic_wq = 2131558484;
	public static final int magnetic_wr = 2131558485;


	/**
	 * The only entry between the magnetic and maya sets, at 2131558486.
	 */
	public static final int marbleboard_etc1 = 2131558486;


	/**
	 * Same twelve-name layout, from 2131558487 to 2131558498.
	 */
	public static final int maya_bb = 2131558487;
	public static final int maya_bk = 2131558488;
	public static final int maya_bn = 2131558489;
	public static final int maya_bp = 2131558490;
	public static final int maya_bq = 2131558491;
	public static final int maya_br = 2131558492;

	public static final int maya_wb = 2131558493;
	public static final int maya_wk = 2131558494;
	public static final int maya_wn = 2131558495;
	public static final int maya_wp = 2131558496;
	public static final int maya_wq = 2131558497;
	public static final int maya_wr = 2131558498;


	/**
	 * Same twelve-name layout, from 2131558499 to 2131558510.
	 */
	public static final int medieval_bb = 2131558499;
	public static final int medieval_bk = 2131558500;
	public static final int medieval_bn = 2131558501;
	public static final int medieval_bp = 2131558502;
	public static final int medieval_bq = 2131558503;
	public static final int medieval_br = 2131558504;

	public static final int medieval_wb = 2131558505;
	public static final int medieval_wk = 2131558506;
	public static final int medieval_wn = 2131558507;
	public static final int medieval_wp = 2131558508;
	public static final int medieval_wq = 2131558509;
	public static final int medieval_wr = 2131558510;


	/**
	 * The piece_ run covers 61 IDs, 2131558511 to 2131558571. It holds twelve groups of five
	 * variants plus piece_move. Within a group the variants sort as strings, so 200_plastic_01 and
	 * 200_wood_01 come first, followed by the 256, 30 and 90 alpha_ead_01 names, with "30" before
	 * "90".
	 */
	public static final int piece_bb_200_plastic_01 = 2131558511;
	public static final int piece_bb_200_wood_01 = 2131558512;
	public static final int piece_bb_256_alpha_ead_01 = 2131558513;
	public static final int piece_bb_30_alpha_ead_01 = 2131558514;
	public static final int piece_bb_90_alpha_ead_01 = 2131558515;

	public static final int piece_bk_200_plastic_01 = 2131558516;
	public static final int piece_bk_200_wood_01 = 2131558517;
	public static final int piece_bk_256_alpha_ead_01 = 2131558518;
	public static final int piece_bk_30_alpha_ead_01 = 2131558519;
	public static final int piece_bk_90_alpha_ead_01 = 2131558520;

	public static final int piece_bn_200_plastic_01 = 2131558521;
	public static final int piece_bn_200_wood_01 = 2131558522;
	public static final int piece_bn_256_alpha_ead_01 = 2131558523;
	public static final int piece_bn_30_alpha_ead_01 = 2131558524;
	public static final int piece_bn_90_alpha_ead_01 = 2131558525;

	public static final int piece_bp_200_plastic_01 = 2131558526;
	public static final int piece_bp_200_wood_01 = 2131558527;
	public static final int piece_bp_256_alpha_ead_01 = 2131558528;
	public static final int piece_bp_30_alpha_ead_01 = 2131558529;
	public static final int piece_bp_90_alpha_ead_01 = 2131558530;

	public static final int piece_bq_200_plastic_01 = 2131558531;
	public static final int piece_bq_200_wood_01 = 2131558532;
	public static final int piece_bq_256_alpha_ead_01 = 2131558533;
	public static final int piece_bq_30_alpha_ead_01 = 2131558534;
	public static final int piece_bq_90_alpha_ead_01 = 2131558535;

	public static final int piece_br_200_plastic_01 = 2131558536;
	public static final int piece_br_200_wood_01 = 2131558537;
	public static final int piece_br_256_alpha_ead_01 = 2131558538;
	public static final int piece_br_30_alpha_ead_01 = 2131558539;
	public static final int piece_br_90_alpha_ead_01 = 2131558540;

	/**
	 * piece_move falls between the b and w groups at 2131558541 because m sorts between b and w.
	 * The w groups therefore start 31 IDs after the b groups (2131558542 − 2131558511), not 30.
	 */
	public static final int piece_move = 2131558541;

	/**
	 * Each w group repeats the five-variant order of the b groups, starting with
	 * piece_wb_200_plastic_01 at 2131558542.
	 */
	public static final int piece_wb_200_plastic_01 = 2131558542;
	public static final int piece_wb_200_wood_01 = 2131558543;
	public static final int piece_wb_256_alpha_ead_01 = 2131558544;
	public static final int piece_wb_30_alpha_ead_01 = 2131558545;
	public static final int piece_wb_90_alpha_ead_01 = 2131558546;

	public static final int piece_wk_200_plastic_01 = 2131558547;
	public static final int piece_wk_200_wood_01 = 2131558548;
	public static final int piece_wk_256_alpha_ead_01 = 2131558549;
	public static final int piece_wk_30_alpha_ead_01 = 2131558550;
	public static final int piece_wk_90_alpha_ead_01 = 2131558551;

	public static final int piece_wn_200_plastic_01 = 2131558552;
	public static final int piece_wn_200_wood_01 = 2131558553;
	public static final int piece_wn_256_alpha_ead_01 = 2131558554;
	public static final int piece_wn_30_alpha_ead_01 = 2131558555;
	public static final int piece_wn_90_alpha_ead_01 = 2131558556;

	public static final int piece_wp_200_plastic_01 = 2131558557;
	public static final int piece_wp_200_wood_01 = 2131558558;
	public static final int piece_wp_256_alpha_ead_01 = 2131558559;
	public static final int piece_wp_30_alpha_ead_01 = 2131558560;
	public static final int piece_wp_90_alpha_ead_01 = 2131558561;

	public static final int piece_wq_200_plastic_01 = 2131558562;
	public static final int piece_wq_200_wood_01 = 2131558563;
	public static final int piece_wq_256_alpha_ead_01 = 2131558564;
	public static final int piece_wq_30_alpha_ead_01 = 2131558565;
	public static final int piece_wq_90_alpha_ead_01 = 2131558566;

	public static final int piece_wr_200_plastic_01 = 2131558567;
	public static final int piece_wr_200_wood_01 = 2131558568;
	public static final int piece_wr_256_alpha_ead_01 = 2131558569;
	public static final int piece_wr_30_alpha_ead_01 = 2131558570;
	public static final int piece_wr_90_alpha_ead_01 = 2131558571;

	/**
	 * Two material/mesh names and two shader-style fs/vs names take 2131558572 to 2131558575.
	 */
	public static final int plane_mat = 2131558572;
	public static final int plane_mesh = 2131558573;
	public static final int shadow_map_fs = 2131558574;
	public static final int shadow_map_vs = 2131558575;

	/**
	 * The arm64v8 name sorts before armv7 because '6' precedes 'v', which gives it the lower ID,
	 * 2131558576.
	 */
	public static final int stockfish_9_arm64v8 = 2131558576;
	public static final int stockfish_9_armv7 = 2131558577;

	/**
	 * The final three IDs end the run, so 2131558580, held by wood_light_etc1, is the highest
	 * value in the class.
	 */
	public static final int wood_dark_etc1 = 2131558578;
	public static final int wood_etc1 = 2131558579;
	public static final int wood_light_etc1 = 2131558580;

}
