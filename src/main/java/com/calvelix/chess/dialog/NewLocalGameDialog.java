/*
 * Collects the settings for a game played on this device and hands them to the controller.
 * onCreate builds two parallel lists of engine choices, with a human entry first, and pre-selects
 * a human for white and the preferred engine for black. It also fills the options from saved
 * preferences. Choosing a player in a spinner goes through selectEngine, which resets that side's
 * book and level, and the configure button lets ConfigureEngineDialog change them afterwards.
 * submit parses the fields, falling back to defaults, builds an EnginePlayer for each engine side,
 * closes the form and calls startLocalGame.
 */
package com.calvelix.chess.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvelix.chess.GameController;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.engine.PlayerType;
import com.calvelix.chess.engine.config.EngineConfig;
import com.calvelix.chess.game2.EnginePlayer;
import com.calvelix.chess.openingbook.OpeningBook;
import com.calvelix.chess.openingbook.OpeningBooks;

import java.util.ArrayList;
import java.util.List;

/**
 * The new local game form: each side is a human ("none") or an engine with its level, opening
 * book and think time; random colours, a timed game and analysis mode. Submit starts the game
 * through GameController.startLocalGame, from the given FEN position or the start position.
 */
public class NewLocalGameDialog extends BaseChessDialog {

    /**
     * Tag for the warnings that parse logs when a field cannot be read.
     */
    static final String LOG_TAG = "NewLocalGameDialog";

    /*
     * Start position as FEN, null for the normal start
     */
    final String fen;

    /*
     * UI Components
     */
    Spinner whitePlayerSpinner;
    Spinner blackPlayerSpinner;
    EditText whiteThinkTimeField;
    EditText blackThinkTimeField;
    CheckBox randomColorBox;
    CheckBox timedBox;
    EditText initialTimeField;
    EditText incrementField;
    CheckBox analysisModeBox;

    private Button whiteConfigureButton;
    private Button blackConfigureButton;
    private LinearLayout whiteTimeLayout;
    private LinearLayout blackTimeLayout;
    private LinearLayout timeLayout;
    private TextView thinkTimeLabel;
    private TextView configureLabel;
    private Button submitButton;
    private Button cancelButton;

    /**
     * Parallel lists: index 0 is the "none" entry (a human player) with a null config.
     */
    List<String> engineNames = new ArrayList<>();
    List<EngineConfig> engines = new ArrayList<>();

    /*
     * Engine choices per side, changed by the configure dialog
     */
    EngineConfig whiteEngine;
    OpeningBook whiteBook;
    /**
     * -1 means no skill level: the side is human or its engine has none. The value is passed
     * unchanged to EnginePlayer.
     */
    int whiteLevel = -1;
    EngineConfig blackEngine;
    OpeningBook blackBook;
    int blackLevel = -1;

    public NewLocalGameDialog(Context context, GameController controller) {
        // A null FEN selects the normal start position and the plain dialog title.
        this(context, controller, null);
    }

    public NewLocalGameDialog(Context context, GameController controller, String fen) {
        super(context, controller);
        this.fen = fen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_local_game_dialog);
        setTitle(fen == null ? R.string.dialog_new_local_game_title : R.string.dialog_new_local_game_title_with_fen);

        whitePlayerSpinner = (Spinner) findViewById(R.id.dialog_new_local_game_white_player);
        blackPlayerSpinner = (Spinner) findViewById(R.id.dialog_new_local_game_black_player);
        whiteConfigureButton = (Button) findViewById(R.id.dialog_new_local_game_white_configure_button);
        blackConfigureButton = (Button) findViewById(R.id.dialog_new_local_game_black_configure_button);
        whiteThinkTimeField = (EditText) findViewById(R.id.dialog_new_local_game_white_max_think_time);
        blackThinkTimeField = (EditText) findViewById(R.id.dialog_new_local_game_black_max_think_time);
        whiteTimeLayout = (LinearLayout) findViewById(R.id.dialog_new_local_game_white_time_layout);
        blackTimeLayout = (LinearLayout) findViewById(R.id.dialog_new_local_game_black_time_layout);
        randomColorBox = (CheckBox) findViewById(R.id.dialog_new_local_game_random_color);
        timedBox = (CheckBox) findViewById(R.id.dialog_new_local_game_is_timed_game);
        initialTimeField = (EditText) findViewById(R.id.dialog_new_local_game_initial_time_min);
        incrementField = (EditText) findViewById(R.id.dialog_new_local_game_increment_time_sec);
        analysisModeBox = (CheckBox) findViewById(R.id.dialog_new_local_game_is_analysis_mode);
        thinkTimeLabel = (TextView) findViewById(R.id.dialog_new_local_game_think_time_label);
        configureLabel = (TextView) findViewById(R.id.dialog_new_local_game_configure_label);
        timeLayout = (LinearLayout) findViewById(R.id.dialog_new_local_game_time_layout);
        submitButton = (Button) findViewById(R.id.dialog_new_local_game_submit_button);
        cancelButton = (Button) findViewById(R.id.dialog_new_local_game_cancel_button);

