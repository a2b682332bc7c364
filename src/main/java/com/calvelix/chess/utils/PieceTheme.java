/*
 * Maps each piece theme to the Android resource ids it draws with: a display-name string, a
 * preview icon and one raw image per piece. Drawing code enters through getPieceRes, which
 * dispatches on the theme to a private per-theme lookup, and that lookup switches on the Piece to
 * return a raw id. Only the alpha theme depends on the requested size, choosing among three image
 * sets through alphaRes. The innermost lookups return 0 for any Piece they do not list. getScale
 * and getOffset give the same values for every theme.
 */
package com.calvelix.chess.utils;

import com.calvelix.chess.R.raw;
import com.calvelix.chess.R.string;
import com.calvelix.chess.game.Piece;

/**
 * Each switch below matches these nine constants by name. A new constant needs a case in
 * getNameRes, getIconRes and getPieceRes; without them the first two return 0 and getPieceRes
 * serves alpha images.
 */
public enum PieceTheme {
    WOOD_01,
    PLASTIC_01,
    ADVENTURER,
    ALPHA_EAD_01,
    CONDAL,
    LEIPZIG,
    MAYA,
    MEDIEVAL,
    MAGNETIC;

    /**
     * Returns a string resource id for the theme's display name; each of the nine constants has
     * its own case.
     */
    public int getNameRes() {
        switch (this) {
            case WOOD_01:
                return string.piece_theme_name_wood;

            case PLASTIC_01:
                return string.piece_theme_name_plastic;

            case ALPHA_EAD_01:
                return string.piece_theme_name_alpha;

            case LEIPZIG:
                return string.piece_theme_name_leipzig;

            case ADVENTURER:
                return string.piece_theme_name_adventurer;

            case MAYA:
                return string.piece_theme_name_maya;

            case CONDAL:
                return string.piece_theme_name_condal;

            case MEDIEVAL:
                return string.piece_theme_name_medieval;

            case MAGNETIC:
                return string.piece_theme_name_magnetic;

            // No current constant reaches this. Java still requires a return after a switch
            // statement, and 0 is never a valid resource id.
            default:
                return 0;
        }
    }

    /**
     * Returns a raw id for the theme's preview. For every theme it is the same id getPieceRes
     * returns for WHITE_KING. For ALPHA_EAD_01 it matches the set alphaRes picks when max_size is
     * above 90.
     */
    public int getIconRes() {
        switch (this) {
            case WOOD_01:
                return raw.piece_wk_200_wood_01;
            case PLASTIC_01:
                return raw.piece_wk_200_plastic_01;
            case ALPHA_EAD_01:
                return raw.piece_wk_256_alpha_ead_01;
            case LEIPZIG:
                return raw.leipzig_wk;
            case ADVENTURER:
                return raw.adventurer_wk;
            case MAYA:
                return raw.maya_wk;
            case CONDAL:
                return raw.condal_wk;
            case MEDIEVAL:
                return raw.medieval_wk;
            case MAGNETIC:
                return raw.magnetic_wk;
            // Not reached by the nine current constants.
            default:
                return 0;
        }
    }

    /**
     * Returns the raw image id for one piece in this theme. max_size is only passed along, and
     * only the alpha branch reads it, so the other eight themes return the same id for 20 and for
     * 500. Every path switches on piece, so a null piece throws NullPointerException.
     */
    public int getPieceRes(Piece piece, int max_size) {
        switch (this) {

            case WOOD_01:
                return woodRes(piece, max_size);

            case PLASTIC_01:
                return plasticRes(piece, max_size);

            case LEIPZIG:
                return leipzigRes(piece, max_size);

            case ADVENTURER:
                return adventurerRes(piece, max_size);

            case MAYA:
                return mayaRes(piece, max_size);

            case CONDAL:
                return condalRes(piece, max_size);

            case MEDIEVAL:
                return medievalRes(piece, max_size);

            case MAGNETIC:
                return  magneticRes(piece, max_size);

            // ALPHA_EAD_01 has no case of its own and arrives here, as would any constant added
            // later without a case.
            default:
                return alphaRes(piece, max_size);
        }
    }

    /**
     * Each branch returns 1.0f, so the result is identical for all nine themes.
     */
    public float getScale() {
        switch (this) {
            case WOOD_01:
                return 1.0f;
            case PLASTIC_01:
                return 1.0f;
            default:
                return 1.0f;
        }
    }

