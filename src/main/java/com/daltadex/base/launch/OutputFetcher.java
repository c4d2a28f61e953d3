/*
 * Reads a process stream on its own thread into a buffer that getOutput later returns as text. The
 * stream and stop pattern are passed unchanged to LaunchUtilities.getOutput.
 */
package com.daltadex.base.launch;

import java.io.InputStream;

class OutputFetcher extends Thread {
  private final InputStream inStream;
  private final String stopPattern;
  /**
   * Stays null until run starts, so getOutput needs the thread to have started. Being volatile
   * lets the creating thread see the new buffer.
   */
  private volatile StringBuffer output = null;

  public OutputFetcher(InputStream inStream, String stopPattern) {
    this.inStream = inStream;
    this.stopPattern = stopPattern;
  }

  public void run() {
    output = new StringBuffer();
    LaunchUtilities.getOutput(inStream, stopPattern, output);
  }

  public String getOutput() {
    return output.toString();
  }
}
