/*
 * Builds the dialog that lets the user pick up to four engines to analyse a game, each with an
 * optional skill level, plus a think time per move. onCreate fills two parallel lists, engines and
 * engineNames: index 0 is a null "none" entry, and each later index holds one engine definition.
 * The four engine spinners share one adapter over engineNames, so a spinner position is also an
 * index into engines. Each spinner is tagged with its analyser slot, which lets the shared
 * selection listener call updateEngineSlot to show, fill or hide that slot's difficulty spinner.
 * The submit listener later reads these fields back from the same instance.
 */
package com.calvelix.chess.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.GameController;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.adapter.IntRangeAdapter;
import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.engine.PlayerType;
import com.calvelix.chess.engine.config.EngineConfig;
import com.calvelix.chess.game2.AbstractChessGame;

import java.util.ArrayList;
import java.util.List;

public class AnalysisGameDialog extends BaseChessDialog {

    /*
     * Logging
     */
    static final String LOG_TAG = "NewAnalysisGameDialog";

    /*
     * Game for which the analysis is requested
     */
    AbstractChessGame listener;

    /*
     * UI Components
     */
    Spinner engine1Spinner;
    Spinner engine2Spinner;
    Spinner engine3Spinner;
    Spinner engine4Spinner;

    Spinner engine1DifficultySpinner;
    Spinner engine2DifficultySpinner;
    Spinner engine3DifficultySpinner;
    Spinner engine4DifficultySpinner;

    EditText timePerMoveField;

    private TextView difficultyLabel;
    private Button submitButton;
    private Button cancelButton;

    private IntRangeAdapter engine1Adapter;
    private IntRangeAdapter engine2Adapter;
    private IntRangeAdapter engine3Adapter;
    private IntRangeAdapter engine4Adapter;

    /**
     * Parallel to engines: the name at an index describes the config at the same index, and the
     * submit listener maps a chosen name back to its config through this list.
     */
    List<String> engineNames = new ArrayList<>();
    /**
     * Index 0 is null for "none"; later entries follow the order in which the engine definitions
     * are listed.
     */
    List<EngineConfig> engines = new ArrayList<>();

    /**
     * Listeners are created at construction but only attached in onCreate, after the views exist.
     */
    private View.OnClickListener submitListener = new SubmitAnalysisClickListener(this);
    private AdapterView.OnItemSelectedListener engineSelectedListener = new EngineSpinnerSelectionListener(this);

    private View.OnClickListener cancelListener = v -> dismiss();

    public AnalysisGameDialog(Context context, GameController controller, AbstractChessGame rgame) {
        super(context, controller);
        listener = rgame;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_analysis_game_dialog);
        setTitle(R.string.dialog_new_analysis_game_title);

        // capture the UI components
        difficultyLabel = (TextView) findViewById(
                R.id.dialog_new_analysis_game_difficulty_label);

        engine1Spinner = (Spinner) findViewById(
                R.id.dialog_new_analysis_game_engine_1);
        engine2Spinner = (Spinner) findViewById(
                R.id.dialog_new_analysis_game_engine_2);
        engine3Spinner = (Spinner) findViewById(
                R.id.dialog_new_analysis_game_engine_3);
        engine4Spinner = (Spinner) findViewById(
                R.id.dialog_new_analysis_game_engine_4);

        engine1DifficultySpinner = (Spinner) findViewById(
                R.id.dialog_new_analysis_game_engine_1_difficulty);
        engine2DifficultySpinner = (Spinner) findViewById(
                R.id.dialog_new_analysis_game_engine_2_difficulty);
        engine3DifficultySpinner = (Spinner) findViewById(
                R.id.dialog_new_analysis_game_engine_3_difficulty);
        engine4DifficultySpinner = (Spinner) findViewById(
                R.id.dialog_new_analysis_game_engine_4_difficulty);

        timePerMoveField = (EditText) findViewById(
                R.id.dialog_new_analysis_game_time_per_move);

