/*
 * Turns PGN input into lists of games and logs the game count and elapsed milliseconds for each
 * call. An InputStream goes through PgnLexer and GameParser and becomes annotated games. A String
 * goes through the pgn2 Tokenizer and parser and becomes PgnGame summaries.
 */
package com.calvelix.chess.pgn;

import android.util.Log;

import com.calvelix.chess.pgn.lexer.GameParser;
import com.calvelix.chess.pgn.lexer.PgnLexer;
import com.calvelix.chess.pgn2.Tokenizer;

import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;

public abstract class PgnParser {

	private static final String TAG = "ChessPGNParser";
	/**
	 * Matches one or more bracketed tag pairs such as [Event "Casual"], capturing the name and the
	 * unquoted value.
	 */
	private static final Pattern TAG_PATTERN = Pattern.compile("\\s*(?:\\[\\s*(\\w+)\\s*\"([^\"]*)\"\\s*\\]\\s*)+");
	/**
	 * Matches a result token at the end of the input: 0-1, 1-0, 1/2-1/2 or *.
	 */
	private static final Pattern RESULT_PATTERN = Pattern.compile("((?:0-1)|(?:1-0)|(?:1/2-1/2)|\\*)$");

	public static List<AnnotatedGame> parseGames(InputStream stream) {
		long start = System.currentTimeMillis();
		int count = 0;
		try {
			GameParser parser = new GameParser(new PgnLexer(stream));
			List<AnnotatedGame> list = parser.parse();
			count = list != null ? list.size() : 0;
			return list;
		} finally {
			// This runs in finally, so a time is logged even when parsing throws; count is then
			// still 0, as it is for a null list.
			Log.i(TAG, String.format("Parsed PGN stream into %d games in %d ms", count, System.currentTimeMillis() - start));
		}
	}

	public static List<PgnGame> parseSummaries(String text) {
		long start = System.currentTimeMillis();
		int count = 0;
		try {
			com.calvelix.chess.pgn2.PgnParser parser = new com.calvelix.chess.pgn2.PgnParser(new Tokenizer(text));
			List<PgnGame> list = parser.parse();
			count = list != null ? list.size() : 0;
			return list;
		} finally {
			Log.i(TAG, String.format("Parsed PGN summary stream into %d games in %d ms", count, System.currentTimeMillis() - start));
		}
	}
}
