// Stand-in for the Eclipse/CDT host API: the base of the custom pages of CDT's new project wizard: a wizard page that is
// complete when the custom page says so.
package org.eclipse.cdt.managedbuilder.ui.wizards;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;

public abstract class MBSCustomPage implements IWizardPage {
	protected IWizard wizard;
	protected String pageID;
	private IWizardPage previousPage;

	public MBSCustomPage(String pageID) {
		this.pageID = pageID;
	}

	public IWizard getWizard() {
		return wizard;
	}

	public void setWizard(IWizard newWizard) {
		wizard = newWizard;
	}

	public IWizardPage getPreviousPage() {
		return previousPage;
	}

	public void setPreviousPage(IWizardPage page) {
		previousPage = page;
	}

	public IWizardPage getNextPage() {
		return wizard.getNextPage(this);
	}

	public boolean canFlipToNextPage() {
		return isPageComplete() && getNextPage() != null;
	}

	public boolean isPageComplete() {
		return isCustomPageComplete();
	}

	protected abstract boolean isCustomPageComplete();
}