        submitButton = (Button) findViewById(
                R.id.dialog_new_analysis_game_submit_button);
        cancelButton = (Button) findViewById(
                R.id.dialog_new_analysis_game_cancel_button);

        // populate the available chess engines (null means no engine)
        engines.add(null);
        engineNames.add(getContext().getString(R.string.inline_none));

        // preferred may be null; then no engine is preselected and all four slots stay at "none".
        EngineConfig preferred = EngineManager.getPreferredEngine(getContext());
        int position = 0;
        // i starts at 1 because index 0 is taken by the "none" entry; for example, if the
        // preferred engine equals the third definition, position ends as 3. If several definitions
        // equal it, the last one wins.
        int i = 1;
        for (EngineConfig def : EngineManager.listDefinitions(getContext())) {
            EngineConfig nxt = def.clone();
            engines.add(nxt);
            engineNames.add(nxt.getFriendlyName());

            if (nxt.equals(preferred)) {
                position = i;
            }
            i++;
        }

        // initialize the UI
        ArrayAdapter<String> engineAdapter = new ArrayAdapter<>(
                getContext(),
                R.layout.spinner_item,
                engineNames);
        engineAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // One adapter serves all four spinners, so they always offer the same choices in the same
        // order.
        engine1Spinner.setAdapter(engineAdapter);
        engine2Spinner.setAdapter(engineAdapter);
        engine3Spinner.setAdapter(engineAdapter);
        engine4Spinner.setAdapter(engineAdapter);

        // The tag is how the shared selection listener learns which slot a spinner controls.
        engine1Spinner.setTag(PlayerType.FULL_ANALYSER_1);
        engine2Spinner.setTag(PlayerType.FULL_ANALYSER_2);
        engine3Spinner.setTag(PlayerType.FULL_ANALYSER_3);
        engine4Spinner.setTag(PlayerType.FULL_ANALYSER_4);

        engine1Spinner.setOnItemSelectedListener(engineSelectedListener);
        engine2Spinner.setOnItemSelectedListener(engineSelectedListener);
        engine3Spinner.setOnItemSelectedListener(engineSelectedListener);
        engine4Spinner.setOnItemSelectedListener(engineSelectedListener);

        // Every slot starts at "none"; the updateEngineSlot calls below hide all difficulty
        // spinners and the label to match.
        engine1Spinner.setSelection(0);
        engine2Spinner.setSelection(0);
        engine3Spinner.setSelection(0);
        engine4Spinner.setSelection(0);

        // Each slot has its own range adapter because each engine may have a different skill
        // range.
        engine1Adapter = new IntRangeAdapter(getContext(), false);
        engine2Adapter = new IntRangeAdapter(getContext(), false);
        engine3Adapter = new IntRangeAdapter(getContext(), false);
        engine4Adapter = new IntRangeAdapter(getContext(), false);

        engine1DifficultySpinner.setAdapter(engine1Adapter);
        engine2DifficultySpinner.setAdapter(engine2Adapter);
        engine3DifficultySpinner.setAdapter(engine3Adapter);
        engine4DifficultySpinner.setAdapter(engine4Adapter);

        updateEngineSlot(PlayerType.FULL_ANALYSER_1, null);
        updateEngineSlot(PlayerType.FULL_ANALYSER_2, null);
        updateEngineSlot(PlayerType.FULL_ANALYSER_3, null);
        updateEngineSlot(PlayerType.FULL_ANALYSER_4, null);

        // select the preferred engine as the first on the list
        if (preferred != null && position != 0) {
            // updateEngineSlot is called directly so slot 1's difficulty spinner reflects the
            // preferred engine at once, without waiting for the selection listener; position != 0
            // excludes the case where no definition matched.
            engine1Spinner.setSelection(position);
            updateEngineSlot(PlayerType.FULL_ANALYSER_1, preferred);
        }

