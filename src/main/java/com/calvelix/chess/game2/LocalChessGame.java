/*
 * Runs a chess game on the device in which each side is either a human or a local engine, and an
 * optional hint engine can suggest moves. Construction either sets up players, clocks and the
 * start position through initialize or restores everything from JSON. After a move,
 * stopThinkingAndNotify starts a search: the engine whose side is to move thinks, or, when a human
 * is to move, the opponent's engine may ponder. The engine callbacks then apply the best move,
 * show a hint, or redraw the fading arrows of the engine's line in thinkingCells under
 * thinkingLock. Undo and engine replacement run under stateLock.
 */
package com.calvelix.chess.game2;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.calvelix.chess.ChessError;
import com.calvelix.chess.ChessException;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.canvas.highlight.HighlightStyle;
import com.calvelix.chess.engine.EngineRichInfo;
import com.calvelix.chess.engine.EngineState3;
import com.calvelix.chess.engine.MatchMode;
import com.calvelix.chess.engine.SearchLimits;
import com.calvelix.chess.engine.SearchLimitsBuilder;
import com.calvelix.chess.engine.ThinkingPlayers;
import com.calvelix.chess.engine.config.EngineConfig;
import com.calvelix.chess.game.ChessClock;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game.PlayerType;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.views.Arrow;
import com.calvelix.chess.views.FromToPair;

import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local implementation of ChessGame, uses any number of computer players.
 */
public class LocalChessGame extends AbstractChessGame {

	private static final String TAG5 = "LocalChessGame";

	/**
	 * Set once initialize has set the game up.
	 */
	private boolean started;

	/**
	 * initialize throws ChessException if the FEN or start position is rejected, so no half-built
	 * game is returned; gameId is assigned first.
	 */
	public LocalChessGame(Context context, String fen, Iterable<EnginePlayer> players, boolean engineVsEngine, boolean timed, boolean analysis, int timeMinutes, int incrementSeconds) {
		super(context, players, analysis, null, null, null);
		gameId = generateId();
		initialize(fen, engineVsEngine, timed, timeMinutes, incrementSeconds);
		refreshState(System.currentTimeMillis());
	}

	/**
	 * Player types, names and clocks come from the JSON through the superclass; initialize is not
	 * run on this path.
	 */
	public LocalChessGame(Context context, JSONObject json) throws JSONException {
		super(context, json);
		refreshState(System.currentTimeMillis());
	}

	/**
	 * NONE has no engine role and maps to null, as does any value the switch does not cover.
	 */
	public com.calvelix.chess.engine.PlayerType toEngineRole(Side color) {
		switch (color) {
		case WHITE:
			return com.calvelix.chess.engine.PlayerType.WHITE_PLAYER;
		case BLACK:
			return com.calvelix.chess.engine.PlayerType.BLACK_PLAYER;
		case NONE:
			return null;
		}
		return null;
	}

