package com.calvelix.chess.telnet;

import android.util.Log;

/**
 * Forwards telnet events to the client. Each line is stored, handed to notifyResponseReceived,
 * logged and then passed to dispatchLine, in that order.
 */
class TelnetListenerBridge implements TelnetListener {

  final TelnetChessClient client;

  /**
   * Constructor.
   * 
   * @param client The client for this bridge.
   */
  TelnetListenerBridge(TelnetChessClient client) {
    this.client = client;
  }
  
  @Override
  public void onLine(String line) {
    client.prompt = line;
    synchronized (client.receivedLock) {
      client.receivedLines.add(line);
      // Keeps only the newest 1024 lines, dropping the oldest first.
      while (client.receivedLines.size() > 1024) {
        client.receivedLines.remove(0);
      }
    }
    client.notifyResponseReceived(line);
    Log.v(TelnetChessClient.TAG, ">> " + line);
    client.dispatchLine(line);
  }

  @Override
  public void onError(Exception error) {
    Log.v(TelnetChessClient.TAG, "Connection error: " + error.getMessage());
    client.onConnectionError(error);
  }
  
  @Override
  public void onConnectionClosed() {
    Log.v(TelnetChessClient.TAG, "Connection terminated");
    client.resetConnectionState();
  }
}
