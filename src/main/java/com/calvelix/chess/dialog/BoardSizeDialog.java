/*
 * Lets the user choose board sizes as percentages for the editor and openings boards, in portrait
 * and landscape, from four spinners that share one label list. onCreate builds the labels, selects
 * each spinner's label for its stored size, then attaches one listener per spinner. Each listener
 * hands the picked position to applySize, which turns the label back into a fraction and stores it
 * for that mode and orientation.
 */
package com.calvelix.chess.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.calvelix.chess.R;
import com.calvelix.chess.GameController;
import com.calvelix.chess.adapter.StringSpinnerAdapter;
import com.calvelix.chess.preferences.BoardMode;
import com.calvelix.chess.preferences.BoardSizePreferences;
import com.calvelix.chess.preferences.Orientation;

import java.util.ArrayList;
import java.util.List;

public class BoardSizeDialog extends BaseChessDialog {

	private Spinner portraitEditorSpinner;
	private Spinner landscapeEditorSpinner;
	private Spinner portraitOpeningsSpinner;
	private Spinner landscapeOpeningsSpinner;
	private Button closeButton;

	/**
	 * Holds the percentage labels shown by all four spinners; indexOfSize and applySize convert
	 * between these labels and stored fractions.
	 */
	private List<String> sizeLabels = new ArrayList<String>();

	public BoardSizeDialog(Context context, GameController controller) {
		super(context, controller);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.canvas_board_size_dialog);
		setTitle(R.string.pref_board_size_title);

		// Builds 11 labels in steps of five: "50%", "55%", … "100%".
		for (int i = 50; i <= 100; i += 5)
			this.sizeLabels.add(Integer.toString(i) + "%");

		portraitEditorSpinner = (Spinner) findViewById(R.id.dialog_canvas_board_size_editor_port_spinner);
		landscapeEditorSpinner = (Spinner) findViewById(R.id.dialog_canvas_board_size_editor_land_spinner);
		portraitOpeningsSpinner = (Spinner) findViewById(R.id.dialog_canvas_board_size_openings_port_spinner);
		landscapeOpeningsSpinner = (Spinner) findViewById(R.id.dialog_canvas_board_size_openings_land_spinner);
		closeButton = (Button) findViewById(R.id.dialog_canvas_board_size_close);
		
		portraitEditorSpinner.setAdapter(new StringSpinnerAdapter(getContext(), sizeLabels));
		landscapeEditorSpinner.setAdapter(new StringSpinnerAdapter(getContext(), sizeLabels));
		portraitOpeningsSpinner.setAdapter(new StringSpinnerAdapter(getContext(), sizeLabels));
		landscapeOpeningsSpinner.setAdapter(new StringSpinnerAdapter(getContext(), sizeLabels));

		// Selections are made before the listeners are attached below, so these calls are made
		// while no listener is registered. indexOfSize gives -1 when the stored size has no
		// matching label.
		portraitEditorSpinner.setSelection(indexOfSize(BoardMode.EDITOR, Orientation.PORTRAIT));
		landscapeEditorSpinner.setSelection(indexOfSize(BoardMode.EDITOR, Orientation.LANDSCAPE));
		portraitOpeningsSpinner.setSelection(indexOfSize(BoardMode.OPENINGS, Orientation.PORTRAIT));
		landscapeOpeningsSpinner.setSelection(indexOfSize(BoardMode.OPENINGS, Orientation.LANDSCAPE));

		portraitEditorSpinner.setOnItemSelectedListener(new EditorPortraitListener(this));
		landscapeEditorSpinner.setOnItemSelectedListener(new EditorLandscapeListener(this));
		portraitOpeningsSpinner.setOnItemSelectedListener(new OpeningsPortraitListener(this));
		landscapeOpeningsSpinner.setOnItemSelectedListener(new OpeningsLandSizeListener(this));
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BoardSizeDialog.this.dismiss();
			}
		});
	}
	
	/**
	 * Formats the stored fraction the way the labels are written and finds it in the list: 0.75
	 * becomes (int) 75.0 = 75, then "75%", which is index 5. The cast truncates, so only fractions
	 * that land on a multiple of five match.
	 */
	private int indexOfSize(BoardMode mode, Orientation orientation) {
		float boardSize = BoardSizePreferences.getSizeForOrientation(getContext(), mode, orientation);
		String formattedSize = Integer.toString((int)(boardSize * 100)) + "%";
		return this.sizeLabels.indexOf(formattedSize);
	}
	
	/**
	 * Drops the trailing "%" and divides by 100: "80%" gives 80, then 0.8F. The index must lie
	 * within the 11 labels.
	 */
	void applySize(int index, BoardMode mode, Orientation orientation) {
		String percentageToSet = sizeLabels.get(index);
		float sizeToSet = ((float) Integer.parseInt(percentageToSet.substring(0,percentageToSet.length()-1))) / 100.0F;
		BoardSizePreferences.setSize(getContext(), mode, orientation, sizeToSet);
	}
	
}