        // button listeners
        submitButton.setOnClickListener(submitListener);
        cancelButton.setOnClickListener(cancelListener);
        // The field shows seconds, filled from the stored preference, which is 10 when unset.
        timePerMoveField.setText(Integer.toString(getDefaultThinkTime()));
    }

    /**
     * Reads the untimed think time preference as a string, defaulting to "10"; a stored value that
     * is not an integer makes parseInt throw NumberFormatException, which is not caught here.
     */
    final int getDefaultThinkTime() {
        String msThinkTime = PrefsHelper.getString2(getContext(),
                R.string.pref_engine_untimed_think_time, Integer.toString(10));
        return Integer.parseInt(msThinkTime);
    }

    /**
     * Maps a slot to its difficulty adapter; only the four FULL_ANALYSER types have one, and any
     * other type gets null.
     */
    private IntRangeAdapter getAdapter(PlayerType slot) {
        switch (slot) {
            case FULL_ANALYSER_1:
                return engine1Adapter;
            case FULL_ANALYSER_2:
                return engine2Adapter;
            case FULL_ANALYSER_3:
                return engine3Adapter;
            case FULL_ANALYSER_4:
                return engine4Adapter;
            default:
                // do nothing
        }

        // something very bad has happened here
        return (null);
    }

    /**
     * Same mapping as getAdapter, for the difficulty spinners.
     */
    private Spinner getDifficultySpinner(PlayerType slot) {
        switch (slot) {
            case FULL_ANALYSER_1:
                return engine1DifficultySpinner;
            case FULL_ANALYSER_2:
                return engine2DifficultySpinner;
            case FULL_ANALYSER_3:
                return engine3DifficultySpinner;
            case FULL_ANALYSER_4:
                return engine4DifficultySpinner;
            default:
                // do nothing
        }

        // something very bad has happened here
        return (null);
    }

    // make sure that UI uses difficulty if the engine supports it
    void updateEngineSlot(PlayerType slot, EngineConfig engine) {
        // A null engine means "none": the slot's difficulty spinner is hidden and its adapter
        // emptied. Otherwise the spinner is shown only for engines that have a skill level.
        if (engine != null) {
            boolean isEngineChallengeable = engine.hasSkillLevel();

            getDifficultySpinner(slot).setVisibility(
                    isEngineChallengeable ? View.VISIBLE : View.GONE);

            if (isEngineChallengeable) {
                int engineMinDifficulty = engine.getMinSkillLevel();
                int engineMaxDifficulty = engine.getMaxSkillLevel();

                // populateRange fills the adapter with the engine's min to max levels and returns
                // the position of the engine's current level, or -1 when it is not in the list;
                // the selection is only moved when it is found.
                int position = getAdapter(slot).populateRange(
                        engineMinDifficulty, engineMaxDifficulty, engine.getSkillLevel());

                if (position != -1) {
                    getDifficultySpinner(slot).setSelection(position);
                }
            } else {
                // Emptied so the hidden spinner keeps no levels from an engine chosen earlier.
                getAdapter(slot).clear();
            }
        } else {
            getDifficultySpinner(slot).setVisibility(View.GONE);
            getAdapter(slot).clear();
        }

        // Called after every fill or clear so the spinner redraws from the adapter's new contents.
        // The shared label is then shown when at least one of the four difficulty spinners is
        // visible; for example, a skill-level engine in slot 3 keeps it visible while the other
        // slots are "none".
        getAdapter(slot).notifyDataSetChanged();

        // set the visibility of the difficulty chooser
        difficultyLabel.setVisibility(
                getDifficultySpinner(PlayerType.FULL_ANALYSER_1).getVisibility() == View.VISIBLE ||
                        getDifficultySpinner(PlayerType.FULL_ANALYSER_2).getVisibility() == View.VISIBLE ||
                        getDifficultySpinner(PlayerType.FULL_ANALYSER_3).getVisibility() == View.VISIBLE ||
                        getDifficultySpinner(PlayerType.FULL_ANALYSER_4).getVisibility() == View.VISIBLE ?
                        View.VISIBLE : View.GONE);
    }
}
