/*
 * Blocks on Process.waitFor in a separate thread, so a caller can join it with a timeout and then
 * read whether the process finished and its exit code.
 */
package com.daltadex.base.launch;

class WaitForProcess extends Thread {
  private Process process;
  private volatile int exitCode;
  private volatile boolean hasFinished;

  public WaitForProcess(Process p) {
    // Placeholder exit code, kept until waitFor returns.
    exitCode = -99999;
    hasFinished = false;
    process = p;
  }

  public int getExitCode() {
    return exitCode;
  }

  public boolean getHasFinished() {
    return hasFinished;
  }

  public void run() {
    try {
        exitCode = process.waitFor();
    } catch (InterruptedException e) {
		// An interrupt leaves hasFinished false, so callers treat the wait as unfinished.
		return;
    }
    hasFinished = true;
  }
}
