// Stand-in for a game held by the app's own chess server (see ChessHttpServer): two players, the
// positions played so far (moves checked by the app's own rules, game.Board), clocks, a pending
// takeback offer, observers and the result. Used only by ChessHttpServer.
package chessserver;

import com.calvelix.chess.game.Board;
import com.calvelix.chess.game.GameStatus;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.MoveNotation;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class ServerGame {
    final ChessHttpServer server;
    final long id;
    final long created = System.currentTimeMillis();
    final ChessHttpServer.Player white;
    final ChessHttpServer.Player black;
    final boolean timed;
    final boolean rated;
    final boolean priv;
    final int minutes;
    final int increment;
    final Set<ChessHttpServer.Player> observers = new LinkedHashSet<>();
    /** Positions from the start; the last is the current one. */
    final List<Board> boards = new ArrayList<>();
    final List<Move> moves = new ArrayList<>();
    /** Remaining time of each side when its turn began, and the length of its last move. */
    long whiteMillis;
    long blackMillis;
    long whiteLastMove;
    long blackLastMove;
    long turnStart;
    long lastMoveTime;
    /** Raised on every change, so a client can tell a newer state from the one it has. */
    int counter = 1;
    int whiteTakebacks;
    int blackTakebacks;
    ChessHttpServer.Player takebackFrom;
    int takebackCount;
    JSONObject result;
    boolean whiteClosed;
    boolean blackClosed;

    ServerGame(ChessHttpServer server, long id, ChessHttpServer.Player white, ChessHttpServer.Player black,
               boolean timed, boolean rated, boolean priv, int minutes, int increment) {
        this.server = server;
        this.id = id;
        this.white = white;
        this.black = black;
        this.timed = timed;
        this.rated = rated;
        this.priv = priv;
        this.minutes = minutes;
        this.increment = increment;
        whiteMillis = blackMillis = minutes * 60000L;
        turnStart = created;
        boards.add(new Board(null, null));
    }

    String type() {
        return ChessHttpServer.type(timed, minutes, increment);
    }

    Board board() {
        return boards.get(boards.size() - 1);
    }

    boolean whiteToMove() {
        return board().toFen().split(" ")[1].equals("w");
    }

    boolean isPlayer(ChessHttpServer.Player p) {
        return p == white || p == black;
    }

    ChessHttpServer.Player opponent(ChessHttpServer.Player p) {
        return p == white ? black : white;
    }

    private void checkActive(ChessHttpServer.Player me, String invalid) {
        if (result != null) {
            throw new ChessHttpServer.Refusal("GAME_NOT_ACTIVE", "Game " + id + " is over.");
        }
        if (!isPlayer(me)) {
            throw new ChessHttpServer.Refusal(invalid, "You do not play in game " + id + ".");
        }
    }

    /** Time the side to move has used on this turn; the first move of each side is free. */
    private long spent(long now) {
        return boards.size() < 3 || !timed ? 0 : now - turnStart;
    }

    JSONObject move(ChessHttpServer.Player me, String uci) throws JSONException {
        checkActive(me, "GAME_INVALID_MOVE");
        if ((me == white) != whiteToMove()) {
            throw new ChessHttpServer.Refusal("GAME_INVALID_MOVE", "It is not your move.");
        }
        Move m;
        try {
            m = MoveNotation.findByCoordinates(board(), uci);
        } catch (RuntimeException ex) {
            m = null;
        }
        if (m == null) {
            throw new ChessHttpServer.Refusal("GAME_INVALID_MOVE", uci + " is not a legal move.");
        }
        long now = System.currentTimeMillis();
        long spent = spent(now);
        if (me == white) {
            whiteMillis += increment * 1000L - spent;
            whiteLastMove = spent;
        } else {
            blackMillis += increment * 1000L - spent;
            blackLastMove = spent;
        }
        turnStart = now;
        lastMoveTime = now;
        boards.add(new Board(board(), m, null));
        moves.add(m);
        counter++;
        takebackFrom = null;
        if (timed && (me == white ? whiteMillis : blackMillis) < 0) {
            finish(opponent(me), "FORFEIT_TIME", me.name + " forfeits on time", me == white ? "0-1" : "1-0");
        } else if (board().getStatus() == GameStatus.CHECKMATE) {
            finish(me, "CHECKMATE", opponent(me).name + " checkmated", me == white ? "1-0" : "0-1");
        } else if (board().getStatus() == GameStatus.STALEMATE) {
            finish(null, "STALEMATE", "Game drawn by stalemate", "1/2-1/2");
        }
        JSONObject game = json();
        for (ChessHttpServer.Player p : watchers(me)) {
            server.push(p, "POSITION", game);
        }
        return game;
    }

    JSONObject resign(ChessHttpServer.Player me) throws JSONException {
        checkActive(me, "GAME_INVALID_RESIGN");
        finish(opponent(me), "RESIGN", me.name + " resigns", me == white ? "0-1" : "1-0");
        return notice();
    }

    JSONObject requestTakeback(ChessHttpServer.Player me, int count) throws JSONException {
        checkActive(me, "GAME_INVALID_TAKEBACK");
        if (count < 1 || count > moves.size() || takebackFrom != null) {
            throw new ChessHttpServer.Refusal("GAME_INVALID_TAKEBACK", "Cannot take back " + count + " half-moves.");
        }
        takebackFrom = me;
        takebackCount = count;
        JSONObject offer = offer();
        server.push(opponent(me), "TAKEBACK_REQUESTED", offer);
        return offer;
    }

    Object answerTakeback(ChessHttpServer.Player me, boolean accept) throws JSONException {
        checkActive(me, accept ? "GAME_INVALID_TAKEBACK_ACCEPT" : "GAME_INVALID_TAKEBACK_DECLINE");
        if (takebackFrom == null || takebackFrom == me) {
            throw new ChessHttpServer.Refusal("GAME_NO_TAKEBACK_REQUESTED", "No takeback was asked of you.");
        }
        JSONObject offer = offer();
        ChessHttpServer.Player from = takebackFrom;
        takebackFrom = null;
        if (!accept) {
            server.push(from, "TAKEBACK_DECLINED", offer);
            return offer;
        }
        for (int i = 0; i < takebackCount; i++) {
            boards.remove(boards.size() - 1);
            moves.remove(moves.size() - 1);
        }
        if (from == white) {
            whiteTakebacks++;
        } else {
            blackTakebacks++;
        }
        turnStart = System.currentTimeMillis();
        counter++;
        server.push(from, "TAKEBACK_ACCEPTED", offer);
        JSONObject game = json();
        for (ChessHttpServer.Player p : watchers(me)) {
            server.push(p, "POSITION", game);
        }
        return game;
    }

    Object close(ChessHttpServer.Player me) {
        if (result == null || !isPlayer(me)) {
            throw new ChessHttpServer.Refusal("GAME_INVALID_CLOSE", "Game " + id + " cannot be closed.");
        }
        if (me == white) {
            whiteClosed = true;
        } else {
            blackClosed = true;
        }
        return true;
    }

    private Set<ChessHttpServer.Player> watchers(ChessHttpServer.Player except) {
        Set<ChessHttpServer.Player> all = new LinkedHashSet<>(observers);
        all.add(white);
        all.add(black);
        all.remove(except);
        return all;
    }

    /**
     * Ends the game, moves the ratings of a rated one, and tells everyone but the one who ended it.
     * The result names the player who lost, as the app reads it.
     */
    private void finish(ChessHttpServer.Player winner, String reason, String message, String score) throws JSONException {
        result = new JSONObject().put("resultPlayerName", winner == null ? "" : opponent(winner).name).put("resultType", reason)
                .put("message", message).put("score", score);
        counter++;
        white.status = "AVAILABLE";
        black.status = "AVAILABLE";
        ChessHttpServer.Player loser = winner == null ? null : opponent(winner);
        JSONObject notice = notice();
        for (ChessHttpServer.Player p : watchers(reason.equals("RESIGN") ? loser : null)) {
            server.push(p, "GAME_RESULT", notice);
        }
        if (rated && winner != null) {
            winner.ratings.put(type(), winner.ratings.get(type()) + 16);
            loser.ratings.put(type(), loser.ratings.get(type()) - 16);
            for (ChessHttpServer.Player p : new ChessHttpServer.Player[]{winner, loser}) {
                server.push(p, "RATING_CHANGE", server.profile(p, p).put("changedRating", type()));
            }
        }
    }

    /** The game-result message: who played, and how it ended. */
    private JSONObject notice() throws JSONException {
        return new JSONObject().put("gameId", id).put("whitePlayerName", white.name).put("blackPlayerName", black.name)
                .put("newGame", false).put("timedGame", timed).put("ratedGame", rated).put("gameType", type())
                .put("gameResult", result);
    }

    private JSONObject offer() throws JSONException {
        return new JSONObject().put("gameId", id).put("sourcePlayerName", takebackFrom.name)
                .put("targetPlayerName", opponent(takebackFrom).name)
                .put("playerColor", takebackFrom == white ? "WHITE" : "BLACK").put("count", takebackCount);
    }

    private JSONObject clock(long remaining, long lastMove, boolean running, long now) throws JSONException {
        long current = running && result == null ? remaining - spent(now) : remaining;
        return new JSONObject().put("lastMillis", remaining).put("currentMillis", current).put("lastMoveMillis", lastMove);
    }

    JSONObject json() throws JSONException {
        long now = System.currentTimeMillis();
        StringBuilder applied = new StringBuilder();
        for (Move m : moves) {
            applied.append(applied.length() > 0 ? "," : "").append(m.getCoordinates());
        }
        JSONObject state = new JSONObject().put("playStartTime", created)
                .put("whiteTime", clock(whiteMillis, whiteLastMove, whiteToMove(), now))
                .put("blackTime", clock(blackMillis, blackLastMove, !whiteToMove(), now))
                .put("colorToMove", whiteToMove() ? "WHITE" : "BLACK").put("moveNumber", counter)
                .put("boardFenString", board().toFen()).put("appliedMovesString", applied.toString())
                .put("whiteTakebackCount", whiteTakebacks).put("blackTakebackCount", blackTakebacks);
        if (!moves.isEmpty()) {
            Move last = moves.get(moves.size() - 1);
            state.put("lastMoveTime", lastMoveTime).put("lastAppliedMove", new JSONObject()
                    .put("from", last.getFromSquare()).put("to", last.getToSquare()).put("piece", last.getPiece().name())
                    .put("capture", last.getCapturedPiece().name()).put("moveType", last.getMoveType().name())
                    .put("algebraic", last.getCoordinates()));
        }
        JSONObject definition = new JSONObject().put("timedGame", timed).put("ratedGame", rated).put("privateGame", priv)
                .put("gameType", type()).put("initialTimeMin", minutes).put("incrementTimeSec", increment);
        JSONObject game = new JSONObject().put("id", id).put("createTime", created).put("active", result == null)
                .put("whitePlayerName", white.name).put("blackPlayerName", black.name)
                .put("whitePlayerRating", ChessHttpServer.rating(white, type()))
                .put("blackPlayerRating", ChessHttpServer.rating(black, type()))
                .put("definition", definition).put("state", state);
        return result != null ? game.put("result", result) : game;
    }
}
