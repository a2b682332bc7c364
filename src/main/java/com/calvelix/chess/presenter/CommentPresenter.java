/*
 * Exposes the comment of a finished game and opens a dialog to edit it. The comment is shown only
 * when the game is complete and the show-commentary preference is on, which it is by default. A
 * game change refreshes both "visible" and "comment", and COMMENT_CHANGED refreshes only the text.
 */
package com.calvelix.chess.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.dialog.CommentaryDialog;
import com.calvelix.chess.game2.GameEvent;

public class CommentPresenter extends BasePresenter {
    public CommentPresenter(Activity activity) {
        super(activity);
    }

    public boolean isVisible() {
        return game != null && game.isComplete() && PrefsHelper.getBoolean2(activity, R.string.pref_board_layout_show_commentary, true);
    }

    public String getComment() {
        return game != null ? game.getComment() : null;
    }

    /**
     * Does nothing while the game is unfinished or absent, which matches the condition that hides
     * the comment in isVisible.
     */
    public void showCommentDialog() {
        if (game != null && game.isComplete()) {
            // The callback stores the comment only if the game the dialog was opened for is
            // still loaded when it runs, because the field may have changed or become null.
            final Object dialogGame = game;
            new CommentaryDialog(activity, session, game.getComment(), (text) -> {
                if (game != null && game == dialogGame) {
                    game.setComment(text);
                }
            }).show();
        }
    }

    @Override
    protected void onGameChanged() {
        super.onGameChanged();
        notifyPropertyChanged("visible");
        notifyPropertyChanged("comment");
    }

    @Override
    protected void onGameEvent(GameEvent event, Object arg0, Object arg1) {
        switch (event) {
            case COMMENT_CHANGED:
                notifyPropertyChanged("comment");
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
}
