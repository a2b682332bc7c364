package com.calvelix.chess.json2;

import com.calvelix.chess.ChessError;
import com.calvelix.chess.ChessException;

/**
* Exception type for errors handling JSON data.
*/
public class JsonParseException extends ChessException {

    /**
     * Every cause gets the same UNABLE_TO_PROCESS_JSON_RESPONSE code, whatever its type.
     */
    public JsonParseException(Throwable cause) {
        super(ChessError.UNABLE_TO_PROCESS_JSON_RESPONSE, cause);
    }
}
