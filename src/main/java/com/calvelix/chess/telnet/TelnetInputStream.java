/*
 * Filters telnet commands out of a socket stream. A 255 byte followed by another 255 yields one
 * literal 255. A 255 followed by any other byte is handed to the connection's respondToOption and
 * reads as -1. The bulk read keeps copying only while the underlying stream reports bytes
 * available, room remains in buf and no command or end occurs.
 */
package com.calvelix.chess.telnet;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TelnetInputStream extends FilterInputStream {
  
  private TelnetConnection connection;

  public TelnetInputStream(InputStream in, TelnetConnection connection) {
    super(in);
    this.connection = connection;
  }
  
  @Override
  public int read() throws IOException {
    int intIn = in.read();
    if (intIn == -1)
      return -1;
    if (intIn == 255) {
      intIn = in.read();
      if (intIn == -1)
        return -1;
      if (intIn != 255) {
        // Telnet command; answer the option negotiation.
        connection.respondToOption(intIn);
        return -1;
      }
    }
    return intIn;
  }
  
  @Override
  public int read(byte[] buf, int off, int len) throws IOException {
    int start = off;
    int c = read();
    if (c == -1)
      return -1;
    for (;;) {
      // At least one byte is stored before the loop checks its exit conditions.
      buf[off++] = (byte)c;
      // Stop before consuming a byte that would not fit.
      if (in.available() <= 0 || off >= start + len || off >= buf.length 
          || (c=read()) == -1) {
        return off - start;
      }
    }
  }
}
