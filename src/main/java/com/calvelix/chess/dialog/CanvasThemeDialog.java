/*
 * Lets the user pick a board theme, a board colour scheme and a piece theme from three spinners,
 * each first set to the value currently read from preferences. Selection changes go to listener
 * objects that are given this dialog. The colour spinner is visible only while the stored board
 * theme is COLORMAP. The close button only dismisses, and the dialog itself saves nothing.
 */
package com.calvelix.chess.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.calvelix.chess.GameController;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.adapter.ChessBoardThemeAdapter;
import com.calvelix.chess.adapter.ChessPieceThemeAdapter;
import com.calvelix.chess.adapter.ColorSchemeAdapter;
import com.calvelix.chess.preferences.ColorScheme;
import com.calvelix.chess.preferences.ColorSchemePreference;
import com.calvelix.chess.utils.BoardTheme;
import com.calvelix.chess.utils.PieceTheme;

import java.util.List;

public class CanvasThemeDialog extends BaseChessDialog {

	private Spinner boardSpinner;
	private Spinner colorSpinner;
	private Spinner piecesSpinner;
	private Button closeButton;
	ChessBoardThemeAdapter boardAdapter;
	ColorSchemeAdapter colorAdapter;
	ChessPieceThemeAdapter piecesAdapter;

	public CanvasThemeDialog(Context context, GameController controller) {
		super(context, controller);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.canvas_theme_dialog);
		this.setTitle(R.string.dialog_canvas_theme_title);
		
		boardSpinner = (Spinner) findViewById(R.id.dialog_canvas_theme_board_spinner);
		colorSpinner = (Spinner) findViewById(R.id.dialog_canvas_theme_color_spinner);
		piecesSpinner = (Spinner) findViewById(R.id.dialog_canvas_theme_pieces_spinner);

		closeButton = (Button) findViewById(R.id.dialog_canvas_theme_close);
		
		boardAdapter = new ChessBoardThemeAdapter(getContext(), BoardTheme.values());
		boardSpinner.setAdapter(boardAdapter);
		boardSpinner.setSelection(boardAdapter.getPosition(this.getBoardTheme()));
		
		// The scheme list and the selected scheme are both loaded under the same preference key,
		// so the selection is looked up in the list it came from.
		colorAdapter = new ColorSchemeAdapter(getContext(), getColorSchemes(), null, true);
		colorSpinner.setAdapter(colorAdapter);
		colorSpinner.setSelection(colorAdapter.getPosition(this.getColorScheme()));

		piecesAdapter = new ChessPieceThemeAdapter(getContext(), PieceTheme.values());
		piecesSpinner.setAdapter(piecesAdapter);
		// As with the board theme, the stored piece theme string must exactly match a PieceTheme
		// constant name, or valueOf throws IllegalArgumentException.
		piecesSpinner.setSelection(piecesAdapter.getPosition(PieceTheme.valueOf(PrefsHelper.getString2(getContext(), R.string.pref_board_piece_theme, "ALPHA_EAD_01"))));
		
		// Listeners are attached only after all three spinners have their initial selection.
		boardSpinner.setOnItemSelectedListener(new BoardThemeListener(this));
		
		colorSpinner.setOnItemSelectedListener(new BoardColorSchemeListener(this));
		
		piecesSpinner.setOnItemSelectedListener(new PieceThemeListener(this));

		closeButton.setOnClickListener((v)->dismiss());
		
		// Sets the colour spinner's starting visibility from the stored board theme.
		updateColorVisibility();
	}
	
	private ColorScheme getColorScheme() {
		return ColorSchemePreference.loadSelectedScheme(getContext(), R.string.pref_board_color_scheme);
	}
	
	private List<ColorScheme> getColorSchemes() {
		return ColorSchemePreference.loadSchemes(
				getContext(), R.string.pref_board_color_scheme);
	}
	
	private BoardTheme getBoardTheme() {
		// valueOf throws IllegalArgumentException if the stored name is not a BoardTheme constant,
		// and NullPointerException if it is null.
		return BoardTheme.valueOf(PrefsHelper.getString2(getContext(), R.string.pref_board_theme, "COLORMAP"));
	}
	
	/**
	 * Reads the board theme from preferences rather than from the board spinner, so the colour
	 * spinner follows a new choice only after that choice has been stored.
	 */
	final void updateColorVisibility() {
		BoardTheme theme = this.getBoardTheme();
		colorSpinner.setVisibility(theme == BoardTheme.COLORMAP ? View.VISIBLE : View.GONE);
	}

}
