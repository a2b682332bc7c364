/*
 * Turns a character stream into tokens with a state machine, one token per scanToken call.
 * charTable picks each token's start state from its first character, and keywordTypes retypes
 * matching word tokens. init must run before any scanning, because it reads the first character
 * and switches to UTF-8 decoding after a byte order mark. The lookahead codePoint is shared by all
 * methods, and advance keeps offset, line and column in step with it; appendChar moves it into
 * buffer, and rewind re-reads input when a number scan overruns.
 */
package com.calvelix.chess.gl.obj;

import android.annotation.SuppressLint;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseValueOf")
public class ObjParser2 {

   /**
    * Start state by first character: 1 for codes 40-41, 46, 65-90, 95 and 97-122, 3 for 48-57, 2
    * for 43 and 45, 6 for 47, -1 for 65536, and 0 for any other code.
    */
   static final CharClassTable  charTable;
   static final Map keywordTypes;

   static {
      charTable = new CharClassTable();
      keywordTypes = new HashMap();
      CharClassTable ccTable=charTable;
      for (int i = 40; i <= 41; i++)
         ccTable.put(i, 1);
      for (int i = 46; i <= 46; i++)
         ccTable.put(i, 1);
      for (int i = 65; i <= 90; i++)
         ccTable.put(i, 1);
      for (int i = 95; i <= 95; i++)
         ccTable.put(i, 1);
      for (int i = 97; i <= 122; i++)
         ccTable.put(i, 1);
      for (int i = 48; i <= 57; i++)
         ccTable.put(i, 3);
      for (int i = 43; i <= 43; i++)
         ccTable.put(i, 2);
      for (int i = 45; i <= 45; i++)
         ccTable.put(i, 2);
      ccTable.put(47, 6);
      ccTable.put(65536, -1);
      
      keywordTypes.put("mtllib", new Integer(3));
      keywordTypes.put("v", new Integer(4));
      keywordTypes.put("vn", new Integer(5));
      keywordTypes.put("vt", new Integer(6));
      keywordTypes.put("o", new Integer(7));
      keywordTypes.put("usemtl", new Integer(8));
      keywordTypes.put("f", new Integer(9));
      keywordTypes.put("s", new Integer(11));
      keywordTypes.put("off", new Integer(12));
      keywordTypes.put("newmtl", new Integer(13));
      keywordTypes.put("Ka", new Integer(14));
      keywordTypes.put("Kd", new Integer(15));
      keywordTypes.put("Ks", new Integer(16));
      keywordTypes.put("Ns", new Integer(17));
      keywordTypes.put("Ni", new Integer(18));
      keywordTypes.put("d", new Integer(19));
      keywordTypes.put("illum", new Integer(20));
      keywordTypes.put("map_Ka", new Integer(21));
      keywordTypes.put("map_Kd", new Integer(22));
      keywordTypes.put("map_Ks", new Integer(23));
   }

   public ObjParser2(InputStream in) {
      reader = new BufferedStreamReader(in);
      init();
   }

   void init() {
      offset = -1;
      line = 1;
      column = 0;
      pendingLineBreaks = 0;
      advance();
      // A leading 239 must be followed by 187 and 191 or the stream is rejected; after the full
      // mark, reads go through Utf8Reader and column restarts so the mark is not counted.
      if (codePoint == 239) {
         advance();
         int c1 = codePoint;
         advance();
         int c2 = codePoint;
         if (c1 == 187 && c2 == 191) {
            reader = new Utf8Reader(reader);
            column = 0;
            advance();
         } else {
            throw new StreamException("Illegal byte order mark at start of file");
         }
      }
      headToken = lastToken = new Token();
   }

   /**
    * Queued line breaks come back as 10 without reading. Otherwise offset is taken before the
    * read, so it is where codePoint began, and a line feed makes the next character column 1.
    */
   void advance() {
      if (pendingLineBreaks > 0) {
         codePoint = 10;
         pendingLineBreaks--;
      } else {
         offset = reader.getPosition(); 
         codePoint = reader.readByte();
         column++;
         if (codePoint == 13 && reader.peekByte() != 10) // a lone carriage return ends the line
            codePoint = 10;
         if (codePoint == 10) {
            line++;
            column = 0;
         }
      }
   }

   /**
    * Doubles capacity when full, from 16 to 32 on the 17th character; 65536 is neither stored nor
    * advanced past.
    */
   void appendChar() {
      if (bufferLength >= buffer.length) {
         char[] buffNew = new char[buffer.length * 2];
         System.arraycopy(buffer, 0, buffNew, 0, buffer.length);
         buffer = buffNew;
      }
      if (codePoint != 65536) {
         buffer[bufferLength++] = (char) codePoint;
         advance();
      }
   }

