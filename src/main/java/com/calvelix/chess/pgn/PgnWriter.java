/*
 * Writes games out as PGN text. The three write overloads open the file in append mode and write
 * either a live AbstractChessGame, converted with toPgn, or AnnotatedGame objects. share builds
 * the same text in memory and copies it to the clipboard. Each record is a tag section, then
 * movetext built in a WrappingStringBuilder, then the final result. writeMoves and writeMove call
 * each other to nest variations in parentheses.
 */
package com.calvelix.chess.pgn;

import android.content.Context;

import com.calvelix.chess.R;
import com.calvelix.chess.ClipboardUtils;
import com.calvelix.chess.game2.AbstractChessGame;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.List;

public abstract class PgnWriter {

    public static void write(Context context, AbstractChessGame game, String path) throws IOException {
        // The true flag opens the file for appending, so each call adds records after any existing
        // content; a missing file is created.
        OutputStream output = new FileOutputStream(path, true);
        PrintWriter writer = new PrintWriter(output);
        try {
            writeRecord(writer, game);
            writer.flush();
            // PrintWriter records write failures instead of throwing, so checking checkError after
            // flush is how a failure becomes an IOException.
            if (writer.checkError()) {
                throw new IOException("Could not write " + path);
            }
        } finally {
            writer.close();
            output.close();
        }
    }

    public static void write(Context context, AnnotatedGame game, String path) throws IOException {
        OutputStream output = new FileOutputStream(path, true);
        PrintWriter writer = new PrintWriter(output);
        try {
            writeGame(writer, game);
            writer.flush();
            if (writer.checkError()) {
                throw new IOException("Could not write " + path);
            }
        } finally {
            writer.close();
            output.close();
        }
    }

    /**
     * All games go through one open stream; an empty iterable writes nothing but still creates or
     * opens the file.
     */
    public static void write(Context context, Iterable<AnnotatedGame> gameList, String path) throws IOException {
        OutputStream output = new FileOutputStream(path, true);
        PrintWriter writer = new PrintWriter(output);
        try {
            for (AnnotatedGame game: gameList) {
                writeGame(writer, game);
            }
            writer.flush();
            if (writer.checkError()) {
                throw new IOException("Could not write " + path);
            }
        } finally {
            writer.close();
            output.close();
        }
    }

    /**
     * The PGN text is built in a ByteArrayOutputStream and copied to the clipboard, labelled with
     * the app name; no file is touched.
     */
    public static void share(Context context, AbstractChessGame game) throws IOException {
        OutputStream output = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(output);
        try {
            writeRecord(writer, game);
            writer.flush();
            ClipboardUtils.copyToClipboard(context, context.getString(R.string.app_name), output.toString());
        } finally {
            writer.close();
            output.close();
        }
    }

    private static void writeRecord(Writer writer, AbstractChessGame game) throws IOException {
        writeGame(writer, game.toPgn());
    }

    /**
     * Writes a blank line, then the Event, Site, Date, Round, White, Black, Result and FEN tags;
     * the Elo tags held in PgnGame are not written. The movetext follows after another blank line,
     * then the final result.
     */
    private static void writeGame(Writer writer, AnnotatedGame annotatedGame) throws IOException {
        PgnGame game = annotatedGame.getGame();

        writeNewline(writer);
        writeTag(writer, "Event", game.getEvent());
        writeTag(writer, "Site", game.getSite());
        writeTag(writer, "Date", game.getDate());
        writeTag(writer, "Round", game.getRound());
        writeTag(writer, "White", game.getWhite());
        writeTag(writer, "Black", game.getBlack());
        writeTag(writer, "Result", game.getResult());
        writeTag(writer, "FEN", game.getFen());
        writeNewline(writer);

        WrappingStringBuilder builder = new WrappingStringBuilder();
        writeMoves(annotatedGame, true, null, builder);
        write(writer, builder.toString());
        writeResult(writer, game.getFinalResult());
    }

