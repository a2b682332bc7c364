/*
 * Forwards native engine responses whose id matches the owner's engineId, posting each line to the
 * owner's handler so that handleLine runs on that thread.
 */
package com.calvelix.chess.engine;

class EngineResponseListener implements NativeChessEngine.OnReceiveResponseListener {

    final HawkChessEngine owner;

    EngineResponseListener(HawkChessEngine owner) {
        this.owner = owner;
    }

    @Override
    public void onReceiveResponse(String engineId, final String message) {
        if (engineId.equals(owner.engineId)) {
            owner.handler.post(() -> owner.handleLine(message));
        }
    }
}
