package com.calvelix.chess.openingbook;

import android.content.Context;
import android.util.Log;

import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.game.Board;
import com.calvelix.chess.game.Move;
import com.calvelix.chess.game.MoveType;
import com.calvelix.chess.game.OpeningBookFormat;
import com.calvelix.chess.game.Piece;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * Static registry of opening books stored in opening_books.json in app-private storage, together
 * with the current selection and its change listeners. Books are Polyglot .bin files.
 */
public class OpeningBooks {

    private static final String logTag = "ChessOpeningBooks";
    private static final String BOOKS_FILE = "opening_books.json";
    private static final String DEFAULT_BOOK_FILE = "default_book.bin";
    private static final String DEFAULT_BOOK_NAME = "Default";

    /**
     * Polyglot entries are 16 bytes: key, move, weight (big-endian) and a learn field.
     */
    private static final int ENTRY_SIZE = 16;
    private static final MoveType[] PROMOTIONS = {MoveType.NORMAL, MoveType.PROMOTE_KNIGHT,
            MoveType.PROMOTE_BISHOP, MoveType.PROMOTE_ROOK, MoveType.PROMOTE_QUEEN};

    private static List<OpeningBook> books;
    private static OpeningBook currentBook;

    private static List<BookListener> listeners = new ArrayList<BookListener>();

    public synchronized static boolean addListener(BookListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            return true;
        }

