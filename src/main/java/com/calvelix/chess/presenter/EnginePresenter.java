/*
 * Tracks the engine's search output for display. isVisible decides whether the panel applies to
 * the current session game. ANALYSIS_INFO_CHANGED events deliver a SearchInfo in arg0 and the
 * engine name in arg1, which updateAnalysisInfo turns into the active flag, the name and the info.
 * A game change clears all three. saveState and restoreState carry them across a Bundle round
 * trip.
 */
package com.calvelix.chess.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.engine.SearchInfo;
import com.calvelix.chess.game2.AnalysisChessGame;
import com.calvelix.chess.game2.GameEvent;
import com.calvelix.chess.game2.LocalChessGame;
import com.google.common.base.Objects;

public class EnginePresenter extends BasePresenter {
    private boolean active;
    private String engineName;
    private SearchInfo engineInfo;

    public EnginePresenter(Activity activity) {
        super(activity);
    }

    /**
     * A complete game or an analysis game always shows the panel. A local game shows it only if
     * the show-engine-thinking preference is on, which it is by default. Any other game type, or
     * no session, hides it.
     */
    public boolean isVisible() {
        if (isSessionActive()) {
            if (getSessionGame().isComplete()) {
                return true;
            } else if (getSessionGame() instanceof AnalysisChessGame) {
                return true;
            } else if (getSessionGame() instanceof LocalChessGame) {
                return PrefsHelper.getBoolean2(activity, R.string.pref_board_layout_show_engine_thinking, true);
            }
        }

        return false;
    }

    public boolean isActive() {
        return active;
    }

    public String getEngineName() {
        return engineName;
    }

    private void setActive(final boolean active) {
        if (this.active != active) {
            this.active = active;
            notifyPropertyChanged("active");
        }
    }

    private void setEngineName(final String engineName) {
        if (!Objects.equal(this.engineName, engineName)) {
            this.engineName = engineName;
            notifyPropertyChanged("engineName");
        }
    }

    public SearchInfo getEngineInfo() {
        return engineInfo;
    }

    /**
     * A non-null info with zero nodes, zero nodes per second and no principal variation is
     * dropped, and the previous info stays on display. Null is always accepted, which is how the
     * info gets cleared.
     */
    private void setEngineInfo(final SearchInfo engineInfo) {
        if (!Objects.equal(this.engineInfo, engineInfo)) {
            if (engineInfo == null || engineInfo.getNodes() > 0 || engineInfo.getNodesPerSecond() > 0 || engineInfo.hasPrincipalVariation()) {
                this.engineInfo = engineInfo;
                notifyPropertyChanged("engineInfo");
            }
        }
    }

    @Override
    protected void onGameChanged() {
        notifyPropertyChanged("visible");
        setActive(false);
        setEngineName(null);
        setEngineInfo((SearchInfo) null);
    }

    @Override
    protected void onGameEvent(GameEvent event, Object arg0, Object arg1) {
        super.onGameEvent(event, arg0, arg1);

        switch (event) {
            case ANALYSIS_INFO_CHANGED:
                updateAnalysisInfo((SearchInfo) arg0, (String) arg1);
                break;
        }
    }

    /**
     * When the panel is visible but the info or name is missing, the presenter only turns
     * inactive, and the last name and info remain shown. When the panel is hidden, all three are
     * cleared.
     */
    private void updateAnalysisInfo(SearchInfo searchInfo, String engineName) {
        if (isVisible()) {
            if (searchInfo != null && engineName != null) {
                setActive(true);
                setEngineName(engineName);
                setEngineInfo(searchInfo);
            } else {
                setActive(false);
            }
        } else {
            setActive(false);
            setEngineName(null);
            setEngineInfo((SearchInfo) null);
        }
    }

    @Override
    public Bundle saveState() {
        Bundle state = super.saveState();

        // engineInfo is written only when non-null, so restoreState uses containsKey to tell "no
        // info" apart from a stored one.
        state.putBoolean("active", active);
        state.putString("engineName", engineName);
        if (engineInfo != null) {
            state.putBundle("engineInfo", engineInfo.toBundle());
        }

        return state;
    }

    @Override
    public void restoreState(Bundle state) {
        super.restoreState(state);

        // The fields are set directly, without notifications; if the bundle holds no engineInfo,
        // the current value is kept.
        active = state.getBoolean("active");
        engineName = state.getString("engineName");
        if (state.containsKey("engineInfo")) {
            engineInfo = new SearchInfo(state.getBundle("engineInfo"));
        }
    }
}
