/*
 * Exposes game status for binding: whose turn it is, player names and clock times, material
 * evaluation, opening name, check state, end-of-game scores and captured pieces, plus visibility
 * flags read from preferences. Getters that read the game fall back to null, zero or Side.NONE
 * unless the session has an active game. Game events arrive through onGameEvent, which either
 * re-announces properties or routes to helpers that update the cached check color, scores and
 * capture lists and show short toasts for check and game results. Those cached fields are the
 * presenter's own state, and saveState and restoreState write them to a Bundle by enum constant
 * names.
 */
package com.calvelix.chess.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.game.GameEndReason;
import com.calvelix.chess.game.GameResult;
import com.calvelix.chess.game.GameStatus;
import com.calvelix.chess.game.Piece;
import com.calvelix.chess.game.PlayerType;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.game2.AbstractChessGame;
import com.calvelix.chess.game2.GameEvent;
import com.calvelix.chess.views.CapturedPieceView;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/****************************************************************************
 * A presenter that provides information about the status of a game.
 * This includes the current player turn, times, scores, and pieces captured.
 * It also includes end game information like the score and outcome message.
 *
 * An android Toast is used to show messages upon certain conditions.
 * - check, checkmate, forfeit by time, resignation, forfeit by disconnect, draw
 *
 * Check state, scores and captures are written out as state.
 *
 ****************************************************************************/
public class GameStatusPresenter extends BasePresenter {
    /**
     * Both capture lists are cleared and refilled in place rather than reassigned, so the getters
     * keep handing out the same list objects.
     */
    private List<Piece> whiteCaptures = new ArrayList<>();
    private List<Piece> blackCaptures = new ArrayList<>();
    /**
     * Null when no side is in check; reset to null whenever the game changes.
     */
    private Side colorInCheck;
    /**
     * Result per side; null while a game is unfinished or when no session was active at the last
     * game change, and set from the game when a result is shown.
     */
    private GameResult whiteScore;
    private GameResult blackScore;

    public GameStatusPresenter(Activity activity) {
        super(activity);
    }

    /***
     * Is any status info visible (player times, material score, captures or opening name).
     **/
    public boolean isVisible() {
        // True if any one of the four preference flags is on; each lookup below passes true as its
        // default value.
        return isPlayerTimesVisible() || isMaterialScoreVisible() || isPieceCaptureVisible() || isOpeningNameVisible();
    }

    /***
     * PlayerTimes visible if set in preferences
     **/
    public boolean isPlayerTimesVisible() {
        return PrefsHelper.getBoolean2(activity, R.string.pref_board_layout_show_player_times, true);
    }

    /***
     * MaterialScore visible if set in preferences
     **/
    public boolean isMaterialScoreVisible() {
        return PrefsHelper.getBoolean2(activity, R.string.pref_board_show_material_score, true);
    }

    public boolean isPieceCaptureVisible() {
        return PrefsHelper.getBoolean2(activity, R.string.pref_board_layout_show_captures, true);
    }

    /***
     * Opening name visible if set in preferences
     **/
    public boolean isOpeningNameVisible() {
        return PrefsHelper.getBoolean2(activity, R.string.pref_board_layout_show_opening_name, true);
    }

    /***
     * Return the currently active PlayerType
     **/
    public PlayerType getCurrentPlayerType() {
        return isSessionActive() ? game.getCurrentPlayerType() : null;
    }

    /***
     * Return the color of the current player
     **/
    public Side getCurrentColor() {
        // Returns Side.NONE rather than null without an active session, unlike the other
        // game-backed getters.
        return isSessionActive() ? game.getActiveTimerColor() : Side.NONE;
    }

    /**
     * The color of the player in check.
     */
    public Side getColorInCheck() { return colorInCheck; }

    /**
     * Score of white player.
     */
    public GameResult getWhiteScore() { return whiteScore; }
    /***
     * Score of black player.
     */
    public GameResult getBlackScore() { return blackScore; }

    /** The material score evaluation */
    public float getMaterialScore() { return isSessionActive() ? game.getEvaluation() : 0; }

    /***
     * Return the name of the white player
     **/
    public String getWhitePlayer() { return isSessionActive() ? game.getWhitePlayerName() : null; }

    /***
     * Return the name of the black player
     **/
    public String getBlackPlayer() { return isSessionActive() ? game.getBlackPlayerName() : null; }

    /***
     * Return the current time of the white player
     **/
    public long getCurrentWhiteTime() { return isSessionActive() ? game.getWhiteElapsedMillis() : 0; }

