/*
 * Defines one seek list section per chess server, pairing a server title, the shared seekers
 * category label and the server class. matches accepts a server only when its runtime class equals
 * the section's class.
 */
package com.calvelix.chess.activities.options;

import android.content.Context;

import com.calvelix.chess.R;
import com.calvelix.chess.game.library.SeekRequest;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.json2.BuiltInChessServer;
import com.calvelix.chess.servers.freechess.FreeChessServer;

public enum SeekerSection implements Section {

    K_CHESS_SEEKERS(R.string.section_server_k_chess, R.string.category_seekers, BuiltInChessServer.class),
    FREE_CHESS_SEEKERS(R.string.section_server_free_chess, R.string.category_seekers, FreeChessServer.class);

    private int sectionRes;
    private int categoryRes;
    /**
     * Server class whose instances this section accepts.
     */
    private Class<? extends ChessServer> serverClass;

    private SeekerSection(int sectionRes, int categoryRes, Class<? extends ChessServer> serverClass) {
        this.sectionRes = sectionRes;
        this.categoryRes = categoryRes;
        this.serverClass = serverClass;
    }

    @Override
    public String title(Context context) {
        return context.getString(this.sectionRes);
    }

    @Override
    public String category(Context context) {
        return context.getString(this.categoryRes);
    }

    public Class<? extends ChessServer> getServerClass() {
        return serverClass;
    }

    /**
     * Only the server's exact class decides the result: a subclass is rejected, and a null server
     * throws NullPointerException.
     */
    public boolean matches(ChessServer server, SeekRequest seekRequest) {
        if (!serverClass.equals(server.getClass())) {
            return false;
        }
        return true;
    }
}