    /**
     * Each branch returns 0.00f, so the result does not vary by theme.
     */
    public float getOffset() {
        switch (this) {
            case WOOD_01:
                return 0.00f;
            case PLASTIC_01:
                return 0.00f;
            default:
                return 0.00f;
        }
    }

    /**
     * Maps the twelve colour-and-kind Piece values onto the condal image set. The id does not
     * depend on max_size.
     */
    private static int condalRes(Piece piece, int max_size) {

        switch (piece) {
            case BLACK_BISHOP:
                return raw.condal_bb;
            case BLACK_KING:
                return raw.condal_bk;
            case BLACK_KNIGHT:
                return raw.condal_bn;
            case BLACK_PAWN:
                return raw.condal_bp;
            case BLACK_QUEEN:
                return raw.condal_bq;
            case BLACK_ROOK:
                return raw.condal_br;
            case WHITE_BISHOP:
                return raw.condal_wb;
            case WHITE_KING:
                return raw.condal_wk;
            case WHITE_KNIGHT:
                return raw.condal_wn;
            case WHITE_PAWN:
                return raw.condal_wp;
            case WHITE_QUEEN:
                return raw.condal_wq;
            case WHITE_ROOK:
                return raw.condal_wr;
            // Reached for any Piece outside these twelve; the caller gets 0 rather than an
            // exception.
            default:
                return 0;
        }
    }

    /**
     * Same twelve-way mapping as condalRes, onto the magnetic set.
     */
    private static int magneticRes(Piece piece, int max_size) {

        switch (piece) {
            case BLACK_BISHOP:
                return raw.magnetic_bb;
            case BLACK_KING:
                return raw.magnetic_bk;
            case BLACK_KNIGHT:
                return raw.magnetic_bn;
            case BLACK_PAWN:
                return raw.magnetic_bp;
            case BLACK_QUEEN:
                return raw.magnetic_bq;
            case BLACK_ROOK:
                return raw.magnetic_br;
            case WHITE_BISHOP:
                return raw.magnetic_wb;
            case WHITE_KING:
                return raw.magnetic_wk;
            case WHITE_KNIGHT:
                return raw.magnetic_wn;
            case WHITE_PAWN:
                return raw.magnetic_wp;
            case WHITE_QUEEN:
                return raw.magnetic_wq;
            case WHITE_ROOK:
                return raw.magnetic_wr;
            default:
                return 0;
        }
    }

    /**
     * Same twelve-way mapping as condalRes, onto the medieval set.
     */
    private static int medievalRes(Piece piece, int max_size) {

        switch (piece) {
            case BLACK_BISHOP:
                return raw.medieval_bb;
            case BLACK_KING:
                return raw.medieval_bk;
            case BLACK_KNIGHT:
                return raw.medieval_bn;
            case BLACK_PAWN:
                return raw.medieval_bp;
            case BLACK_QUEEN:
                return raw.medieval_bq;
            case BLACK_ROOK:
                return raw.medieval_br;
            case WHITE_BISHOP:
                return raw.medieval_wb;
            case WHITE_KING:
                return raw.medieval_wk;
            case WHITE_KNIGHT:
                return raw.medieval_wn;
            case WHITE_PAWN:
                return raw.medieval_wp;
            case WHITE_QUEEN:
                return raw.medieval_wq;
            case WHITE_ROOK:
                return raw.medieval_wr;
            default:
                return 0;
        }
    }

    /**
     * Same twelve-way mapping as condalRes, onto the leipzig set.
     */
    private static int leipzigRes(Piece piece, int max_size) {

        switch (piece) {
            case BLACK_BISHOP:
                return raw.leipzig_bb;
            case BLACK_KING:
                return raw.leipzig_bk;
            case BLACK_KNIGHT:
                return raw.leipzig_bn;
            case BLACK_PAWN:
                return raw.leipzig_bp;
            case BLACK_QUEEN:
                return raw.leipzig_bq;
            case BLACK_ROOK:
                return raw.leipzig_br;
            case WHITE_BISHOP:
                return raw.leipzig_wb;
            case WHITE_KING:
                return raw.leipzig_wk;
            case WHITE_KNIGHT:
                return raw.leipzig_wn;
            case WHITE_PAWN:
                return raw.leipzig_wp;
            case WHITE_QUEEN:
                return raw.leipzig_wq;
            case WHITE_ROOK:
                return raw.leipzig_wr;
            default:
                return 0;
        }
    }