	/**
	 * In engine-vs-engine games the two engines swap colours with probability one half, so neither
	 * engine is always White.
	 */
	private void initialize(String fen, boolean engineVsEngine, boolean timed, int timeMinutes, int incrementSeconds) {

		// update status for each engine based on assigned-color
		if (engineVsEngine && new Random().nextBoolean())  {
			// Both roles are cleared before either engine is re-added, so each toggled engine
			// moves into a slot the other has already left.
			EnginePlayer whiteEngine = getEngine(com.calvelix.chess.engine.PlayerType.WHITE_PLAYER);
			EnginePlayer blackEngine = getEngine(com.calvelix.chess.engine.PlayerType.BLACK_PLAYER);

			if (whiteEngine != null) {
				removeEngine(com.calvelix.chess.engine.PlayerType.WHITE_PLAYER);
				whiteEngine.toggleRole();
			}
			if (blackEngine != null) {
				removeEngine(com.calvelix.chess.engine.PlayerType.BLACK_PLAYER);
				blackEngine.toggleRole();
			}
			if (blackEngine != null) {
				addEngine(blackEngine);
			}
			if (whiteEngine != null) {
				addEngine(whiteEngine);
			}
		}

		// A side counts as COMPUTER exactly when an engine is registered for its role; its display
		// name is then the engine's executable path, otherwise the localized "you" string.
		this.whitePlayerType = hasEngine(com.calvelix.chess.engine.PlayerType.WHITE_PLAYER) ? PlayerType.COMPUTER : PlayerType.HUMAN;
		this.blackPlayerType = hasEngine(com.calvelix.chess.engine.PlayerType.BLACK_PLAYER) ? PlayerType.COMPUTER : PlayerType.HUMAN;

		this.whitePlayerName = hasEngine(com.calvelix.chess.engine.PlayerType.WHITE_PLAYER) ? getEngine(com.calvelix.chess.engine.PlayerType.WHITE_PLAYER).getExecutablePath() : context.getString(R.string.inline_you);
		this.blackPlayerName = hasEngine(com.calvelix.chess.engine.PlayerType.BLACK_PLAYER) ? getEngine(com.calvelix.chess.engine.PlayerType.BLACK_PLAYER).getExecutablePath() : context.getString(R.string.inline_you);
		this.timedGame = timed;
		// Untimed games store zero minutes and zero increment.
		this.initialTimeMin = timed ? timeMinutes : 0;
		this.incrementTimeSec = timed ? incrementSeconds : 0;
		this.started = true;

		// initialize/validate position
		ChessClock whiteClock, blackClock;
		if (timed) {
			// Minutes become milliseconds, for example 5 minutes gives 5 * 60 * 1000 = 300000 ms;
			// the long literal keeps the last multiplication in long arithmetic.
			whiteClock = new ChessClock(timeMinutes * 60 * 1000L /*milliseconds*/);
			blackClock = new ChessClock(timeMinutes * 60 * 1000L /*milliseconds*/);
		} else {
			whiteClock = new ChessClock();
			blackClock = new ChessClock();
		}
		// A given FEN is loaded with these clocks; without one the standard start is used. Either
		// failure aborts construction.
		if (fen != null ? !getPosition().loadGame(fen, whiteClock, blackClock) : !getPosition().startGame(whiteClock, blackClock)) {
			throw new ChessException(ChessError.BOARD_POSITION_INVALID);
		}
	}

	@Override
	public String getWhitePlayerName() {
		// When the engine has a difficulty the name gets the localized level label and number in
		// parentheses after it.
		if (whitePlayerType == PlayerType.COMPUTER && hasEngine(com.calvelix.chess.engine.PlayerType.WHITE_PLAYER) && getEngine(com.calvelix.chess.engine.PlayerType.WHITE_PLAYER).hasDifficulty()) {
			return String.format(Locale.getDefault(), "%s (%s %d)", whitePlayerName, context.getString(R.string.inline_level), getEngine(com.calvelix.chess.engine.PlayerType.WHITE_PLAYER).getDifficulty());
		} else {
			return whitePlayerName;
		}
	}

	@Override
	public String getBlackPlayerName() {
		if (blackPlayerType == PlayerType.COMPUTER && hasEngine(com.calvelix.chess.engine.PlayerType.BLACK_PLAYER) && getEngine(com.calvelix.chess.engine.PlayerType.BLACK_PLAYER).hasDifficulty()) {
			return String.format(Locale.getDefault(), "%s (%s %d)", blackPlayerName, context.getString(R.string.inline_level), getEngine(com.calvelix.chess.engine.PlayerType.BLACK_PLAYER).getDifficulty());
		} else {
			return blackPlayerName;
		}
	}

