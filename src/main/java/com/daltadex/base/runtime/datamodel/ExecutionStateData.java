/*
 * Tracks a program's execution state and combines new reports through mergeState, which stops a
 * finished outcome from being overwritten. The queries report running, termination of either kind,
 * or successful termination.
 */
package com.daltadex.base.runtime.datamodel;

public class ExecutionStateData implements IBaData {
	
	public enum ProgramState {UNKNOWN, RUNNING, TERMINATED_SUCCESSFULLY, TERMINATED};
	
	private ProgramState state;
	
	public ExecutionStateData() {
		this.state = ProgramState.UNKNOWN;
	}
	
	public ExecutionStateData(ProgramState state) {
		this.state = state;
	}
	
	/**
	 * Combine current status with the one provided
	 * @param data
	 */
	public void mergeState(ExecutionStateData data) {
		// Merge rules: RUNNING ignores UNKNOWN; TERMINATED can only become
		// TERMINATED_SUCCESSFULLY; TERMINATED_SUCCESSFULLY is final; UNKNOWN takes any state. For
		// example, TERMINATED merged with RUNNING stays TERMINATED.
		switch (this.state) {
			case RUNNING:
				if (data.state == ProgramState.UNKNOWN) {
					return;
				}
				break;
			case TERMINATED:
				if (data.state != ProgramState.TERMINATED_SUCCESSFULLY) {
					return;
				}
				break;
			case TERMINATED_SUCCESSFULLY:
				return;
			case UNKNOWN:
			default:
				break;
		}
		state = data.state;
	}

	public boolean isRunning() {
		if (state == ProgramState.RUNNING) {
			return true;
		}
		return false;
	}
	
	public boolean hasTerminated() {
		if ((state == ProgramState.TERMINATED) || (state == ProgramState.TERMINATED_SUCCESSFULLY)) {
			return true;
		}
		return false;
	}
	
	public boolean hasTerminatedSuccessfully() {
		if (state == ProgramState.TERMINATED_SUCCESSFULLY) {
			return true;
		}
		return false;
	}
	
}
