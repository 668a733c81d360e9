/*
 * Generic single-step transformation from an input to an output.
 */
package com.telvodor.taxiexplorer.services.networks;

public interface Filter<Input, Output> {
  Output execute(Input t);
}
