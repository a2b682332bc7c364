/*
 * Android Binder that hands a ChessServer to whoever binds through it.
 */
package com.calvelix.chess.model;

import android.os.Binder;

public abstract class ServerBinder extends Binder {
    public abstract ChessServer getService();
}
