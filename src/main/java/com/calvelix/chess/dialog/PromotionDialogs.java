/*
 * Builds a list dialog where the player picks the piece a pawn promotes to. The tapped index is
 * turned into a MoveType and passed, with the game and the given square, to a PromotionListener.
 */
package com.calvelix.chess.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.calvelix.chess.R;
import com.calvelix.chess.game.MoveType;
import com.calvelix.chess.game2.AbstractChessGame;

public abstract class PromotionDialogs {

    /**
     * Tapping an item closes the list dialog, and a null callback discards the choice. The dialog
     * is cancelable, so back or an outside tap closes it without any callback.
     */
    public static AlertDialog createPromotionDialog(Context context, AbstractChessGame game, int oldSquare, PromotionListener callback) {

        return 	new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_confirm_promotion_title)
                .setItems(R.array.dialog_confirm_promotion_values,
                        (dialog, choice) -> {

                            if (callback != null) {
                                callback.onPromote(game, oldSquare, toPromotionType(choice));
                            }

                        })
                .create();

    }

    /**
     * Maps the tapped index to a move type in the order queen, rook, bishop, knight, which must
     * match the order of the promotion array resource. For example, choice 2 gives PROMOTE_BISHOP,
     * and any other index gives NORMAL.
     */
    private static MoveType toPromotionType(int choice) {
        switch(choice) {
            case 0:
                return MoveType.PROMOTE_QUEEN;
            case 1:
                return MoveType.PROMOTE_ROOK;
            case 2:
                return MoveType.PROMOTE_BISHOP;
            case 3:
                return MoveType.PROMOTE_KNIGHT;
            default:
                return MoveType.NORMAL;
        }
    }
}