    /***
     * Return the current time of the black player
     **/
    public long getCurrentBlackTime() { return isSessionActive() ? game.getBlackElapsedMillis() : 0; }

    /***
     * Return the total time of the white player
     **/
    public long getTotalWhiteTime() { return isSessionActive() ? game.getWhiteTimeRemaining() : 0; }

    /***
     * Return the total time of the black player
     **/
    public long getTotalBlackTime() { return isSessionActive() ? game.getBlackTimeRemaining() : 0; }

    /***
     * Pieces captured by white
     **/
    public Iterable<Piece> getWhiteCaptures() { return whiteCaptures; }
    /***
     * Pieces captured by black
     **/
    public Iterable<Piece> getBlackCaptures() { return blackCaptures; }


    public String getOpeningName() {
        return isSessionActive() ? game.getOpeningName() : null;
    }

    /*** Set the color of the player in check **/
    private void setColorInCheck(Side color) {
        // Notifies only when the color actually differs, so repeated check events for the same
        // side do not re-fire colorInCheck; Objects.equal accepts null on either side.
        if (!Objects.equal(colorInCheck, color)) {
            colorInCheck = color;
            notifyPropertyChanged("colorInCheck");
        }
    }
    /*** Set the score information **/
    private void setScores(GameResult whiteScore, GameResult blackScore) {
        // Unlike setColorInCheck this always notifies, even for unchanged values, and also raises
        // a combined "scores" property.
        this.whiteScore = whiteScore;
        this.blackScore = blackScore;
        notifyPropertyChanged("whiteScore");
        notifyPropertyChanged("blackScore");
        notifyPropertyChanged("scores");
    }

    /*** Set the captured pieces **/
    private void setCaptures(Iterable<Piece> whitePieces, Iterable<Piece> blackPieces) {
        // Each side's list is cleared before it is refilled, so results never accumulate across
        // calls, and a combined "captures" property follows the two per-side ones.
        whiteCaptures.clear();
        for(Piece p : whitePieces) whiteCaptures.add(p);
        blackCaptures.clear();
        for(Piece p : blackPieces) blackCaptures.add(p);
        notifyPropertyChanged("whiteCaptures");
        notifyPropertyChanged("blackCaptures");
        notifyPropertyChanged("captures");
    }

    /**
     * Refresh visibility and opening name when the game changes
     */
    @Override
    protected void onGameChanged() {
        // Announces every visibility flag and the opening name, then resets check state and
        // reloads scores and captures from the new game; with no active session the scores become
        // null while the capture lists keep their previous contents.
        notifyPropertyChanged("pieceCaptureVisible");
        notifyPropertyChanged("materialScoreVisible");
        notifyPropertyChanged("timerVisible");
        notifyPropertyChanged("openingNameVisible");
        notifyPropertyChanged("openingName");
        notifyPropertyChanged("visible");
        setColorInCheck(null);
        setScores(isSessionActive() ? game.getWhiteScore() : null, isSessionActive() ? game.getBlackScore() : null);
        updateCaptures();
    }

    /**
     * Re-announce the layout settings' visibility when they change
     */
    protected void onThemeChanged() {
        // Called from ScreenPresenter.onThemeChanged; the getters read preferences on every call,
        // so re-announcing these properties is enough for bound views to pick up new values.
        notifyPropertyChanged("timerVisible");
        notifyPropertyChanged("materialScoreVisible");
        notifyPropertyChanged("pieceCaptureVisible");
        notifyPropertyChanged("openingNameVisible");
        notifyPropertyChanged("visible");
    }

