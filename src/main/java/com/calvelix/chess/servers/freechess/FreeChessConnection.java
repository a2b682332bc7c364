package com.calvelix.chess.servers.freechess;

import com.calvelix.chess.telnet.TelnetConnection;
import com.calvelix.chess.telnet.TelnetListener;

import java.io.IOException;
import java.net.Socket;

/**
 * Telnet connection to a FICS server. TelnetChessClient hands each outgoing command, already
 * terminated, to sendLine, which sends it as is.
 */
public class FreeChessConnection extends TelnetConnection {

    public FreeChessConnection(Socket sock, boolean reconnectEnabled, TelnetListener tl) throws IOException {
        super(sock, reconnectEnabled, tl);
    }

    @Override
    public void sendLine(String line) throws IOException {
        send(line.getBytes());
    }
}
