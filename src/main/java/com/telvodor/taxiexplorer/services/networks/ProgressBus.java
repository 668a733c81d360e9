package com.telvodor.taxiexplorer.services.networks;

/**
 * Progress event posted on NetworkProviderImpl.PROGRESS_BUS while a response body is read.
 */
public class ProgressBus {
  public final long bytesRead;
  /**
   * -1 when the length is unknown.
   */
  public final long contentLength;
  public final boolean done;

  public ProgressBus(long bytesRead, long contentLength, boolean done) {
    this.bytesRead = bytesRead;
    this.contentLength = contentLength;
    this.done = done;
  }
}