    /**
     * Respond to game related event prompting UI updates i.e.
     * <ul>
     *     <li> Refresh timer values
     *     <li> Show check and game result messages
     * </ul>
     * @param event
     */
    @Override
    protected void onGameEvent(GameEvent event, Object arg1, Object arg2) {
        // Events not listed here are ignored. CHECK_STATE_CHANGED carries the side as arg1 and its
        // GameStatus as arg2, and both are cast without checks.
        switch (event) {
            case CURRENT_PLAYER_CHANGED:
                notifyPropertyChanged("currentPlayerType");
                notifyPropertyChanged("currentColor");
                notifyPropertyChanged("currentPlayer");
                break;
            case PLAYER_TIMES_CHANGED:
                notifyPropertyChanged("whitePlayer");
                notifyPropertyChanged("blackPlayer");
                notifyPropertyChanged("currentWhiteTime");
                notifyPropertyChanged("currentBlackTime");
                notifyPropertyChanged("totalWhiteTime");
                notifyPropertyChanged("totalBlackTime");
                notifyPropertyChanged("playerTimes");
                break;
            case MATERIAL_SCORE_CHANGED:
                notifyPropertyChanged("materialScore");
                break;
            case CHECK_STATE_CHANGED:
                updateCheckState((Side) arg1, (GameStatus) arg2);
                break;
            case CAPTURES_CHANGED:
                updateCaptures();
                break;
            case OPENING_NAME_CHANGED:
                notifyPropertyChanged("openingName");
                notifyPropertyChanged("openingNameVisible");
                break;
            case GAME_STATE_CHANGED:
                // Passing true lets a game that is already complete still update scores and show
                // its result toast.
                showGameResult(true);
                break;
            case BOARD_INVALIDATED:
                // Passing false means no toast and no score update when game.isComplete() is true;
                // only an unfinished game with an end reason reaches the message.
                showGameResult(false);
                break;
        }
    }

    /**
     * Update scores when check state changes
     *
     * @param color
     * @param status
     */
    private void updateCheckState(Side color, GameStatus status) {
        if (isSessionActive()) {
            // A side counts as "you" when its player type is HUMAN, which chooses between the self
            // message and the opponent message.
            boolean isYou = game.getPlayerType(color) == PlayerType.HUMAN;
            if (!game.isComplete()) {
                // While the game is unfinished no result applies, so both scores are cleared; a
                // complete game keeps its scores.
                setScores(null, null);
            }
            // Any status other than CHECK clears the check color; the opponent message is
            // formatted with that side's player name.
            if (status == GameStatus.CHECK) {
                setColorInCheck(color);
                if (isYou) {
                    showToast(activity.getString(R.string.message_game_you_check), Toast.LENGTH_SHORT);
                } else {
                    showToast(String.format(activity.getString(R.string.message_game_opponent_check), game.getPlayerName(color)), Toast.LENGTH_SHORT);
                }
            } else {
                setColorInCheck(null);
            }
        }
    }

    /**
     * Update the captured pieces based on the configured capture mode.
     */
    private void updateCaptures() {
        // With no active session nothing is read and no capture change is announced.
        if (isSessionActive()) {
            CapturedPieceView captureMode = getCaptureMode();
            // PIECES_AHEAD fills the lists with each side's surplus material, PIECES_CAPTURED with
            // the pieces actually taken; any other mode leaves the lists untouched.
            switch (captureMode) {
                case PIECES_AHEAD:
                    setCaptures(game.getWhiteSurplus(), game.getBlackSurplus());
                    break;
                case PIECES_CAPTURED:
                    setCaptures(game.getCapturedWhitePieces(), game.getCapturedBlackPieces());
                    break;
            }
        }
    }

    /**
     * The capture mode configured in preferences
     */
    private CapturedPieceView getCaptureMode() {
        // Reads the stored mode name, defaulting to PIECES_AHEAD, upper-cases it with the default
        // locale and maps it to the enum constant; valueOf throws if the text names no constant.
        return CapturedPieceView.valueOf(PrefsHelper.getString2(activity, R.string.pref_board_piece_capture_mode, "PIECES_AHEAD").toUpperCase(Locale.getDefault()));
    }



