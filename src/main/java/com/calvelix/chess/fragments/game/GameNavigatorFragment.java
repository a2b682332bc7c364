/*
 * Shows five playback buttons (first, previous, play/pause, next, last) that drive a
 * PlaybackViewModel set through setController. A click calls the matching navigation method on the
 * controller. In the other direction, the fragment listens to the controller while resumed: each
 * button is enabled from one of the controller's can-flags, visibility follows isVisible, and the
 * play/pause icon follows canPlay and canPause. onResume runs a full refresh, and
 * onPropertyChanged updates only the button tied to the changed property.
 */
package com.calvelix.chess.fragments.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.calvelix.chess.R;
import com.calvelix.chess.viewmodel.PropertyListener;
import com.calvelix.chess.presenter.PlaybackViewModel;

public class GameNavigatorFragment extends Fragment implements PropertyListener {
    /**
     * Null until setController is called; each click handler checks for null, so clicks before
     * that do nothing.
     */
    private PlaybackViewModel controller;

    private ImageButton firstMoveButton;
    private ImageButton prevMoveButton;
    private ImageButton playPauseButton;
    private ImageButton nextMoveButton;
    private ImageButton lastMoveButton;

    private View.OnClickListener firstMoveListener = view -> { if (controller != null) controller.gotoFirstMove(); };
    private View.OnClickListener prevMoveListener = view -> { if (controller != null) controller.gotoPrevMove(); };
    /**
     * Play takes precedence: when both play and pause are allowed the click plays, and when
     * neither is allowed it does nothing.
     */
    private View.OnClickListener playPauseListener = view -> { if (controller != null) { if (controller.canPlay()) controller.play(); else if (controller.canPause()) controller.pause(); } };
    private View.OnClickListener nextMoveListener = view -> { if (controller != null) controller.gotoNextMove(); };
    private View.OnClickListener lastMoveListener = view -> { if (controller != null) controller.gotoLastMove(); };

    public GameNavigatorFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_navigator, container, false);

        firstMoveButton = view.findViewById(R.id.game_navigator_first_move_button);
        prevMoveButton = view.findViewById(R.id.game_navigator_prev_move_button);
        playPauseButton = view.findViewById(R.id.game_navigator_play_pause_button);
        nextMoveButton = view.findViewById(R.id.game_navigator_next_move_button);
        lastMoveButton = view.findViewById(R.id.game_navigator_last_move_button);

        // All five ids must exist in the layout, since findViewById would return null and these
        // calls would throw.
        firstMoveButton.setOnClickListener(firstMoveListener);
        prevMoveButton.setOnClickListener(prevMoveListener);
        playPauseButton.setOnClickListener(playPauseListener);
        nextMoveButton.setOnClickListener(nextMoveListener);
        lastMoveButton.setOnClickListener(lastMoveListener);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration and the first refresh happen only when a controller is already set, so a
        // controller assigned later shows no state until the next resume.
        if (controller != null) {
            controller.addStateListener(this);
            refresh();
        }
    }

    @Override
    public void onPause() {
        // Unregistering before the superclass call stops state callbacks while the fragment is
        // paused.
        if (controller != null) {
            controller.removeStateListener(this);
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the click handlers before dropping the button references so the old views hold no
        // reference to this fragment's listeners.
        firstMoveButton.setOnClickListener(null);
        prevMoveButton.setOnClickListener(null);
        playPauseButton.setOnClickListener(null);
        nextMoveButton.setOnClickListener(null);
        lastMoveButton.setOnClickListener(null);

        firstMoveButton = null;
        prevMoveButton = null;
        playPauseButton = null;
        nextMoveButton = null;
        lastMoveButton = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setController(PlaybackViewModel controller) {
        this.controller = controller;
    }

    /**
     * The update methods use controller without a null check, so they depend on a controller being
     * set, which onResume ensures before calling this.
     */
    private void refresh() {
        updateVisibility();
        updateFirstMoveEnabled();
        updatePrevMoveEnabled();
        updatePlayPauseButton();
        updateNextMoveEnabled();
        updateLastMoveEnabled();
    }

    private void updateVisibility() {
        if (isAdded() == false) {
            return;
        }

        // GONE rather than INVISIBLE, so hidden buttons take up no layout space; all five always
        // share the same visibility.
        int visibility = (controller.isVisible()) ? View.VISIBLE : View.GONE;
        firstMoveButton.setVisibility(visibility);
        prevMoveButton.setVisibility(visibility);
        playPauseButton.setVisibility(visibility);
        nextMoveButton.setVisibility(visibility);
        lastMoveButton.setVisibility(visibility);
    }

    private void updateFirstMoveEnabled() {
        if (isAdded() == false) {
            return;
        }

        firstMoveButton.setEnabled(controller.canGotoFirstMove());
    }

    private void updatePrevMoveEnabled() {
        if (isAdded() == false) {
            return;
        }

        prevMoveButton.setEnabled(controller.canGotoPrevMove());
    }

    /**
     * Picks the enabled state and icon from the two flags: canPlay true gives an enabled play
     * icon, canPlay false with canPause true gives an enabled pause icon, and both false gives a
     * disabled play icon.
     */
    private void updatePlayPauseButton() {
        if (isAdded() == false) {
            return;
        }

        if (controller.canPlay()) {
            playPauseButton.setEnabled(true);
            playPauseButton.setImageResource(R.drawable.ic_action_play);
        }
        else if (controller.canPause()) {
            playPauseButton.setEnabled(true);
            playPauseButton.setImageResource(R.drawable.ic_action_pause);
        }
        else {
            playPauseButton.setEnabled(false);
            playPauseButton.setImageResource(R.drawable.ic_action_play);
        }
    }

    private void updateNextMoveEnabled() {
        if (isAdded() == false) {
            return;
        }

        nextMoveButton.setEnabled(controller.canGotoNextMove());
    }

    private void updateLastMoveEnabled() {
        if (isAdded() == false) {
            return;
        }

        lastMoveButton.setEnabled(controller.canGotoLastMove());
    }

    @Override
    public void onPropertyChanged(String propertyName) {
        if (isAdded() == false) {
            return;
        }

        // Each property name updates only its own button; names not listed are ignored.
        switch (propertyName) {
            case "visible": updateVisibility(); break;

            case "canGotoFirstMove": updateFirstMoveEnabled(); break;
            case "canGotoPrevMove": updatePrevMoveEnabled(); break;
            // Both flags map to one update because a single button reflects the play and pause
            // states together.
            case "canPlay":
            case "canPause": updatePlayPauseButton(); break;
            case "canGotoNextMove": updateNextMoveEnabled(); break;
            case "canGotoLastMove": updateLastMoveEnabled(); break;
        }
    }
}
