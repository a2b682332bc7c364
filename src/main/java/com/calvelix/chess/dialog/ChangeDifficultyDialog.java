/*
 * Shows a dialog that lets the user pick a new strength level for one player's engine during a
 * game. onCreate inflates the layout and binds the spinner to difficultyOptions through an
 * IntRangeAdapter. open() must then be called: it shows the dialog, fills in the role and engine
 * name, adds one LevelItem for each level from the engine's minimum to its maximum, and preselects
 * the current level. Submit passes the chosen level to the game, which may refuse it, and both
 * buttons close the dialog.
 */
package com.calvelix.chess.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.calvelix.chess.R;
import com.calvelix.chess.ChessLabels;
import com.calvelix.chess.GameController;
import com.calvelix.chess.adapter.IntRangeAdapter;
import com.calvelix.chess.adapter.LevelItem;
import com.calvelix.chess.engine.PlayerType;
import com.calvelix.chess.game2.AbstractChessGame;

import java.util.ArrayList;
import java.util.List;

/**
 * User interface dialog for changing the strength of a board engine during a game.
 *
 */
public class ChangeDifficultyDialog extends BaseChessDialog {

    private Button cancelButton;

    private EditText roleText;
    private EditText nameText;

    private Spinner difficultySpinner;

    /**
     * Backing list shared with difficultyAdapter; open() appends to it and then notifies the
     * adapter so the spinner shows the new items.
     */
    private List<LevelItem> difficultyOptions = new ArrayList<LevelItem>();

    /**
     * Set by open() and read by submitListener, so submit works only after open() has run.
     */
    private AbstractChessGame game;
    private PlayerType player;

    private Button submitButton;

    private IntRangeAdapter difficultyAdapter;

    public ChangeDifficultyDialog(Context context, GameController gameController) {
        super(context, gameController);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_difficulty_dialog);
        setTitle(R.string.dialog_change_difficulty_title);

        roleText = (EditText)findViewById(R.id.dialog_change_difficulty_engine_role);
        nameText = (EditText)findViewById(R.id.dialog_change_difficulty_engine_name);
        difficultySpinner = (Spinner)findViewById(R.id.dialog_change_difficulty_spinner);

        submitButton = (Button)findViewById(R.id.dialog_change_difficulty_submit_button);
        cancelButton = (Button)findViewById(R.id.dialog_change_difficulty_cancel_button);

        difficultyAdapter = new IntRangeAdapter(this.getContext(), false, difficultyOptions);
        difficultySpinner.setAdapter(difficultyAdapter);

        submitButton.setOnClickListener(submitListener);
        cancelButton.setOnClickListener(cancelListener);
    }

    /**
     * show() comes first because Dialog runs onCreate on the first show, and onCreate is where
     * roleText, nameText and the adapter are assigned; calling setText before that would
     * dereference null fields.
     */
    public void open(AbstractChessGame game, PlayerType player) {
        super.show();

        this.game = game;
        this.player = player;

        roleText.setText(ChessLabels.describePlayerRole(getContext(), player));
        nameText.setText(game.getEngineName(player));

        int iterator = 0;

        int minLevel = game.getEngineMinLevel(player);
        int maxLevel = game.getEngineMaxLevel(player);
        // Spinner position of the engine's current level, left at -1 if that level is outside
        // min..max. For example, min 1, max 5 and current level 3 give position 2.
        int currentLevel = -1;

        for(int level = minLevel; level <= maxLevel; level++) {
            difficultyOptions.add(new LevelItem(getContext(), level, minLevel, maxLevel));
            if(game.getEngineLevel(player) == level) {
                currentLevel = iterator;
            }
            iterator++;
        }

        difficultyAdapter.notifyDataSetChanged();

        // When no item matches the current level, the spinner keeps its default selection.
        if(currentLevel != -1) {
            difficultySpinner.setSelection(currentLevel);
        }
    }

    private android.view.View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            LevelItem level = (LevelItem)difficultySpinner.getSelectedItem();
            // A null selection (an empty list) or an engine that isn't editable skips the change,
            // but the dialog still closes below.
            if(level != null && game.isEngineEditable(player)) {

                services.trackEvent("board_event", "change_difficulty");

                // setEngineLevelIfAllowed leaves the final decision to the game, so the level may
                // stay unchanged even after the event is tracked.
                game.setEngineLevelIfAllowed(player, level.getLevel());

            }
            dismiss();
        }
    };

    private android.view.View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };
}
