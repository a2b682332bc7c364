/*
 * Shows an EnginePresenter's engine name, an active/idle status line, and the node count, nodes
 * per second and principal variation from its latest search info. The presenter is injected with
 * setModel. From onResume to onPause the fragment listens for the "active", "engineName" and
 * "engineInfo" keys and refreshes only the affected views, and onResume also pulls every value
 * once through updateAll. View references live from onCreateView to onDestroyView, and each update
 * returns early when the fragment is detached or has no presenter.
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
import com.calvelix.chess.engine.SearchInfo;
import com.calvelix.chess.viewmodel.PropertyListener;
import com.calvelix.chess.presenter.EnginePresenter;

public class EngineFragment extends Fragment implements PropertyListener {

    private EnginePresenter model;
    private TextView nameView;
    private TextView statusView;
    private TextView nodesView;
    private TextView nodesPerSecView;
    private TextView pvView;
    private ImageButton variationButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate( R.layout.fragment_game_engine, container, false );
        nameView = (TextView) fragmentView.findViewById( R.id.game_engine_name );
        statusView = (TextView) fragmentView.findViewById( R.id.game_engine_status );
        nodesView = (TextView) fragmentView.findViewById( R.id.game_engine_nodes );
        nodesPerSecView = (TextView) fragmentView.findViewById( R.id.game_engine_nodes_per_sec );
        pvView = (TextView) fragmentView.findViewById( R.id.game_engine_pv );
        variationButton = (ImageButton) fragmentView.findViewById( R.id.game_engine_variation_button);
        // The button is hidden as soon as the layout is inflated, and nothing in this class makes
        // it visible again; the null check lets a layout leave it out.
        if (variationButton != null) {
            variationButton.setVisibility( View.GONE );
        }
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (model != null) {
            model.addStateListener( this );
            // Changes made while paused were not delivered, so the whole state is pulled once on
            // resume.
            updateAll();
        }
    }

    @Override
    public void onPause() {
        if (model != null) {
            // Removed before super.onPause so no property callback reaches a pausing fragment.
            model.removeStateListener( this );
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        nameView = null;
        statusView = null;
        nodesView = null;
        nodesPerSecView = null;
        pvView = null;
        variationButton = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setModel(EnginePresenter model) {
        this.model = model;
    }

    private void updateAll() {
        // The status line reads the engine name straight from the presenter, so running it before
        // updateName does not change the result.
        updateStatus();
        updateName();
        updateNodes();
    }

    private void updateName() {
        if (!isAdded()) return;
        if (model == null) return;
        if (nameView == null) return;
        nameView.setText( model.getEngineName() );
    }

    private void updateStatus() {
        if (!isAdded()) return;
        if (model == null) return;
        // Picks the active or idle string resource from model.isActive().
        String status = getString( model.isActive() ? R.string.fragment_game_engine_status_active :
                                                      R.string.fragment_game_engine_status_idle );
        // A null or empty engine name blanks the status line instead of showing active or idle;
        // for example, name "" with isActive true gives "".
        statusView.setText( (model.getEngineName() == null) || model.getEngineName().isEmpty() ? "" : status);
    }

    private void updateNodes() {
        if (!isAdded()) return;
        if (model == null) return;

        SearchInfo info = model.getEngineInfo();
        // With no search info yet, the three views keep whatever text they already had rather than
        // being cleared.
        if (info == null) return;
        // Each view is null-checked on its own, so a layout without one of them still shows the
        // others.
        if (nodesView != null) {
            // The node count and the rate are format arguments to string resources, which supply
            // the surrounding text.
            nodesView.setText( getString( R.string.fragment_game_engine_nodes,info.getNodes() ) );
        }
        if (nodesPerSecView != null) {
            nodesPerSecView.setText( getString( R.string.fragment_game_engine_nodes_per_sec,info.getNodesPerSecond() ) );
        }
        if (pvView != null) {
            pvView.setText( info.getPrincipalVariation() );
        }
    }

    @Override
    public void onPropertyChanged(String key) {
        if (!isAdded()) return;

        // Each key refreshes the views that depend on it. The status line also depends on the
        // name, so it is refreshed on "active", on "engineName" and in updateAll.
        switch (key) {
            case "active": updateStatus(); break;
            case "engineName": updateName(); updateStatus(); break;
            case "engineInfo": updateNodes(); break;
        }
    }
}
