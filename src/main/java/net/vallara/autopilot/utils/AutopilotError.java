package net.vallara.autopilot.utils;

/**
 * A failed request: the HTTP status (or -1 when none came back) and a message.
 */
public final class AutopilotError {

    private final int code;
    private final String message;

    public AutopilotError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AutopilotError{code=" + code + ", message='" + message + "'}";
    }
}
