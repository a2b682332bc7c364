/*
 * Kinds of event covering progress display, view style, active game changes and requests, game
 * creation and list changes, the purchase dialog and errors.
 */
package com.calvelix.chess;

public enum ChessEvent
{
    SHOW_PROGRESS,
    HIDE_PROGRESS,
    VIEW_STYLE_CHANGED,
    ACTIVE_GAME_CHANGED,
    ACTIVE_GAME_ACTIONS_CHANGED,
    ACTIVE_GAME_TAKEBACK_REQUESTED,
    GAME_CREATED,
    GAMES_CHANGED,
    ACTIVE_GAME_STATE_CHANGED,
    ACTIVE_GAME_CONFIRM_PROMOTION,
    SHOW_PURCHASE_DIALOG,
    ERROR
}
