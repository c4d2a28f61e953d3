package com.daltadex.base.debug;

import com.daltadex.base.BASEPlugin;

import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.osgi.framework.BundleContext;

public abstract class BeyondBackend extends AbstractDsfService {

	private ILaunchConfiguration launchConfig;
	/**
	 * Starts empty rather than null, so readers never get null before a subclass sets it.
	 */
	private String connectionString = "";

	public BeyondBackend(DsfSession session, ILaunchConfiguration launchConfig) {
		super(session);
		this.launchConfig = launchConfig;
	}

	/**
	 * Supplies the plugin's bundle context, which the DSF service base uses when the service
	 * registers itself.
	 */
	protected BundleContext getBundleContext() {
		return BASEPlugin.getBundleContext();
	}
	
	public ILaunchConfiguration getLaunchConfiguration() {
		return launchConfig;
	}
	
	public void setConnectionString(String conn) {
		connectionString = conn;
	}
	
	public String getConnectionString() {
		return connectionString;
	}
}
