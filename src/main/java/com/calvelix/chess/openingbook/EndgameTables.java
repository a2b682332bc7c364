/*
 * Routes endgame table queries to one of two TablebaseManager classes by the stored preference.
 * Each public method reads the preference again through getPreferredType and sends GAVIOTA to the
 * manager in the tablebase.download package and every other value to the imported one. Nothing is
 * kept here, so a changed preference takes effect on the next call.
 */
package com.calvelix.chess.openingbook;

import android.content.Context;

import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.engine.EndGameTableResult;
import com.calvelix.chess.game.Game;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.tablebase.TablebaseManager;

import java.util.List;

/**
 * Front over the two endgame table managers: pref_endgame_tables_preferred (an EndgameTableType
 * name, SYZYGY by default) picks the Syzygy or the Gaviota tables.
 */
public class EndgameTables {

    private static EndgameTableType getPreferredType(Context context) {
        String name = PrefsHelper.getString2(context, R.string.pref_endgame_tables_preferred,
                EndgameTableType.SYZYGY.name());
        // Enum valueOf throws IllegalArgumentException unless the stored text is exactly a
        // constant name such as SYZYGY, so the label "Syzygy" would not match.
        return EndgameTableType.valueOf(name);
    }

    public static EndgameTable getEndgameTable(Context context) {
        if (getPreferredType(context) == EndgameTableType.GAVIOTA) {
            return com.calvelix.chess.tablebase.download.TablebaseManager.getConfig();
        }
        return TablebaseManager.getTablebases();
    }

    /**
     * Results for the position reached by playing the moves from the base position.
     */
    public static List<EndGameTableResult> getEndgameResultsForFen(Context context, String baseFen, List<Move> moves) {
        if (getPreferredType(context) == EndgameTableType.GAVIOTA) {
            return com.calvelix.chess.tablebase.download.TablebaseManager.lookupEndgamesWithMoves(baseFen, moves);
        }
        // Both managers get the same base FEN and move list, and neither is checked for null here.
        return TablebaseManager.probeMoves(baseFen, moves);
    }

    public static List<EndGameTableResult> getEndgameResults(Context context, Game game) {
        if (getPreferredType(context) == EndgameTableType.GAVIOTA) {
            return com.calvelix.chess.tablebase.download.TablebaseManager.findEndgameResults(game);
        }
        return TablebaseManager.probeBoard(game);
    }
}
