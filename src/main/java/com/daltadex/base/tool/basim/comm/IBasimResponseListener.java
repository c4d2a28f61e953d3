/*
 * Single-method callback that is handed a simulator reply to act on.
 */
package com.daltadex.base.tool.basim.comm;

public interface IBasimResponseListener {
	public void handleBasimResponse(IBasimResponse response);
}
