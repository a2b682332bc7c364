package com.calvelix.chess.telnet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes data to a telnet peer. The counterpart of TelnetInputStream: a data byte 255 (IAC) is
 * sent twice, so the peer reads it as data rather than as a command. Each write is flushed.
 */
public class TelnetWriter {

  private final OutputStream out;

  public TelnetWriter(OutputStream out) {
    this.out = out;
  }

  public synchronized void write(byte[] data, int off, int len) throws IOException {
    for (int i = off; i < off + len; i++) {
      out.write(data[i]);
      if ((data[i] & 0xff) == 255) {
        out.write(255);
      }
    }
    out.flush();
  }
}
