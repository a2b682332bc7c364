/*
 * Turns a saved game into one JSON object and back. toJson writes the modified flag, the root
 * position of the move tree and the current ply, and fromJson reads the same three keys into a
 * fresh SavedGame, throwing JSONException if any is missing. nodeToJson and nodeFromJson walk the
 * tree recursively, one object per position with its children nested under children. They hand
 * each position's last move to MoveJson and each clock to clockToJson or clockFromJson, so each
 * writer and its reader must agree on keys and value types.
 */
package com.calvelix.chess.json;

import com.calvelix.chess.game.BoardChange;
import com.calvelix.chess.game.BoardState;
import com.calvelix.chess.game.ChangeType;
import com.calvelix.chess.game.ChessClock;
import com.calvelix.chess.game.Piece;
import com.calvelix.chess.game.SavedGame;
import com.calvelix.chess.game.Side;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The whole move tree and the current ply, under the key names bundle.ChessBoardBundler and
 * GameNodeBundler use.
 */
public class ChessBoardJsonMapper implements JsonMapper {

    @Override
    public JSONObject toJson(SavedGame board) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("initialised", board.isModified());
        json.put("basePosition", nodeToJson(board.getHistory()));
        json.put("currentPositionIndex", board.getPly());
        return json;
    }

    @Override
    public SavedGame fromJson(JSONObject json) throws JSONException {
        SavedGame game = new SavedGame();
        game.setModified(json.getBoolean("initialised"));
        game.setHistory(nodeFromJson(json.getJSONObject("basePosition")));
        game.setPly(json.getInt("currentPositionIndex"));
        return game;
    }

    /**
     * This name is the one JsonMapperFactory.forName matches, so changing it here alone stops
     * stored games from finding their mapper.
     */
    @Override
    public String getName() {
        return "ChessBoard";
    }

    /**
     * The optional parts (last move, both clocks, children, changes) are written only when not
     * null, so a root position with no move has no move key. An empty children list still becomes
     * an empty array, which nodeFromJson reads back as an empty list rather than leaving children
     * unset.
     */
    private static JSONObject nodeToJson(BoardState node) throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray pieces = new JSONArray();
        // Squares go out as numeric piece codes in getSquares order, and nodeFromJson rebuilds
        // index 0 to 63 in this same order.
        for (Piece piece : node.getSquares()) {
            pieces.put(piece.getCode());
        }
        json.put("boardPieces", pieces);
        json.put("castleState", node.getCastlingRights());
        json.put("enPassantState", node.getEnPassantSquare());
        json.put("repetitionState", node.getZobristKey());
        json.put("halfMoveCounter", node.getHalfmoveClock());
        json.put("colorToMove", node.getSideToMove().getName());
        json.put("moveNumber", node.getPlyCount());
        if (node.getLastMove() != null) {
            json.put("move", MoveJson.moveToJson(node.getLastMove()));
        }
        if (node.getWhiteClock() != null) {
            json.put("whiteTime", clockToJson(node.getWhiteClock()));
        }
        if (node.getBlackClock() != null) {
            json.put("blackTime", clockToJson(node.getBlackClock()));
        }
        if (node.getChildren() != null) {
            JSONArray children = new JSONArray();
            for (BoardState child : node.getChildren()) {
                children.put(nodeToJson(child));
            }
            json.put("children", children);
        }
        if (node.getPieceChanges() != null) {
            JSONArray changes = new JSONArray();
            for (BoardChange change : node.getPieceChanges()) {
                JSONObject c = new JSONObject();
                c.put("changeType", change.getType().name());
                c.put("from", change.getFrom());
                c.put("to", change.getTo());
                c.put("fromPieceType", change.getFromPiece().getCode());
                c.put("toPieceType", change.getToPiece().getCode());
                changes.put(c);
            }
            json.put("changes", changes);
        }
        return json;
    }

    /**
     * Reads exactly 64 square codes. A shorter boardPieces array makes getInt throw JSONException,
     * and extra entries are ignored. Absent optional keys leave the new BoardState's own values
     * untouched. Each child is read by a recursive call, so the nesting depth equals the depth of
     * the game tree.
     */
    private static BoardState nodeFromJson(JSONObject json) throws JSONException {
        BoardState node = new BoardState();
        JSONArray pieces = json.getJSONArray("boardPieces");
        Piece[] squares = new Piece[64];
        for (int sq = 0; sq < 64; sq++) {
            squares[sq] = Piece.fromCode(pieces.getInt(sq));
        }
        node.setSquares(squares);
        node.setCastlingRights(json.getInt("castleState"));
        node.setEnPassantSquare(json.getInt("enPassantState"));
        node.setZobristKey(json.getLong("repetitionState"));
        node.setHalfmoveClock(json.getInt("halfMoveCounter"));
        node.setSideToMove(Side.fromName(json.getString("colorToMove")));
        node.setPlyCount(json.getInt("moveNumber"));
        if (json.has("move")) {
            node.setLastMove(MoveJson.moveFromJson(json.getJSONObject("move")));
        }
        if (json.has("whiteTime")) {
            node.setWhitePlayer(clockFromJson(json.getJSONObject("whiteTime")));
        }
        if (json.has("blackTime")) {
            node.setBlackPlayer(clockFromJson(json.getJSONObject("blackTime")));
        }
        if (json.has("children")) {
            JSONArray array = json.getJSONArray("children");
            List<BoardState> children = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                children.add(nodeFromJson(array.getJSONObject(i)));
            }
            node.setChildren(children);
        }
        if (json.has("changes")) {
            JSONArray array = json.getJSONArray("changes");
            List<BoardChange> changes = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject c = array.getJSONObject(i);
                // The change type is matched by enum name through valueOf, so an unknown name
                // throws IllegalArgumentException rather than JSONException. Both pieces use the
                // same numeric codes as the board squares.
                changes.add(new BoardChange(ChangeType.valueOf(c.getString("changeType")), c.getInt("from"), c.getInt("to"),
                        Piece.fromCode(c.getInt("fromPieceType")), Piece.fromCode(c.getInt("toPieceType"))));
            }
            node.setPieceChanges(changes);
        }
        return node;
    }

    private static JSONObject clockToJson(ChessClock clock) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("totalMillis", clock.getElapsedMillis());
        json.put("remainingMillis", clock.getRemainingMillis());
        json.put("lastMoveMillis", clock.getTurnMillis());
        return json;
    }

    private static ChessClock clockFromJson(JSONObject json) throws JSONException {
        // The constructor takes the elapsed, remaining and last-move times in that order, matching
        // the getters clockToJson reads. All three keys are required.
        return new ChessClock(json.getLong("totalMillis"), json.getLong("remainingMillis"), json.getLong("lastMoveMillis"));
    }
}
