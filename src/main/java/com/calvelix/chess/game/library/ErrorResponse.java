package com.calvelix.chess.game.library;

/**
 * An error answer from the built-in server: its code and message.
 */
public class ErrorResponse {
    private ErrorCode code;
    private String message;

    public ErrorResponse() {
    }

    public ErrorCode getCode() { return code; }
    public void setCode(ErrorCode code) { this.code = code; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
