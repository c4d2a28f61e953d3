// Stand-in for the Eclipse/CDT host API: DSF registers service: register groups and their registers.
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMData;

public interface IRegisters {
	interface IRegisterGroupDMContext extends IDMContext {
	}

	interface IRegisterDMContext extends IDMContext {
	}

	interface IRegisterGroupDMData extends IDMData {
		String getName();

		String getDescription();
	}

	void getRegisterGroups(IDMContext ctx, DataRequestMonitor<IRegisterGroupDMContext[]> rm);

	void getRegisterGroupData(IRegisterGroupDMContext regGroupDmc, DataRequestMonitor<IRegisterGroupDMData> rm);

	void getRegisters(IDMContext ctx, DataRequestMonitor<IRegisterDMContext[]> rm);
}
