/*
 * Handles the analysis dialog's submit button. It reads the four engine and level choices and the
 * think time, then closes the dialog. When a game listener is set, it turns each chosen engine
 * into an EnginePlayer for its analyser slot and starts the analysis of the dialog's game with
 * them. Slots left at "none" add no player, so the list may hold zero to four entries.
 */
package com.calvelix.chess.dialog;

import android.util.Log;
import android.view.View;

import com.calvelix.chess.adapter.LevelItem;
import com.calvelix.chess.engine.PlayerType;
import com.calvelix.chess.engine.config.EngineConfig;
import com.calvelix.chess.game2.EnginePlayer;

import java.util.ArrayList;
import java.util.List;

class SubmitAnalysisClickListener implements View.OnClickListener {

    final AnalysisGameDialog dialog;

    SubmitAnalysisClickListener(AnalysisGameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The spinners hold names, not configs; the names are mapped back to configs further down.
        String engine1Name = (String) dialog.engine1Spinner.getSelectedItem();
        String engine2Name = (String) dialog.engine2Spinner.getSelectedItem();
        String engine3Name = (String) dialog.engine3Spinner.getSelectedItem();
        String engine4Name = (String) dialog.engine4Spinner.getSelectedItem();

        // A difficulty spinner whose adapter was emptied has no selection and returns null here.
        LevelItem engine1Level = (LevelItem) dialog.engine1DifficultySpinner.getSelectedItem();
        LevelItem engine2Level = (LevelItem) dialog.engine2DifficultySpinner.getSelectedItem();
        LevelItem engine3Level = (LevelItem) dialog.engine3DifficultySpinner.getSelectedItem();
        LevelItem engine4Level = (LevelItem) dialog.engine4DifficultySpinner.getSelectedItem();

        // The field holds seconds, so 30 becomes 30000 ms. If it does not parse, the value from
        // getDefaultThinkTime is used, also in seconds.
        int msMaxThinkTime = dialog.getDefaultThinkTime() * 1000;
        try {
            msMaxThinkTime =
                    Integer.parseInt(dialog.timePerMoveField.getText().toString()) * 1000;
        } catch (Exception ex) {
            Log.w(AnalysisGameDialog.LOG_TAG, "Unable to parse black maximum think time.");
        }

        // The dialog is dismissed even when no listener is set, in which case nothing is started.
        dialog.dismiss();

        if (dialog.gameListener != null) {
            // indexOf finds the first matching name, so "none" maps to index 0 and its null
            // config, and two engines with the same name both map to the first.
            EngineConfig engine1def =
                    dialog.engines.get(dialog.engineNames.indexOf(engine1Name));
            EngineConfig engine2def =
                    dialog.engines.get(dialog.engineNames.indexOf(engine2Name));
            EngineConfig engine3def =
                    dialog.engines.get(dialog.engineNames.indexOf(engine3Name));
            EngineConfig engine4def =
                    dialog.engines.get(dialog.engineNames.indexOf(engine4Name));

            List<EnginePlayer> engines = new ArrayList<>();
            if (engine1def != null) {
                engines.add(createEngineJob(engine1def,
                        PlayerType.FULL_ANALYSER_1,
                        engine1Level, msMaxThinkTime));
            }

            if (engine2def != null) {
                engines.add(createEngineJob(engine2def,
                        PlayerType.FULL_ANALYSER_2,
                        engine2Level, msMaxThinkTime));
            }

            if (engine3def != null) {
                engines.add(createEngineJob(engine3def,
                        PlayerType.FULL_ANALYSER_3,
                        engine3Level, msMaxThinkTime));
            }

            if (engine4def != null) {
                engines.add(createEngineJob(engine4def,
                        PlayerType.FULL_ANALYSER_4,
                        engine4Level, msMaxThinkTime));
            }

            // All players share the same think time, which is also passed on its own.
            dialog.gameListener.startAnalysisGame(dialog.listener, engines, msMaxThinkTime);
        }
    }

    /**
     * The level chosen in the spinner overrides the config's skill level; with no level the
     * config's own value is used, e.g. a config at level 8 with no selection gives 8. Input that
     * is not an EngineConfig yields null, but every call here passes an EngineConfig.
     */
    private EnginePlayer createEngineJob(Object engine, PlayerType slot, LevelItem level, int msThinkTime) {
        if (engine instanceof EngineConfig) {
            EngineConfig econfig = (EngineConfig) engine;
            int levelValue = econfig.getSkillLevel();
            if (level != null) {
                levelValue = level.getLevel();
            }

            return new EnginePlayer(dialog.getContext(), slot, econfig, null, levelValue, msThinkTime, -1L, -1L, true);
        }
        return null;
    }
}
