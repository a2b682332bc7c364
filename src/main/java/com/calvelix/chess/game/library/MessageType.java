package com.calvelix.chess.game.library;

/**
 * The kinds of message the built-in server pushes, by constant name.
 */
public enum MessageType {
    CHALLENGE,
    CHALLENGE_WITHDRAWN,
    CHALLENGE_ACCEPTED,
    CHALLENGE_DECLINED,
    CHALLENGE_REMINDER,
    GAME,
    POSITION,
    GAME_REMINDER,
    GAME_RESULT,
    TAKEBACK_REQUESTED,
    TAKEBACK_ACCEPTED,
    TAKEBACK_DECLINED,
    SEEK,
    SEEK_MATCHED,
    SEEK_ACCEPTED,
    SEEK_WITHDRAWN,
    RATING_CHANGE;

    /**
     * An unknown or null code gives null.
     */
    public static MessageType fromCode(String code) {
        for (MessageType value : values()) {
            if (value.name().equals(code)) {
                return value;
            }
        }
        return null;
    }
}
