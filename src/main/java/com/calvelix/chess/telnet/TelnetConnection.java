package com.calvelix.chess.telnet;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Reads socket input on the thread that runs this object. Subclasses decide how a line is sent in
 * sendLine.
 */
public abstract class TelnetConnection implements Runnable {
  /** Debugging tag. */
  private static final String TAG = TelnetConnection.class.getSimpleName();
  
  private final byte optionCode = 3; // Suppress Go Ahead.

  private Socket sock;

  private InputStream sin;

  private TelnetInputStream tin;

  private OutputStream sout;

  private TelnetWriter writer;

  private TelnetListener listener;

  private boolean enabled;

  final byte[] optionBuffer = new byte[256];

  /**
   * Constructor for the connection. Processing of input occurs on a separate thread via the
   * <code>run</code> method.
   * 
   * @param sock The socket to use for communication.
   * @param reconnectEnabled True if reconnect is enabled, false otherwise.
   * @param tl The listener to notify of telnet connection updates.
   * @throws IOException if creating input/output streams from the socket fails.
   */
  public TelnetConnection(Socket sock, boolean reconnectEnabled, TelnetListener tl) throws IOException {
    listener = tl;
    this.sock = sock;
    sin = sock.getInputStream();
    sout = sock.getOutputStream();
    writer = new TelnetWriter(sout);
    tin = new TelnetInputStream(sin, this);
    enabled = reconnectEnabled;
  }

  /**
   * Respond to an option.
   * 
   * @param option the current option command to read and respond to.
   */
  public void respondToOption(int option) throws IOException {
    // If we are here, we have read an option from the server. We must then
    // decide how we are to respond.

    switch (option) {
      // Only WILL, WONT, DO and DONT (251 to 254) are answered. Any other command byte is ignored,
      // and the bytes after it stay in the stream.
      case 251: // Will
      case 252: // Won't
      case 253: // Do
      case 254: // Don't:
          // Read the character following the command option
          int c = sin.read();
          // The stream ended mid-negotiation, so no reply is sent.
          if (c == -1) 
            return;

          // Send telnet negotiation response
          sout.write(255);
          // For optionCode, DO is answered with WILL and anything else with DO. For other options,
          // DO gets WONT and anything else gets DONT. For example, 255 253 3 is answered with 255
          // 251 3.
          if (c == optionCode)
            sout.write(option == 253 ? 251 : 253);
          else
            sout.write(option == 253 ? 252 : 254);
          sout.write((byte)c);
          break;
    }
  }

  /**
   * Sends an array of bytes to the connected client.
   * 
   * @param data The data to write.
   */
  public void send(byte[] data) throws IOException {
    writer.write(data, 0, data.length);
  }

  /**
   * Sends a line of text. Implemented by subclasses.
   * 
   * @param line The line of text.
   */
  public abstract void sendLine(String line) throws IOException;

  protected void deliverLine(String line) {
    if (listener != null) {
      listener.onLine(line);
    }
  }
  /**
   * Splits the specified string into several lines and then processes each line.
   * 
   * @param text The text such as a prompt to process.
   */
  protected void deliverLines(String text) {
    // Only "\r" splits lines, so the "\n" of a "\r\n" stays at the start of the next line.
    String[] lines = text.split("\r");
    for (String line: lines) {
      deliverLine(line);
    }
  }

  @Override
  public void run() {
    try {

      int length = 1053;
      byte[] buf = new byte[length];
      StringBuilder builder = new StringBuilder();

      long start = System.currentTimeMillis();
      for (;;) {
        // Buffered text is flushed as soon as no bytes are waiting. This lets a prompt with no
        // line terminator still reach the listener.
        if (tin.available() == 0 && builder.length() > 0) {
          deliverLines(builder.toString());
          builder = new StringBuilder();
        }
        
        int read = tin.read(buf, 0, buf.length);
        if (read > 0) {
          builder.append(new String(buf, 0, read));
        } else if (builder.length() > 0) {
          deliverLines(builder.toString());
          builder = new StringBuilder();
        }

        long now = System.currentTimeMillis();
        // A -1 result does not end the loop by itself, because TelnetInputStream also returns -1
        // after answering a command. Only -1 results lasting past 30 s (30 * 1000 ms), or a closed
        // socket, stop reading.
        if (read != -1) {          
          start = now;
        } else if (now - start > 30 * 1000) {
          Log.w(TAG, "Disconnecting as no data received in the allotted time...");
          break;
        }
        
        if (sock.isClosed()) {
          Log.w(TAG, "Disconnecting as socket is closed...");
          break;
        }
      }

      // The socket is closed before the listener hears onConnectionClosed.
      if (!sock.isClosed()) {
        Log.w(TAG, "Closing socket");
        sock.close();
      }
      
      if (listener != null) {
        listener.onConnectionClosed();
      }
    } catch (IOException e) {
      // An IOException reports onError instead of onConnectionClosed, and this path does not close
      // the socket.
      Log.e(TAG, "Unexpected exception in socket listener.", e);
      if (listener != null) {
        listener.onError(e);
      }
    }
  }
}
