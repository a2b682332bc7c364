/*
 * Form for setting up a new tournament that is returned to the calling activity as a bundled
 * TournamentConfig. initViews binds every field and fills it with the defaults of
 * TournamentManager.createNewTournament. It also hooks the engine list, the level spinner and the
 * PGN file button, which opens FileSelectActivity with request code 1. Menu actions arrive either
 * from a secondary toolbar in the layout or from the options menu, and both go through
 * onOptionsItemSelected. On create, the form is parsed into a TournamentConfigImpl and checked.
 * Only then is it put in the result intent and the activity finishes.
 */
package com.calvelix.chess.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.calvelix.chess.ChessError;
import com.calvelix.chess.ChessException;
import com.calvelix.chess.R;
import com.calvelix.chess.adapter.TournamentEngineAdapter;
import com.calvelix.chess.dialog.NewTournamentEngineDialog;
import com.calvelix.chess.tournament.EngineEntry;
import com.calvelix.chess.tournament.EngineEntryImpl;
import com.calvelix.chess.tournament.TournamentConfig;
import com.calvelix.chess.tournament.TournamentConfigImpl;
import com.calvelix.chess.tournament.TournamentLevel;
import com.calvelix.chess.tournament.TournamentManager;
import com.calvelix.chess.tournament.TournamentMode;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewTournamentActivity extends ChessBaseActivity implements Toolbar.OnMenuItemClickListener {
    // required form data
    private EditText nameInput;
    private EditText pgnPathInput;
    private ImageButton pgnButton;
    private EditText roundsInput;
    private Spinner modeSpinner;
    private Spinner levelSpinner;

    // regular tournament parameters
    private EditText initialTimeInput;
    private EditText incrementTimeInput;
    private EditText maxDepthInput;
    private EditText maxNodesInput;
    private EditText maxTimeInput;

    // hidden sections of the form
    private LinearLayout blitzSection;
    private LinearLayout maxDepthSection;
    private LinearLayout maxNodesSection;
    private LinearLayout maxTimeSection;

    // adjudication parameters
    private CheckBox adjudicateLossCheckBox;
    private EditText adjudicateLossScoreInput;
    private CheckBox adjudicateDrawCheckBox;
    private EditText adjudicateDrawMovesInput;

    // ponder flag
    private CheckBox ponderCheckBox;

    // tournament engines
    private ListView engineList;
    private TournamentEngineAdapter engineAdapter;
    private List<EngineEntry> engines;

    // tournament menu
    private Toolbar secondaryToolbar;
    private MenuItem addEngineItem;
    private MenuItem removeEngineItem;
    private MenuItem createItem;

    // used to generate a default name
    private static DateFormat dateFormat = SimpleDateFormat.getDateInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setUpFromIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();

        // The superclass result is returned unchanged whichever menu gets bound.
        final boolean retValue = super.onCreateOptionsMenu(menu);

        // When the layout has a secondary toolbar, initViews has already inflated the tournament
        // menu into it, so items are bound from there and nothing is added to the options menu.
        if (secondaryToolbar != null) {
            bindMenuItems(secondaryToolbar.getMenu());
        } else {
            inflater.inflate(R.menu.new_tournament, menu);
            bindMenuItems(menu);
        }

        return retValue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.menu_new_tournament_add_engine) {
            final NewTournamentActivity activity = this;
            // The dialog callback builds an EngineEntryImpl from the chosen name, executable,
            // opening book and difficulty, and appends it to the adapter.
            new NewTournamentEngineDialog(this).openWithCallback(
                (name, executable, openingBook, difficulty) -> {
                    final EngineEntry engine = new EngineEntryImpl(activity, name, executable, openingBook, difficulty);

                    activity.engineAdapter.add(engine);
                    activity.engineAdapter.notifyDataSetChanged();
            });

            return true;
        } else if (id == R.id.menu_new_tournament_remove_engine) {
            // The list is in single-choice mode, so at most one position is checked;
            // INVALID_POSITION means nothing is selected and the action does nothing.
            final int position = engineList.getCheckedItemPosition();
            if (position != ListView.INVALID_POSITION) {
                final EngineEntry engine = engineAdapter.getItem(position);
                engineAdapter.remove(engine);
                engineAdapter.notifyDataSetChanged();

                // Choices are cleared after removal so the checked position does not fall on the
                // item that shifts into the removed slot; the remove action is then hidden.
                engineList.clearChoices();

                updateRemoveItemVisibility();
            }

            return true;
        } else if (id == R.id.menu_new_tournament_create) {
            // def stays null when parsing throws, so after the problem is shown the validation and
            // result steps are skipped.
            TournamentConfig def = null;

            try {
                def = readDefinitionFromForm();
            } catch (ChessException ce) {
                showProblem(ce);
            }

            // if all validates, return the definition to the caller
            if (def != null && validateDefinition(def)) {
                final Intent intent = new Intent();
                // The config travels as a bundle under this extra key; RESULT_OK is set before
                // finish so the caller receives it.
                intent.putExtra("com.calvelix.chess.activities.NewTournamentActivity.RETURN_TOURNAMENT_DEFINITION", def.toBundle());

                setResult(RESULT_OK, intent);
                finish();
            }

            return true;
        }

        // Unhandled ids return false so default menu handling can continue.
        return false;
    }

    private TournamentConfig readDefinitionFromForm() {
        // read initial form data
        final String name = nameInput.getText().toString();

        // The spinner position is taken directly as the enum value, so the order of the entries
        // arrays must match what fromValue expects.
        final TournamentMode mode = TournamentMode.fromValue(modeSpinner.getSelectedItemPosition());
        final TournamentLevel level = TournamentLevel.fromValue(levelSpinner.getSelectedItemPosition());

        final int rounds;

        // read adjudication data
        final int adjudicateLossScore;
        final int adjudicateDrawMoves;
        final boolean ponder = ponderCheckBox.isChecked();

        // read level-specific data
        final int initialTimeMin;
        final int incrementTimeSec;
        final int maxDepth;
        final int maxNodes;
        final int maxTime;
        // Any parse failure, such as empty text, non-digits or a number beyond int range, becomes
        // a ChessException with INVALID_TOURNAMENT_PARAMETERS and the cause is dropped. All five
        // level fields are parsed even when their sections are hidden, so each must still hold an
        // integer.
        try {
            rounds = Integer.parseInt(roundsInput.getText().toString());
            // An unchecked adjudication box yields 0 without reading its text, so that field may
            // be empty; populateForm treats 0 the same way when setting the boxes.
            adjudicateLossScore = adjudicateLossCheckBox.isChecked() ? Integer.parseInt(adjudicateLossScoreInput.getText().toString()) : 0;
            adjudicateDrawMoves = adjudicateDrawCheckBox.isChecked() ? Integer.parseInt(adjudicateDrawMovesInput.getText().toString()) : 0;
            initialTimeMin = Integer.parseInt(initialTimeInput.getText().toString());
            incrementTimeSec = Integer.parseInt(incrementTimeInput.getText().toString());

            maxDepth = Integer.parseInt(maxDepthInput.getText().toString());
            maxNodes = Integer.parseInt(maxNodesInput.getText().toString());
            maxTime = Integer.parseInt(maxTimeInput.getText().toString());
        } catch (Exception e) {
            throw new ChessException(ChessError.INVALID_TOURNAMENT_PARAMETERS);
        }

        // read PGN path
        final String pgnPath = pgnPathInput.getText().toString();

        // assemble definition
        return new TournamentConfigImpl(this, name,
                engines, mode, level, rounds,
                adjudicateLossScore, adjudicateDrawMoves,
                ponder,
                initialTimeMin, incrementTimeSec,
                maxDepth, maxNodes, maxTime,
                true,
                pgnPath);
    }

    private boolean validateDefinition(final TournamentConfig def) {
        // Checks run in this order and stop at the first failure, showing one error dialog: name
        // present, rounds from 1 to 50, unique engine names, then 2 to 32 engines.
        if (def.getName() == null || def.getName().isEmpty()) {
            showErrorDialog(getString(R.string.message_new_tournament_name_required));
            return false;
        }
        if (def.getRounds() < 1 || def.getRounds() > 50) {
            showErrorDialog(getString(R.string.message_new_tournament_rounds_out_of_bounds));
            return false;
        }

        // validate unique engines
        final List<String> seen = new ArrayList<>();
        for (final EngineEntry e : def.getEngines()) {
            if (seen.contains(e.getName())) {
                showErrorDialog(String.format(getString(R.string.message_new_tournament_engines_name_conflict), e.getName()));
                return false;
            }
            seen.add(e.getName());
        }

        // validate engine count
        if (def.getEngines().size() < 2 || def.getEngines().size() > 32) {
            showErrorDialog(getString(R.string.message_new_tournament_engine_count_out_of_bounds));
            return false;
        }

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Secondary toolbar clicks share the options-menu handler, so both menus behave the same.
        return onOptionsItemSelected(item);
    }

    private void initViews() {
        setContentView(R.layout.new_tournament);

        nameInput = findViewById(R.id.fragment_new_tournament_name);
        pgnPathInput = findViewById(R.id.fragment_new_tournament_pgn_path);
        pgnButton = findViewById(R.id.fragment_new_tournament_pgn_button);
        roundsInput = findViewById(R.id.fragment_new_tournament_rounds);
        modeSpinner = findViewById(R.id.fragment_new_tournament_mode);
        levelSpinner = findViewById(R.id.fragment_new_tournament_level);

        initialTimeInput = findViewById(R.id.fragment_new_tournament_initial_time_min);
        incrementTimeInput = findViewById(R.id.fragment_new_tournament_increment_time_sec);
        maxDepthInput = findViewById(R.id.fragment_new_tournament_max_depth);
        maxNodesInput = findViewById(R.id.fragment_new_tournament_max_nodes);
        maxTimeInput = findViewById(R.id.fragment_new_tournament_max_time_sec);

        blitzSection = findViewById(R.id.fragment_new_tournament_blitz_section);
        maxDepthSection = findViewById(R.id.fragment_new_tournament_max_depth_section);
        maxNodesSection = findViewById(R.id.fragment_new_tournament_max_nodes_section);
        maxTimeSection = findViewById(R.id.fragment_new_tournament_max_time_section);

        adjudicateLossCheckBox = findViewById(R.id.fragment_new_tournament_adjudicate_loss);
        adjudicateLossScoreInput = findViewById(R.id.fragment_new_tournament_adjudicate_loss_score);
        adjudicateDrawCheckBox = findViewById(R.id.fragment_new_tournament_adjudicate_draw);
        adjudicateDrawMovesInput = findViewById(R.id.fragment_new_tournament_adjudicate_draw_moves);

        ponderCheckBox = findViewById(R.id.fragment_new_tournament_ponder);

        // A fresh engine list is created on every initViews and given to the adapter.
        engines = new ArrayList<>();
        engineAdapter = new TournamentEngineAdapter(this, engines);
        engineList = findViewById(R.id.fragment_new_tournament_engines);
        engineList.setAdapter(engineAdapter);
        // Single-choice mode is what makes getCheckedItemPosition report the selected engine that
        // the remove action uses.
        engineList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        final NewTournamentActivity activity = this;
        // Each tap re-evaluates whether the remove action should be visible.
        engineList.setOnItemClickListener((parent, view, position, id) -> activity.updateRemoveItemVisibility());

        secondaryToolbar = findViewById(R.id.secondary_menu);
        if (secondaryToolbar != null) {
            // The toolbar menu is cleared before inflating so its items are not added twice.
            secondaryToolbar.getMenu().clear();
            secondaryToolbar.inflateMenu(R.menu.new_tournament);

            secondaryToolbar.setOnMenuItemClickListener(this);
        }

        levelSpinner.setOnItemSelectedListener(new TournamentSpinnerListener(this));

        pgnButton.setOnClickListener(v -> {
            // SAVE_FILE asks FileSelectActivity for a file to write, starting from the path
            // currently in the field; onActivityResult matches the request code 1 used below.
            final Intent intent = new Intent("com.calvelix.chess.activities.FileSelectActivity.SAVE_FILE", null, activity,
                    FileSelectActivity.class);
            intent.putExtra("com.calvelix.chess.activities.FileSelectActivity.TITLE",
                    activity.getString(R.string.message_new_tournament_pgn_path_title));
            intent.putExtra("com.calvelix.chess.activities.FileSelectActivity.INITIAL_FILE",
                    activity.pgnPathInput.getText().toString());

            activity.startActivityForResult(intent, 1);
        });

        populateForm();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the PGN picker's request code with RESULT_OK updates the path field; a cancel
        // leaves it unchanged.
        if (requestCode == 1
                && resultCode == RESULT_OK) {
            final String value = data.getStringExtra("com.calvelix.chess.activities.FileSelectActivity.RETURN_FILE");
            pgnPathInput.setText(value);
        }
    }

    /**
     * Fills the form with the defaults of a new tournament.
     */
    private void populateForm() {
        final TournamentConfig def = TournamentManager.createNewTournament(this);

        // required form data
        nameInput.setText("Tournament - " + dateFormat.format(new Date()));
        pgnPathInput.setText("");
        roundsInput.setText(Integer.toString(def.getRounds()));


        // regular tournament parameters
        initialTimeInput.setText(Integer.toString(def.getInitialTimeMin()));
        incrementTimeInput.setText(Integer.toString(def.getIncrementTimeSec()));
        maxDepthInput.setText(Integer.toString(def.getMaxDepth()));
        maxNodesInput.setText(Integer.toString(def.getMaxNodes()));
        maxTimeInput.setText(Integer.toString(def.getMaxThinkTime()));

        // adjudication parameters
        adjudicateLossCheckBox.setChecked(def.getAdjudicateLossScore() != 0);
        adjudicateDrawCheckBox.setChecked(def.getAdjudicateDrawMoves() != 0);
        // Adjudication text is only written when the default is non-zero; otherwise the field
        // keeps whatever the layout gives it.
        if (def.getAdjudicateLossScore() != 0)
            adjudicateLossScoreInput.setText(Integer.toString(def.getAdjudicateLossScore()));
        if (def.getAdjudicateDrawMoves() != 0)
            adjudicateDrawMovesInput.setText(Integer.toString(def.getAdjudicateDrawMoves()));

        // ponder flag
        ponderCheckBox.setChecked(def.isPonder());

        // tournament engines
        engineAdapter.updateEngines(def.getEngines());

        final ArrayAdapter<CharSequence> modeAdapter = ArrayAdapter.createFromResource(this, R.array.fragment_new_tournament_mode_entries, R.layout.spinner_item);
        modeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        modeSpinner.setAdapter(modeAdapter);

        final ArrayAdapter<CharSequence> levelAdapter = ArrayAdapter.createFromResource(this, R.array.fragment_new_tournament_level_entries, R.layout.spinner_item);
        levelAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        levelSpinner.setAdapter(levelAdapter);

        // Selections are set after the adapters are attached so the positions exist. Mode is
        // chosen by ordinal and level by getValue, which must agree with the fromValue calls that
        // read the spinners back.
        modeSpinner.setSelection(def.getMode().ordinal());
        levelSpinner.setSelection(def.getLevel().getValue());

        // Applies section visibility right away from the level just selected.
        updateSectionVisibility();
    }

    /**
     * This updates the visibility of each section of the form based on the tournament level.
     */
    final void updateSectionVisibility() {
        // At most one section is shown: blitz, depth, nodes or time-per-move according to the
        // level; any other level hides all four.
        final TournamentLevel level = TournamentLevel.fromValue(levelSpinner.getSelectedItemPosition());

        blitzSection.setVisibility(level == TournamentLevel.BLITZ ? View.VISIBLE : View.GONE);
        maxDepthSection.setVisibility(level == TournamentLevel.SEARCH_DEPTH ? View.VISIBLE : View.GONE);
        maxNodesSection.setVisibility(level == TournamentLevel.NODES ? View.VISIBLE : View.GONE);
        maxTimeSection.setVisibility(level == TournamentLevel.TIME_PER_MOVE ? View.VISIBLE : View.GONE);
    }

    private void updateRemoveItemVisibility() {
        // The menu item stays null until a menu has been bound, so list taps before that change
        // nothing.
        if (removeEngineItem != null) {
            removeEngineItem.setVisible(engineList.getCheckedItemPosition() != ListView.INVALID_POSITION);
        }
    }

    private void setUpFromIntent(final Intent intent) {
        initViews();
    }

    private void bindMenuItems(final Menu menu) {
        addEngineItem = menu.findItem(R.id.menu_new_tournament_add_engine);
        removeEngineItem = menu.findItem(R.id.menu_new_tournament_remove_engine);
        createItem = menu.findItem(R.id.menu_new_tournament_create);

        // Syncs the remove action with the current selection as soon as the items are found.
        updateRemoveItemVisibility();
    }
}
