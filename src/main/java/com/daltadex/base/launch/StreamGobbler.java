package com.daltadex.base.launch;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a process stream to its end and drops what it reads, so the process never blocks on a
 * full pipe.
 */
class StreamGobbler extends Thread {
  private final InputStream stream;

  StreamGobbler(InputStream stream) {
    this.stream = stream;
    // A daemon thread, so a reader still blocked on a live process does not keep the JVM from
    // exiting.
    setDaemon(true);
  }

  @Override
  public void run() {
    byte[] buffer = new byte[4096];
    try {
      // read returns -1 only at the end of the stream.
      while (stream.read(buffer) >= 0) {
        // dropped
      }
    } catch (IOException e) {
      // the stream was closed with the process
    }
  }
}
