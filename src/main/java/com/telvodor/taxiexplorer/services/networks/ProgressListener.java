/*
 * Callback that receives the bytes read so far, the total length and a completion flag.
 */
package com.telvodor.taxiexplorer.services.networks;

public interface ProgressListener {
  void update(long bytesRead, long contentLength, boolean done);
}