    /**
     * Show toast based on result type (checkmate, resigned, lost by time etc.)
     */
    private void showGameResult(boolean includeCompletedGame) {
        if (isSessionActive()) {
            GameEndReason resultType = game.getResultType();
            // A result is shown only for a real end reason, and for a complete game only when
            // includeCompletedGame is true; for example BOARD_INVALIDATED on a finished game
            // passes false and leaves through here without touching scores.
            if (resultType != null && resultType != GameEndReason.NONE && (!game.isComplete() ||includeCompletedGame)) {
                // Local copy shadows the field for the rest of this block.
                AbstractChessGame game = this.game;
                boolean isYou;
                // The opponent name and isYou both refer to the side returned by getResultColor;
                // isYou picks the "you" wording when that side is HUMAN.
                String opponent = game.getPlayerName(game.getResultColor());
                isYou = game.getPlayerType(game.getResultColor()) == PlayerType.HUMAN;
                setScores(game.getWhiteScore(), game.getBlackScore());

                // Joins the two result symbols with a hyphen, so white symbol A and black symbol B
                // give the text "A-B" used in every message below.
                String score = String.format("%s-%s", game.getWhiteScore().getSymbol(), game.getBlackScore().getSymbol());
                // Draw-type reasons use one message for either side; DRAW and ABORTED also pass
                // the reason's description before the score, and any reason not listed shows no
                // toast even though scores were already set above.
                switch (resultType) {
                    case FIFTY_MOVE_RULE:
                        showToast(String.format(activity.getString(R.string.message_game_result_draw_50_move), score), Toast.LENGTH_SHORT);
                        break;
                    case FORFEIT_TIME:
                        if (isYou) {
                            showToast(String.format(activity.getString(R.string.message_game_result_you_forfeit_time), score), Toast.LENGTH_SHORT);
                        } else {
                            showToast(String.format(activity.getString(R.string.message_game_result_opponent_forfeit_time), opponent, score), Toast.LENGTH_SHORT);
                        }
                        break;
                    case FORFEIT_DISCONNECTION:
                        if (isYou) {
                            showToast(String.format(activity.getString(R.string.message_game_result_you_forfeit_disconnect), score), Toast.LENGTH_SHORT);
                        } else {
                            showToast(String.format(activity.getString(R.string.message_game_result_opponent_forfeit_disconnect), opponent, score), Toast.LENGTH_SHORT);
                        }
                        break;
                    case CHECKMATE:
                        if (isYou) {
                            showToast(String.format(activity.getString(R.string.message_game_result_you_checkmate), score), Toast.LENGTH_SHORT);
                        } else {
                            showToast(String.format(activity.getString(R.string.message_game_result_opponent_checkmate), opponent, score), Toast.LENGTH_SHORT);
                        }
                        break;
                    case RESIGN:
                        if (isYou) {
                            showToast(String.format(activity.getString(R.string.message_game_result_you_resigned), score), Toast.LENGTH_SHORT);
                        } else {
                            showToast(String.format(activity.getString(R.string.message_game_result_opponent_resigned), opponent, score), Toast.LENGTH_SHORT);
                        }
                        break;
                    case STALEMATE:
                        showToast(String.format(activity.getString(R.string.message_game_result_stalemate), score), Toast.LENGTH_SHORT);
                        break;
                    case THREE_FOLD_REPETITION:
                        showToast(String.format(activity.getString(R.string.message_game_result_draw_3_fold_rep), score), Toast.LENGTH_SHORT);
                        break;
                    case DRAW:
                        showToast(String.format(activity.getString(R.string.message_game_result_draw), resultType.getDescription(), score), Toast.LENGTH_SHORT);
                        break;
                    case ABORTED:
                        showToast(String.format(activity.getString(R.string.message_game_result_aborted), resultType.getDescription(), score), Toast.LENGTH_SHORT);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public Bundle saveState() {
        Bundle b = super.saveState();
        // Nullable fields are written only when set, and restoreState treats a missing key as
        // null; capture lists are always written as arrays of Piece constant names, possibly
        // empty.
        if(colorInCheck != null) b.putString("colorInCheck", colorInCheck.name());
        if(whiteScore != null) b.putString("whiteScore", whiteScore.name());
        if(blackScore != null) b.putString("blackScore", blackScore.name());
        String[] wc = new String[whiteCaptures.size()];
        for(int i = 0;i < whiteCaptures.size();i++) {
            wc[i] = whiteCaptures.get(i).name();
        }
        b.putStringArray("whiteCaptures", wc);
        String[] bc = new String[blackCaptures.size()];
        for(int i = 0;i < blackCaptures.size();i++) {
            bc[i] = blackCaptures.get(i).name();
        }
        b.putStringArray("blackCaptures", bc);
        return b;
    }

    @Override
    public void restoreState(Bundle b) {
        super.restoreState(b);
        // No property change is announced while restoring. The capture arrays are iterated without
        // a null check, so the bundle must come from saveState, which always writes both.
        colorInCheck = b.containsKey("colorInCheck") ? Side.valueOf(b.getString("colorInCheck")) : null;
        whiteScore = b.containsKey("whiteScore") ? GameResult.valueOf(b.getString("whiteScore")) : null;
        blackScore = b.containsKey("blackScore") ? GameResult.valueOf(b.getString("blackScore")) : null;
        String[] wc = b.getStringArray("whiteCaptures");
        whiteCaptures.clear();
        for(int i = 0;i < wc.length;i++) {
            whiteCaptures.add(Piece.valueOf(wc[i]));
        }
        String[] bc = b.getStringArray("blackCaptures");
        blackCaptures.clear();
        for(int i = 0;i < bc.length;i++) {
            blackCaptures.add(Piece.valueOf(bc[i]));
        }
    }
}
