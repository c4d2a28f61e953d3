package com.daltadex.base.runtime.datamodel;

import com.daltadex.base.tool.basim.comm.BasimCountersResponse;

import org.eclipse.cdt.dsf.datamodel.IDMData;

/**
 * Summary counters data.
 * Stores latest (absolute) values.
 *
 */
public class BasimCountersData implements IBaData, IDMData {

	/** Accumulated instruction count */
	private long insnCount;
	
	/** Accumulated cycle count */
	private long cycleCount;

	/** Instruction count relative reference value */
	private long insnCountRef;
	
	/** Cycle count relative reference value */
	private long cycleCountRef;
	
	/** true if the counters are final */
	private boolean isFinal;
	
	public BasimCountersData(long newInsnCount, long newCycleCount) {
		setInstructionCount(newInsnCount);
		setCycleCount(newCycleCount);
		setFinal(false);
		setInsnCountRef(0);
		setCycleCountRef(0);
	}
	
	public BasimCountersData(BasimCountersResponse rsp) {
		setInstructionCount(rsp.getInstructionCount());
		setCycleCount(rsp.getCycleCount());
		setFinal(rsp.isFinal());
		setInsnCountRef(0);
		setCycleCountRef(0);
	}
	
	/**
	 * Merge two sets of values - take the new absolute counts and
	 * the larger of the reference values.
	 * 
	 * @param newValue Values with accumulated insn and cycle counts,
	 * including reference counters.
	 * @return New merged object.
	 */
	public BasimCountersData merge(BasimCountersData newValue) {
		// Absolute counts and the final flag come from the newer data; reference values keep the
		// larger of the two, e.g. refs 100 and 40 give 100.
		BasimCountersData result = new BasimCountersData(
				newValue.getInstructionCount(),
				newValue.getCycleCount());
		
		result.setFinal(newValue.isFinal);
		
		result.setInsnCountRef(Math.max( 
				this.getInsnCountRef(),
				newValue.getInsnCountRef()) );
		result.setCycleCountRef(Math.max(
				this.getCycleCountRef(),
				newValue.getCycleCountRef()) );
		
		return result;
	}

	public long getInstructionCount() {
		return insnCount;
	}

	public void setInstructionCount(long insnCount) {
		this.insnCount = insnCount;
	}

	public long getCycleCount() {
		return cycleCount;
	}

	public void setCycleCount(long cycleCount) {
		this.cycleCount = cycleCount;
	}

	public boolean isFinal() {
		return isFinal;
	}

	public void setFinal(boolean isFinal) {
		this.isFinal = isFinal;
	}

	public long getInsnCountRef() {
		return insnCountRef;
	}

	public void setInsnCountRef(long insnCountRef) {
		this.insnCountRef = insnCountRef;
	}

	public long getCycleCountRef() {
		return cycleCountRef;
	}

	public void setCycleCountRef(long cycleCountRef) {
		this.cycleCountRef = cycleCountRef;
	}
	
	/**
	 * Marks the current counts as the baseline, e.g. 500 instructions become the reference so
	 * later relative counts start from zero.
	 */
	public void setRef() {
		insnCountRef = insnCount;
		cycleCountRef = cycleCount;
	}
	
}
