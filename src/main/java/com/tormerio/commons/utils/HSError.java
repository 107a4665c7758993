/*
 * Immutable code and message pair reported for failures; ConnectionError extends it with a code
 * that is an HTTP status or -1.
 */
package com.tormerio.commons.utils;

public class HSError {

    private final int code;
    private final String message;

    public HSError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "HSError{code=" + code + ", message=" + message + "}";
    }
}
