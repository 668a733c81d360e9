/*
 * Wraps one message string, exposed read-only; the class defines no setter.
 */
package com.telvodor.taxiexplorer.models;

public class MessageResponse {

    private String message;

    public String getMessage() {
        return message;
    }
}
