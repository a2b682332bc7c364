/*
 * Shows the comment text held by a CommentPresenter in one text view and hands taps on the edit
 * button to the presenter's comment dialog. The presenter is injected with setModel. Between
 * onResume and onPause the fragment is registered as a property listener and redraws the text when
 * the "comment" key changes. Views are bound in onCreateView and dropped in onDestroyView, so each
 * update first checks that the fragment is added and the view still exists.
 */
package com.calvelix.chess.fragments.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.viewmodel.PropertyListener;
import com.calvelix.chess.presenter.CommentPresenter;

public class CommentaryFragment extends Fragment implements PropertyListener {
    /**
     * Set only through setModel; while it is null, resume registers nothing and the edit button
     * does nothing.
     */
    private CommentPresenter model;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate( R.layout.fragment_game_commentary, container, false );
        commentView = (TextView) fragmentView.findViewById( R.id.game_commentary_comment );
        editButton = (ImageButton) fragmentView.findViewById( R.id.game_commentary_edit_button );
        editButton.setOnClickListener( editClickListener );
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (model != null) {
            // Listening happens only while resumed, and updateAll then pulls the current comment,
            // so a change made while paused is still shown.
            model.addStateListener( this );
            updateAll();
        }
    }

    @Override
    public void onPause() {
        if (model != null) {
            // Unregistering before super.onPause keeps property callbacks from reaching a paused
            // fragment.
            model.removeStateListener( this );
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the click listener and both view fields lets the destroyed view hierarchy be
        // released while the fragment instance lives on.
        editButton.setOnClickListener( null );
        commentView = null;
        editButton = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private TextView commentView;
    private ImageButton editButton;
    private View.OnClickListener editClickListener = (view) -> {
        if (model != null) {
            model.showCommentDialog();
        }
    };

    /**
     * Takes effect for listening only at the next onResume; a presenter set while already resumed
     * is not registered until then.
     */
    public void setModel(CommentPresenter model) {
        this.model = model;
    }

    private void updateAll() {
        updateText();
    }

    private void updateText() {
        if (!isAdded()) return;
        if (model == null) return;
        if (commentView == null) return;

        commentView.setText( model.getComment() );
    }

    @Override
    public void onPropertyChanged(String key) {
        if (!isAdded()) return;

        switch (key) {
            case "comment": updateText(); break;
        }
    }
}
