/*
 * Collects a name, engine, difficulty and opening book for a new tournament entrant. onCreate
 * binds the views and adapters. openWithCallback shows the dialog, fills the book list and loads
 * the engine definitions. Choosing an engine calls setEngine, which fills the name and rebuilds
 * the difficulty list. The stored callback and the fields left without access modifiers live
 * alongside the submit listener built from this dialog.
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
import com.calvelix.chess.adapter.EngineDefinitionAdapter;
import com.calvelix.chess.adapter.IntRangeAdapter;
import com.calvelix.chess.adapter.LevelItem;
import com.calvelix.chess.engine.EngineManager;
import com.calvelix.chess.engine.config.EngineConfig;
import com.calvelix.chess.openingbook.OpeningBook;
import com.calvelix.chess.openingbook.OpeningBooks;

import java.util.ArrayList;
import java.util.List;

public class NewTournamentEngineDialog extends BaseChessDialog {

	/**
	 * The spinner fields start empty and are set in onCreate, so nothing may touch them before the
	 * dialog is first shown.
	 */
	Spinner openingBookSpinner;
	EditText nameField;
	private Spinner engineSpinner;
	private Button submitButton;
	private Button cancelButton;
	EngineDefinitionAdapter engineAdapter;
	Spinner difficultySpinner;
	private IntRangeAdapter difficultyAdapter;
	private ArrayAdapter<String> bookAdapter;
	/**
	 * These backing lists are shared with their adapters; they are changed in place and followed
	 * by notifyDataSetChanged.
	 */
	private List<LevelItem> difficulties = new ArrayList<LevelItem>();
	private List<String> bookNames = new ArrayList<String>();
	
	EngineConfig selectedEngine;

	SubmittedCallback callback;

	private View.OnClickListener submitListener = new ConfirmClickListener(this);
	
	private View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NewTournamentEngineDialog.this.dismiss();
		}
	};
	
	public NewTournamentEngineDialog(Context context) {
		// No game controller is passed for this dialog.
		super(context, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.new_tournament_engine_dialog);
		setTitle(R.string.dialog_new_tournament_engine_title);
		
		this.nameField = (EditText) findViewById(R.id.dialog_new_tournament_engine_name);
		this.engineSpinner = (Spinner) findViewById(R.id.dialog_new_tournament_engine);
		this.difficultySpinner = (Spinner) findViewById(R.id.dialog_new_tournament_engine_difficulty);
		this.openingBookSpinner = (Spinner) findViewById(R.id.dialog_new_tournament_engine_opening_book);
		this.submitButton = (Button) findViewById(R.id.dialog_new_tournament_engine_submit_button);
		this.cancelButton = (Button) findViewById(R.id.dialog_new_tournament_engine_cancel_button);

		this.difficultyAdapter = new IntRangeAdapter(getContext(), false, difficulties);
		difficultySpinner.setAdapter(difficultyAdapter);
		
		this.engineAdapter = new EngineDefinitionAdapter(getContext());
		engineSpinner.setAdapter(engineAdapter);
		engineSpinner.setOnItemSelectedListener(new EngineSelectionListener(this));

		this.bookAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, bookNames);
		bookAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		openingBookSpinner.setAdapter(bookAdapter);
		
		this.submitButton.setOnClickListener(submitListener);
		this.cancelButton.setOnClickListener(cancelListener);
	}
	
	/**
	 * show() comes first because the first show runs onCreate, which creates bookAdapter and
	 * engineAdapter. Without it, both calls below would find null adapters.
	 */
	public void openWithCallback(SubmittedCallback callback) {
		super.show();
		this.callback = callback;

		// The "no book" entry goes in first, so spinner position 0 stands for no book and position
		// n for the nth book returned by OpeningBooks.
		this.bookNames.add(getContext().getString(R.string.dialog_new_tournament_engine_no_book));
		for (OpeningBook book : OpeningBooks.getBooks(getContext())) {
			bookNames.add(book.getName());
		}
		bookAdapter.notifyDataSetChanged();

		engineAdapter.updateDefinitions(EngineManager.listDefinitions(getContext()));
	}

	/**
	 * Rebuilds the difficulty list for selectedEngine. When there is no engine or it has no skill
	 * level, the list is one "full strength" item with level -1. Otherwise there is one item per
	 * level from min to max inclusive: min 0, max 20 and current 10 give 21 items, with position
	 * 10 selected.
	 */
	private void refreshDifficulties() {
		
		this.difficulties.clear();
		
		if (selectedEngine == null || !selectedEngine.hasSkillLevel()) {
			this.difficulties.add(new LevelItem(-1, getContext().getString(R.string.dialog_configure_engine_full_strength)));
			difficultyAdapter.notifyDataSetChanged();
			difficultySpinner.setSelection(0);
			return;
		}
		
		int minLevel = selectedEngine.getMinSkillLevel();
		int maxLevel = selectedEngine.getMaxSkillLevel();
		int currentLevel = selectedEngine.getSkillLevel();
		int selection = -1;
		int count = 0;
		for (int i = minLevel; i <= maxLevel; ++i) {
			this.difficulties.add(new LevelItem(getContext(), i, minLevel, maxLevel));
			if (i == currentLevel)
				selection = count;
			count += 1;
		}
		this.difficultyAdapter.notifyDataSetChanged();
		// If the current level lies outside min..max, the spinner selection is left as it was.
		if (selection != -1)
			difficultySpinner.setSelection(selection);
	}

	/**
	 * A null engine clears the name field and leaves only the full-strength difficulty.
	 */
	void setEngine(EngineConfig engine) {
		this.selectedEngine = engine;
		this.nameField.setText(engine != null ? engine.getFriendlyName() : "");
		refreshDifficulties();
	}

	public static interface SubmittedCallback {
		
		public void onSubmit(String name, EngineConfig definition, OpeningBook book, int level);
	}
}
