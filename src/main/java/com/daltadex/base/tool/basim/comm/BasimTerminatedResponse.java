/*
 * Synthetic reply marking the simulator as ended: it carries only an exit value, reports qId 0 so
 * it counts as out-of-band, is always ok and has no payload.
 */
package com.daltadex.base.tool.basim.comm;

public class BasimTerminatedResponse implements IBasimResponse {

	private final int exitValue;
	
	public BasimTerminatedResponse() {
		this(0);
	}
	
	public BasimTerminatedResponse(int exitValue) {
		this.exitValue = exitValue;
	}
	
	public long getQId() {
		return 0;
	}

	public boolean isOk() {
		return true;
	}

	public boolean isError() {
		return false;
	}

	public boolean isOOB() {
		return true;
	}

	public String getPayloadString() {
		return null;
	}
	
	public int getExitValue() {
		return exitValue;
	}

}
