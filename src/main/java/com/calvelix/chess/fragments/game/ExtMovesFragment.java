/*
 * Shows the move text from a MoveTextPresenter in a scrollable text view with clickable links,
 * keeps the scroll at the bottom after each text update, and shows or hides the text by the
 * presenter's visibility flag. The presenter is injected with setModel. Between onResume and
 * onPause the fragment listens for the "moves" and "movesVisible" keys, and onResume also
 * refreshes both through updateAll.
 */
package com.calvelix.chess.fragments.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.viewmodel.PropertyListener;
import com.calvelix.chess.presenter.MoveTextPresenter;

public class ExtMovesFragment extends Fragment implements PropertyListener {
    private ScrollView scrollView;
    private TextView movesView;
    private MoveTextPresenter model;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate( R.layout.fragment_game_ext_moves, container, false );
        scrollView = (ScrollView) fragmentView.findViewById(R.id.game_ext_moves_scroll_view);
        movesView = (TextView) fragmentView.findViewById(R.id.game_ext_moves_text);
        // LinkMovementMethod makes link spans in the move text react to taps; without it the links
        // render but cannot be clicked.
        movesView.setMovementMethod( LinkMovementMethod.getInstance());
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (model != null) {
            model.addStateListener( this );
            // Changes made while paused were not delivered, so text and visibility are pulled
            // again on resume.
            updateAll();
        }
    }

    @Override
    public void onPause() {
        if (model != null) {
            model.removeStateListener( this );
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        scrollView = null;
        movesView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setModel(MoveTextPresenter model) {
        this.model = model;
    }

    private void updateAll() {

        updateMoves();
        updateVisibility();

    }

    private void updateMoves() {
        if (!isAdded()) return;
        if (model == null) return;
        if (movesView == null) return;

        movesView.setText( model.getMoveText() );
        // getLayout stays null until the text view has been laid out once, so before the first
        // layout pass the text is set but no scroll happens.
        if (movesView.getLayout() != null) {
            // FOCUS_DOWN scrolls to the end so the newest moves stay in view.
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

    private void updateVisibility() {
        if (!isAdded()) return;
        if (model == null) return;
        if (movesView == null) return;

        // GONE rather than INVISIBLE, so the hidden text takes no space; only the text view
        // changes and the scroll view stays as it is.
        movesView.setVisibility( model.isVisible() ? View.VISIBLE : View.GONE );
    }

    @Override
    public void onPropertyChanged(String key) {
        if (!isAdded()) return;

        switch (key) {
            case "moves": updateMoves(); break;
            case "movesVisible": updateVisibility(); break;
        }
    }
}
