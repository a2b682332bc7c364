/*
 * An unchecked exception carrying a ChessError and optional format arguments, which formatMessage
 * turns into user-facing text by looking up a string resource for the error and filling in the
 * arguments. The exception's own message is just the constant's toString, so logs show the
 * constant while screens show the localized text.
 */
package com.calvelix.chess;

import android.content.Context;

public class ChessException extends RuntimeException {

    /**
     * Never null after construction: each constructor calls error.toString() first, so a null
     * error throws NullPointerException before the object exists.
     */
    private ChessError error;
    /**
     * Stays null unless the varargs constructor ran; formatMessage uses that to decide whether to
     * format.
     */
    private Object[] formatArgs;

    public ChessException(ChessError error) {
        super(error.toString());
        this.error = error;
    }

    public ChessException(ChessError error, Throwable cause) {
        super(error.toString(), cause);
        this.error = error;
    }

    /**
     * A call with only an error picks the one-argument constructor, and one with a Throwable
     * second picks the cause constructor, so only other extra arguments land here.
     */
    public ChessException(ChessError error, Object... args) {
        super(error.toString());
        this.error = error;
        this.formatArgs = args;
    }

    /**
     * Maps each listed error to its string resource; any constant without a case falls to
     * error_unknown.
     */
    private int messageResId() {
        switch (error) {
            case UNABLE_TO_PROCESS_JSON_RESPONSE:
                return R.string.error_unable_to_process_json_response;
            case GET_ACCEPTABLE_ACCOUNTS_NOT_SUPPORTED:
                return R.string.error_get_acceptable_accounts_not_supported;
            case GUEST_LOGIN_NOT_SUPPORTED:
                return R.string.error_guest_login_not_supported;
            case ACCOUNT_LOGIN_NOT_SUPPORTED:
                return R.string.error_account_login_not_supported;
            case CREDENTIAL_LOGIN_NOT_SUPPORTED:
                return R.string.error_credential_login_not_supported;
            case REGISTER_NOT_SUPPORTED:
                return R.string.error_register_not_supported;
            case CHANGE_USERNAME_NOT_SUPPORTED:
                return R.string.error_change_username_not_supported;
            case ACCOUNT_LOGIN_FAILED:
                return R.string.error_account_login_failed;
            case GUEST_LOGIN_FAILED:
                return R.string.error_guest_login_failed;
            case CREDENTIAL_LOGIN_FAILED:
                return R.string.error_credential_login_failed;
            case CANNOT_REGISTER_WHEN_LOGGED_IN:
                return R.string.error_cannot_register_when_logged_in;
            case CANNOT_CHANGE_USERNAME:
                return R.string.error_cannot_change_username;
            case CANNOT_REGISTER_WITH_GCM:
                return R.string.error_cannot_register_with_gcm;
            case AUTH_FAILED_NO_NETWORK_CONNECTION:
                return R.string.error_auth_failed_no_network_connection;
            case AUTH_FAILED:
                return R.string.error_auth_failed;
            case INVALID_PARAMETER_SET:
                return R.string.error_invalid_parameter_set;
            case DOWNLOAD_FAILED_WITH_RESPONSE:
                return R.string.error_download_failed_with_response;
            case DOWNLOAD_FAILED:
                return R.string.error_download_failed;
            case INVALID_SERVER_RESPONSE:
                return R.string.error_invalid_server_response;
            case SERVER_REQUEST_FAILED:
                return R.string.error_server_request_failed;
            case CANNOT_SEND_COMMAND:
                return R.string.error_cannot_send_command;
            case SERVER_REQUEST_TIMEOUT:
                return R.string.error_server_request_timeout;
            case CANNOT_LOAD_AUTH_TOKEN:
                return R.string.error_cannot_load_auth_token;
            case CANNOT_RESOLVE_ACTIVITY:
                return R.string.error_cannot_resolve_activity;
            case FAILED_TO_PROVIDE_COOKIE:
                return R.string.error_failed_to_provide_cookie;
            case BOARD_POSITION_INVALID:
                return R.string.error_board_position_invalid;
            case LINK_FACEBOOK_NOT_SUPPORTED:
                return R.string.error_link_facebook_not_supported;
            case UNLINK_FACEBOOK_NOT_SUPPORTED:
                return R.string.error_unlink_facebook_not_supported;

            case TOURNAMENT_ENGINE_NAME_CONFLICT:
                return R.string.error_tournament_engine_name_conflict;
            case TOURNAMENT_NAME_CONFLICT:
                return R.string.error_tournament_name_conflict;
            case INVALID_TOURNAMENT_PARAMETERS:
                return R.string.error_invalid_tournament_parameters;


            default:
                return R.string.error_unknown;
        }
    }

    public String formatMessage(Context context) {
        // getString returns the raw resource text, so placeholders such as %s stay literal when no
        // arguments were given.
        String fmt = context.getString(messageResId());
        if (formatArgs != null) {
            // With a resource "Failed: %s" and args {"404"} this yields "Failed: 404"; surplus
            // arguments are ignored, while too few throw MissingFormatArgumentException.
            fmt = String.format(fmt, formatArgs);
        }

        return fmt;
    }
}
