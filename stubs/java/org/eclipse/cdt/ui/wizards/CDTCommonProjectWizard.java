// Stand-in for the Eclipse/CDT host API: CDT's new C project wizard: a page for the project's name, then the pages of
// MBSCustomPageManager. Finish creates the project (a workspace folder with the C and managed build natures and the
// configurations of the buildDefinitions' project type), runs the custom pages' operations and keeps the project.
package org.eclipse.cdt.ui.wizards;

import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPageManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A bare Wizard in which the single stock name page comes before the custom pages; CDT's own class
 * is abstract and extends BasicNewResourceWizard.
 */
public class CDTCommonProjectWizard extends Wizard {
	private IProject lastProject;
	private Text name;
	private final WizardPage mainPage = new WizardPage("cdt.main") {
		public void createControl(Composite parent) {
			Composite c = new Composite(parent, SWT.NONE);
			c.setLayout(new GridLayout(2, false));
			new Label(c, SWT.NONE).setText("Project name:");
			name = new Text(c, SWT.BORDER);
			name.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			name.addModifyListener(e -> {
				boolean exists = project().exists();
				setErrorMessage(exists ? "A project with that name already exists." : null);
				// Only an empty name or an existing project blocks the page here, whereas CDT's
				// page also checks the name with the workspace's name validation.
				setPageComplete(!name.getText().trim().isEmpty() && !exists);
			});
			setControl(c);
			setPageComplete(false);
		}
	};

	public CDTCommonProjectWizard() {
		setWindowTitle("New C Project");
		mainPage.setTitle("C Project");
	}

	public void addPages() {
		MBSCustomPageManager.init();
		MBSCustomPageManager.addStockPage(mainPage, "cdt.main");
		MBSCustomPageManager.loadExtensions();
		for (IWizardPage page : MBSCustomPageManager.getPages())
			addPage(page);
	}

	public boolean performFinish() {
		IProject project = project();
		try {
			project.getLocation().toFile().mkdirs();
			IProjectDescription description = project.getDescription();
			description.setNatureIds(new String[] { "org.eclipse.cdt.core.cnature", "org.eclipse.cdt.managedbuilder.core.managedBuildNature" });
			project.setDescription(description, null);
		} catch (CoreException e) {
			throw new IllegalStateException(e);
		}
		ManagedBuildManager.createManagedProject(project);
		lastProject = project;
		for (Runnable operation : MBSCustomPageManager.getOperations())
			operation.run();
		return true;
	}

	public IProject getLastProject() {
		return lastProject;
	}

	private IProject project() {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name.getText().trim());
	}
}