        return false;
    }

    public synchronized static boolean removeListener(BookListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
            return true;
        }

        return false;
    }

    /**
     * Installs the built-in book into the app files directory (once), registers it if it is not
     * listed yet, and, unless a listed book is current, makes the preferred book current, or the
     * first book without one.
     */
    public static void init(Context context) {
        OpeningBook builtIn = installDefaultBook(context);
        books = loadBooks(context);
        if (builtIn != null && !books.contains(builtIn)) {
            books.add(0, builtIn);
            writeBooks(context, books);
        }
        if (currentBook == null || !books.contains(currentBook)) {
            OpeningBook preferred = getPreferredBook(context);
            setCurrentBook(preferred != null ? preferred : (books.isEmpty() ? null : books.get(0)), false);
        }
    }

    /**
     * Loaded once and cached; a missing or unparsable file caches an empty list.
     */
    public static List<OpeningBook> getBooks(Context context) {
        if (books == null) {
            books = loadBooks(context);
        }

        return books;
    }

    public static OpeningBook findBookByPath(Context context, String path) {
        for (OpeningBook book : getBooks(context)) {
            if (book.getFileName().equals(path)) {
                return book;
            }
        }
        return null;
    }

    /**
     * The book named by pref_opening_book_preferred (a file path); without the preference it is
     * the built-in book. Null when no registered book has that path.
     */
    public static OpeningBook getPreferredBook(Context context) {
        String path = PrefsHelper.getString2(context, R.string.pref_opening_book_preferred,
                context.getFileStreamPath(DEFAULT_BOOK_FILE).getPath());
        return findBookByPath(context, path);
    }

    public static OpeningBook getCurrentBook() {
        return currentBook;
    }

    /**
     * Listeners hear of a change only when notify is set.
     */
    public static void setCurrentBook(OpeningBook book, boolean notify) {
        if (currentBook != book) {
            currentBook = book;
            if (notify) {
                fireEvent(BookEvent.CURRENT_BOOK_CHANGED, currentBook);
            }
        }
    }

    /**
     * A book for a file already registered replaces it. The new book becomes current.
     */
    public static void registerBook(Context context, OpeningBook book) {
        List<OpeningBook> books = new ArrayList<>(getBooks(context));
        books.remove(book);
        books.add(book);

        writeBooks(context, books);

        fireEvent(BookEvent.BOOK_REGISTERED, book);
        setCurrentBook(book, true);
    }

    /**
     * When the removed book was current, the book that moves into its position becomes current,
     * or the one before it when it was the last. With deleteFile the book file is deleted too.
     */
    public static void unregisterBook(Context context, OpeningBook book, boolean deleteFile) {
        List<OpeningBook> books = new ArrayList<>(getBooks(context));
        int curPos = books.indexOf(book);
        if (curPos == -1) {
            throw new RuntimeException("Unable to unregister opening book. File not found.");
        }
        books.remove(curPos);

        writeBooks(context, books);
        if (deleteFile) {
            new File(book.getFileName()).delete();
        }
        fireEvent(BookEvent.BOOK_UNREGISTERED, book);

        if (book.equals(currentBook)) {
            int next = Math.min(curPos, books.size() - 1);
            setCurrentBook(next >= 0 ? books.get(next) : null, true);
        }
    }

    /**
     * Looks the position up in the book by its Polyglot key. Weights are returned as fractions of
     * the position's total. A null book gives an empty list; entries whose move is not legal here
     * are skipped.
     */
    public static List<BookEntry> getBookEntries(OpeningBook book, Board board) throws IOException {
        List<BookEntry> entries = new ArrayList<>();
        if (book == null || board == null) {
            return entries;
        }

        long key = PolyglotKeys.key(board);
        List<Move> moves = new ArrayList<>();
        List<Integer> weights = new ArrayList<>();
        int total = 0;

        RandomAccessFile file = new RandomAccessFile(book.getFileName(), "r");
        try {
            // Entries are sorted by unsigned key: find the first one with this key.
            long low = 0, high = file.length() / ENTRY_SIZE;
            while (low < high) {
                long mid = (low + high) >>> 1;
                file.seek(mid * ENTRY_SIZE);
                if (Long.compareUnsigned(file.readLong(), key) < 0) {
                    low = mid + 1;
                } else {
                    high = mid;
                }
            }
            for (long i = low; i < file.length() / ENTRY_SIZE; i++) {
                file.seek(i * ENTRY_SIZE);
                if (file.readLong() != key) {
                    break;
                }
                int polyglotMove = file.readUnsignedShort();
                int weight = file.readUnsignedShort();
                Move move = toMove(board, polyglotMove);
                if (move != null) {
                    moves.add(move);
                    weights.add(weight);
                    total += weight;
                }
            }
        } finally {
            file.close();
        }

        for (int i = 0; i < moves.size(); i++) {
            entries.add(new BookEntry(moves.get(i), total > 0 ? weights.get(i) / (double) total : 0.0));
        }
        return entries;
    }

    /**
     * Polyglot moves hold the to square in bits 0-5, the from square in bits 6-11 and the
     * promotion piece (knight 1 ... queen 4) in bits 12-14. Castling is written as the king taking
     * its own rook.
     */
    private static Move toMove(Board board, int polyglotMove) {
        int to = polyglotMove & 0x3f;
        int from = (polyglotMove >> 6) & 0x3f;
        int promotion = (polyglotMove >> 12) & 0x7;
        Piece piece = board.pieceAt(from);
        if ((piece == Piece.WHITE_KING && from == 4) || (piece == Piece.BLACK_KING && from == 60)) {
            if (to == from + 3) {
                to = from + 2;
            } else if (to == from - 4) {
                to = from - 2;
            }
        }
        if (promotion >= PROMOTIONS.length) {
            return null;
        }
        Set<Move> moves = promotion == 0 ? board.getMovesFromTo(from, to)
                : board.getMovesFromToWith(from, to, PROMOTIONS[promotion]);
        for (Move move : moves) {
            if (promotion != 0 || !move.getMoveType().isPromotion()) {
                return move;
            }
        }
        return null;
    }

    /**
     * Copies the built-in book from raw resources unless the file already exists. Returns null
     * after logging if the copy fails.
     */
    private static OpeningBook installDefaultBook(Context context) {
        File file = context.getFileStreamPath(DEFAULT_BOOK_FILE);
        boolean copying = false;
        try {
            if (!file.exists()) {
                copying = true;
                Log.i(logTag, "Installing built-in opening book: " + file.getPath());
                InputStream is = context.getResources().openRawResource(R.raw.hawk_chess_default_book);
                try {
                    FileOutputStream os = context.openFileOutput(DEFAULT_BOOK_FILE, Context.MODE_PRIVATE);
                    try {
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        while ((bytesRead = is.read(buffer)) != -1) {
                            os.write(buffer, 0, bytesRead);
                        }
                    } finally {
                        os.close();
                    }
                } finally {
                    is.close();
                }
                copying = false;
            }
            OpeningBook book = new OpeningBook(BookSource.BUILT_IN, file.getPath(), DEFAULT_BOOK_NAME);
            book.setType(OpeningBookFormat.POLYGLOT);
            return book;
        } catch (Exception ex) {
            if (copying) {
                file.delete();
            }
            AnalyticsTracker.logError(logTag, "Unable to install built-in opening book", ex);
        }
        return null;
    }

    /**
     * Never throws. A missing or unreadable file gives an empty list, and a single bad entry is
     * logged and skipped.
     */
    private static List<OpeningBook> loadBooks(Context context) {
        List<OpeningBook> books = new ArrayList<>();

        try {
            File file = context.getFileStreamPath(BOOKS_FILE);
            if (file.exists() && file.canRead()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(BOOKS_FILE)));
                try {
                    StringBuilder sb = new StringBuilder();
                    for (String s = reader.readLine(); s != null; s = reader.readLine()) {
                        sb.append(s);
                        sb.append("\n");
                    }
                    JSONArray jsonBooks = new JSONArray(sb.toString());
                    for (int i = 0; i < jsonBooks.length(); i++) {
                        try {
                            books.add(new OpeningBook(jsonBooks.getJSONObject(i)));
                        } catch (Exception ex) {
                            AnalyticsTracker.logError(logTag, "Unable to load opening book", ex);
                        }
                    }
                    Log.i(logTag, String.format("Loaded %d opening books", books.size()));
                } finally {
                    reader.close();
                }
            } else {
                Log.w(logTag, "No opening book file found.");
            }
        } catch (Exception ex) {
            AnalyticsTracker.logError(logTag, "Unable to load opening books", ex);
        }

        return books;
    }

    /**
     * Overwrites the whole file, then replaces the cache. Any failure is rethrown as a
     * RuntimeException.
     */
    private static void writeBooks(Context context, List<OpeningBook> books) {
        try {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(BOOKS_FILE, Context.MODE_PRIVATE)));
            try {
                JSONArray jsonBooks = new JSONArray();
                for (OpeningBook book : books) {
                    jsonBooks.put(book.toJson());
                }
                writer.write(jsonBooks.toString(2));
            } finally {
                writer.close();
            }

            OpeningBooks.books = books;

        } catch (Exception ex) {
            throw new RuntimeException("Unable to save opening books.", ex);
        }
    }

    /**
     * Listeners run synchronously on the caller's thread while the class lock is held. arg2 is
     * always null here.
     */
    private synchronized static void fireEvent(BookEvent event, Object arg) {
        for (BookListener listener : listeners) {
            listener.onEvent(event, arg, null);
        }
    }
}
