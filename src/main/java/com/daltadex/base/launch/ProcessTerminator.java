package com.daltadex.base.launch;

import com.daltadex.base.BASEPlugin;

/* 
   Waits up to the given timeout for a process to finish and then destroys it.
   Optionally consumes the process output, and shows a message if the process
   failed with a non-zero exit code or did not finish in time.
*/

public class ProcessTerminator extends Thread
{
  Process process;
  String failureMessage;
  String timeoutMessage;
  int timeout;
  boolean gobble;
  
  public static void Terminate(Process process, int timeout, String failureMessage, String timeoutMessage, boolean gobble) {
    ProcessTerminator pt = new ProcessTerminator(process, timeout, failureMessage, timeoutMessage, gobble);
    pt.start();
  }
  
  public static void Terminate(Process process, int timeout) {
    Terminate(process, timeout, null, null, true);
  }

  ProcessTerminator(Process process, int timeout, String failureMessage, String timeoutMessage, boolean gobble) {
    this.process = process;
    this.timeout = timeout;
    this.failureMessage = failureMessage;
    this.timeoutMessage = timeoutMessage;
    this.gobble = gobble;
  }

  @Override
  public void run() {
    // Waiting happens on a separate thread so the timeout can be enforced with join, which waitFor
    // alone does not offer.
    WaitForProcess runner = new WaitForProcess(process);
    runner.start();
    
    // Draining both streams keeps the child from blocking on a full pipe buffer while we wait.
    if (gobble) {
      StreamGobbler stdoutGobbler = new StreamGobbler(process.getInputStream());
      StreamGobbler stderrGobbler = new StreamGobbler(process.getErrorStream());

      stdoutGobbler.start();
      stderrGobbler.start();
    }
    
    try {
        // Returns after the timeout in milliseconds even if the process is still running; a
        // timeout of 0 waits without limit.
        runner.join (timeout);
    } catch (InterruptedException e)
    {
      runner.interrupt ();
      // Restores the interrupt flag that catching the exception cleared.
      Thread.currentThread ().interrupt ();
    } finally
    {
      // Always destroys the process, whether it finished, timed out or the wait was interrupted.
      process.destroy ();
    }
    // hasFinished is set only after waitFor returned normally, so an interrupted or timed-out wait
    // reports as a timeout.
    if (runner.getHasFinished()) {
      if (runner.getExitCode() == 0) {
        return;
      }
      if (failureMessage != null) {
        // Error dialogs are posted to the display thread because this runs on a background thread.
        BASEPlugin.getStandardDisplay().asyncExec(new ErrorReporter(failureMessage + "\n" + "(error code: " + runner.getExitCode() + ")"));
      }
    } else {
      if (timeoutMessage != null) {
        BASEPlugin.getStandardDisplay().asyncExec(new ErrorReporter(timeoutMessage));
      }
    }
  }
}
