/*
 * Shows checkboxes that turn parts of the chess board layout on or off, each one backed by a
 * boolean preference. onCreate reads every stored value into its checkbox, then attaches listeners
 * that write the new value back. The threat checkbox differs: the key it reads and writes depends
 * on whether the game is an analysis game, a completed game or an active one. Some listeners also
 * redraw the board through the game passed to the constructor.
 */
package com.calvelix.chess.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calvelix.chess.R;
import com.calvelix.chess.GameController;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.game2.AbstractChessGame;
import com.calvelix.chess.game2.AnalysisChessGame;

public class CanvasLayoutDialog extends BaseChessDialog {

	private CheckBox showPlayerTimes;
	private CheckBox showCaptures;
	private CheckBox showMoveList;
	private CheckBox showEngineThinking;
	private CheckBox showMaterialScore;
	private CheckBox showThreats;
	private CheckBox showOpeningMoves;
	private CheckBox showEndgameMoves;
	private CheckBox showCommentary;
	private CheckBox showOpeningName;
	private Button closeButton;
	
	/**
	 * Decides which threat indicator key applies and is redrawn after some changes; it must be
	 * non-null, since both threat methods call into it.
	 */
	private AbstractChessGame game;

	public CanvasLayoutDialog(Context context, GameController controller, AbstractChessGame game) {
		super(context, controller);
		this.game = game;
	}

	/**
	 * Reads one of three threat keys by game state. Analysis and completed games default to on,
	 * active games to off.
	 */
	private boolean isThreatIndicatorOn() {
		AbstractChessGame game = this.game;
		// The analysis check comes first, so an analysis game uses the analysis key even when it
		// is complete.
		if (game instanceof AnalysisChessGame) {
			return PrefsHelper.getBoolean2(getContext(), R.string.pref_board_threat_indicator_analysis, true);
		} else if (game.isComplete()){
			return PrefsHelper.getBoolean2(getContext(), R.string.pref_board_threat_indicator_complete, true);
		} else {
			return PrefsHelper.getBoolean2(getContext(), R.string.pref_board_threat_indicator_active, false);
		}
	}
	
	/**
	 * Writes only the key that isThreatIndicatorOn reads for the current game state. The board is
	 * then redrawn so the change shows at once.
	 */
	private void setThreatIndicatorOn(boolean set) {
		AbstractChessGame game = this.game;
		if (game instanceof AnalysisChessGame) {
			PrefsHelper.putBoolean(getContext(), R.string.pref_board_threat_indicator_analysis, set);
		} else if (game.isComplete()) {
			PrefsHelper.putBoolean(getContext(), R.string.pref_board_threat_indicator_complete, set);
		} else {
			PrefsHelper.putBoolean(getContext(), R.string.pref_board_threat_indicator_active, set);
		}
		game.invalidateBoard();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.canvas_layout_dialog);
		setTitle(R.string.pref_board_layout_title);

		showPlayerTimes = (CheckBox) findViewById(R.id.dialog_canvas_layout_show_player_times);
		showCaptures = (CheckBox) findViewById(R.id.dialog_canvas_layout_show_captures);
		showMoveList = (CheckBox) findViewById(R.id.dialog_canvas_layout_show_move_list);
		showEngineThinking = (CheckBox) findViewById(R.id.dialog_canvas_layout_show_engine_thinking);
		showMaterialScore = (CheckBox) findViewById(R.id.dialog_canvas_layout_show_material_score);

		showThreats = (CheckBox) findViewById(R.id.dialog_canvas_layout_show_threats);
		showOpeningMoves = (CheckBox) findViewById(R.id.dialog_canvas_layout_show_opening_moves);
		showEndgameMoves = (CheckBox) findViewById(R.id.dialog_canvas_layout_show_endgame_moves);
		showCommentary = (CheckBox) findViewById(R.id.dialog_canvas_layout_show_commentary);
		showOpeningName = (CheckBox) findViewById(R.id.dialog_canvas_layout_show_opening_name);

		closeButton = (Button) findViewById(R.id.dialog_canvas_layout_close);

		// Every checkbox is set before any listener is attached, so loading the stored values
		// writes nothing back.
		showPlayerTimes.setChecked(PrefsHelper.getBoolean2(getContext(), R.string.pref_board_layout_show_player_times, true));
		showCaptures.setChecked(PrefsHelper.getBoolean2(getContext(), R.string.pref_board_layout_show_captures, true));
		showMoveList.setChecked(PrefsHelper.getBoolean2(getContext(), R.string.pref_board_layout_show_move_list, true));
		showEngineThinking.setChecked(PrefsHelper.getBoolean2(getContext(), R.string.pref_board_layout_show_engine_thinking, true));
		showMaterialScore.setChecked(PrefsHelper.getBoolean2(getContext(), R.string.pref_board_show_material_score, true));
		// Shows only the value for the current game state; the other two threat keys keep their
		// own values.
		showThreats.setChecked(isThreatIndicatorOn());
		showOpeningMoves.setChecked(PrefsHelper.getBoolean2(getContext(), R.string.pref_board_layout_show_opening_moves, false));
		showEndgameMoves.setChecked(PrefsHelper.getBoolean2(getContext(), R.string.pref_board_layout_show_endgame_moves, false));
		showCommentary.setChecked(PrefsHelper.getBoolean2(getContext(), R.string.pref_board_layout_show_commentary, true));
		showOpeningName.setChecked(PrefsHelper.getBoolean2(getContext(), R.string.pref_board_layout_show_opening_name, true));
		
		// The first five listeners only write their preference and do not redraw the board.
		showPlayerTimes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PrefsHelper.putBoolean(getContext(), R.string.pref_board_layout_show_player_times, isChecked);
			}	
		});

		showCaptures.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PrefsHelper.putBoolean(getContext(), R.string.pref_board_layout_show_captures, isChecked);
			}	
		});

		showMoveList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PrefsHelper.putBoolean(getContext(), R.string.pref_board_layout_show_move_list, isChecked);
			}	
		});

		showEngineThinking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PrefsHelper.putBoolean(getContext(), R.string.pref_board_layout_show_engine_thinking, isChecked);
			}	
		});
		
		showMaterialScore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PrefsHelper.putBoolean(getContext(), R.string.pref_board_show_material_score, isChecked);
			}	
		});
		
		showThreats.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setThreatIndicatorOn(isChecked);
			}	
		});

		// These four listeners redraw the board right after writing, so the change shows while the
		// dialog is open.
		showOpeningMoves.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PrefsHelper.putBoolean(getContext(), R.string.pref_board_layout_show_opening_moves, isChecked);
				game.invalidateBoard();
			}	
		});

		showEndgameMoves.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PrefsHelper.putBoolean(getContext(), R.string.pref_board_layout_show_endgame_moves, isChecked);
				game.invalidateBoard();
			}	
		});
		
		showCommentary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PrefsHelper.putBoolean(getContext(), R.string.pref_board_layout_show_commentary, isChecked);
				game.invalidateBoard();
			}	
		});
		
		showOpeningName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PrefsHelper.putBoolean(getContext(), R.string.pref_board_layout_show_opening_name, isChecked);
				game.invalidateBoard();
			}	
		});
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CanvasLayoutDialog.this.dismiss();
			}
		});
	}
}
