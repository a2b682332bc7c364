/*
 * Formats and counts syntax errors. syntaxError maps a numeric code to a message. printError fills
 * the {0}, {1} and {2} placeholders of messageFormat with the line, column and message and prints
 * the result to out.
 */
package com.calvelix.chess.pgn.lexer;

import java.io.PrintStream;

/**
 * Handles error printing.
 */
class ErrorReporter {
  public int errorCount = 0;
  public PrintStream out = System.out;
  public String messageFormat = "-- line {0} col {1}: {2}";

	protected void printError(int line, int column, String errorMessage) {
		StringBuffer buf = new StringBuffer(messageFormat);

		int pos = buf.indexOf("{0}");
		if (pos >= 0) {
			buf.delete(pos, pos + 3);
			buf.insert(pos, line);
		}

		pos = buf.indexOf("{1}");

		if (pos >= 0) {
			buf.delete(pos, pos + 3);
			buf.insert(pos, column);
		}

		pos = buf.indexOf("{2}");

		if (pos >= 0) {
			buf.replace(pos, pos + 3, errorMessage);
		}

		out.println(buf.toString());
	}

  public void syntaxError(int line, int column, int code) {
	String s = null;
	switch(code) {
	  case 0: s = "EOF expected"; break;
	  case 1: s = "tagName expected"; break;
	  case 2: s = "tagValue expected"; break;
	  case 3: s = "comment expected"; break;
	  case 4: s = "moveNumber expected"; break;
	  case 5: s = "algebraic expected"; break;
	  case 6: s = "algebraicEnd expected"; break;
	  case 7: s = "nag expected"; break;
	  case 8: s = "result expected"; break;
	  case 9: s = "\"[\" expected"; break;
	  case 10: s = "\"]\" expected"; break;
	  case 11: s = "\",\" expected"; break;
	  case 12: s = "\".\" expected"; break;
	  case 13: s = "\"(\" expected"; break;
	  case 14: s = "\")\" expected"; break;
	  case 15: s = "??? expected"; break;
	  case 16: s = "this symbol not expected in Game"; break;
	  case 17: s = "this symbol not expected in Game"; break;
	  // An unknown code is still reported, as "error N".
	  default: s = "error " + code; break;
	}
	printError(line, column, s);
	// The count grows on every call, including unknown codes.
	errorCount++;
  }
}