	// Calls engine to make a move.
	@Override
	protected void stopThinkingAndNotify() {
		// Old arrows are cleared before any new search is started.
		clearThinkingCells();

		// A computer to move gets a THINK search; a human to move lets the opponent's engine
		// PONDER, only if the ponder preference is on.
		if (getCurrentPlayerType() == PlayerType.COMPUTER) {
			com.calvelix.chess.engine.PlayerType engineRole = toEngineRole(getPosition().getSideToMove());
			EnginePlayer engine = getEngine(engineRole);
			if (engine != null) {
				notifyListeners(GameEvent.ACTIONS_CHANGED);
				SearchLimitsBuilder searchLimitsBuilder = SearchLimits.create();
				if (isTimedGame()) {
					long whiteRemaining = getWhiteTimeRemaining();
					long blackRemaining = getBlackTimeRemaining();
					int increment = incrementTimeSec;
					// Remaining times are passed for both sides, and the increment is converted
					// from seconds to milliseconds, so 2 s becomes 2000 for each side.
					searchLimitsBuilder.clocks(whiteRemaining, blackRemaining, increment * 1000, increment * 1000);
				}
				sendToEngine(engine, searchLimitsBuilder, EngineState3.THINK, false);
			} else {
				Log.e(TAG5, String.format("No engine available. Color: %s Role: %s", getPosition().getSideToMove(), engineRole));
			}
		} else if (getCurrentPlayerType() == PlayerType.HUMAN && PrefsHelper.getBoolean2(this.context, R.string.pref_engine_ponder, false)) {
			// The opposite side's engine is the one that will reply to the human's move, so it
			// ponders in advance.
			EnginePlayer engine = getEngine(toEngineRole(getPosition().getSideToMove().opposite()));
			if (engine != null) {
				SearchLimitsBuilder searchLimitsBuilder = SearchLimits.create();
				if (isTimedGame()) {
					long whiteRemaining = getWhiteTimeRemaining();
					long blackRemaining = getBlackTimeRemaining();
					int increment = incrementTimeSec;
					searchLimitsBuilder.clocks(whiteRemaining, blackRemaining, increment * 1000, increment * 1000);
				}
				sendToEngine(engine, searchLimitsBuilder, EngineState3.PONDER, false);
			}
		}
	}

	@Override
	protected void onEngineBestMove(EnginePlayer engine, String bestMoveText, String ponderText, EngineState3 engineState) {
		// A null best move is ignored. Only a THINK result is played; a HINT result is shown as
		// highlighted squares, and any other state only clears the arrows. Nothing is applied once
		// the game is complete.
		if (bestMoveText != null) {
			clearThinkingCells();
			if (!isComplete()) {
				// The coordinate text is resolved against the current node; text that matches no
				// move is logged and dropped.
				Move bestMove = MoveNotation.findByCoordinates(getPosition().getCurrentNode(), bestMoveText);
				if (bestMove != null) {
					if (engineState == EngineState3.THINK) {
						applyMove(bestMove);
					}
					if (engineState == EngineState3.HINT) {
						setHintCells(bestMove.getFromSquare(), bestMove.getToSquare(), MatchMode.SUGGEST);
					}
				} else {
					Log.w(TAG5, "Unable to resolve valid best-move from: " + bestMoveText);
				}
			}
			notifyListeners(GameEvent.ACTIONS_CHANGED);
		}
	}

	@Override
	protected void onDrawRequested()
	{
		// Only acts with a human in the game and at least one move played.
		if (this.hasHumanPlayer() && getPosition().getMovesPlayed() > 0) {
			synchronized (stateLock) {
				// stop the engines
				if (hasEngine(com.calvelix.chess.engine.PlayerType.WHITE_PLAYER)) {
					getEngine(com.calvelix.chess.engine.PlayerType.WHITE_PLAYER).stopThinking();
				}
				if (hasEngine(com.calvelix.chess.engine.PlayerType.BLACK_PLAYER)) {
					getEngine(com.calvelix.chess.engine.PlayerType.BLACK_PLAYER).stopThinking();
				}
				// take back one move when the engine is to move, otherwise two
				Side activeColor = getPosition().getSideToMove();
				// Example with a human White against an engine Black: right after White moves,
				// Black's engine is to move, so one undo returns the turn to White; after Black
				// has replied, White is to move and two moves are undone.
				if (hasEngine(toEngineRole(activeColor)) && getPlayerType(activeColor) == PlayerType.COMPUTER) {
					undoMoves(1);
				} else {
					undoMoves(2);
				}
			}
		}
	}

