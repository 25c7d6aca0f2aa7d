package net.evvotix.crazycode.network;

/**
 * A failed request: the server's or the app's error code and its message.
 */
public class TaskException extends Exception {

    private final int errorCode;

    public TaskException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
