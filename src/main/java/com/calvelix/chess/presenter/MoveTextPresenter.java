/*
 * Renders the game's whole move tree as styled, clickable text. getMoveText finds the path from
 * the current node back to the root, then walks the tree recursively from the start node. The main
 * line, which is the first child, runs inline, and each other child is written as a parenthesised
 * variation ahead of the main continuation. Moves, numbers and brackets that are off the current
 * path are greyed. The current move is bold and underlined, and each move is a span that sends the
 * game to its node when clicked.
 */
package com.calvelix.chess.presenter;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.game.Board;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game2.AbstractChessGame;
import com.calvelix.chess.game2.GameEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MoveTextPresenter extends BasePresenter {
    /**
     * Colour for text that is off the active path, read once from resources in the constructor.
     */
    private final int darkGrayColor;

    public MoveTextPresenter(Activity activity) {
        super(activity);

        darkGrayColor = activity.getResources().getColor(R.color.dark_gray);
    }

    public boolean isVisible() {
        // Visibility depends only on the show-move-list preference, which is on by default; it is
        // shown even with no game loaded.
        return PrefsHelper.getBoolean2(activity, R.string.pref_board_layout_show_move_list, true);
    }

    public CharSequence getMoveText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Without a game the result is an empty builder, not null.
        if (game != null) {
            Board game = this.game.getStartNode();
            Board cur = this.game.getCurrentNode();

            List<Board> curMoves = collectMovePath(cur);

            // Append all moves, starting with the first.
            appendMoves(builder, this.game, game, curMoves, cur);
        }

        return builder;
    }

    /**
     * Collects the given board and all of its ancestors.
     *
     * @param cur The board to start from.
     * @return A list of boards moving back in time from the given board to the root board, inclusive.
     */
    private List<Board> collectMovePath(Board cur) {
        // The list runs from the current node back to the root, so contains() on it tells whether
        // a node is on the active line.
        List<Board> curMoves = new ArrayList<>();
        while (cur != null) {
            curMoves.add(cur);
            cur = cur.getParent();
        }
        return curMoves;
    }

    private void appendMoves(final SpannableStringBuilder builder, final AbstractChessGame game, final Board board, final List<Board> activeMoves, final Board cur) {
        Move lastMove = board.getLastMove();
        // A root at a non-zero even ply count starts the text with " ...". Example: a root at ply
        // 4 writes " ..." and then its child at ply 5 is numbered "3. ".
        if (board.getParent() == null && board.getPlyCount() > 0 && board.getPlyCount() % 2 == 0) {
            builder.append(" ...");
        }

        // Only boards at odd ply counts get a move number, so a number appears before every other
        // move.
        if (board.getPlyCount() % 2 != 0) {
            appendMoveNumber(builder, board, activeMoves);
        }

        if (lastMove != null) {
            appendMoveText(builder, game, board, activeMoves, cur, lastMove);
        }

        List<Board> children = board.getChildren();
        if (children != null && children.size() > 0) {
            // With several children, a space is written for each one, and every child after the
            // first is written as a parenthesised variation. Then the first child continues the
            // main line after a final space. Example: children [a, b] give " " + " (b…)" + " " +
            // "a…".
            if (children.size() > 1) {
                boolean isFirst = true;
                for (Board child : children) {
                    builder.append(" ");
                    if (!isFirst) {
                        appendOpenParen(builder, child, activeMoves);
                        appendMoves(builder, game, child, activeMoves, cur);
                        appendCloseParen(builder, child, activeMoves);
                    }
                    isFirst = false;
                }
            }
            builder.append(" ");

            appendMoves(builder, game, children.get(0), activeMoves, cur);
        }
    }

    private void appendMoveNumber(SpannableStringBuilder builder, Board board, List<Board> activeMoves) {
        int builderStart = builder.length();
        // The move number is (ply − 1) / 2 + 1 with integer division. Ply 1 gives "1. " and ply 3
        // gives "2. ".
        builder.append(String.format(Locale.getDefault(), "%d. ", (board.getPlyCount() - 1) / 2 + 1));
        if (!activeMoves.contains(board)) {
            builder.setSpan(new ForegroundColorSpan(darkGrayColor), builderStart, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void appendMoveText(SpannableStringBuilder builder, AbstractChessGame game, Board board, List<Board> activeMoves, Board cur, Move lastMove) {
        int builderStart = builder.length();
        builder.append(lastMove.getSan());
        // The clickable span covers exactly the SAN text; the grey, underline and bold spans that
        // follow cover the same range.
        builder.setSpan(new ClickablePositionSpan(game, board), builderStart, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!activeMoves.contains(board)) {
            builder.setSpan(new ForegroundColorSpan(darkGrayColor), builderStart, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Only the current node gets underline and bold.
        if (board == cur) {
            builder.setSpan(new UnderlineSpan(), builderStart, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), builderStart, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * A bracket is greyed by the same rule as its variation's first move, so the brackets of an
     * off-path variation fade with it.
     */
    private void appendCloseParen(SpannableStringBuilder builder, Board child, List<Board> activeMoves) {
        int builderStart = builder.length();
        builder.append(")");
        if (!activeMoves.contains(child)) {
            builder.setSpan(new ForegroundColorSpan(darkGrayColor), builderStart, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void appendOpenParen(SpannableStringBuilder builder, Board child, List<Board> activeMoves) {
        int builderStart = builder.length();
        builder.append("(");
        if (!activeMoves.contains(child)) {
            builder.setSpan(new ForegroundColorSpan(darkGrayColor), builderStart, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    protected void onGameChanged() {
        super.onGameChanged();
        notifyPropertyChanged("movesVisible");
        notifyPropertyChanged("visible");
        notifyPropertyChanged("moves");
    }

    @Override
    protected void onGameEvent(GameEvent event, Object arg0, Object arg1) {
        switch (event) {
            case APPLIED_MOVES_CHANGED:
                notifyPropertyChanged("moves");
                break;
        }
    }

    @Override
    public Bundle saveState() {
        return super.saveState();
    }

    @Override
    public void restoreState(Bundle state) {
        super.restoreState(state);
    }

    /**
     * Clicking a move moves the game to that move's node.
     */
    private class ClickablePositionSpan extends ClickableSpan {
        private final AbstractChessGame game;
        private final Board board;

        public ClickablePositionSpan(AbstractChessGame game, Board board) {
            this.game = game;
            this.board = board;
        }

        @Override
        public void onClick(View view) {
            // Moves the game to this span's node; the refreshed text then arrives through the
            // game's events.
            game.goToNode(board);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Intentionally empty
        }
    }
}
