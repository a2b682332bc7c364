/*
 * Turns numbered parse error codes into text and prints each one on its own line, through a
 * replaceable output stream and message pattern, while counting how many errors were reported.
 */
package com.calvelix.chess.pgn2;

import java.io.PrintStream;

class PgnErrorReporter {
    public int errorCount = 0;
    public PrintStream out = System.out;
    public String messagePattern = "-- line {0} col {1}: {2}";
    
    protected void printMessage(int line, int col, String msg) {
        // Format the string manually.
        StringBuffer buf = new StringBuffer(messagePattern);
        
        int index = buf.indexOf("{0}");
        if (index >= 0) {
            buf.delete(index, index+3);
            buf.insert(index, line);
        }
        
        index = buf.indexOf("{1}");
        if (index >= 0) {
            buf.delete(index, index+3);
            buf.insert(index, col);
        }

        index = buf.indexOf("{2}");
        if (index >= 0) {
            buf.replace(index, index+3,msg);
        }
        
        out.println(buf.toString());
    }
    
	/**
	 * Codes outside 0 to 17 fall to the generic "error n" text, and every call both prints a
	 * message and increments errorCount.
	 */
	public void reportError(int line, int col, int n) {
		String s;
		switch (n) {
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
			case 16: s = "this symbol not expected in Summary"; break;
			case 17: s = "this symbol not expected in Summary"; break;
			default: s = "error " + n; break;
		}
		printMessage(line,col,s);
		errorCount++;
	}
}
