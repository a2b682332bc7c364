/*
 * Turns numeric error codes from ObjParser into messages, prints each with its line and column to
 * out (System.out by default), and counts them. Codes 0 to 24 name the expected token. Codes 25
 * and 26 are the invalid-statement and invalid-smoothing errors raised by parseStatement and
 * parseSmoothing.
 */
package com.calvelix.chess.gl.obj;

import java.io.PrintStream;

class ParseErrorReporter {
	public int errorCount;
	public PrintStream out;

	/**
	 * Placeholders: {0} is the line, {1} the column, {2} the message. Only the first occurrence of
	 * each is replaced, and a missing placeholder is simply skipped.
	 */
	public String errorFormat;

	public ParseErrorReporter() {
		errorCount = 0;
		out = System.out;

		errorFormat = "-- line {0} col {1}: {2}";
	}

	protected void printError(int line, int col, String msg) {
		StringBuffer s = new StringBuffer(errorFormat);
		int pos;
		pos = s.indexOf("{0}");
		if (pos >= 0) {
			s.delete(pos, pos + 3);
			s.insert(pos, line);
		}
		pos = s.indexOf("{1}");
		if (pos >= 0) {
			s.delete(pos, pos + 3);
			s.insert(pos, col);
		}
		pos = s.indexOf("{2}");
		if (pos >= 0)
			s.replace(pos, pos + 3, msg);

		out.println(s.toString());
	}

	public void reportError(int line, int col, int n) {
		String s;
		switch (n) {
		case 0:
			s = "EOF expected";
			break;
		case 1:
			s = "ident expected";
			break;
		case 2:
			s = "number expected";
			break;
		case 3:
			s = "\"mtllib\" expected";
			break;
		case 4:
			s = "\"v\" expected";
			break;
		case 5:
			s = "\"vn\" expected";
			break;
		case 6:
			s = "\"vt\" expected";
			break;
		case 7:
			s = "\"o\" expected";
			break;
		case 8:
			s = "\"usemtl\" expected";
			break;
		case 9:
			s = "\"f\" expected";
			break;
		case 10:
			s = "\"/\" expected";
			break;
		case 11:
			s = "\"s\" expected";
			break;
		case 12:
			s = "\"off\" expected";
			break;
		case 13:
			s = "\"newmtl\" expected";
			break;
		case 14:
			s = "\"Ka\" expected";
			break;
		case 15:
			s = "\"Kd\" expected";
			break;
		case 16:
			s = "\"Ks\" expected";
			break;
		case 17:
			s = "\"Ns\" expected";
			break;
		case 18:
			s = "\"Ni\" expected";
			break;
		case 19:
			s = "\"d\" expected";
			break;
		case 20:
			s = "\"illum\" expected";
			break;
		case 21:
			s = "\"map_Ka\" expected";
			break;
		case 22:
			s = "\"map_Kd\" expected";
			break;
		case 23:
			s = "\"map_Ks\" expected";
			break;
		case 24:
			s = "??? expected";
			break;
		case 25:
			s = "invalid Instruction";
			break;
		case 26:
			s = "invalid SmoothingInstruction";
			break;

		// Codes outside 0 to 26 print as "error " followed by the number.
		default:
			s = "error " + n;
			break;
		}

		printError(line, col, s);
		// Only errors that ObjParser.syntaxError lets through reach here, so suppressed cascading
		// errors are not counted.
		errorCount++;
	}
}
