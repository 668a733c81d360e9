package com.telvodor.taxiexplorer.services.networks;

import com.telvodor.taxiexplorer.models.ServiceResultError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A failed call as a list of errors. It extends Throwable, not Exception, so
 * onExceptionResumeNext in NetworkProviderImpl lets it reach onError.
 */
public class ApiThrowable extends Throwable {
  /**
   * Code used when the failure carries no code of its own.
   */
  public static final int UNKNOWN_CODE = -1;

  private final List<ServiceResultError> errors;

  private ApiThrowable(List<ServiceResultError> errors, Throwable cause) {
    // The message is the first error's message.
    super(errors.isEmpty() ? null : errors.get(0).getMessage(), cause);
    this.errors = errors;
  }

  public static ApiThrowable from(List<ServiceResultError> errors) {
    return new ApiThrowable(new ArrayList<>(errors), null);
  }

  public static ApiThrowable from(int code, String message) {
    return from(code, message, null);
  }

  public static ApiThrowable from(Throwable cause) {
    return from(UNKNOWN_CODE, cause.getMessage(), cause);
  }

  public static ApiThrowable from(int code, String message, Throwable cause) {
    return new ApiThrowable(Collections.singletonList(new ServiceResultError(code, message)), cause);
  }

  /**
   * UNKNOWN_CODE when there is no error.
   */
  public int firstErrorCode() {
    return errors.isEmpty() ? UNKNOWN_CODE : errors.get(0).getCode();
  }
}