	@Override
	protected void replaceEngine(com.calvelix.chess.engine.PlayerType role, EngineConfig config) {
		if (hasEngine(role)) {
			EnginePlayer engine = getEngine(role);
			boolean sendToEngine = false;
			synchronized (stateLock) {
				// A restart is needed only if the replaced engine was searching for the side to
				// move.
				sendToEngine = ((role == com.calvelix.chess.engine.PlayerType.WHITE_PLAYER && getPosition().getSideToMove() == Side.WHITE) || (role == com.calvelix.chess.engine.PlayerType.BLACK_PLAYER && getPosition().getSideToMove() == Side.BLACK));
				sendToEngine = sendToEngine && engine.isState(EngineState3.THINK);
				engine.stopThinking();
				// The new engine takes over the old engine's opening book and replaces it under
				// the same role.
				addEngine(new EnginePlayer(context, role, config, engine.getOpeningBook()));
				// update the player display names for this game
				if (role == com.calvelix.chess.engine.PlayerType.WHITE_PLAYER) {
					whitePlayerName = getEngine(com.calvelix.chess.engine.PlayerType.WHITE_PLAYER).getExecutablePath();
				} else if (role == com.calvelix.chess.engine.PlayerType.BLACK_PLAYER) {
					blackPlayerName = getEngine(com.calvelix.chess.engine.PlayerType.BLACK_PLAYER).getExecutablePath();
				}
			}
			if (sendToEngine) {
				// The search is restarted after stateLock is released.
				stopThinkingAndNotify();
			}
		}
	}

	@Override
	protected void onEngineInfo(EnginePlayer engine, EngineRichInfo info, EngineState3 state) {

		// Arrow display per state follows its own preference; THINK and PONDER default to NONE,
		// ANALYSE to BOTH_PLAYERS. An unreadable preference is logged and NONE kept.
		if (state == EngineState3.THINK || state == EngineState3.PONDER || state == EngineState3.ANALYSE) {
			ThinkingPlayers playersShown = ThinkingPlayers.NONE;
			try {
				if (state == EngineState3.THINK) {
					playersShown = ThinkingPlayers.fromName(PrefsHelper.getString2(this.context, R.string.pref_board_engine_thinking_indicator, "NONE"));
				} else if (state == EngineState3.PONDER) {
					playersShown = ThinkingPlayers.fromName(PrefsHelper.getString2(this.context, R.string.pref_board_engine_pondering_indicator, "NONE"));
				} else if (state == EngineState3.ANALYSE) {
					playersShown = ThinkingPlayers.fromName(PrefsHelper.getString2(this.context, R.string.pref_board_engine_analysing_indicator, "BOTH_PLAYERS"));
				}
			} catch (Exception ex) {
				Log.w(TAG5, "Unable to resolve think/ponder indicator", ex);
			}
			if (playersShown != ThinkingPlayers.NONE && info.getMoves().size() > 0) {
				// rebuild the arrows showing the engine's line
				synchronized (thinkingLock) {
					thinkingCells.clear();
					int alpha = 255, color = 0, step = 60;
					// Parity marks whose move an arrow shows: even indices are the searching
					// side's moves in red, odd ones the opponent's in blue. A THINK line starts
					// with the engine's own move at 0; PONDER and ANALYSE lines start at 1.
					int moveIndex = state == EngineState3.THINK ? 0 : 1;
					color = moveIndex % 2 == 0 ? Color.argb(255, 255, 0, 0) : Color.argb(255, 0, 0, 255);
					// When pondering, the predicted opponent move is drawn first at full opacity
					// and takes index 1, so the line's moves continue from 2.
					if (state == EngineState3.PONDER && engine.getPonderMove() != null) {
						Move pondered = engine.getPonderMove();
						if (pondered != null && shouldShowArrow(playersShown, moveIndex)) {
							thinkingCells.add(new Arrow(new FromToPair(pondered.getFromSquare(), pondered.getToSquare()), HighlightStyle.ARROW, color));
							alpha -= step;
						}
						moveIndex++;
					}
					for (Move m : info.getMoves()) {
						if (m != null && shouldShowArrow(playersShown, moveIndex)) {
							// Indices stop at 6, so at most seven arrows are drawn. Opacity drops
							// by 60 per drawn arrow: 255, 195, 135, 75, 15, then clamped to 0.
							// Skipped moves still advance the index, keeping the parity correct.
							if (moveIndex >= 7)
								break;
							// fade out, based on index
							if (alpha < 0)
								alpha = 0;
							color = moveIndex % 2 == 0 ? Color.argb(alpha, 255, 0, 0) : Color.argb(alpha, 0, 0, 255);
							alpha -= step;
							thinkingCells.add(new Arrow(new FromToPair(m.getFromSquare(), m.getToSquare()), HighlightStyle.ARROW, color));
						}
						moveIndex++;
					}
				}
			}
			// Sent even when no arrows were rebuilt, so cleared or stale arrows are repainted.
			notifyListeners(GameEvent.THINKING_CELLS_CHANGED);
		}
		// Search info is published for every state, with the current FEN and the engine's path,
		// before the base class handles it.
		notifyListeners(GameEvent.ANALYSIS_INFO_CHANGED, info.toSearchInfo(getFen(), Side.NONE, null), engine.getExecutablePath());
		super.onEngineInfo(engine, info, state);
	}

