package com.daltadex.base.runtime.utility;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.launch.LaunchUtilities;
import com.daltadex.base.tool.tools.Tool;
import com.daltadex.base.tool.tools.ToolID;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Resolves addresses of a session's program to source locations with the toolchain's addr2line.
 * Addresses announced with addAddress are resolved together by one addr2line run at the next
 * resolve call.
 */
public class RuntimeAddressResolver {

	/**
	 * One shared result for every address that cannot be resolved, so resolve never returns null.
	 */
	private static final SourceLocation UNKNOWN = new SourceLocation(null, -1, null);

	private final File program;
	private final File addr2line;
	/**
	 * Insertion order is kept and duplicates are dropped, so addresses reach addr2line, and its
	 * answers are matched back, in the order they were announced.
	 */
	private final Set<Long> pending = new LinkedHashSet<Long>();
	/**
	 * Holds only addresses that addr2line answered. An address that failed is queued again by its
	 * next resolve call and runs addr2line again.
	 */
	private final Map<Long, SourceLocation> resolved = new HashMap<Long, SourceLocation>();
	private boolean shutDown = false;

	RuntimeAddressResolver(File program, File addr2line) {
		this.program = program;
		this.addr2line = addr2line;
	}

	/**
	 * Creates the resolver for the program and toolchain of the session's launch; without either,
	 * every address resolves to an unknown location.
	 */
	public static RuntimeAddressResolver createResolver(DsfSession session) {
		File program = null;
		File addr2line = null;
		ILaunch launch = (ILaunch) session.getModelAdapter(ILaunch.class);
		if (launch != null && launch.getLaunchConfiguration() != null) {
			ILaunchConfiguration config = launch.getLaunchConfiguration();
			try {
				IPath path = CDebugUtils.verifyProgramPath(config);
				if (path != null)
					program = path.toFile();
				Tool tool = LaunchUtilities.getAppropriateTool(config, ToolID.ADDR2LINE);
				if (tool != null)
					addr2line = tool.getFile();
			} catch (Exception e) {
				BASEPlugin.logError("Cannot set up the address resolver", e); //$NON-NLS-1$
			}
		}
		return new RuntimeAddressResolver(program, addr2line);
	}

	public synchronized void addAddress(long address) {
		if (!resolved.containsKey(address))
			pending.add(address);
	}

	/**
	 * Synchronized, so a caller waits while another thread's addr2line run finishes.
	 */
	public synchronized SourceLocation resolve(long address) {
		if (!resolved.containsKey(address)) {
			pending.add(address);
			resolvePending();
		}
		SourceLocation loc = resolved.get(address);
		return loc != null ? loc : UNKNOWN;
	}

	/**
	 * Ends address resolution; locations already resolved stay available.
	 */
	public synchronized void shutdown() {
		shutDown = true;
		pending.clear();
	}

	/**
	 * Runs "addr2line -f -e program address..." which prints two lines an address: the function
	 * name, then "file:line" ("??" and "??:0" when unknown).
	 */
	private void resolvePending() {
		// The queue is emptied before the checks, so after shutdown, or without a program or tool,
		// queued addresses are dropped rather than kept.
		List<Long> addresses = new ArrayList<Long>(pending);
		pending.clear();
		if (shutDown || program == null || addr2line == null || !addr2line.canExecute())
			return;
		List<String> cmd = new ArrayList<String>();
		cmd.add(addr2line.getAbsolutePath());
		cmd.add("-f"); //$NON-NLS-1$
		cmd.add("-e"); //$NON-NLS-1$
		cmd.add(program.getAbsolutePath());
		for (long a : addresses)
			cmd.add("0x" + Long.toHexString(a)); //$NON-NLS-1$
		try {
			// Error output is merged into standard output, so only one stream has to be read.
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			// Reads two lines per address in argument order; if the output ends early, the
			// remaining addresses stay unresolved.
			for (long a : addresses) {
				String function = in.readLine();
				String fileLine = in.readLine();
				if (fileLine == null)
					break;
				resolved.put(a, parse(function, fileLine));
			}
			in.close();
			p.waitFor();
		} catch (Exception e) {
			BASEPlugin.logError("addr2line failed", e); //$NON-NLS-1$
		}
	}

	private static SourceLocation parse(String function, String fileLine) {
		int colon = fileLine.lastIndexOf(':');
		String file = colon > 0 ? fileLine.substring(0, colon) : fileLine;
		int line = -1;
		if (colon > 0) {
			// addr2line may append " (discriminator n)" to the line number.
			String num = fileLine.substring(colon + 1).trim().split(" ")[0]; //$NON-NLS-1$
			try {
				line = Integer.parseInt(num);
			} catch (NumberFormatException e) {
				// unknown line
			}
		}
		return new SourceLocation(file.equals("??") ? null : new File(file), line > 0 ? line : -1, //$NON-NLS-1$
				"??".equals(function) ? null : function); //$NON-NLS-1$
	}
}
