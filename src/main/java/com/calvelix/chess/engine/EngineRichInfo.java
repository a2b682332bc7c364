/*
 * Collects the values of one engine search report, set field by field, and turns them into text or
 * a SearchInfo. toString builds a compact form from the notation already stored in the moves.
 * formatVariation replays the moves on a game built from a FEN to produce numbered SAN with an
 * evaluation, and can also refill a PGN Variation. toSearchInfo copies the numbers into a
 * SearchInfo and formats the line only when a score is present.
 */
package com.calvelix.chess.engine;

import android.util.Log;

import com.calvelix.chess.game.Game;
import com.calvelix.chess.game.GameFactory;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.pgn.Variation;

import java.util.ArrayList;
import java.util.List;

public class EngineRichInfo {

    private static final String TAG = "ChessEngineRichInfo";

    private boolean hasScore = false;
    private int depth = 0;
    private int score = 0;
    private boolean mate = false;
    private List<Move> moves = new ArrayList<>();
    private float hashFull = 0;
    private long nodes = 0;
    private int timeMillis = 0;
    private int nodesPerSecond = 0;

    public boolean hasScore() {
        return hasScore;
    }

    public void setHasScore(boolean hasScore) {
        this.hasScore = hasScore;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isMate() {
        return mate;
    }

    public void setMate(boolean mate) {
        this.mate = mate;
    }

    /**
     * There is no setter, so the line is filled by adding to this returned list.
     */
    public List<Move> getMoves() {
        return moves;
    }

    public void setHashFull(float hashFull) {
        this.hashFull = hashFull;
    }

    public void setNodes(long nodes) {
        this.nodes = nodes;
    }

    public void setTimeMillis(int timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setNodesPerSecond(int nodesPerSecond) {
        this.nodesPerSecond = nodesPerSecond;
    }

    @Override
    public String toString() {

        StringBuilder result = new StringBuilder();

        if (isMate()) {

            // Mate scores are printed as signed integers, so depth 20 with score -3 gives "[20]
            // -M3"; otherwise the score is divided by 100, so 125 gives "[20] 1.25".
            if (getScore() > 0)
                result.append(String.format("[%d] M%d", getDepth(), getScore()));
            else
                result.append(String.format("[%d] -M%d", getDepth(), -getScore()));
        }
        else
            result.append(String.format("[%d] %.2f", getDepth(), getScore() / 100.0f));

        for (Move move : getMoves()) {
            // Uses SAN when it is set and falls back to coordinates; null entries are skipped.
            if (move != null)
                result
                        .append(" ")
                        .append(move.getSan() != null ? move.getSan() : move.getCoordinates());
        }

        return result.toString();
    }

    public SearchInfo toSearchInfo(String fen, Side forSide, Variation variation) {

        // Without a score, the principal variation is left empty, which
        // SearchInfo.hasPrincipalVariation reports as absent.
        return new SearchInfo(
                hasScore,
                depth,
                score,
                mate,
                hashFull,
                nodes,
                timeMillis,
                nodesPerSecond,
                hasScore ? formatVariation(fen, forSide, variation) : "");
    }

    public String formatVariation(String fen, Side forSide, Variation variation) {

        try {
            long startMillis = System.currentTimeMillis();

            StringBuilder result = new StringBuilder();
            Game game = GameFactory.createFromFen(fen, null, null);

            result.append(formatEvaluation(forSide, game, getScore()));

            List<com.calvelix.chess.pgn.Move> variationMoves = new ArrayList<>();

            // With Black to move, the first move needs an ellipsis number: at ply 3, (3 / 2) + 1
            // gives " 2...".
            if (game.getSideToMove() == Side.BLACK)
                result.append(
                        String.format(
                                " %d...",
                                (game.getCurrentPly() / 2) + 1));

            for (Move move : getMoves()) {

                // Each move is matched by its coordinates against the current game node, which
                // yields its SAN in this position.
                Move resolved = MoveNotation.findByCoordinates(
                        game.getCurrentNode(),
                        move.getCoordinates());

                if (game.getSideToMove() == Side.WHITE)
                    result.append(
                            String.format(
                                    " %d.",
                                    (game.getCurrentPly() / 2) + 1));

                result.append(" ").append(resolved.getSan());

                // Playing the move advances the side to move and the ply, and the next iteration's
                // numbering reads both.
                game.placePiece(resolved, null, false);

                if (variation != null)
                    variationMoves.add(new com.calvelix.chess.pgn.Move(resolved.getSan(), null));
            }

            if (variation != null) {
                // Side.NONE keeps the score unflipped, because the game now sits at the end of the
                // line rather than at its start.
                variation.setComment(formatEvaluation(Side.NONE, game, getScore()));
                variation.getMoves().clear();
                // The ply after the replay minus the number of moves added gives the starting ply;
                // for example, 7 minus 4 is 3.
                variation.setInitialMoveNumber(game.getCurrentPly() - variationMoves.size());
                variation.getMoves().addAll(variationMoves);
            }

            Log.v(TAG, String.format("Resolved engine-info string in %d ms", System.currentTimeMillis() - startMillis));

            return result.toString();
        }
        catch (Exception e) {

            // Any failure while building the game or replaying the moves falls back to the plain
            // toString form.
            Log.v(TAG, "Unable to generate pretty engine-info string: " + e.getMessage());

            return toString();
        }
    }

    private String formatEvaluation(Side forSide, Game game, int tempScore) {

        // The score is negated when the requested side is not the one to move: score 35 for White
        // with Black to move shows "-0.35/12" at depth 12.
        if (forSide != Side.NONE && forSide != game.getSideToMove())
            tempScore = -tempScore;

        return isMate()
                ? tempScore > 0
                    ? String.format("M%d/%d", tempScore, getDepth())
                    : String.format("-M%d/%d", -tempScore, getDepth())
                : String.format("%.2f/%d", tempScore / 100.0f, getDepth());
    }
}
