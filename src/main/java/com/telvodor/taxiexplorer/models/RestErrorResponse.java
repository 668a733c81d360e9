package com.telvodor.taxiexplorer.models;

/**
 * The "error" object of an unsuccessful back-end response (see RestMessageResponse).
 */
public class RestErrorResponse {

    private String thread;

    private int errorCode;

    private String message;

    private String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
