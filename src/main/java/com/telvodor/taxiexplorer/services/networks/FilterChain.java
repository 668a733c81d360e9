/*
 * Ordered, mutable list of stream transformers that is applied to a Flowable in a single pass.
 */
package com.telvodor.taxiexplorer.services.networks;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

public class FilterChain {
  private List<InterceptFilter> filters = new ArrayList<>();

  public <T> Flowable<T> execute(Flowable<T> result) {
    Flowable<T> newResult = result;
    for (InterceptFilter transformer : filters) {
      // Filters apply in insertion order, and each one wraps the stream produced by the previous
      // filter.
      newResult = newResult.compose(transformer.execute());
    }
    return newResult;
  }

  public void addFilter(InterceptFilter filter) {
    filters.add(filter);
  }

  public void clearFilter() {
    filters.clear();
  }

}
