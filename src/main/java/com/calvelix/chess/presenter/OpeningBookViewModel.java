/*
 * Tells the view whether opening-book moves should be shown and which moves they are. Both values
 * come from the inherited game and session state, plus a stored preference. Game changes and
 * opening-book events become property notifications naming the two values, so observers know to
 * read them again.
 */
package com.calvelix.chess.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.calvelix.chess.R;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.openingbook.BookEntry;
import com.calvelix.chess.game2.GameEvent;

public class OpeningBookViewModel extends BasePresenter {

    public OpeningBookViewModel(Activity activity) {
        super(activity);
    }

    /**
     * False whenever no session is active; otherwise it follows the stored preference, which
     * defaults to false when unset.
     */
    public boolean isVisible() {
        return isSessionActive() && PrefsHelper.getBoolean2(activity, R.string.pref_board_layout_show_opening_moves, false);
    }

    public Iterable<BookEntry> getOpeningBookMoves() {
        return isSessionActive() ? game.getOpeningBookMoves(): null;
    }

    @Override
    protected void onGameChanged() {
        notifyPropertyChanged("visible");
        notifyPropertyChanged("openingBookMoves");
    }

    @Override
    protected void onGameEvent(GameEvent event, Object arg1, Object arg2) {
        switch (event) {
            case OPENING_BOOK_MOVES_CHANGED:
                notifyPropertyChanged("openingBookMoves");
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