    /**
     * Same twelve-way mapping as condalRes, onto the adventurer set.
     */
    private static int adventurerRes(Piece piece, int max_size) {
        switch (piece) {
            case BLACK_BISHOP:
                return raw.adventurer_bb;
            case BLACK_KING:
                return raw.adventurer_bk;
            case BLACK_KNIGHT:
                return raw.adventurer_bn;
            case BLACK_PAWN:
                return raw.adventurer_bp;
            case BLACK_QUEEN:
                return raw.adventurer_bq;
            case BLACK_ROOK:
                return raw.adventurer_br;
            case WHITE_BISHOP:
                return raw.adventurer_wb;
            case WHITE_KING:
                return raw.adventurer_wk;
            case WHITE_KNIGHT:
                return raw.adventurer_wn;
            case WHITE_PAWN:
                return raw.adventurer_wp;
            case WHITE_QUEEN:
                return raw.adventurer_wq;
            case WHITE_ROOK:
                return raw.adventurer_wr;
            default:
                return 0;
        }
    }

    /**
     * Same twelve-way mapping as condalRes, onto the maya set.
     */
    private static int mayaRes(Piece piece, int max_size) {

        switch (piece) {
            case BLACK_BISHOP:
                return raw.maya_bb;
            case BLACK_KING:
                return raw.maya_bk;
            case BLACK_KNIGHT:
                return raw.maya_bn;
            case BLACK_PAWN:
                return raw.maya_bp;
            case BLACK_QUEEN:
                return raw.maya_bq;
            case BLACK_ROOK:
                return raw.maya_br;
            case WHITE_BISHOP:
                return raw.maya_wb;
            case WHITE_KING:
                return raw.maya_wk;
            case WHITE_KNIGHT:
                return raw.maya_wn;
            case WHITE_PAWN:
                return raw.maya_wp;
            case WHITE_QUEEN:
                return raw.maya_wq;
            case WHITE_ROOK:
                return raw.maya_wr;
            default:
                return 0;
        }
    }

    /**
     * Same mapping onto the wood set, with one fixed image per piece whatever max_size is.
     */
    private static int woodRes(Piece piece, int max_size) {

        switch (piece) {
            case BLACK_BISHOP:
                return raw.piece_bb_200_wood_01;
            case BLACK_KING:
                return raw.piece_bk_200_wood_01;
            case BLACK_KNIGHT:
                return raw.piece_bn_200_wood_01;
            case BLACK_PAWN:
                return raw.piece_bp_200_wood_01;
            case BLACK_QUEEN:
                return raw.piece_bq_200_wood_01;
            case BLACK_ROOK:
                return raw.piece_br_200_wood_01;
            case WHITE_BISHOP:
                return raw.piece_wb_200_wood_01;
            case WHITE_KING:
                return raw.piece_wk_200_wood_01;
            case WHITE_KNIGHT:
                return raw.piece_wn_200_wood_01;
            case WHITE_PAWN:
                return raw.piece_wp_200_wood_01;
            case WHITE_QUEEN:
                return raw.piece_wq_200_wood_01;
            case WHITE_ROOK:
                return raw.piece_wr_200_wood_01;
            default:
                return 0;
        }
    }

    /**
     * Same mapping onto the plastic set, again ignoring max_size.
     */
    private static int plasticRes(Piece piece, int max_size) {

        switch (piece) {
            case BLACK_BISHOP:
                return raw.piece_bb_200_plastic_01;
            case BLACK_KING:
                return raw.piece_bk_200_plastic_01;
            case BLACK_KNIGHT:
                return raw.piece_bn_200_plastic_01;
            case BLACK_PAWN:
                return raw.piece_bp_200_plastic_01;
            case BLACK_QUEEN:
                return raw.piece_bq_200_plastic_01;
            case BLACK_ROOK:
                return raw.piece_br_200_plastic_01;
            case WHITE_BISHOP:
                return raw.piece_wb_200_plastic_01;
            case WHITE_KING:
                return raw.piece_wk_200_plastic_01;
            case WHITE_KNIGHT:
                return raw.piece_wn_200_plastic_01;
            case WHITE_PAWN:
                return raw.piece_wp_200_plastic_01;
            case WHITE_QUEEN:
                return raw.piece_wq_200_plastic_01;
            case WHITE_ROOK:
                return raw.piece_wr_200_plastic_01;
            default:
                return 0;
        }
    }

