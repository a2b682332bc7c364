/*
 * Shows a presenter's move list as HTML text in a scrolling view and keeps it in step with that
 * presenter. The presenter is handed in through setModel. The fragment subscribes and redraws in
 * onResume and unsubscribes in onPause, so changes only arrive while it is resumed. Property names
 * passed to onPropertyChanged decide whether to re-render and re-scroll the text or only toggle
 * its visibility. View references are cleared in onDestroyView, which is why every update checks
 * them first.
 */
package com.calvelix.chess.fragments.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.game.MoveText;
import com.calvelix.chess.viewmodel.PropertyListener;
import com.calvelix.chess.presenter.MoveListPresenter;

public class GameMovesFragment extends Fragment implements PropertyListener {
    private MoveListPresenter model;

    private ScrollView scrollView;
    private TextView movesText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_moves, container, false);

        scrollView = view.findViewById(R.id.game_moves_scroll_view);
        movesText = view.findViewById(R.id.game_moves_text);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (model != null) {
            model.addStateListener(this);

            refresh();
        }
    }

    @Override
    public void onPause() {
        if (model != null) {
            model.removeStateListener(this);
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the destroyed view hierarchy; updateMoves and updateVisibility skip their work
        // once movesText is null, and that null check also covers scrollView because both are
        // cleared together.
        scrollView = null;
        movesText = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only stores the reference, so call it before onResume. A model set while the fragment is
     * already resumed is neither subscribed nor drawn until the next resume.
     */
    public void setModel(MoveListPresenter model) {
        this.model = model;
    }

    private void refresh() {
        updateMoves();
        updateVisibility();
    }

    private void updateMoves() {
        if (isAdded() && model != null && movesText != null) {
            if (model.getMoveList() != null) {
                MoveText moveText = model.getMoveList();

                // getText returns HTML markup, which is converted to styled text here.
                movesText.setText(Html.fromHtml(moveText.getText()));

                if (movesText.getLayout() != null) {
                    // center the line holding the current position in the scroll view
                    int lineNumber = movesText.getLayout().getLineForOffset(moveText.getPosition());
                    int lineHeight = movesText.getLineHeight();

                    scrollView.smoothScrollTo(0, (int) ((lineNumber + 0.5) * lineHeight) - scrollView.getHeight() / 2);
                } else {
                    // Before the first layout pass there is no Layout to map the position to a
                    // line, so it falls back to showing the end of the text.
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }
        }
    }

    private void updateVisibility() {
        if (isAdded() && model != null) {
            if (movesText != null) {
                movesText.setVisibility(model.isMovesVisible() ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onPropertyChanged(String property) {
        // Events can arrive after the fragment is detached, when there is no view to update.
        if (!isAdded()) {
            return;
        }

        switch (property) {
            case "moves":
                updateMoves();
                break;

            case "movesVisible":
                updateVisibility();
                break;

            default:
                break;
        }
    }
}
