/*
 * Supplies a type-preserving transformer that is composed onto a response stream.
 */
package com.telvodor.taxiexplorer.services.networks;

import io.reactivex.FlowableTransformer;

public interface InterceptFilter {
  <T> FlowableTransformer<T, T> execute();
}
