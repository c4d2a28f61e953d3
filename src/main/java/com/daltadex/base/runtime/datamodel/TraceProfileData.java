/*
 * Holds one profiling snapshot as a list of points, each pairing an address with its hit and cycle
 * counts, plus a flag saying whether the snapshot is final. It is either built empty and filled
 * with addProfileEntry or taken straight from a simulator profile response; SessionDataManager
 * reads the flag to shut down the session's address resolver.
 */
package com.daltadex.base.runtime.datamodel;

import com.daltadex.base.tool.basim.comm.BasimProfileResponse;

import java.util.ArrayList;
import java.util.List;

public class TraceProfileData implements IBaData	{

	private boolean isFinal;
	public class ProfilePoint{
		private long address;
		private long hitCount;
		private long cycleCount;
		
		public ProfilePoint(long address, long hitCount, long cycleCount){
			this.address=address;
			this.hitCount=hitCount;
			this.cycleCount=cycleCount;
		}
		
		public long getAddress() {
			return address;
		}
		public void setAddress(long address) {
			this.address = address;
		}
		public long getHitCount() {
			return hitCount;
		}
		public void setHitCount(long hitCount) {
			this.hitCount = hitCount;
		}
		public long getCycleCount() {
			return cycleCount;
		}
		public void setCycleCount(long cycleCount) {
			this.cycleCount = cycleCount;
		}		
	}
	
	private ArrayList<ProfilePoint> profilePoints;
	
	/**
	 * Starts with an empty list and a non-final flag.
	 */
	public TraceProfileData() {
		// Initialize container
		create();
	}
	
	public TraceProfileData(BasimProfileResponse bProfile){
		this.isFinal = bProfile.getProfile().isFinal;
		// Holds the response's own list object, not a copy of it.
		this.profilePoints = bProfile.getProfile().profilePoints;
	}
	
	private void create(){
		profilePoints = new ArrayList<ProfilePoint>();
		this.setFinal(false);		
	}
	
	public boolean isFinal() {
		return isFinal;
	}

	public void setFinal(boolean isFinal) {
		this.isFinal = isFinal;
	}	
	
	public void addProfileEntry(long address, long hitCount, long cycleCount) {
		ProfilePoint pp = new ProfilePoint(address, hitCount, cycleCount);
		profilePoints.add(pp);
	}
	
	/**
	 * Returns the live list, so changes by the caller show up here.
	 */
	public List<ProfilePoint> getEntries(){
		return profilePoints;
	}
}
