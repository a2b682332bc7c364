/*
 * Fixed lookup tables that map the ordinals of three enums to small case numbers starting at 1.
 * Code can index a table with a constant's ordinal and branch on the stable number, so reordering
 * an enum does not change which branch runs. Each table is sized to its enum's full value count,
 * so every ordinal is a valid index, and constants not listed keep the default 0. Every assignment
 * has its own NoSuchFieldError catch, so a constant that is missing at runtime leaves only its
 * slot at 0 instead of failing class initialisation.
 */
package com.calvelix.chess;

import com.calvelix.chess.game2.GameEvent;
import com.calvelix.chess.model.ServerMessageType;

abstract class SwitchMaps {
    /**
     * Initialised at its declaration, so it exists before the static block below writes into it;
     * eight GameEvent constants get numbers 1 to 8, for example MOVE_APPLIED always maps to 8
     * whatever its ordinal.
     */
    static final int[] $SwitchMap$com$calvelix$chess$game2$GameEvent = new int[GameEvent.values().length];
    /**
     * Declared final without an initialiser, so the static block must assign it exactly once; it
     * is indexed by ServerMessageType ordinals despite its name.
     */
    static final int[] $SwitchMap$com$calvelix$chess$model$ServerEvent;
    static final int[] $SwitchMap$com$calvelix$chess$MenuAction;

    static {
        // Each try covers one constant, so one missing constant does not skip the assignments
        // after it.
        try {
            $SwitchMap$com$calvelix$chess$game2$GameEvent[GameEvent.GAME_STATE_CHANGED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$game2$GameEvent[GameEvent.SHOW_MESSAGE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$game2$GameEvent[GameEvent.ACTIONS_CHANGED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$game2$GameEvent[GameEvent.TAKEBACK_REQUESTED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$game2$GameEvent[GameEvent.BOARD_RESET.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$game2$GameEvent[GameEvent.BOARD_CHANGED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$game2$GameEvent[GameEvent.CONFIRM_PROMOTION.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$game2$GameEvent[GameEvent.MOVE_APPLIED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        // Created before its assignments below; nine ServerMessageType constants are numbered 1 to
        // 9, from ATTACHED to TAKEBACK_ACCEPTED.
        $SwitchMap$com$calvelix$chess$model$ServerEvent = new int[ServerMessageType.values().length];
        try {
            $SwitchMap$com$calvelix$chess$model$ServerEvent[ServerMessageType.ATTACHED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$model$ServerEvent[ServerMessageType.AUTHENTICATED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$model$ServerEvent[ServerMessageType.DISCONNECTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$model$ServerEvent[ServerMessageType.GAME_RECEIVED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$model$ServerEvent[ServerMessageType.POSITION_RECEIVED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$model$ServerEvent[ServerMessageType.GAME_COMPLETED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$model$ServerEvent[ServerMessageType.TAKEBACK_SENT.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$model$ServerEvent[ServerMessageType.TAKEBACK_REQUESTED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$model$ServerEvent[ServerMessageType.TAKEBACK_ACCEPTED.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        // Twelve MenuAction constants are numbered 1 to 12; any other menu action reads 0, so a
        // switch on these numbers sends it to its default branch.
        $SwitchMap$com$calvelix$chess$MenuAction = new int[MenuAction.values().length];
        try {
            $SwitchMap$com$calvelix$chess$MenuAction[MenuAction.REQUEST_HINT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$MenuAction[MenuAction.START_ANALYSIS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$MenuAction[MenuAction.START_ANALYSIS_GAME.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$MenuAction[MenuAction.START_NEW_GAME.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$MenuAction[MenuAction.COPY_FEN_CLIPBOARD.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$MenuAction[MenuAction.COPY_PGN_CLIPBOARD.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$MenuAction[MenuAction.EXPORT_PGN.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$MenuAction[MenuAction.START_GAME_FROM_POSITION.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$MenuAction[MenuAction.OPEN_PGN.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$MenuAction[MenuAction.START_ENGINE_ONLY_GAME.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$MenuAction[MenuAction.START_SELF_PLAY_GAME.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calvelix$chess$MenuAction[MenuAction.COPY_RESULTS_CLIPBOARD.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
    }
}
