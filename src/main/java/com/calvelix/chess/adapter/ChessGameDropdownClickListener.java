/*
 * Turns a tap on a game's close button into a closeGame call on the adapter's controller. It finds
 * the game from the row position stored in the button's tag.
 */
package com.calvelix.chess.adapter;

import android.view.View;

import com.calvelix.chess.game2.AbstractChessGame;

class ChessGameDropdownClickListener implements View.OnClickListener {
    final ChessGameAdapter.ChessGameDropdownHolder holder;
    final ChessGameAdapter adapter;

    ChessGameDropdownClickListener(ChessGameAdapter.ChessGameDropdownHolder holder, ChessGameAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if ((v.getTag() != null) && (v.getTag() instanceof Integer)) {
            int position = (Integer)v.getTag();

            // A stale tag that is out of range after the list shrank is ignored.
            if ((position >= 0) && (position < adapter.getCount())) {
                adapter.callback.closeGame(adapter.getItem(position));
            }
        }
    }
}