    /**
     * Side lines (mainLine false) are wrapped in "( ... )". commentToPut is appended inside the
     * variation's own comment, or written alone when that comment is empty. A null move list
     * writes nothing, not even the parentheses.
     */
    private static void writeMoves(Variation variation, boolean mainLine, String commentToPut, WrappingStringBuilder builder) {
        // moveNumber counts plies from the start, so an odd value means black is to move. The
        // printed number is plies divided by two, plus one, so ply 0 gives 1 and ply 5 gives 3.
        int moveNumber = variation.getInitialMoveNumber();
        List<Move> moves = variation.getMovesOrNull();
        if (moves == null) {
            return;
        }
        int displayMoveNumber = variation.getInitialMoveNumber() / 2 + 1;
        int moveIndex = 0;

        if (variation.getComment() != null && !variation.getComment().isEmpty()) {
            builder.append(" { ");

            builder.append(variation.getComment());
            if(commentToPut != null && !commentToPut.isEmpty()) {
                builder.append(" ");
                builder.append(commentToPut);
            }

            builder.append(" }");
        } else if (commentToPut != null && !commentToPut.isEmpty()) {
            builder.append(" { ");
            builder.append(commentToPut);
            builder.append(" }");
        }


        if(!mainLine) {
            builder.append(" ( ");
        }



        // Each pass writes one number and up to two moves. From ply 0 with e4, e5, Nf3 the text is
        // "1. e4 e5 2. Nf3". From ply 3 with Nc6 it is "2... Nc6", because the first pass writes
        // only the number and the move goes out below as black's move.
        while (moveIndex < moves.size()) {

            if (moveIndex > 0) {
                builder.append(" ");
            }

            builder.append(displayMoveNumber);

            // A line starting on black's ply is written as "N..." followed by black's move
            if (moveNumber % 2 != 0 && moveIndex == 0) {
                builder.append("...");
            } else {
                builder.append(". ");
                Move myMove = moves.get(moveIndex);
                writeMove(myMove, builder);
                moveIndex++;
            }


            // The number advances only after black's move, so a line that ends on white's move
            // leaves it unchanged.
            if (moveIndex < moves.size()) {
                builder.append(" ");
                Move myMove = moves.get(moveIndex);
                writeMove(myMove, builder);
                moveIndex++;
                displayMoveNumber++;

            }
        }
        if(!mainLine) {
            builder.append(" )");
        }
    }

    private static void writeMove(Move move, WrappingStringBuilder builder) {
        // Any variations are written right after the move text, each in its own parentheses,
        // before the next move.
        builder.append(move.getAlgebraic());


        // A move that has variations never gets its own comment written directly; the comment is
        // passed into the first variation instead, so it is written once.
        if (move.getVariations().size() > 0) {
            String comment = move.getComment();
            for (Variation variation : move.getVariations()) {
                writeMoves(variation, false, comment, builder);
                comment = null;
            }
        } else if (move.getComment() != null && !move.getComment().isEmpty()) {
            builder.append(" { ");
            builder.append(move.getComment());
            builder.append(" }");
        }

    }

    private static void writeNewline(Writer writer) throws IOException {
        writer.write("\n");
    }

    private static void write(Writer writer, String text) throws IOException {
        writer.write(text);
    }

    private static void writeResult(Writer writer, String result) throws IOException {
        // Writes a space, then the result, then a newline that ends the record.
        writer.write(String.format(" %s\n", result));
    }

    private static void writeTag(Writer writer, String tag, String value) throws IOException {
        writer.write(String.format("[%s \"%s\"]\n", tag, value));
    }

    /**
     * Collects movetext and inserts a line break after any append that leaves the current line
     * longer than 80 characters. Text is never split, so a line can exceed 80 by the length of its
     * last piece: at 78 characters, appending "Nf3" makes 81 and triggers a break.
     */
    private static class WrappingStringBuilder {
        private StringBuilder buffer = new StringBuilder();

        /**
         * Index in the buffer where the current line begins; it moves past each inserted newline.
         */
        private int lineStart = 0;

        public WrappingStringBuilder() {
        }

        public void append(String text) {
            buffer.append(text);
            wrapLongLine();
        }

        public void append(int number) {
            buffer.append(number);
            wrapLongLine();
        }

        // Starts a new line once the current one exceeds 80 characters
        private void wrapLongLine() {
            if (buffer.length() - lineStart > 80) {
                buffer.append("\n");
                lineStart = buffer.length();
            }
        }

        @Override
        public String toString() {
            return buffer.toString();
        }
    }
}