	private boolean shouldShowArrow(ThinkingPlayers thinkingPlayers, int moveNumber)
	{
		// NONE shows nothing, BOTH_PLAYERS every index, THINKING_PLAYER only even and
		// OPPONENT_PLAYER only odd indices.
		return thinkingPlayers == ThinkingPlayers.BOTH_PLAYERS
			|| (thinkingPlayers == ThinkingPlayers.THINKING_PLAYER && moveNumber % 2 == 0)
			|| (thinkingPlayers == ThinkingPlayers.OPPONENT_PLAYER && moveNumber % 2 == 1);
	}

	@Override
	protected void onTakebackRequested()
	{
	}

	@Override
	protected void onCancelRequested()
	{
	}
	
	@Override
	public boolean canResign() {
		// Resigning needs a human side; aborting is offered only when both sides are engines.
		return !isComplete() && (whitePlayerType == PlayerType.HUMAN || blackPlayerType == PlayerType.HUMAN);
	}

	@Override
	public boolean canAbort() {
		return !isComplete() && whitePlayerType == PlayerType.COMPUTER && blackPlayerType == PlayerType.COMPUTER;
	}

	@Override
	public boolean canRequestHint() {
		EnginePlayer hintEngine = getEngine(com.calvelix.chess.engine.PlayerType.HINT_PROVIDER);
		// A hint can be requested only on a human's turn outside analysis, while the hint engine
		// is idle; it can be cancelled only while that engine is in the HINT state.
		return !isComplete() && !isAnalysisMode() && getCurrentPlayerType() == PlayerType.HUMAN && hintEngine != null && hintEngine.isState(EngineState3.IDLE);
	}

	@Override
	public boolean canCancelHint() {
		EnginePlayer hintEngine = getEngine(com.calvelix.chess.engine.PlayerType.HINT_PROVIDER);
		return !isComplete() && !isAnalysisMode() && getCurrentPlayerType() == PlayerType.HUMAN && hintEngine != null && hintEngine.isState(EngineState3.HINT);
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		// The concrete type is written under "class" next to the base fields.
		json.put("class", "LocalChessGame");
		return json;
	}
}
