/*
 * Callbacks that TelnetConnection uses to report lines, errors and closure.
 */
package com.calvelix.chess.telnet;

public interface TelnetListener {
  
  public void onLine(String line);
  
  public void onError(Exception e);
  
  public void onConnectionClosed();
}
