/*
 * Supplies an Rx transformer that shows a toast when a stream fails and then passes the same error
 * on, so subscribers still receive the failure. The flavor fixed in the constructor decides the
 * toast. DEV shows codes and messages; the release flavors show a generic text only for errors
 * that are not ApiThrowable. The context for the toast is taken from the network provider when the
 * error happens.
 */
package com.telvodor.taxiexplorer.services;

import android.content.Context;
import android.widget.Toast;

import com.telvodor.taxiexplorer.services.networks.ApiThrowable;
import com.telvodor.taxiexplorer.services.networks.InterceptFilter;
import com.telvodor.taxiexplorer.services.networks.NetworkProvider;
import com.telvodor.taxiexplorer.utils.ProductFlavor;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ApiErrorFilter implements InterceptFilter {

    private NetworkProvider networkProvider;
    private ProductFlavor productFlavor;

    public ApiErrorFilter(NetworkProvider networkProvider) {
        this.networkProvider = networkProvider;
        this.productFlavor = ProductFlavor.getFlavor("live");
    }

    @Override
    public <T> FlowableTransformer<T,T> execute() {
        // observeOn comes first so that the error handler, and the toast it shows, runs on the
        // Android main thread.
        return flowable -> flowable.observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> {
                    Context context = networkProvider.getContext();
                    switch (productFlavor) {
                        case DEV:

                            if (throwable instanceof ApiThrowable) {
                                ApiThrowable be = (ApiThrowable) throwable;
                                final int code = be.firstErrorCode();
                                final String message = be.getMessage();
                                // An API error shows as its first error code in parentheses
                                // followed by its message; for example, code 1002 with message X
                                // gives "(1002)X".
                                Toast.makeText(context,
                                        String.format("(%s)%s", code, message),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT)
                                        .show();
                            }
                            break;
                        case PROD:
                        case STABLE:
                        case LIVE:
                            // Release flavors stay silent for ApiThrowable errors and show the
                            // generic text for any other failure.
                            if (!(throwable instanceof ApiThrowable)) {
                                Toast.makeText(context,
                                        "Error, Please check and try again",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                            break;
                    }
                    // Re-emitting the error keeps the failure visible downstream; the toast only
                    // adds feedback.
                    return Flowable.error(throwable);
                });
    }
}
