package com.calvelix.chess.pgn.lexer;

import com.calvelix.chess.pgn.AnnotatedGame;
import com.calvelix.chess.pgn.Move;
import com.calvelix.chess.pgn.Variation;

import java.util.ArrayList;
import java.util.List;

public class GameParser {
	private static final boolean[][] FIRST_SETS = {
	{true,false,false,false, false,false,false,false, true,true,false,false, false,false,false,false, false}
	};

	public Token current;
	int errorDistance = 2;
	public Token previous;
	public PgnLexer scanner;
	public ErrorReporter errors;

	public GameParser(PgnLexer lexer) {
		scanner = lexer;
		errors = new ErrorReporter();
	}

	/**
	 * Reports only if at least two tokens were taken since the last error, so one mistake is not
	 * repeated while resyncing. errorDistance starts at 2 so the first error prints.
	 */
	void reportError(int code) {
		if (errorDistance >= 2) errors.syntaxError(current.line, current.column, code);
		errorDistance = 0;
	}

	void advance() {
		while (true) {
			previous = current;
			current = scanner.nextToken();
			// Tokens of kind above 15 are dropped, and current is restored so previous still holds
			// the last kept token.
			if (current.kind <= 15) {
				errorDistance++;
				break;
			}
			// ignore tokens of unknown kind
			current = previous;
		}
	}

	/**
	 * A mismatched token is not consumed, so previous.text then still holds the earlier token.
	 */
	void expect(int n) {
		if (current.kind == n) advance();
		else reportError(n);
	}

	List<AnnotatedGame> parseGames() {
		List<AnnotatedGame> lg = new ArrayList<AnnotatedGame>();
		// Kind 9 is "[", so every game must start with a tag pair.
		while (current.kind == 9) {	// Game
			lg.add(parseGame());
		}

		return lg;
	}

	AnnotatedGame parseGame() {
		AnnotatedGame g = new AnnotatedGame();

		// Skips stray tokens until a tag pair or EOF, reporting error 16.
		while (!( current.kind == 0 || current.kind == 9 )) {	// force a sync point by chewing up tokens until we see a tag pair or the EOF
			reportError(16);
			advance();
		}
		parseTagPair(g);
		while (current.kind == 9) {	// TagPair
			parseTagPair(g);
		}
		parseMoveSequence((Variation)g);
		while (!( current.kind == 0 || current.kind == 8 )) {	// force a sync point by chewing up tokens until we see Results or the EOF
			reportError(17);
			advance();
		}
		expect(8);	// Result
		g.getGame().setFinalResult(previous.text);
		return g;
	}

	void parseTagPair(AnnotatedGame g) {
		String name, value;
		expect(9);	// [
		expect(1);	// tagName
		name = previous.text;
		expect(2);	// tagValue
		value = previous.text;
		// Strips the surrounding quotes: "\"Casual\"" becomes "Casual". A shorter text, left when
		// the tag is malformed, is kept as it is.
		if (value.length() >= 2) {
			value = value.substring(1, value.length() - 1);
		}
		expect(10);	// ]
		g.getGame().setTag(name, value);
	}

	// Consume an optional comment followed by one or more move entries.
	void parseMoveSequence(Variation v) {
		if (current.kind == 3) {	// comment, hang onto this as the initial comment for a variation or overall move sequence
			v.setComment(parseComment());
		}

		parseMoveEntry(v);
		while (current.kind == 4) {	// MoveEntry
			parseMoveEntry(v);
		}
	}

	String parseComment() {
		expect(3);
		// Drops the enclosing braces and trims: "{ good move }" becomes "good move".
		return previous.text.substring(1, previous.text.length() - 1).trim();
	}

	void parseMoveEntry(Variation v) {
		expect(4);
		Move m;

		m = parseMove();
		v.getMoves().add(m);
		// An algebraic move, comma or dot here starts the second move of the numbered pair.
		if (( current.kind == 5 || current.kind == 11 || current.kind == 12 )) {	// Move
			// allow an optional comma before the second move
			if (current.kind == 11) { // Comma
				advance();
			}
			m = parseMove();
			v.getMoves().add(m);
		}
	}

	Move parseMove() {
		Move m = new Move();
		Variation v;

		// Skips dots after a move number, as in "12...".
		while (current.kind == 12) {	// skip dots
			advance();
		}
		expect(5);
		m.setAlgebraic(previous.text);
		// algebraicEnd (6) and nag (7) are consumed but not stored on the move.
		if (current.kind == 6) {
			advance();
		}
		if (current.kind == 7) {
			advance();
		}
		if (current.kind == 3) {	// comment
			m.setComment(parseComment());
		}
		// Each "(" starts a nested variation, parsed recursively and attached to this move, which
		// must close with ")".
		while (current.kind == 13) {	// Variation
			advance();
			v = new Variation();
			parseMoveSequence(v);
			m.getVariations().add(v);
			expect(14);
		}

		return m;
	}

	public List<AnnotatedGame> parse() {
		// Seeds current with an empty token so the first advance leaves previous non-null.
		previous = current = new Token();
		current.text = "";
		advance();
		List<AnnotatedGame> lg = parseGames();
		expect(0);

		return lg;
	}

}
