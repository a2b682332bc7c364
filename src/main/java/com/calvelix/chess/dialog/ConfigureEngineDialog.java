/*
 * Shows a dialog for choosing the skill level and opening book of an engine before it is used in a
 * game. onCreate binds one spinner to difficultyOptions and one to bookNames. open() shows the
 * dialog, fills both lists and preselects the given level and book. Submit resolves the chosen
 * book back to an OpeningBook and reports role, engine, book and level through SubmittedCallback.
 * The engine config itself is never changed here.
 */
package com.calvelix.chess.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.calvelix.chess.R;
import com.calvelix.chess.ChessLabels;
import com.calvelix.chess.GameController;
import com.calvelix.chess.adapter.IntRangeAdapter;
import com.calvelix.chess.adapter.LevelItem;
import com.calvelix.chess.openingbook.OpeningBook;
import com.calvelix.chess.openingbook.OpeningBooks;
import com.calvelix.chess.engine.PlayerType;
import com.calvelix.chess.engine.config.EngineConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * User interface dialog for configuring various chess engine-related parameters to be used
 * in games.
 *
 */
public class ConfigureEngineDialog extends BaseChessDialog {

    private Button cancelButton;

    private EditText roleText;
    private EditText nameText;

    private Spinner difficultySpinner;
    private Spinner openingBookSpinner;

    private List<LevelItem> difficultyOptions = new ArrayList<>();
    private List<String> bookNames = new ArrayList<>();

    private EngineConfig engine;
    /**
     * Holds the player role despite its name; describePlayerRole uses it, and the callback
     * receives it unchanged.
     */
    private PlayerType game;

    private Button submitButton;

    private IntRangeAdapter difficultyAdapter;
    private ArrayAdapter<String> bookAdapter;

    /**
     * Stored by open(); a null callback makes submit just close the dialog.
     */
    private SubmittedCallback callback;

    public ConfigureEngineDialog(Context context, GameController gameController) {
        super(context, gameController);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configure_engine_dialog);
        setTitle(R.string.dialog_configure_engine_title);

        roleText = (EditText)findViewById(R.id.dialog_configure_engine_role);
        nameText = (EditText)findViewById(R.id.dialog_configure_engine_name);

        difficultySpinner = (Spinner)findViewById(R.id.dialog_configure_engine_difficulty);
        openingBookSpinner = (Spinner)findViewById(R.id.dialog_configure_engine_opening_book);

        submitButton = (Button)findViewById(R.id.dialog_configure_engine_submit_button);
        cancelButton = (Button)findViewById(R.id.dialog_configure_engine_cancel_button);

        difficultyAdapter = new IntRangeAdapter(this.getContext(), false, difficultyOptions);
        difficultySpinner.setAdapter(difficultyAdapter);

        bookAdapter = new ArrayAdapter<String>(this.getContext(), R.layout.spinner_item, bookNames);
        bookAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        openingBookSpinner.setAdapter(bookAdapter);

        submitButton.setOnClickListener(submitListener);
        cancelButton.setOnClickListener(cancelListener);
    }

    /**
     * show() must come first, because onCreate assigns the views and adapters on the first show.
     * level and book are only preselection hints, and book is matched with equals.
     */
    public void open(PlayerType game, EngineConfig engine, OpeningBook book, int level, SubmittedCallback callback) {

        super.show();

        this.game = game;
        this.engine = engine;

        this.callback = callback;

        roleText.setText(ChessLabels.describePlayerRole(getContext(), game));
        nameText.setText(engine.getFriendlyName());

        int iterator = 0;
        // -1 until an option equals level; if none matches, the spinner keeps its default first
        // item.
        int currentLevel = -1;
        // Stays 0, the no-book entry, when book is null or equals none of the listed books.
        int currentBook = 0;

        if(engine.hasSkillLevel()) {

            int minLevel = engine.getMinSkillLevel();
            int maxLevel = engine.getMaxSkillLevel();

            // One item per level from min to max inclusive. For example, min 0, max 20 and level 5
            // give 21 items with position 5 selected.
            for(int nextLevel = minLevel; nextLevel <= maxLevel; nextLevel++) {
                difficultyOptions.add(new LevelItem(getContext(), nextLevel, minLevel, maxLevel));
                if(level == nextLevel) {
                    currentLevel = iterator;
                }
                iterator++;
            }

            difficultyAdapter.notifyDataSetChanged();

            if(currentLevel != -1) {
                difficultySpinner.setSelection(currentLevel);
            }

        } else {

            // Engines without a skill level get a single full-strength item whose level is -1, so
            // submit reports -1 for them.
            LevelItem item = new LevelItem(-1,getContext().getString(R.string.dialog_configure_engine_full_strength));
            difficultyOptions.add(item);

            difficultyAdapter.notifyDataSetChanged();
            difficultySpinner.setSelection(0);

        }

        // Position 0 is the no-book entry, so real books start at position 1 and iterator restarts
        // there. For example, the second book from getBooks sits at position 2.
        bookNames.add(getContext().getString(R.string.dialog_configure_engine_no_book));
        iterator = 1;
        for(OpeningBook check : OpeningBooks.getBooks(getContext())) {

            bookNames.add(check.getName());

            if(check.equals(book)) {
                currentBook = iterator;
            }
            iterator++;
        }

        bookAdapter.notifyDataSetChanged();

        if(currentBook != -1) {
            openingBookSpinner.setSelection(currentBook);
        }
    }

    private android.view.View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The level comes from the selected LevelItem; -1 means the full-strength entry.
            int level = ((LevelItem)difficultySpinner.getSelectedItem()).getLevel();

            OpeningBook book = null;

            // Position 0 leaves book null. Otherwise the book is found again by name in a fresh
            // getBooks list, the first name match wins, and book stays null if nothing matches.
            if(openingBookSpinner.getSelectedItemPosition() > 0) {

                String bookName = (String)openingBookSpinner.getSelectedItem();
                for(OpeningBook search : OpeningBooks.getBooks(getContext())) {
                    if(search.getName().equals(bookName)) {
                        book = search;
                        break;
                    }
                }
            }

            if(callback != null) {
                callback.onSubmitted(game, engine, book, level);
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

    public interface SubmittedCallback {
        void onSubmitted(PlayerType game, EngineConfig engine, OpeningBook book, int level);
    }
}
