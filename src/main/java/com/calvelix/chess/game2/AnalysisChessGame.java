/*
 * Runs engine analysis over every position of a finished game, one task at a time, and keeps the
 * results for each position and each engine role. Building from a game walks a clone of the
 * position from the start. For each position it records the move played there and queues one task
 * per engine type, with one more set for a final position that is not mate or stalemate. Restoring
 * from JSON reloads the queue, the in-flight task and the results. refreshState starts or resumes
 * work, and each best move from the engine stores a result and posts the next task through the
 * Handler. The queue, the current task and result, the results list and the cells share `lock`,
 * while position reads also take `stateLock`.
 */
package com.calvelix.chess.game2;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.engine.EngineRichInfo;
import com.calvelix.chess.engine.EngineState3;
import com.calvelix.chess.engine.SearchLimits;
import com.calvelix.chess.engine.SearchLimitsBuilder;
import com.calvelix.chess.game.Game;
import com.calvelix.chess.game.GameStatus;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game.PlayerType;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.json.MoveJson;
import com.calvelix.chess.pgn.Variation;
import com.calvelix.chess.views.FromToPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisChessGame extends AbstractChessGame {
  private static final String TAG4 = "AnalysisChessGame";
  /**
   * Moves of the source game in order, where index i is the move made from position i;
   * runCurrentTask replays the first N of them as the engine's move list.
   */
  private List<Move>             gameMoves           = new ArrayList<>();
  /**
   * FIFO of tasks not yet started, polled one at a time by processNextTask.
   */
  private Queue<AnalysisTask>    pendingTasks        = new LinkedList<>();
  /**
   * Task being searched now, with its partial result in currentResult; onEngineBestMove clears
   * both, and toJson saves them so a restored game resumes this task instead of dropping it.
   */
  private AnalysisTask           currentTask         = null;
  private AnalysisResult         currentResult       = null;
  private int                    analysisTimePerMove;
  /**
   * Queue size right after building: positions times engine types, e.g. 40 moves with a
   * non-terminal end and 2 engines gives 41 × 2 = 82.
   */
  private int                    totalAnalysisTasks;
  /**
   * Completed tasks, counted in onEngineBestMove.
   */
  private int                    analysisResultCount;
  private final Object                                    lock                = new Object();
  /**
   * One map per analysed position, indexed by moves played from the start; enqueueTasks adds an
   * entry for every position so task move numbers and indexes line up.
   */
  private List<Map<com.calvelix.chess.engine.PlayerType, AnalysisResult>>           perMoveResults      = new ArrayList<>();
  /**
   * From/to squares of each role's best move for the position on the board.
   */
  private Map<com.calvelix.chess.engine.PlayerType, FromToPair>                     analysisCells       = new HashMap<>();
  /**
   * Role whose search info is reported in ANALYSIS_INFO_CHANGED.
   */
  private com.calvelix.chess.engine.PlayerType                                      analysisRole        = com.calvelix.chess.engine.PlayerType.FULL_ANALYSER_1;

  /**
   * Created in refreshState on the calling thread; onEngineBestMove posts the next task to it
   * instead of starting it inside the engine callback.
   */
  private Handler  handler2;

  /**
   * Takes a fresh id, queues the whole game for analysis and then starts the first task.
   */
  public AnalysisChessGame(Context context, AbstractChessGame game, Iterable<EnginePlayer> engines, int analysisTimePerMove) {
    super(context, engines, false, game.getPosition(), null, null);
    gameId = generateId();
    initFromGame(game, analysisTimePerMove);
    refreshState();
  }

  /**
   * The queue, the in-flight task and result, the counter, the results and the cells are read
   * inside `lock`; refreshState then resumes the saved task if there was one, else polls the
   * queue.
   */
  public AnalysisChessGame(Context context, JSONObject gameJson) throws JSONException {
    super(context, gameJson);
    gameMoves = MoveJson.movesFromJson(gameJson.getJSONArray("gameMoves"));
    analysisTimePerMove = gameJson.getInt("analysisTimePerMove");
    totalAnalysisTasks = gameJson.getInt("totalAnalysisTasks");

    synchronized (lock) {
      loadPendingTasks(gameJson.getJSONArray("pendingAnalysisTasks"));
      if (gameJson.has("currentAnalysisTask")) {
        currentTask = new AnalysisTask(gameJson.getJSONObject("currentAnalysisTask"));
      }
      if (gameJson.has("currentAnalysisResult")) {
        currentResult = new AnalysisResult(gameJson.getJSONObject("currentAnalysisResult"));
      }
      analysisResultCount = gameJson.getInt("analysisResultCount");
      loadPerMoveResults(gameJson.getJSONArray("analysisResults"));
      loadCells(gameJson.getJSONObject("analysisCells"));
      analysisRole        = com.calvelix.chess.engine.PlayerType.fromName(gameJson.getString("currentAnalysisRole"));
    }

    refreshState();
  }
  /**
   * Copies names and scores, makes both sides REMOTE, marks the game complete and stops any
   * thinking before building the task queue.
   */
  private void initFromGame(AbstractChessGame game, int analysisTimePerMove) {
    whitePlayerName     = game.getWhitePlayerName();
    blackPlayerName     = game.getBlackPlayerName();
    whitePlayerType     = PlayerType.REMOTE;
    blackPlayerType     = PlayerType.REMOTE;
    complete            = true;
    stopThinking();
    whiteScore    = game.getWhiteScore();
    blackScore    = game.getBlackScore();
    this.analysisTimePerMove        = analysisTimePerMove;

    synchronized (stateLock) {
      synchronized (lock) {
        // The clone is rewound and replayed, so the displayed position is left where it was.
        Game clone = getPosition().clone();
        clone.goToMoveNumber(0, false);
        String fenString    = clone.getFen();
        // fenString always holds the FEN before the move about to be redone, and gameMoveNo counts
        // the moves already played, so the first pass queues position 0 with the start FEN.
        int    gameMoveNo   = 0;
        while (clone.redoMove(false)) {
          Move gameMove = clone.getLastMove();
          gameMoves.add(gameMove);
          enqueueTasks(gameMoveNo, gameMove, fenString);
          fenString    = clone.getFen();
          gameMoveNo++;
        }
        // A final position that is not checkmate or stalemate still gets analysed
        if (clone.getGameStatus() != GameStatus.CHECKMATE && clone.getGameStatus() != GameStatus.STALEMATE) {
          // Here gameMoveNo equals the number of moves, e.g. 3 moves give positions 0 to 3 and
          // four results maps, or only 0 to 2 when the game ended in checkmate.
          enqueueTasks(gameMoveNo, null, fenString);
        }
        // Taken before any task is polled, so it is the full count for the progress display.
        totalAnalysisTasks      = pendingTasks.size();
        analysisResultCount     = 0;
      }
      notifyListeners(GameEvent.ANALYSIS_PROGRESS);
    }
  }
  /**
   * Resets board-derived display state and tells listeners about every view-related change, then
   * starts analysis work.
   */
  private void refreshState() {
    stopThinking();
    refreshMoveCells();
    loadMoveComment();
    clearHintCells();
    clearTargets();
    notifyListeners(GameEvent.APPLIED_MOVES_CHANGED);
    notifyListeners(GameEvent.CAPTURES_CHANGED);
    notifyListeners(GameEvent.BOARD_FLIPPED_CHANGED);
    notifyListeners(GameEvent.CURRENT_PLAYER_CHANGED);
    notifyListeners(GameEvent.ACTIONS_CHANGED);
    // Must exist before any task runs, because onEngineBestMove posts to it.
    handler2      = new Handler();
    // A task restored from JSON is restarted from scratch, since runCurrentTask always begins with
    // a new result.
    if (currentTask != null) {
      runCurrentTask();
    } else {
      processNextTask();
    }
  }
  /**
   * Moves the head of the queue into currentTask and starts it; when the queue is empty it only
   * logs and currentTask stays null.
   */
  private void processNextTask() {
    synchronized (lock) {
      if (pendingTasks.size() > 0) {
        Log.i(TAG4, String.format("Processing next analysis task...%d pending", pendingTasks.size()));
        currentTask = pendingTasks.poll();
        runCurrentTask();
      } else {
        Log.i(TAG4, "Analysis complete!");
      }
    }
  }

  /**
   * Starts a timed search of analysisTimePerMove for the current task's role, from the start FEN
   * plus the first moveNumber game moves. If no engine exists for the role, it only logs.
   */
  private void runCurrentTask() {
    synchronized (lock) {
      currentResult = new AnalysisResult();
      EnginePlayer engine = getEngine(currentTask.getRole());
      if (engine != null) {
        SearchLimitsBuilder builder = SearchLimits.create();
        builder.moveTime(analysisTimePerMove);
        synchronized (stateLock) {
          List<Move> moves  = new ArrayList<>();
          // For moveNumber 0 the list is empty, so the engine searches the start FEN itself.
          for (int i = 0; i < currentTask.getMoveNumber(); i ++) {
            moves.add(gameMoves.get(i));
          }
          // Side to move comes from move parity and the side to move at the start FEN.
          currentResult.setColorToMove(moves.size() % 2 == 0 ? getPosition().getStartNode().getSideToMove() : getPosition().getStartNode().getSideToMove().opposite());
          engine.think(getPosition().getStartFen(), moves, builder, EngineState3.ANALYSE, true);
        }
      } else {
        Log.e(TAG4, String.format("No engine available. Role: %s", currentTask.getRole()));
      }
    }
  }
  /**
   * Adds one empty results map for the position, then one task per engine type, each with the same
   * move number and FEN.
   */
  private void enqueueTasks(int currentMoveNo, Move gameMove, String fenString) {
    perMoveResults.add(new HashMap<>());
    for (com.calvelix.chess.engine.PlayerType role : getEngineTypes()) {
      pendingTasks.add(new AnalysisTask(role, currentMoveNo, fenString));
    }
  }

  @Override
  protected boolean isThreatIndicatorEnabled() {
    return PrefsHelper.getBoolean2(context, R.string.pref_board_threat_indicator_analysis, true);
  }
  @Override
  protected void onEngineInfo(EnginePlayer engine, EngineRichInfo info, EngineState3 state) {
    boolean notify  = false;
    synchronized (lock) {
      if (engine.getRole() == currentTask.getRole() && state == EngineState3.ANALYSE && info.hasScore()) {
        // The score arrives in centipawns and is turned into pawns and made White-relative, e.g.
        // 150 with Black to move becomes -1.5.
        float score = info.getScore() / 100.0F;
        if (currentResult.getColorToMove() == Side.BLACK) {
          score = -score;
        }
        currentResult.setMate(info.isMate());
        currentResult.setScore(score);
        currentResult.setInfo(info.toSearchInfo(currentTask.getFenString(), Side.WHITE, currentResult.getPgnVariation()));
        notify    = true;
      }
    }
    // notifyInfoChanged takes `lock` itself and calls listeners, so it runs after the lock is
    // released.
    if (notify) {
      notifyInfoChanged();
    }
  }
  @Override
  protected void onEngineBestMove(EnginePlayer engine, String bestMove, String ponder, EngineState3 state) {
    synchronized (lock) {
      if (engine.getRole() == currentTask.getRole() && state == EngineState3.ANALYSE) {
        currentResult.setBestMove(bestMove);
        // Keyed by role, so a second result for the same role and position replaces the first.
        perMoveResults.get(currentTask.getMoveNumber()).put(currentTask.getRole(), currentResult);
        analysisResultCount++;
        notifyListeners(GameEvent.ANALYSIS_PROGRESS);
        currentResult = null;
        currentTask = null;
        // The next task starts on the handler's thread 50 ms later, after this callback has
        // returned and released the lock.
        handler2.postDelayed(() -> processNextTask(), 50);
      }
    }
  }
  @Override protected void clearNextMoveCells() {
    super.clearNextMoveCells();
    analysisCells.clear();
  }
  /**
   * After the base refresh, it adds the analysis best-move squares for the shown position if that
   * position has a results slot; positions outside the list leave analysisCells unchanged.
   */
  @Override protected void refreshMoveCells() {
    super.refreshMoveCells();
    int movesPlayed;
    synchronized (stateLock) {
      movesPlayed = getPosition().getMovesPlayed();
    }
    synchronized (lock) {
      if (movesPlayed >= 0 && movesPlayed < perMoveResults.size()) {
        updateCells(perMoveResults.get(movesPlayed));
      }
    }
  }

  /**
   * Overwrites the entry for each role that has a result; roles without one keep whatever entry
   * they had.
   */
  private void updateCells(Map<com.calvelix.chess.engine.PlayerType, AnalysisResult> results) {
    for (com.calvelix.chess.engine.PlayerType role : results.keySet()) {
      Move parsed = MoveNotation.parseMove(results.get(role).getBestMove());
      analysisCells.put(role, new FromToPair(parsed.getFromSquare(), parsed.getToSquare()));
    }
    notifyListeners(GameEvent.ANALYSIS_CELLS_CHANGED);
  }

  public com.calvelix.chess.engine.PlayerType getAnalysisRole() {
    return analysisRole;
  }

  /**
   * invalidateBoard resends progress, engine and info events, so the info panel switches to the
   * new role.
   */
  public void setAnalysisRole(com.calvelix.chess.engine.PlayerType analysisRole) {
    this.analysisRole = analysisRole;
    invalidateBoard();
  }

  /**
   * Counts positions with a results slot, including those not yet analysed.
   */
  public int getAnalysisMoveCount() {
    synchronized (lock) {
      return perMoveResults.size();
    }
  }
  /**
   * One score per position, White-relative; positions the role has not analysed stay 0.0, and
   * mates come back as ±16384 through AnalysisResult.getScore.
   */
  public float[] getScoresForRole(com.calvelix.chess.engine.PlayerType role) {
    synchronized (lock) {
      final float[] scores = new float[perMoveResults.size()];
      for (int i = 0; i < scores.length; i ++) {
        Map<com.calvelix.chess.engine.PlayerType, AnalysisResult> results = perMoveResults.get(i);
        if (results.containsKey(role)) {
          scores[i] = results.get(role).getScore();
        }
      }
      return scores;
    }
  }
  /**
   * Returns the map itself, the same one updateCells and loadCells change.
   */
  public Map<com.calvelix.chess.engine.PlayerType, FromToPair> getAnalysisCells() {
    return analysisCells;
  }
  @Override
  public void invalidateBoard() {
    super.invalidateBoard();
    notifyListeners(GameEvent.ANALYSIS_PROGRESS);
    notifyListeners(GameEvent.ANALYSIS_ENGINES_CHANGED);
    notifyInfoChanged();
  }
  /**
   * Finds the shown position's result for analysisRole under the lock. It sends that result's info
   * with the engine name, or nulls when there is none yet.
   */
  private void notifyInfoChanged() {
    Map<com.calvelix.chess.engine.PlayerType, AnalysisResult> results    = null;
    AnalysisResult result = null;
    synchronized (lock) {
      // The results map is read and searched under the lock.
      if (perMoveResults != null && getPosition().getMovesPlayed() < perMoveResults.size()) {
        results = perMoveResults.get(getPosition().getMovesPlayed());
      }
      if (results != null && results.containsKey(getAnalysisRole())) {
        result = results.get(getAnalysisRole());
      }
    }
    if (result != null) {
      notifyListeners(GameEvent.ANALYSIS_INFO_CHANGED, result.getInfo(), getEngineName(getAnalysisRole()));
    } else {
      notifyListeners(GameEvent.ANALYSIS_INFO_CHANGED, null, null);
    }
  }
  /**
   * Each navigation override calls notifyInfoChanged after moving, so the info panel follows the
   * shown position.
   */
  @Override
  public void rewindAll() {
    super.rewindAll();
    notifyInfoChanged();
  }

  @Override
  public void stepBack() {
    super.stepBack();
    notifyInfoChanged();
  }

  @Override
  public void advance() {
    super.advance();
    notifyInfoChanged();
  }

  @Override
  public void forwardAll() {
    super.forwardAll();
    notifyInfoChanged();
  }

  @Override
  public void goToMove(int moveNo) {
    super.goToMove(moveNo);
    notifyInfoChanged();
  }
  /**
   * This game type has no hint engine and no quick analyser.
   */
  @Override
  protected boolean hasHintProvider() {
    return false;
  }

  @Override
  protected boolean hasQuickAnalyser() {
    return false;
  }
  /**
   * Keys and values are parallel arrays matched by index, in the shape cellsToJson writes.
   */
  private void loadCells(JSONObject jsonObject) throws JSONException {
    analysisCells.clear();
    JSONArray keys    = jsonObject.getJSONArray("keys");
    JSONArray values  = jsonObject.getJSONArray("values");
    for (int i = 0; i < keys.length(); i ++) {
      analysisCells.put(com.calvelix.chess.engine.PlayerType.fromName(keys.getString(i)), new FromToPair(values.getJSONObject(i)));
    }
  }
  private JSONObject cellsToJson() throws JSONException {
    JSONObject jsonObject = new JSONObject();
    JSONArray keys    = new JSONArray();
    JSONArray values  = new JSONArray();
    for (com.calvelix.chess.engine.PlayerType role : analysisCells.keySet()) {
      keys.put(role.name());
      values.put(analysisCells.get(role).toJson());
    }
    jsonObject.put("keys", keys);
    jsonObject.put("values", values);
    return jsonObject;
  }
  /**
   * Each array element is one position's map, stored as parallel keys and values arrays; array
   * order restores the index as moves played.
   */
  private void loadPerMoveResults(JSONArray jsonArray) throws JSONException {
    perMoveResults.clear();
    for (int i = 0; i < jsonArray.length(); i ++) {
      Map<com.calvelix.chess.engine.PlayerType, AnalysisResult> results = new HashMap<>();
      JSONObject json     = jsonArray.getJSONObject(i);
      JSONArray  keys     = json.getJSONArray("keys");
      JSONArray  values   = json.getJSONArray("values");
      for (int j = 0; j < keys.length(); j ++) {
        results.put(com.calvelix.chess.engine.PlayerType.fromName(keys.getString(j)), new AnalysisResult(values.getJSONObject(j)));
      }
      perMoveResults.add(results);
    }
  }
  private JSONArray perMoveResultsToJson() throws JSONException {
    JSONArray jsonArray = new JSONArray();
    for (int i = 0; i < perMoveResults.size(); i ++) {
      Map<com.calvelix.chess.engine.PlayerType, AnalysisResult> results   = perMoveResults.get(i);
      JSONObject                      json      = new JSONObject();
      JSONArray                       keys      = new JSONArray();
      JSONArray                       values    = new JSONArray();
      for (com.calvelix.chess.engine.PlayerType role : results.keySet()) {
        keys.put(role.name());
        values.put(results.get(role).toJson());
      }
      json.put("keys", keys);
      json.put("values", values);
      jsonArray.put(json);
    }
    return jsonArray;
  }
  private void loadPendingTasks(JSONArray jsonArray) throws JSONException {
    pendingTasks.clear();
    for (int i = 0; i < jsonArray.length(); i ++) {
      pendingTasks.add(new AnalysisTask(jsonArray.getJSONObject(i)));
    }
  }
  /**
   * Copies the queue head first, so loadPendingTasks rebuilds it in the same order.
   */
  public JSONArray pendingTasksToJson() throws JSONException {
    List<AnalysisTask> tasks    = new ArrayList<>(pendingTasks);
    JSONArray          jsonArray              = new JSONArray();
    for (int i = 0; i < tasks.size(); i ++) {
      jsonArray.put(tasks.get(i).toJson());
    }
    return jsonArray;
  }
  @Override
  public JSONObject toJson() throws JSONException {
    JSONObject json = super.toJson();
    json.put("class", "AnalysisChessGame");
    json.put("gameMoves", MoveJson.movesToJson(gameMoves));
    json.put("analysisTimePerMove", analysisTimePerMove);
    json.put("totalAnalysisTasks", totalAnalysisTasks);
    synchronized (lock) {
      json.put("pendingAnalysisTasks", pendingTasksToJson());
      if (currentTask != null) {
        json.put("currentAnalysisTask", currentTask.toJson());
      }
      if (currentResult != null) {
        json.put("currentAnalysisResult", currentResult.toJson());
      }
      json.put("analysisResultCount", analysisResultCount);
      json.put("analysisResults", perMoveResultsToJson());
      json.put("analysisCells", cellsToJson());
      json.put("currentAnalysisRole", analysisRole.name());
    }
    return json;
  }

  @Override
  public boolean canInteract() {
    return true;
  }
  @Override
  protected boolean isShowEndgameMovesEnabled() {
    return true;
  }

  @Override
  protected boolean isShowOpeningMovesEnabled() {
    return true;
  }

  /**
   * Emits one PGN move per game move and attaches every role's variation for the position before
   * that move. Results for a final position after the last move are not exported, because the loop
   * only runs over gameMoves.
   */
  @Override
  protected void fillPgn(Variation pgn) {
    pgn.setInitialMoveNumber(getMoveNumber());
    List<com.calvelix.chess.pgn.Move>  pgnMoves   = pgn.getMoves();
    int                                   index     = 0;
    for (Move move : gameMoves) {
      List<Variation>                     list      = new ArrayList<>();
      // Positions without a results slot get an empty variation list.
      if (index < perMoveResults.size()) {
        Map<com.calvelix.chess.engine.PlayerType, AnalysisResult> results   =  perMoveResults.get(index);
        for (com.calvelix.chess.engine.PlayerType type : results.keySet()) {
          AnalysisResult result = results.get(type);
          list.add(result.getPgnVariation());
        }
      }
      pgnMoves.add(new com.calvelix.chess.pgn.Move(move.getSan(), move.getComment(), list));
      index++;
    }
  }
}
