package com.telvodor.taxiexplorer.services.networks;

/**
 * Progress event posted on NetworkProviderImpl.PROGRESS_BUS while a response body is read.
 */
public class ProgressBus {
  private final long bytesRead;
  private final long contentLength;
  private final boolean done;

  public ProgressBus(long bytesRead, long contentLength, boolean done) {
    this.bytesRead = bytesRead;
    this.contentLength = contentLength;
    this.done = done;
  }

  public long getBytesRead() {
    return bytesRead;
  }

  /**
   * -1 when the length is unknown.
   */
  public long getContentLength() {
    return contentLength;
  }

  public boolean isDone() {
    return done;
  }
}
