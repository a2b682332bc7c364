/*
 * Shows the opening book moves offered by a view model as rows in a plain LinearLayout. The
 * adapter only builds row views and is not attached to any list widget. Each change rebuilds every
 * row. As in the moves panel, the view model must be set before onResume, which subscribes and
 * draws. onPause unsubscribes, and onDestroyView clears the layout and adapter that updateMoves
 * checks for.
 */
package com.calvelix.chess.fragments.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calvelix.chess.R;
import com.calvelix.chess.adapter.OpeningBookEntryAdapter;
import com.calvelix.chess.openingbook.BookEntry;
import com.calvelix.chess.viewmodel.PropertyListener;
import com.calvelix.chess.presenter.OpeningBookViewModel;

public class OpeningsFragment extends Fragment implements PropertyListener {
    private OpeningBookViewModel source;

    private LinearLayout moveList;

    private OpeningBookEntryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_openings, container, false);

        moveList = view.findViewById(R.id.game_openings_move_list);

        // Built here with the fragment's context and cleared in onDestroyView, so it exists only
        // alongside moveList.
        adapter = new OpeningBookEntryAdapter(getContext());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (source != null) {
            source.addStateListener(this);

            refresh();
        }
    }

    @Override
    public void onPause() {
        if (source != null) {
            source.removeStateListener(this);
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        moveList = null;
        adapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only stores the reference; subscription and the first draw happen in the next onResume.
     */
    public void setSource(OpeningBookViewModel source) {
        this.source = source;
    }

    private void refresh() {
        updateMoves();
    }

    private void updateMoves() {
        if (isAdded() && source != null && moveList != null) {
            Iterable<BookEntry> moves = source.getOpeningBookMoves();

            adapter.updateEntries(moves);
            adapter.notifyDataSetChanged();

            // Removes the old rows first, because otherwise each update would add its rows after
            // the previous ones.
            moveList.removeAllViews();

            int count = adapter.getCount();

            for (int i = 0; i < count; i++) {
                // Passes no convertView and no parent, so the adapter builds a fresh row for each
                // entry on every update.
                View view = adapter.getView(i, null, null);
                moveList.addView(view);
            }
        }
    }

    @Override
    public void onPropertyChanged(String property) {
        if (!isAdded()) {
            return;
        }

        switch (property) {
            case "openingBookMoves":
                updateMoves();
                break;

            default:
                break;
        }
    }
}
