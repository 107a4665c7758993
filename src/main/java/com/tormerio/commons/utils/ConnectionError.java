package com.tormerio.commons.utils;

/**
 * Why an HttpConnection failed: an HTTP status (code >= 100) or -1 for a network error.
 */
public class ConnectionError extends HSError {

    public ConnectionError(int code, String message) {
        super(code, message);
    }

    @Override
    public String toString() {
        return "ConnectionError{code=" + getCode() + ", message=" + getMessage() + "}";
    }
}
