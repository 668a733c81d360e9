/*
 * Converts a failed request's Throwable into an error Flowable that carries an ApiThrowable. For
 * an HttpException it reads the error body once, and onHandleFailedResponse tries three readings
 * in order: a list of structured errors, then a single message field, then the raw body text. Any
 * other error is rewrapped as the cause of a plain Throwable.
 */
package com.telvodor.taxiexplorer.services.networks;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvodor.taxiexplorer.models.MessageResponse;
import com.telvodor.taxiexplorer.models.RestErrorResponse;
import com.telvodor.taxiexplorer.models.RestMessageResponse;
import com.telvodor.taxiexplorer.models.ServiceResultError;

import io.reactivex.Flowable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class ApiThrowableFilter<T> implements Filter<Throwable, Flowable<T>> {
  public ApiThrowable onHandleFailedResponse(int errorCode, String errorBody) {
    try {
      Gson gson = new Gson();
      Type type = new TypeToken<RestMessageResponse>() {
      }.getType();
      // If parsing throws, or returns null as with an empty body, the outer catch turns that
      // exception into the ApiThrowable.
      RestMessageResponse response = gson.fromJson(errorBody, type);
      List<RestErrorResponse> errorResponse = response.getErrors();
      // A non-empty errors array wins: each entry keeps its own code and message, and the HTTP
      // status code is ignored.
      if(errorResponse != null && errorResponse.size() != 0) {
        List<ServiceResultError> resultErrors = new ArrayList<>();
        for (RestErrorResponse error : errorResponse) {
          resultErrors.add(new ServiceResultError(error.getErrorCode(), error.getErrorMessage()));
        }
        return ApiThrowable.from(resultErrors);
      } else {
        try {
          MessageResponse messageResponse = gson.fromJson(errorBody, MessageResponse.class);
          return ApiThrowable.from(errorCode, messageResponse.getMessage());
        } catch (Exception messageException) {
          // The body is not a message object, so the raw text becomes the message, paired with the
          // HTTP status code.
          return ApiThrowable.from(errorCode, errorBody);
        }
      }

    } catch (Exception e) {
      return ApiThrowable.from(e);
    }
  }

  @Override
  public Flowable<T> execute(Throwable error) {
    if (error instanceof HttpException) {
      HttpException httpException = ((HttpException) error);
      ResponseBody respBody = httpException.response().errorBody();
      int code = httpException.response().code();
      if (respBody != null) {
        String errorBody = "";
        try {
          // The body can be read only once; if reading fails, code 999 is used with the text read
          // so far, which is normally the empty default.
          errorBody = respBody.string();
          return Flowable.error(onHandleFailedResponse(code, errorBody));
        } catch (Exception e1) {
          return Flowable.error(ApiThrowable.from(999, errorBody, e1));
        }
      } else {
        return Flowable.error(ApiThrowable.from(code, "Response Error Body is empty"));
      }
    }
    return Flowable.error(new Throwable(error));
  }

}
