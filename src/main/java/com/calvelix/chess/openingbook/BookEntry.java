package com.calvelix.chess.openingbook;

import com.calvelix.chess.game.Move;

/**
 * A book move for a position, with its weight as a fraction of the weights of all the book moves
 * found for that position.
 */
public class BookEntry {

    private final Move move;
    private final double weight;

    public BookEntry(Move move, double weight) {
        this.move = move;
        this.weight = weight;
    }

    public Move getMove() {
        return move;
    }

    public double getWeight() {
        return weight;
    }
}
