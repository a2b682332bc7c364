/*
 * Orders PgnGame objects by the chosen SortField. Each descending field reuses its ascending
 * helper with the arguments swapped. Text fields compare tag values with case-sensitive
 * String.compareTo, and rating order uses the higher of each game's two parsed ratings.
 */
package com.calvelix.chess.pgn;

import java.util.Comparator;

public class GameComparator implements Comparator<PgnGame> {

    private PgnGame.SortField sortField;

    public GameComparator(PgnGame.SortField sortField) {
        this.sortField = sortField;
    }

    @Override
    public int compare(PgnGame pgnGame1, PgnGame pgnGame2) {

        // A null on either side makes the pair compare equal instead of throwing.
        if (pgnGame1 == null || pgnGame2 == null) {
            return 0;
        }

        switch (sortField) {
            case EVENT_ASC: return compareEvent(pgnGame1, pgnGame2);
            case EVENT_DESC: return compareEvent(pgnGame2, pgnGame1);
            case SITE_ASC: return compareSite(pgnGame1, pgnGame2);
            case SITE_DESC: return compareSite(pgnGame2, pgnGame1);
            case DATE_ASC: return compareDate(pgnGame1, pgnGame2);
            case DATE_DESC: return compareDate(pgnGame2, pgnGame1);
            case WHITE_PLAYER_ASC: return compareWhite(pgnGame1, pgnGame2);
            case WHITE_PLAYER_DESC: return compareWhite(pgnGame2, pgnGame1);
            case BLACK_PLAYER_ASC: return compareBlack(pgnGame1, pgnGame2);
            case BLACK_PLAYER_DESC: return compareBlack(pgnGame2, pgnGame1);
            // Difference of the ratings; 2400 against 2100 gives 300, which places the first game
            // after the second in ascending order.
            case ELO_ASC: return eloOf(pgnGame1) - eloOf(pgnGame2);
            case ELO_DESC: return eloOf(pgnGame2) - eloOf(pgnGame1);
            default: return 0;
        }
    }

    /**
     * Parsed dates are compared only when both dates parse. Otherwise the raw tag strings are
     * compared, so an unparsable date such as "????.??.??" is ordered by its text.
     */
    private int compareDate(PgnGame pgnGame1, PgnGame pgnGame2) {
        if (pgnGame1.getDateParsed() != null && pgnGame2.getDateParsed() != null) {
            return pgnGame1.getDateParsed().compareTo(pgnGame2.getDateParsed());
        } else {
            return pgnGame1.getDate().compareTo(pgnGame2.getDate());
        }
    }
    private int compareSite(PgnGame pgnGame1, PgnGame pgnGame2) {
        // getTag returns an empty string for a missing tag, so a game with no site sorts before
        // any game whose site is non-empty.
        return pgnGame1.getSite().compareTo(pgnGame2.getSite());
    }

    private int compareEvent(PgnGame pgnGame1, PgnGame pgnGame2) {
        return pgnGame1.getEvent().compareTo(pgnGame2.getEvent());
    }

    private int compareWhite(PgnGame pgnGame1, PgnGame pgnGame2) {
        return pgnGame1.getWhite().compareTo(pgnGame2.getWhite());
    }

    private int compareBlack(PgnGame pgnGame1, PgnGame pgnGame2) {
        return pgnGame1.getBlack().compareTo(pgnGame2.getBlack());
    }


    // Higher of the two players' ratings; unparsable ratings count as 0
    private int eloOf(PgnGame pgnGame) {

        int white = 0;

        try {
            // A missing tag reads as an empty string, which parseInt rejects, so that rating falls
            // back to 0.
            white = Integer.parseInt(pgnGame.getWhiteElo());
        } catch (NumberFormatException e) { }

        int black = 0;

        try {
            black = Integer.parseInt(pgnGame.getBlackElo());
        } catch (NumberFormatException e) { }

        return Math.max(white, black);
    }

}
