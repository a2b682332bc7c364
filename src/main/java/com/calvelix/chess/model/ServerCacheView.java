/*
 * Cache of challenges and seeks per server name, driven by lifecycle calls that mirror an
 * activity's, with listeners told of changes; ServerCacheImpl returns copies from both getters.
 */
package com.calvelix.chess.model;

import android.content.Context;
import android.os.Bundle;

import com.calvelix.chess.game.library.Challenge;
import com.calvelix.chess.game.library.SeekRequest;

import java.util.List;
import java.util.Map;

public interface ServerCacheView {
    void initialize(Context context, Bundle savedInstanceState);
    Bundle saveState();
    void onPause();
    void onResume();
    void onDestroy();
    ChessServer getServer(String name);
    Map<String, List<Challenge>> getChallenges();
    Map<String, List<SeekRequest>> getSeeks();
    void addListener(ServerCacheListener listener);
    void removeListener(ServerCacheListener listener);
}