   boolean skipLine() {
      int startOffset=offset, startLine=line, startColumn=column;
      advance();
      while (true)
         if (codePoint != 10) {
            if (codePoint == 65536)
               return false;
            advance();
         } else {
            // advance has already counted this line feed, so this is 1, and the next advance
            // returns a queued 10 that scanToken's whitespace loop then skips.
            pendingLineBreaks = line - startLine;
            advance();
            return true;
         }
   }

   void setKeywordType() {
      String key = token.text;
      Object val=keywordTypes.get(key);
      if (val != null)
         token.type = (Integer) val;
   }

   Token scanToken() {
      while (codePoint == 32 || codePoint >= 9 && codePoint <= 10
            || codePoint == 13)
         advance();

      if(codePoint=='#') {
         if(this.skipLine())
            return this.scanToken();
      }
      
      // startOffset marks where the longest accepted text ends; states 1, 3 and 5 move it up
      // before taking another character.
      int startOffset=offset;
      token=new Token();
      token.offset = offset;
      token.column = column;
      token.line = line;
      int state = charTable.get(codePoint);
      bufferLength = 0;
      appendChar();
      // 24: no complete token accepted yet
      int tokenType = 24;
      scan: while (true) {
         switch (state) {
         case -1:
            token.type = 0;
            break scan;

         case 0:
            // step back to the end of the last complete token
            if (tokenType != 24) {
               // For "1.x", startOffset is at '.', so the text shrinks to "1" and rewind leaves
               // codePoint on '.'; a lone "+" keeps type 24 and its text.
               bufferLength = startOffset - token.offset;
               rewind();
            }
            token.type = tokenType;
            break scan;

         // Digits, letters, parentheses, dot and underscore extend a word; anything else returns
         // it without consuming that character, so no rewind is needed.
         case 1:
            startOffset=offset;
            if (codePoint < 40 || codePoint > 41)
               if (codePoint != 46 && (codePoint < 48 || codePoint > 57))
                  if (codePoint < 65 || codePoint > 90)
                     if (codePoint != 95 && (codePoint < 97 || codePoint > 122)) {
                        token.type = 1;
                        token.text = new String(buffer, 0, bufferLength);
                        setKeywordType();
                        return token;
                     }
            appendChar();
            tokenType = 1;
            state = 1;
            continue scan;

         case 2:
            if (codePoint >= 48 && codePoint <= 57) {
               appendChar();
               state = 3;
               continue scan;
            }
            break;

         // A dot after the integer digits moves on to the fraction; any other character ends a
         // number such as "-12" in place.
         case 3:
            startOffset=offset;
            if (codePoint >= 48 && codePoint <= 57) {
               appendChar();
               tokenType = 2;
               state = 3;
               continue scan;
            }
            if (codePoint == 46) {
               appendChar();
               state = 4;
               tokenType = 2;
               continue scan;
            }
            token.type = 2;
            break scan;

         // A dot needs a following digit, so "3." then a space falls back through state 0 to "3".
         case 4:
            if (codePoint >= 48 && codePoint <= 57) {
               appendChar();
               state = 5;
               continue scan;
            }
            break;

         case 5:
            startOffset=offset;
            if (codePoint >= 48 && codePoint <= 57) {
               appendChar();
               tokenType = 2;
               state = 5;
               continue scan;
            }
            token.type = 2;
            break scan;

         case 6:
            token.type = 10;
            break scan;

         default:
            continue scan;
         }
         state = 0;
      }

      token.text = new String(buffer, 0, bufferLength);
      return token;
   }

   /**
    * Re-reads the token's first character, then restores its line and column so that character is
    * not counted twice; each further advance steps over one kept character.
    */
   private void rewind() {
      reader.seek(token.offset);
      advance();
      line = token.line;
      column = token.column;
      for (int i = 0; i < bufferLength; i++)
         advance();
   }

   /**
    * A linked successor of lastToken becomes both headToken and lastToken; otherwise a fresh token
    * is scanned and is not linked into that chain.
    */
   public Token nextToken() {
      if(lastToken.next==null) {
         return scanToken();
      } else {
         return lastToken=headToken=lastToken.next;
      }
   }

   Token headToken, lastToken;
   int offset, line, column;
   int codePoint;
   public BufferedStreamReader reader;
   int pendingLineBreaks;
   Token token;
   char buffer[] = new char[16];
   int bufferLength;
}
