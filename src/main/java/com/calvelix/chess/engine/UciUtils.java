/*
 * Static hook that putGoOptions calls with the go map; its body adds nothing.
 */
package com.calvelix.chess.engine;

import com.calvelix.chess.engine.config.EngineConfig;

import java.util.Map;

public abstract class UciUtils {
    public static void addExtraGoOptions(EngineConfig config, Map<String, String> options, SearchLimits limits) {
    }
}
