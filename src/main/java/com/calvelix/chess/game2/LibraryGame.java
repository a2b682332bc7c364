/*
 * Builds a finished game from an annotated PGN game. Both players take their names from the PGN
 * and are marked remote, the result string sets the scores, an optional FEN sets the start
 * position, and the game's moves are replayed into the position. Games restored from JSON go
 * straight to the parent's JSON constructor, and toJson tags saved games with a class name.
 */
package com.calvelix.chess.game2;

import android.content.Context;
import android.util.Log;

import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.ChessError;
import com.calvelix.chess.ChessException;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game.GameResult;
import com.calvelix.chess.game.PlayerType;
import com.calvelix.chess.pgn.AnnotatedGame;
import com.calvelix.chess.pgn.Move;
import com.calvelix.chess.pgn.Variation;

import org.json.JSONException;
import org.json.JSONObject;

public class LibraryGame extends AbstractChessGame {

    /* PUBLIC */

    public LibraryGame(Context context, Iterable<EnginePlayer> providedEngines, AnnotatedGame annotated) {
        // The id is assigned before the position is set up, and refreshState runs only after all
        // moves have been applied.
        super(context, providedEngines, false, null, null, null);
        this.gameId = generateId();
        setPosition(annotated);
        refreshState(System.currentTimeMillis());
    }

    public LibraryGame(Context context, AnnotatedGame annotated) {
        this(context, null, annotated);
    }

    public LibraryGame(Context context, JSONObject json) throws JSONException {
        super(context, json);
    }

    /* PRIVATE */

    private static final String LIBRARY_TAG = "LibraryChessGame";

    private void setPosition(AnnotatedGame game) {
        // Set up our players
        this.whitePlayerName = game.getGame().getWhite();
        this.whitePlayerType = PlayerType.REMOTE;
        this.blackPlayerName = game.getGame().getBlack();
        this.blackPlayerType = PlayerType.REMOTE;
        this.complete = true;
        this.stopThinking();

        // Set up the game result
        this.whiteScore = GameResult.DRAW;
        this.blackScore = GameResult.DRAW;
        String result = game.getGame().getResult();
        if (result != null) {
            if (result.equals("1-0")) {
                this.whiteScore = GameResult.WIN;
                this.blackScore = GameResult.LOSS;
            } else if (result.equals("0-1")) {
                this.whiteScore = GameResult.LOSS;
                this.blackScore = GameResult.WIN;
            }
        }

        // Set up the starting position
        String fen = game.getGame().getFen();
        // An empty FEN keeps the default starting position; a FEN that loadGame rejects stops
        // construction with a ChessException.
        if (!fen.equals("")) {
            if (!this.getPosition().loadGame(fen, null, null)) {
                throw new ChessException(ChessError.BOARD_POSITION_INVALID);
            }
        }

        // The annotated game is itself a Variation, so its own moves are the ones replayed.
        applyVariation(game);
    }

    private void applyVariation(Variation variation) {
        long start = System.currentTimeMillis();
        try {
            synchronized (this.stateLock) {
                // Each SAN move is parsed against the current node, so the moves must be applied
                // in order.
                for (Move move : variation.getMoves()) {
                    try {
                        com.calvelix.chess.game.Move realMove = MoveNotation.parseSan(this.getPosition().getCurrentNode(), move.getNotation());
                        // The first move that fails to parse or apply stops the replay; the moves
                        // placed before it are kept.
                        if (realMove != null) {
                            realMove.setComment(move.getComment());
                            this.getPosition().placePiece(realMove, null, false);
                        } else {
                            AnalyticsTracker.logError(LIBRARY_TAG, "Unable to parse PGN move: " + move.getAlgebraic());
                            break;
                        }
                    }
                    catch (Exception e) {
                        AnalyticsTracker.logError(LIBRARY_TAG, "Unable to apply PGN move", e);
                        break;
                    }
                }
            }
            // rewindAll is called after the lock is released, once every move has been placed.
            this.rewindAll();
        } finally {
            Log.i(LIBRARY_TAG, String.format("Processed variation in %d ms", System.currentTimeMillis() - start));
        }
    }

    /* OVERRIDE */

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        // put replaces any class value already set by super.toJson().
        json.put("class", "LibraryChessGame");
        return json;
    }

}