    /**
     * Picks an alpha image set by inclusive thresholds on max_size: 30 or less goes to alpha30Res,
     * 31 to 90 to alpha90Res, and above 90 to alpha256Res. For example, 64 fails the first test
     * and passes the second, giving the 90 set. Zero or a negative value lands in the 30 set.
     */
    private static int alphaRes(Piece piece, int max_size) {
        if (max_size <= 30) {
            return alpha30Res(piece);
        }
        // The 30 test must run first. Otherwise values up to 30 would satisfy this test too and
        // never reach the smallest set.
        if (max_size <= 90) {
            return alpha90Res(piece);
        }
        // Any max_size above 90, however large, ends here.
        return alpha256Res(piece);
    }

    /**
     * Largest alpha set. Its WHITE_KING id is also what getIconRes returns for ALPHA_EAD_01.
     */
    private static int alpha256Res(Piece piece) {
        switch (piece) {
            case BLACK_BISHOP:
                return raw.piece_bb_256_alpha_ead_01;
            case BLACK_KING:
                return raw.piece_bk_256_alpha_ead_01;
            case BLACK_KNIGHT:
                return raw.piece_bn_256_alpha_ead_01;
            case BLACK_PAWN:
                return raw.piece_bp_256_alpha_ead_01;
            case BLACK_QUEEN:
                return raw.piece_bq_256_alpha_ead_01;
            case BLACK_ROOK:
                return raw.piece_br_256_alpha_ead_01;
            case WHITE_BISHOP:
                return raw.piece_wb_256_alpha_ead_01;
            case WHITE_KING:
                return raw.piece_wk_256_alpha_ead_01;
            case WHITE_KNIGHT:
                return raw.piece_wn_256_alpha_ead_01;
            case WHITE_PAWN:
                return raw.piece_wp_256_alpha_ead_01;
            case WHITE_QUEEN:
                return raw.piece_wq_256_alpha_ead_01;
            case WHITE_ROOK:
                return raw.piece_wr_256_alpha_ead_01;
            default:
                return 0;
        }
    }

    /**
     * Middle alpha set, used when max_size is from 31 to 90.
     */
    private static int alpha90Res(Piece piece) {
        switch (piece) {
            case BLACK_BISHOP:
                return raw.piece_bb_90_alpha_ead_01;
            case BLACK_KING:
                return raw.piece_bk_90_alpha_ead_01;
            case BLACK_KNIGHT:
                return raw.piece_bn_90_alpha_ead_01;
            case BLACK_PAWN:
                return raw.piece_bp_90_alpha_ead_01;
            case BLACK_QUEEN:
                return raw.piece_bq_90_alpha_ead_01;
            case BLACK_ROOK:
                return raw.piece_br_90_alpha_ead_01;
            case WHITE_BISHOP:
                return raw.piece_wb_90_alpha_ead_01;
            case WHITE_KING:
                return raw.piece_wk_90_alpha_ead_01;
            case WHITE_KNIGHT:
                return raw.piece_wn_90_alpha_ead_01;
            case WHITE_PAWN:
                return raw.piece_wp_90_alpha_ead_01;
            case WHITE_QUEEN:
                return raw.piece_wq_90_alpha_ead_01;
            case WHITE_ROOK:
                return raw.piece_wr_90_alpha_ead_01;
            default:
                return 0;
        }
    }

    /**
     * Smallest alpha set, chosen when max_size is 30 or below. Unlisted Piece values return 0, as
     * in the other lookups.
     */
    private static int alpha30Res(Piece piece) {
        switch (piece) {
            case BLACK_BISHOP:
                return raw.piece_bb_30_alpha_ead_01;
            case BLACK_KING:
                return raw.piece_bk_30_alpha_ead_01;
            case BLACK_KNIGHT:
                return raw.piece_bn_30_alpha_ead_01;
            case BLACK_PAWN:
                return raw.piece_bp_30_alpha_ead_01;
            case BLACK_QUEEN:
                return raw.piece_bq_30_alpha_ead_01;
            case BLACK_ROOK:
                return raw.piece_br_30_alpha_ead_01;
            case WHITE_BISHOP:
                return raw.piece_wb_30_alpha_ead_01;
            case WHITE_KING:
                return raw.piece_wk_30_alpha_ead_01;
            case WHITE_KNIGHT:
                return raw.piece_wn_30_alpha_ead_01;
            case WHITE_PAWN:
                return raw.piece_wp_30_alpha_ead_01;
            case WHITE_QUEEN:
                return raw.piece_wq_30_alpha_ead_01;
            case WHITE_ROOK:
                return raw.piece_wr_30_alpha_ead_01;
            default:
                return 0;
        }
    }
}
