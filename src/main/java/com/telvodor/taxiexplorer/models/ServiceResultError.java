package com.telvodor.taxiexplorer.models;

/**
 * One error of a failed call: its code and message.
 */
public class ServiceResultError {

    private final int code;
    private final String message;

    public ServiceResultError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
