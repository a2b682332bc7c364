package com.calvelix.chess.engine;

import com.calvelix.chess.game.Side;

/**
 * One move found in an endgame table, as the native probes return it: the move in coordinate
 * form, its score for the side to move (above 0 wins, 0 draws, below 0 loses) and the distance to
 * mate in plies.
 */
public class EndGameTableResult {

    private String move;
    private int score;
    private int plyToMate;
    private Side colorToMove;

    public EndGameTableResult(String move, int score, int plyToMate, Side colorToMove) {
        this.move = move;
        this.score = score;
        this.plyToMate = plyToMate;
        this.colorToMove = colorToMove;
    }

    public String getMove() {
        return move;
    }

    public int getScore() {
        return score;
    }

    public int getPlyToMate() {
        return plyToMate;
    }

    public Side getColorToMove() {
        return colorToMove;
    }
}
