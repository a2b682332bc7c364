/*
 * Shows a dialog for replacing one player's engine during a game with another installed engine
 * definition. onCreate inflates the layout and binds the spinner to engineNames. open() shows the
 * dialog, fills in the role and the current engine name, and fills engineNames and engines in
 * parallel from EngineManager, preselecting the preferred engine. The submit and cancel listeners
 * are separate classes that read this dialog's package-visible fields.
 */
package com.calvelix.chess.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.calvelix.chess.R;
import com.calvelix.chess.ChessLabels;
import com.calvelix.chess.GameController;
import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.engine.PlayerType;
import com.calvelix.chess.engine.config.EngineConfig;
import com.calvelix.chess.game2.AbstractChessGame;

import java.util.ArrayList;
import java.util.List;

/**
 * User interface dialog for changing the engine of a board player during a game.
 *
 */
public class ChangeEngineDialog extends BaseChessDialog {

    private Button cancelButton;

    private EditText roleText;
    private EditText currentNameText;
    /**
     * Package-visible, like engines, game and player, so ChangeEngineSubmitListener can read the
     * chosen position and apply the matching config.
     */
    Spinner newNameSpinner;

    private List<String> engineNames = new ArrayList<>();
    /**
     * Holds the configs in the same order as engineNames, so one spinner position indexes both
     * lists.
     */
    List<EngineConfig> engines = new ArrayList<>();

    AbstractChessGame game;
    PlayerType player;

    private Button submitButton;

    private ArrayAdapter<String> nameAdapter;

    public ChangeEngineDialog(Context context, GameController gameController) {
        super(context, gameController);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_engine_dialog);
        setTitle(R.string.dialog_change_engine_title);

        roleText = (EditText)findViewById(R.id.dialog_change_engine_role);
        currentNameText = (EditText)findViewById(R.id.dialog_change_engine_current_name);
        newNameSpinner = (Spinner)findViewById(R.id.dialog_change_engine_new_name_spinner);

        submitButton = (Button)findViewById(R.id.dialog_change_engine_submit_button);
        cancelButton = (Button)findViewById(R.id.dialog_change_engine_cancel_button);

        nameAdapter = new ArrayAdapter<String>(this.getContext(), R.layout.spinner_item, engineNames);
        nameAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        newNameSpinner.setAdapter(nameAdapter);

        submitButton.setOnClickListener(submitListener);
        cancelButton.setOnClickListener(cancelListener);
    }

    /**
     * show() runs first because onCreate, which assigns the views and nameAdapter used below, runs
     * on the first show.
     */
    public void open(AbstractChessGame game, PlayerType player) {
        super.show();

        this.game = game;
        this.player = player;

        roleText.setText(ChessLabels.describePlayerRole(getContext(), player));
        currentNameText.setText(game.getEngineName(player));

        int iterator = 0;
        // Stays 0, the first listed engine, when no definition equals the preferred engine.
        int currentItem = 0;

        EngineConfig preferred = EngineManager.getPreferredEngine(getContext());

        for(EngineConfig engine : EngineManager.listDefinitions(getContext())) {
            // The list keeps what clone() returns rather than the definition from EngineManager,
            // and it is this clone that the submit listener hands to the game.
            EngineConfig clonedEngine = engine.clone();
            engines.add(clonedEngine);

            engineNames.add(clonedEngine.getFriendlyName());
            if(clonedEngine.equals(preferred)) {
                currentItem = iterator;
            }
            iterator++;
        }

        nameAdapter.notifyDataSetChanged();

        if(currentItem != -1) {
            newNameSpinner.setSelection(currentItem);
        }
    }

    private android.view.View.OnClickListener submitListener = new ChangeEngineSubmitListener(this);

    private android.view.View.OnClickListener cancelListener = new ChangeEngineCancelListener(this);
}
