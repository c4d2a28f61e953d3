/*
 * Replaces the register grouping of the DSF MI register service with three fixed groups, GPRs,
 * SPRs and exception registers, split by where the PC and EPCR names fall in the debugger's
 * register name list. initialize must run first, because it sets up the command factory and the
 * name cache that getRegisters uses. getRegisterGroups returns the same three group contexts on
 * every call. getRegisters fetches all register names through the cache, then makeRegisterDMCs
 * keeps only the names that filterRegisterGroupNames places in the requested group.
 */
package com.daltadex.base.debug;

import com.daltadex.base.BASEPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.command.CommandCache;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.mi.service.IMICommandControl;
import org.eclipse.cdt.dsf.mi.service.IMIExecutionDMContext;
import org.eclipse.cdt.dsf.mi.service.MIRegisters;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataListRegisterNamesInfo;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Extension of MIRegisters for CPUs
 */
public class BaMIRegisters extends MIRegisters {
	
	private MIRegisterGroupDMC baGeneralRegistersGroupDMC;
	private MIRegisterGroupDMC baSprRegistersGroupDMC;
	private MIRegisterGroupDMC baExcRegistersGroupDMC;
	private CommandFactory fCommandFactory;
	/**
	 * Caches list-register-names results, so repeated getRegisters calls for the same container
	 * reuse one debugger reply.
	 */
	private CommandCache fRegisterNameCache;
	
	public BaMIRegisters(DsfSession session) {
		super(session);
	}

	public void initialize(RequestMonitor requestMonitor) {
		super.initialize(requestMonitor);
		
		fCommandFactory = getServicesTracker().getService(IMICommandControl.class).getCommandFactory();		
		
		ICommandControlService commandControl = getServicesTracker().getService(ICommandControlService.class);
		fRegisterNameCache = new CommandCache(getSession(), commandControl);
		// Marks the command control's context available so the cache will send commands for it.
		fRegisterNameCache.setContextAvailable(commandControl.getContext(), true);		
	}
	
	@Override
	public void getRegisterGroups(IDMContext ctx, DataRequestMonitor<IRegisterGroupDMContext[]> rm) {
		// Both group creation and the error path depend on a container ancestor; without one, the
		// request fails with code 10002.
		IRunControl.IContainerDMContext contDmc = DMContexts.getAncestorOfType(ctx, IRunControl.IContainerDMContext.class);
		if (contDmc == null) {
			rm.setStatus(new Status(IStatus.ERROR, BASEPlugin.getPluginID(), 10002, "Container context not found", null)); //$NON-NLS-1$
			rm.done();
			return;			
		}
		// create the register groups
		if (baGeneralRegistersGroupDMC == null) {
			baGeneralRegistersGroupDMC = new MIRegisterGroupDMC(this, contDmc, 0, "GPRs");
			baSprRegistersGroupDMC = new MIRegisterGroupDMC(this, contDmc, 1, "SPRs"); //$NON-NLS-1$
			baExcRegistersGroupDMC = new MIRegisterGroupDMC(this, contDmc, 2, "Exception registers"); //$NON-NLS-1$
		}
		MIRegisterGroupDMC[] groupDMCs = new MIRegisterGroupDMC[]{baGeneralRegistersGroupDMC, baSprRegistersGroupDMC, baExcRegistersGroupDMC};
		rm.setData(groupDMCs);
		rm.done();
	}

