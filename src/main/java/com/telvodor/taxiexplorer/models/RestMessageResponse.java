/*
 * Models a back-end REST envelope whose fields Gson fills by serialized name: a status string, a
 * typed data payload, and error details that arrive either as one error object or as an errors
 * array. Callers check isError, then read the payload or the errors. getErrors folds the
 * single-error form into the list, so both shapes read the same way.
 */
package com.telvodor.taxiexplorer.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Generic class to handle unsuccessful REST response from the back-end such as:
 *          {
 *             "status": "error",
 *             "data": null,
 *             "error": {
 *             "thread": "http-bio-8080-exec-35",
 *                 "errorCode": 1002,
 *                     "message": "Internal Server Error",
 *                     "errorMessage": "email already exists!"
 *          }
 */

public class RestMessageResponse<T> {

    @SerializedName("error")
    private RestErrorResponse error;

    @SerializedName("status")
    private String status;

    @SerializedName("data")
    private T data;

    @SerializedName("errors")
    private List<RestErrorResponse> errors = new ArrayList<>();

    /**
     * True only for a non-empty status equal to "error"; a null or missing status counts as
     * success.
     */
    public boolean isError() {
        return !TextUtils.isEmpty(status) && status.equals("error");
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public List<RestErrorResponse> getErrors() {
        // When the array is empty but a single error object arrived, the list is replaced by a
        // one-item mutable copy and kept, so later calls return that same list.
        if (errors.size() <= 0 && error != null) {
            errors = new ArrayList<>(Collections.singletonList(error));
        }
        return errors;
    }

    public void setErrors(List<RestErrorResponse> errors) {
        this.errors = errors;
    }

    public RestErrorResponse getError() {
        return error;
    }

    public int getErrorCode() {
        return error != null ? error.getErrorCode() : -1;
    }

    public String getErrorMessage() {
        return error != null ? error.getErrorMessage() : null;
    }

    public void setError(RestErrorResponse error) {
        this.error = error;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
