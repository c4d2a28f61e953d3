package com.daltadex.base;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * The Beyond project nature (IDHelper.BEYOND_NATURE_ID), which marks BA projects; it adds no
 * builders, so configuring and deconfiguring a project does nothing.
 */
public class BeyondNature implements IProjectNature {
	private IProject project;

	/**
	 * Adds the nature to the project's description; a project that already has it is left as it is.
	 */
	public static void addNature(final IProject project) throws CoreException {
		final IProjectDescription description = project.getDescription();
		// Keeps the nature from being listed twice.
		if (description.hasNature(IDHelper.BEYOND_NATURE_ID)) {
			return;
		}
		final String[] natures = description.getNatureIds();
		// Appended last, so the existing order is kept, e.g. [c, cc] gives [c, cc, beyond].
		final String[] newNatures = new String[natures.length + 1];
		System.arraycopy(natures, 0, newNatures, 0, natures.length);
		newNatures[natures.length] = IDHelper.BEYOND_NATURE_ID;
		description.setNatureIds(newNatures);
		// The description is a copy; changes take effect only when it is set back.
		project.setDescription(description, null);
	}

	/**
	 * Empty: the nature adds no builders to the project.
	 */
	public void configure() throws CoreException {
	}

	public void deconfigure() throws CoreException {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(final IProject project) {
		this.project = project;
	}
}