	@Override
	public void getRegisterGroupData(IRegisterGroupDMContext regGroupDmc, DataRequestMonitor<IRegisterGroupDMData> rm) {
		// The group name comes from the context, and the description is always empty.
		final MIRegisterGroupDMC dmc = (MIRegisterGroupDMC)regGroupDmc;

		class RegisterGroupData implements IRegisterGroupDMData {
			private String name;
			private String description;
			
			public RegisterGroupData(MIRegisterGroupDMC dmc, String description)
			{
				this.name = dmc.getName();
				this.description = description;
			}
			
			@Override
			public String getName() {
				return name;
			}

			@Override
			public String getDescription() {
				return description;
			}}
		
		rm.setData(new RegisterGroupData(dmc, ""));
		rm.done();
	}

	
	@Override
	public void getRegisters(final IDMContext dmc, final DataRequestMonitor<IRegisterDMContext[]> rm) { 
	      final MIRegisterGroupDMC groupDmc = DMContexts.getAncestorOfType(dmc, MIRegisterGroupDMC.class);
	      if (groupDmc == null) {
	         rm.setStatus(new Status(IStatus.ERROR, BASEPlugin.getPluginID(), 10002, "RegisterGroup context not found", null)); //$NON-NLS-1$
	         rm.done();
	         return;                                        
	      }
	      IRunControl.IContainerDMContext containerDmc = DMContexts.getAncestorOfType(dmc, IRunControl.IContainerDMContext.class);
	      if (containerDmc == null) {
	          rm.setStatus(new Status(IStatus.ERROR, BASEPlugin.getPluginID(), 10002, "Container context not found", null)); //$NON-NLS-1$
	          rm.done();
	          return;                  
	      }
	      // The execution context may be null; makeRegisterDMCs then builds register contexts
	      // without it.
	      final IMIExecutionDMContext executionDmc = DMContexts.getAncestorOfType(dmc, IMIExecutionDMContext.class);
	      
	      fRegisterNameCache.execute(fCommandFactory.createMIDataListRegisterNames(containerDmc), 
	    		  new DataRequestMonitor<MIDataListRegisterNamesInfo>(getExecutor(), rm) {

	    	  	protected void handleSuccess() {
	    	  		String[] regNames = getData().getRegisterNames();
	    	  		// An empty name list finishes the request without setting data.
	    	  		if (regNames.length == 0) {
	    	  			rm.done();
	    	  			return;
	    	  		}

	    	  		rm.setData(makeRegisterDMCs(groupDmc, executionDmc, regNames));
	    	  		rm.done();
	    	  	}
	      });
	}
	
	/**
	 * modify to work for BA CPUs 
	 * TODO: group numbers hardcoded
	 */
	protected boolean filterRegisterGroupNames(MIRegisterGroupDMC groupDmc, String[] allRegs, String mRegName) {
		/* returns true if the register is contained in the given group */
		boolean inGroup = false;
		// Each group is a slice of the full name list, matched case-insensitively; e.g. for [r0,
		// r1, PC, SR, EPCR, EEAR], r1 is in group 0, SR in group 1 and EEAR in group 2, and any
		// other group number matches nothing.
		switch (groupDmc.getGroupNo()) {
		case 0: //GPRs
			// add all register names until PC
			for (String regName: allRegs) {
				// Scanning stops at the first PC, so if no PC name exists, every register lands in
				// group 0.
				if (regName.equalsIgnoreCase("PC"))
					break;
				else if (regName.equalsIgnoreCase(mRegName))
					return true;
			};
			break;
		case 1: //SPRs
			// start at PC and stop before EPCR
			for (String regName: allRegs) {
				if (regName.equalsIgnoreCase("EPCR"))
					break;
				if (regName.equalsIgnoreCase("PC"))
					inGroup = true;
				if (inGroup) {
					if (regName.equalsIgnoreCase(mRegName))
						return true;
				}
			};
			break;
		case 2: //exception specific
			// start at EPCR
			for (String regName: allRegs) {
				if (regName.equalsIgnoreCase("EPCR"))
					inGroup = true;
				if (inGroup) {
					if (regName.equalsIgnoreCase(mRegName))
						return true;
				}
			};
			break;
		}
		return false;
	}

	/**
	 * Filters regNames down to one group, rescanning the full list for each name through
	 * filterRegisterGroupNames.
	 */
	private MIRegisterDMC[] makeRegisterDMCs(MIRegisterGroupDMC groupDmc, IMIExecutionDMContext execDmc, String[] regNames) {
		List<MIRegisterDMC> regDmcList = new ArrayList<MIRegisterDMC>(regNames.length);
		int regNo = 0;
		for (String regName : regNames) {
			if (regName != null && regName.length() > 0 && filterRegisterGroupNames(groupDmc, regNames, regName))
				if (execDmc != null)
					regDmcList.add(new MIRegisterDMC(this, groupDmc, execDmc, regNo, regName));
				else
					regDmcList.add(new MIRegisterDMC(this, groupDmc, regNo, regName));
			// regNo advances for every entry, including skipped and empty ones, so each register
			// keeps its index in the debugger's full list; e.g. with [r0, "", r2], r2 gets number
			// 2.
			regNo++;
		}
		return regDmcList.toArray(new MIRegisterDMC[regDmcList.size()]);		
	}
}
