package com.calvelix.chess.game;

/**
 * Enumerates the distinct kinds of chess move a {@link Move} can represent.
 */
public enum MoveType {

    /** A regular (non-special) move. */
    NORMAL( 0 ),

    /** King-side castle. */
    KING_SIDE_CASTLE( 1 ),

    /** Queen-side castle. */
    QUEEN_SIDE_CASTLE( 2 ),

    /** Pawn promotion to a knight. */
    PROMOTE_KNIGHT( 3 ),

    /** Pawn promotion to a bishop. */
    PROMOTE_BISHOP( 4 ),

    /** Pawn promotion to a rook. */
    PROMOTE_ROOK( 5 ),

    /** Pawn promotion to a queen. */
    PROMOTE_QUEEN( 6 ),

    /** En-passant capture. */
    EN_PASSANT( 7 ),

    /** A pawn's first move advancing two squares. */
    PAWN_DOUBLE_PUSH( 8 );

    /**
     * Codes are set explicitly rather than taken from ordinal(), so reordering the constants keeps
     * them. They must stay unique, because fromCode returns the first match.
     */
    private final int code;

    MoveType( int code ) {
        this.code = code;
    }

    /** @return the integer code of this move type. */
    public int getCode() {
        return code;
    }

    /**
     * Returns the MoveType corresponding to an integer code.
     *
     * @param code integer code from {@link #getCode()}
     * @return matching MoveType, or {@link #NORMAL} if code is unknown
     */
    public static MoveType fromCode( int code ) {
        // Linear scan over values(). Any code without a constant, such as 9 or -1, maps to NORMAL,
        // so after decoding it cannot be told apart from 0.
        for( MoveType t : values() ) {
            if( t.getCode() == code )
                return t;
        }
        return NORMAL;
    }

    /**
     * Returns a promotion MoveType from a single promotion letter,
     * ignoring case.
     *
     * @param letter "Q", "R", "B", or "N" (knight); may be null
     * @return the corresponding PROMOTE_* MoveType, or {@link #NORMAL}
     */
    public static MoveType fromPromotionLetter( String letter ) {
        if( letter == null )
            return NORMAL;
        // After upper-casing, only the exact single letters below match; "K" or "QQ" gives NORMAL.
        switch( letter.toUpperCase() ) {
            case "Q": return PROMOTE_QUEEN;
            case "R": return PROMOTE_ROOK;
            case "B": return PROMOTE_BISHOP;
            case "N": return PROMOTE_KNIGHT;
            default:  return NORMAL;
        }
    }

    /**
     * Returns {@code true} if the move type represents a pawn promotion.
     *
     * @return {@code true} for PROMOTE_KNIGHT, PROMOTE_BISHOP, PROMOTE_ROOK,
     *         and PROMOTE_QUEEN
     */
    public boolean isPromotion() {
        // EN_PASSANT and PAWN_DOUBLE_PUSH are pawn moves but return false.
        return this == PROMOTE_KNIGHT || this == PROMOTE_BISHOP ||
               this == PROMOTE_ROOK   || this == PROMOTE_QUEEN;
    }
}
