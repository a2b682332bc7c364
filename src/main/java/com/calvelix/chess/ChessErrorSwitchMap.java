/*
 * Builds a static table, indexed by each ChessError constant's ordinal, that gives the listed
 * constants the numbers 1 to 31 in the order they appear below. The table is filled once when the
 * class is initialized, and a lookup for any constant not named here reads 0.
 */
package com.calvelix.chess;

/**
 * Abstract with only static members, so it is used through errorOrdinalMap and never instantiated.
 */
abstract class ChessErrorSwitchMap {
    /**
     * Sized from values() at run time, so every ordinal of the enum as loaded is a valid index
     * even if its constants are reordered.
     */
    static final int[] errorOrdinalMap = new int[ChessError.values().length];

    static {
        // Each assignment sits in its own try so that a constant absent from the loaded enum,
        // which raises NoSuchFieldError, skips only that entry and the remaining ones are still
        // filled.
        try {
            // Example: if UNABLE_TO_PROCESS_JSON_RESPONSE has ordinal 0, errorOrdinalMap[0]
            // becomes 1.
            errorOrdinalMap[ChessError.UNABLE_TO_PROCESS_JSON_RESPONSE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.GET_ACCEPTABLE_ACCOUNTS_NOT_SUPPORTED.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.GUEST_LOGIN_NOT_SUPPORTED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.ACCOUNT_LOGIN_NOT_SUPPORTED.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.CREDENTIAL_LOGIN_NOT_SUPPORTED.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.REGISTER_NOT_SUPPORTED.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.CHANGE_USERNAME_NOT_SUPPORTED.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}

        try {
            // Values follow this listing order, not ordinals: ACCOUNT_LOGIN_FAILED gets 8 wherever
            // it sits in the enum.
            errorOrdinalMap[ChessError.ACCOUNT_LOGIN_FAILED.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.GUEST_LOGIN_FAILED.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.CREDENTIAL_LOGIN_FAILED.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.CANNOT_REGISTER_WHEN_LOGGED_IN.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.CANNOT_CHANGE_USERNAME.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.CANNOT_REGISTER_WITH_GCM.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {}

        try {
            // Only NoSuchFieldError is caught; an index past the array end cannot occur here
            // because the array is sized from the same loaded enum.
            errorOrdinalMap[ChessError.AUTH_FAILED_NO_NETWORK_CONNECTION.ordinal()] = 14;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.AUTH_FAILED.ordinal()] = 15;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.INVALID_PARAMETER_SET.ordinal()] = 16;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.DOWNLOAD_FAILED_WITH_RESPONSE.ordinal()] = 17;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.DOWNLOAD_FAILED.ordinal()] = 18;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.INVALID_SERVER_RESPONSE.ordinal()] = 19;
        } catch (NoSuchFieldError ignored) {}

        try {
            // The numbering has no gaps or repeats, so no two constants share a value and 0 stays
            // free to mean unmapped.
            errorOrdinalMap[ChessError.SERVER_REQUEST_FAILED.ordinal()] = 20;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.CANNOT_SEND_COMMAND.ordinal()] = 21;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.SERVER_REQUEST_TIMEOUT.ordinal()] = 22;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.CANNOT_LOAD_AUTH_TOKEN.ordinal()] = 23;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.CANNOT_RESOLVE_ACTIVITY.ordinal()] = 24;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.FAILED_TO_PROVIDE_COOKIE.ordinal()] = 25;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.BOARD_POSITION_INVALID.ordinal()] = 26;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.LINK_FACEBOOK_NOT_SUPPORTED.ordinal()] = 27;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.UNLINK_FACEBOOK_NOT_SUPPORTED.ordinal()] = 28;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.TOURNAMENT_ENGINE_NAME_CONFLICT.ordinal()] = 29;
        } catch (NoSuchFieldError ignored) {}

        try {
            errorOrdinalMap[ChessError.TOURNAMENT_NAME_CONFLICT.ordinal()] = 30;
        } catch (NoSuchFieldError ignored) {}

        try {
            // INVALID_TOURNAMENT_PARAMETERS takes 31, the highest value; another entry would take
            // 32 in its own try block.
            errorOrdinalMap[ChessError.INVALID_TOURNAMENT_PARAMETERS.ordinal()] = 31;
        } catch (NoSuchFieldError ignored) {}
    }
}