        // populate the available chess engines (null means a human player)
        engines.add(null);
        engineNames.add(getContext().getString(R.string.inline_none));

        EngineConfig preferred = EngineManager.getPreferredEngine(getContext());
        int position = 0;
        // Starts at 1 because index 0 of both lists is already the human entry.
        int i = 1;
        // Example: with definitions A, B and C, where B equals the preferred engine, B goes in at
        // index 2 and position becomes 2. If several match, the last one wins. If none matches,
        // position stays 0 and black starts as a human.
        for (EngineConfig def : EngineManager.listDefinitions(getContext())) {
            EngineConfig nxt = def.clone();
            engines.add(nxt);
            engineNames.add(nxt.getFriendlyName());
            // Matched with equals, not by identity, against the list's own entries.
            if (nxt.equals(preferred)) {
                position = i;
            }
            i++;
        }

        // Both spinners share one adapter over engineNames, so a spinner position is also an index
        // into engines.
        ArrayAdapter<String> engineAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, engineNames);
        engineAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        whitePlayerSpinner.setAdapter(engineAdapter);
        blackPlayerSpinner.setAdapter(engineAdapter);

        // White starts as the human, black as the preferred engine (or human when there is none).
        selectEngine(PlayerType.WHITE_PLAYER, null);
        selectEngine(PlayerType.BLACK_PLAYER, engines.get(position));
        // Set before the listener is attached. The callback that follows reports this same entry,
        // and because selectEngine already stored it, the identity check in the listener leaves it
        // alone.
        blackPlayerSpinner.setSelection(position);

        whitePlayerSpinner.setOnItemSelectedListener(new PlayerSelectedListener(PlayerType.WHITE_PLAYER));
        blackPlayerSpinner.setOnItemSelectedListener(new PlayerSelectedListener(PlayerType.BLACK_PLAYER));

        whiteConfigureButton.setOnClickListener(v -> configure(PlayerType.WHITE_PLAYER));
        blackConfigureButton.setOnClickListener(v -> configure(PlayerType.BLACK_PLAYER));

        String thinkTime = Integer.toString(getDefaultThinkTime());
        whiteThinkTimeField.setText(thinkTime);
        blackThinkTimeField.setText(thinkTime);

        // The other options start from the saved new-game defaults, as ChessControllerImpl's
        // startNewGameWith uses them.
        randomColorBox.setChecked(PrefsHelper.getBoolean2(getContext(), R.string.pref_game_randomize_colors, true));
        analysisModeBox.setChecked(PrefsHelper.getBoolean2(getContext(), R.string.pref_game_analysis_mode, false));
        initialTimeField.setText(Integer.toString(getDefaultMinutes()));
        incrementField.setText(Integer.toString(getDefaultIncrement()));
        timedBox.setChecked(PrefsHelper.getBoolean2(getContext(), R.string.pref_game_timed_game, false));
        // Sets the initial visibility once, because the listener on the next line only reacts to
        // later changes.
        timeLayout.setVisibility(timedBox.isChecked() ? View.VISIBLE : View.GONE);
        timedBox.setOnCheckedChangeListener((button, checked) -> timeLayout.setVisibility(checked ? View.VISIBLE : View.GONE));

        submitButton.setOnClickListener(v -> submit());
        cancelButton.setOnClickListener(v -> dismiss());
    }

    /**
     * The untimed think time preference, in seconds (default "10").
     */
    final int getDefaultThinkTime() {
        // The preference is stored as a string, so a stored value that is not an integer makes
        // parseInt throw here.
        return Integer.parseInt(PrefsHelper.getString2(getContext(), R.string.pref_engine_untimed_think_time, Integer.toString(10)));
    }

    private int getDefaultMinutes() {
        return PrefsHelper.getInt2(getContext(), R.string.pref_game_initial_min, 5);
    }

    private int getDefaultIncrement() {
        return PrefsHelper.getInt2(getContext(), R.string.pref_game_increment_sec, 12);
    }

    /**
     * Sets a side's engine with its own skill level and the preferred book, and shows that side's
     * engine options only when it has an engine.
     */
    void selectEngine(PlayerType role, EngineConfig engine) {
        // Picking an engine always replaces that side's book and level, so any earlier changes
        // made through configure are lost.
        OpeningBook book = engine != null ? OpeningBooks.getPreferredBook(getContext()) : null;
        int level = engine != null && engine.hasSkillLevel() ? engine.getSkillLevel() : -1;
        if (role == PlayerType.WHITE_PLAYER) {
            whiteEngine = engine;
            whiteBook = book;
            whiteLevel = level;
            whiteTimeLayout.setVisibility(engine != null ? View.VISIBLE : View.GONE);
        } else {
            blackEngine = engine;
            blackBook = book;
            blackLevel = level;
            blackTimeLayout.setVisibility(engine != null ? View.VISIBLE : View.GONE);
        }
        // Both sides are checked after updating one, so the shared labels stay visible while
        // either side still has an engine.
        boolean anyEngine = whiteEngine != null || blackEngine != null;
        thinkTimeLabel.setVisibility(anyEngine ? View.VISIBLE : View.GONE);
        configureLabel.setVisibility(anyEngine ? View.VISIBLE : View.GONE);
    }

    private void configure(PlayerType role) {
        boolean white = role == PlayerType.WHITE_PLAYER;
        EngineConfig engine = white ? whiteEngine : blackEngine;
        // A human side has nothing to configure, so the click does nothing.
        if (engine == null) {
            return;
        }
        new ConfigureEngineDialog(getContext(), gameListener).open(role, engine,
                white ? whiteBook : blackBook, white ? whiteLevel : blackLevel,
                (player, config, book, level) -> {
                    if (player == PlayerType.WHITE_PLAYER) {
                        whiteBook = book;
                        whiteLevel = level;
                    } else {
                        blackBook = book;
                        blackLevel = level;
                    }
                });
    }

    /**
     * Reads the form, closes the dialog and starts the game. Fields that do not parse keep their
     * saved defaults.
     */
    void submit() {
        // Example: "abc" in the minutes field gives the saved default minutes, 5 unless changed.
        int minutes = parse(initialTimeField, getDefaultMinutes());
        int increment = parse(incrementField, getDefaultIncrement());

        // A human side yields null, so startLocalGame receives null for that player.
        EnginePlayer white = createPlayer(PlayerType.WHITE_PLAYER, whiteEngine, whiteBook, whiteLevel, whiteThinkTimeField);
        EnginePlayer black = createPlayer(PlayerType.BLACK_PLAYER, blackEngine, blackBook, blackLevel, blackThinkTimeField);

        // All fields are read above this point, before the dialog is closed.
        dismiss();

        // Without a controller the form just closes and no game starts.
        if (gameListener != null) {
            gameListener.startLocalGame(fen, white, black, randomColorBox.isChecked(), timedBox.isChecked(),
                    analysisModeBox.isChecked(), minutes, increment);
        }
    }

    private EnginePlayer createPlayer(PlayerType role, EngineConfig engine, OpeningBook book, int level, EditText thinkTimeField) {
        if (engine == null) {
            return null;
        }
        // The field holds seconds.
        long msThinkTime = parse(thinkTimeField, getDefaultThinkTime()) * 1000L;
        return new EnginePlayer(getContext(), role, engine, book, level, msThinkTime, -1L, -1L, true);
    }

    /**
     * Surrounding spaces are trimmed, so " 7 " gives 7. An empty or non-numeric field gives def
     * and logs a warning.
     */
    private static int parse(TextView view, int def) {
        try {
            return Integer.parseInt(view.getText().toString().trim());
        } catch (NumberFormatException ex) {
            Log.w(LOG_TAG, "Unable to parse " + view.getText());
            return def;
        }
    }

    /**
     * Keeps a side's engine in step with its player spinner; position 0 is the human player.
     */
    private class PlayerSelectedListener implements AdapterView.OnItemSelectedListener {
        private final PlayerType role;

        PlayerSelectedListener(PlayerType role) {
            this.role = role;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Compared by reference with the entry held in engines, so re-reporting the same
            // position is ignored.
            EngineConfig current = role == PlayerType.WHITE_PLAYER ? whiteEngine : blackEngine;
            // A position outside the list counts as a human player.
            EngineConfig chosen = position >= 0 && position < engines.size() ? engines.get(position) : null;
            // The first callback after setSelection repeats the current choice; keep its settings.
            if (chosen != current) {
                selectEngine(role, chosen);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // nothing
        }
    }
}
