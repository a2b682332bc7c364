// Stand-in for a game on a FICS (Free Internet Chess Server) telnet server: one game between two
// connected users, its moves checked by the app's own rules (game.Board), its clocks, and the
// style-12 board line FICS sends after each move. Used only by FicsServer.
package fics;

import com.calvelix.chess.game.Board;
import com.calvelix.chess.game.GameStatus;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.MoveNotation;
import com.calvelix.chess.game.MoveType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class FicsGame {
    final int id;
    final FicsServer.Session white;
    final FicsServer.Session black;
    final boolean rated;
    final int minutes;
    final int increment;
    final Set<FicsServer.Session> observers = new HashSet<>();
    /** Positions from the start; the last is the current one. */
    final List<Board> boards = new ArrayList<>();
    final List<String> taken = new ArrayList<>();
    long whiteMillis;
    long blackMillis;
    long turnStart = System.currentTimeMillis();
    FicsServer.Session drawOffer;
    FicsServer.Session abortOffer;

    FicsGame(int id, FicsServer.Session white, FicsServer.Session black, boolean rated, int minutes, int increment) {
        this.id = id;
        this.white = white;
        this.black = black;
        this.rated = rated;
        this.minutes = minutes;
        this.increment = increment;
        whiteMillis = blackMillis = minutes * 60000L;
        boards.add(new Board(null, null));
        taken.add("(0:00)");
    }

    Board board() {
        return boards.get(boards.size() - 1);
    }

    int plies() {
        return boards.size() - 1;
    }

    boolean whiteToMove() {
        return board().toFen().split(" ")[1].equals("w");
    }

    FicsServer.Session toMove() {
        return whiteToMove() ? white : black;
    }

    FicsServer.Session opponent(FicsServer.Session s) {
        return s == white ? black : white;
    }

    String type() {
        // A 0 0 game counts as lightning here, since its expected length is 0, while FICS calls a
        // game with no time and no increment untimed.
        int expected = minutes + increment * 2 / 3;
        return expected < 3 ? "lightning" : expected < 15 ? "blitz" : "standard";
    }

    String describe() {
        return String.format("%s %s %d %d", rated ? "rated" : "unrated", type(), minutes, increment);
    }

    String header() {
        return String.format("{Game %d (%s vs. %s)", id, white.name, black.name);
    }

    /** Plays "e2-e4" (or "e2e4", "e7-e8=N"); null when it is not a legal move here. */
    Move play(String text) {
        String t = text.replace("-", "");
        if (!t.matches("[a-h][1-8][a-h][1-8](=?[nbrqNBRQ])?")) {
            return null;
        }
        int from = MoveNotation.squareIndex(t.substring(0, 2));
        int to = MoveNotation.squareIndex(t.substring(2, 4));
        char promote = t.length() > 4 ? Character.toLowerCase(t.charAt(t.length() - 1)) : 'q';
        Move chosen = null;
        for (Move m : board().getMovesFromTo(from, to)) {
            MoveType type = m.getMoveType();
            boolean promotion = type == MoveType.PROMOTE_KNIGHT || type == MoveType.PROMOTE_BISHOP
                    || type == MoveType.PROMOTE_ROOK || type == MoveType.PROMOTE_QUEEN;
            if (!promotion || m.getCoordinates().charAt(4) == promote) {
                chosen = m;
            }
        }
        if (chosen == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        long spent = plies() < 2 ? 0 : now - turnStart;
        if (whiteToMove()) {
            whiteMillis += increment * 1000L - spent;
        } else {
            blackMillis += increment * 1000L - spent;
        }
        turnStart = now;
        boards.add(new Board(board(), chosen, null));
        taken.add(String.format("(%d:%02d)", spent / 60000, spent / 1000 % 60));
        drawOffer = null;
        abortOffer = null;
        return chosen;
    }

    /** True when the side that just moved ran out of time in a timed game. */
    boolean flagged() {
        boolean timed = minutes > 0 || increment > 0;
        return timed && (whiteToMove() ? blackMillis : whiteMillis) < 0;
    }

    /** The result line when the position ends the game, else null. */
    String naturalEnd() {
        GameStatus status = board().getStatus();
        if (status == GameStatus.CHECKMATE) {
            boolean whiteMated = whiteToMove();
            return String.format("%s %s checkmated} %s", header(), (whiteMated ? white : black).name, whiteMated ? "0-1" : "1-0");
        }
        if (status == GameStatus.STALEMATE) {
            return header() + " Game drawn by stalemate} 1/2-1/2";
        }
        String pieces = board().toFen().split(" ")[0].replaceAll("[^a-zA-Z]", "").toLowerCase();
        if (pieces.matches("k?[nb]?k[nb]?k?") && pieces.length() <= 3) {
            return header() + " Neither player has mating material} 1/2-1/2";
        }
        return null;
    }

    boolean repeated() {
        String now = position(board());
        int count = 0;
        for (Board b : boards) {
            if (position(b).equals(now)) {
                count++;
            }
        }
        return count >= 3;
    }

    private static String position(Board b) {
        String[] f = b.toFen().split(" ");
        return f[0] + f[1] + f[2] + f[3];
    }

    /** Material strength (pawn 1, knight and bishop 3, rook 5, queen 9) of one side. */
    int strength(boolean whiteSide) {
        int sum = 0;
        for (char c : board().toFen().split(" ")[0].toCharArray()) {
            int value = "pnbrq".indexOf(Character.toLowerCase(c));
            if (value >= 0 && Character.isUpperCase(c) == whiteSide) {
                sum += new int[] {1, 3, 3, 5, 9}[value];
            }
        }
        return sum;
    }

    /** The style-12 line for one receiver (relation 1/-1 for the players, 0 for observers). */
    String style12(FicsServer.Session to) {
        String[] fen = board().toFen().split(" ");
        StringBuilder sb = new StringBuilder("<12>");
        for (String rank : fen[0].split("/")) {
            sb.append(' ');
            for (char c : rank.toCharArray()) {
                if (Character.isDigit(c)) {
                    for (int i = 0; i < c - '0'; i++) {
                        sb.append('-');
                    }
                } else {
                    sb.append(c);
                }
            }
        }
        int doublePush = fen[3].equals("-") ? -1 : fen[3].charAt(0) - 'a';
        int relation = to == white || to == black ? (to == toMove() ? 1 : -1) : 0;
        Move last = board().getLastMove();
        String verbose = "none";
        String pretty = "none";
        if (last != null && plies() > 0) {
            String c = last.getCoordinates();
            MoveType type = last.getMoveType();
            if (type == MoveType.KING_SIDE_CASTLE || type == MoveType.QUEEN_SIDE_CASTLE) {
                verbose = type == MoveType.KING_SIDE_CASTLE ? "o-o" : "o-o-o";
                pretty = type == MoveType.KING_SIDE_CASTLE ? "O-O" : "O-O-O";
            } else {
                verbose = String.format("%s/%s-%s%s", "PNBRQK".charAt((last.getPiece().getCode() - 1) % 6),
                        c.substring(0, 2), c.substring(2, 4), c.length() > 4 ? "=" + c.substring(4).toUpperCase() : "");
                pretty = last.getSan() != null ? last.getSan() : c;
            }
        }
        // The line stops at the flip field, while FICS's style-12 line carries two more fields
        // after it: whether the clock is running and the lag in milliseconds. Flip is 1 only for
        // the black player, and no player setting changes it.
        sb.append(String.format(" %s %d %d %d %d %d %s %d %s %s %d %d %d %d %d %d %d %d %s %s %s %d",
                fen[1].toUpperCase(), doublePush,
                fen[2].contains("K") ? 1 : 0, fen[2].contains("Q") ? 1 : 0,
                fen[2].contains("k") ? 1 : 0, fen[2].contains("q") ? 1 : 0,
                fen[4], id, white.name, black.name, relation, minutes, increment,
                strength(true), strength(false), Math.max(0, whiteMillis / 1000), Math.max(0, blackMillis / 1000), Integer.parseInt(fen[5]),
                verbose, taken.get(taken.size() - 1), pretty, to == black ? 1 : 0));
        return sb.toString();
    }
}
