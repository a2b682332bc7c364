package com.calvelix.chess.game;

/**
 * Small value holder returned by {@link MoveNotation#buildMoveList} and
 * {@code buildMoveTextHtml}.
 * <p>
 * Carries the formatted move list string together with the character
 * index at which the last move of the main line begins.
 */
public class MoveText {

    /** Character index of the last move in {@link #text}. */
    private int position;

    /** Formatted move list string (HTML when HTML mode was requested). */
    private String text;

    /** @return the formatted move list string. */
    public String getText() {
        // Returns null until setText is called.
        return text;
    }

    /** @param text the formatted move list string. */
    public void setText( String text ) {
        this.text = text;
    }

    /** @return the character index of the current-move highlight. */
    public int getPosition() {
        // Stays 0 when no main-line move was written, because buildMoveTextHtml then never calls
        // setPosition.
        return position;
    }

    /** @param position character index of the current-move highlight. */
    public void setPosition( int position ) {
        this.position = position;
    }
}
