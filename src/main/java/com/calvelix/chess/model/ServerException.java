/*
 * Wraps a server ErrorResponse as an unchecked exception that carries its message and ErrorCode,
 * and turns that code into user-facing text from the app's resources. The constructor reads both
 * values once from the response. localizeError maps the stored code through a switch, so a caller
 * can catch the exception and get the text through its own Context.
 */
package com.calvelix.chess.model;

import android.content.Context;

import com.calvelix.chess.R;
import com.calvelix.chess.game.library.ErrorCode;
import com.calvelix.chess.game.library.ErrorResponse;

public class ServerException extends RuntimeException {
	/**
	 * Set only in the constructor and read by localizeError.
	 */
	private ErrorCode error;
	
	public ServerException(ErrorResponse response) {
		// The response message becomes the exception message, and the code is kept separately so
		// it can be localized.
		super(response.getMessage());
		this.error = response.getCode();
	}

	public ErrorCode getError() {
		return error;
	}
	
	/**
	 * Resolves a string resource through the given Context, so the text follows that Context's
	 * locale; for example, GAME_NOT_FOUND returns the server_error_game_not_found string. A null
	 * code makes the enum switch throw NullPointerException.
	 */
	public String localizeError(Context context) {
		switch (error) {
        // Every case follows one rule: the constant's name, lowercased and prefixed with
        // server_error_, is the name of its string resource.
        case CHALLENGE_NOT_FOUND:
                return context.getString(R.string.server_error_challenge_not_found);
        case CHALLENGE_OPPONENT_NOT_FOUND:
                return context.getString(R.string.server_error_challenge_opponent_not_found);
        case CHALLENGE_TIMES_INVALID:
                return context.getString(R.string.server_error_challenge_times_invalid);
        case FAVOURITE_ALREADY_EXISTS:
                return context.getString(R.string.server_error_favourite_already_exists);
        case FAVOURITE_NOT_FOUND:
                return context.getString(R.string.server_error_favourite_not_found);
        // Game errors cover close, move, resign, takeback requests and replies, and observers, and
        // a wrong move number has its own message.
        case GAME_INVALID_CLOSE:
                return context.getString(R.string.server_error_game_invalid_close);
        case GAME_INVALID_MOVE:
                return context.getString(R.string.server_error_game_invalid_move);
        case GAME_INVALID_RESIGN:
                return context.getString(R.string.server_error_game_invalid_resign);
        case GAME_INVALID_TAKEBACK:
                return context.getString(R.string.server_error_game_invalid_takeback);
        case GAME_INVALID_TAKEBACK_ACCEPT:
                return context.getString(R.string.server_error_game_invalid_takeback_accept);
        case GAME_INVALID_TAKEBACK_DECLINE:
                return context.getString(R.string.server_error_game_invalid_takeback_decline);
        case GAME_MOVE_NUMBER_INVALID:
                return context.getString(R.string.server_error_game_move_number_invalid);
        case GAME_NOT_ACTIVE:
                return context.getString(R.string.server_error_game_not_active);
        case GAME_NOT_FOUND:
                return context.getString(R.string.server_error_game_not_found);
        case GAME_NO_TAKEBACK_REQUESTED:
                return context.getString(R.string.server_error_game_no_takeback_requested);
        case GAME_OBSERVER_ALREADY_EXISTS:
                return context.getString(R.string.server_error_game_observer_already_exists);
        case GAME_OBSERVER_CREATE_FAILURE:
                return context.getString(R.string.server_error_game_observer_create_failure);
        case GAME_OBSERVER_NOT_FOUND:
                return context.getString(R.string.server_error_game_observer_not_found);
        // These are separate from the PLAYER_ codes, so INVALID_NICKNAME and
        // PLAYER_NICKNAME_INVALID show different strings.
        case INVALID_NICKNAME:
                return context.getString(R.string.server_error_invalid_nickname);
        case INVALID_USER:
                return context.getString(R.string.server_error_invalid_user);
        case PLAYER_ALREADY_EXISTS:
                return context.getString(R.string.server_error_player_already_exists);
        case PLAYER_NICKNAME_INVALID:
                return context.getString(R.string.server_error_player_nickname_invalid);
        case PLAYER_NOT_FOUND:
                return context.getString(R.string.server_error_player_not_found);
        case PLAYER_NOT_SEEKING:
                return context.getString(R.string.server_error_player_not_seeking);
        case SEEK_NOT_FOUND:
                return context.getString(R.string.server_error_seek_not_found);
        case SEEK_NOT_MATCHED:
                return context.getString(R.string.server_error_seek_not_matched);
        case CHANNEL_ALREADY_OPEN:
                return context.getString(R.string.server_error_channel_already_open);
        case CHANNEL_NOT_OPEN:
                return context.getString(R.string.server_error_channel_not_open);
        case CONCURRENCY_VIOLATION:
                return context.getString(R.string.server_error_concurrency_violation);
        // Engines, libraries and opening books each have the same four cases: missing, name in
        // use, invalid upload and save failure.
        case ENGINE_DOES_NOT_EXIST:
                return context.getString(R.string.server_error_engine_does_not_exist);
        case ENGINE_NAME_IN_USE:
                return context.getString(R.string.server_error_engine_name_in_use);
        case INVALID_ENGINE_UPLOAD:
                return context.getString(R.string.server_error_invalid_engine_upload);
        case PLAYER_BLOCKED:
                return context.getString(R.string.server_error_player_blocked);
        case UNABLE_TO_SAVE_ENGINE:
                return context.getString(R.string.server_error_unable_to_save_engine);
        case INVALID_LIBRARY_UPLOAD:
                return context.getString(R.string.server_error_invalid_library_upload);
        case LIBRARY_DOES_NOT_EXIST:
                return context.getString(R.string.server_error_library_does_not_exist);
        case LIBRARY_NAME_IN_USE:
                return context.getString(R.string.server_error_library_name_in_use);
        // Trial claims come as a pair of opposite states: already claimed and not claimed.
        case TRIAL_ALREADY_CLAIMED:
                return context.getString(R.string.server_error_trial_already_claimed);
        case TRIAL_NOT_CLAIMED:
                return context.getString(R.string.server_error_trial_not_claimed);
        case UNABLE_TO_SAVE_LIBRARY:
                return context.getString(R.string.server_error_unable_to_save_library);
        case INVALID_OPENING_BOOK_UPLOAD:
                return context.getString(R.string.server_error_invalid_opening_book_upload);
        case OPENING_BOOK_DOES_NOT_EXIST:
                return context.getString(R.string.server_error_opening_book_does_not_exist);
        case OPENING_BOOK_NAME_IN_USE:
                return context.getString(R.string.server_error_opening_book_name_in_use);
        case UNABLE_TO_SAVE_OPENING_BOOK:
                return context.getString(R.string.server_error_unable_to_save_opening_book);
        // Any ErrorCode constant not listed above falls back to the generic server_error_default
        // message.
        default:
                return context.getString(R.string.server_error_default);
		}
	}
}
