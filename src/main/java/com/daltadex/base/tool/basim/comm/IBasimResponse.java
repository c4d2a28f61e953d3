/*
 * Common view of a simulator reply: query id, outcome, out-of-band flag and payload.
 */
package com.daltadex.base.tool.basim.comm;

public interface IBasimResponse {
	long getQId();
	boolean isOk();
	boolean isError();
	boolean isOOB();
	String getPayloadString();
}
