/*
 * Hides resources from a viewer when their name appears in filterFileNames and they sit directly
 * in the root of a project with the MKey nature; every other element, including non-resources,
 * passes.
 */
package com.prirovio.projects.ui.filter;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class MKeyProjectFilter extends ViewerFilter {

	/**
	 * Empty, so the loop in isFilterFile does not run and select lets every element through.
	 */
	private static String[] filterFileNames = new String[] {};

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (element instanceof IResource) {
			IResource resource = (IResource) element;
			if (isFilterFile(resource)) {
				return false;
			}
		}
		return true;
	}

	protected boolean isFilterFile(IResource resource) {
		for (String filterFileName : filterFileNames) {
			if (filterFileName.equals(resource.getName())) {
				try {
					IProject project = resource.getProject();
					if (project == null) {
						continue;
					}
					// A null nature means the project does not carry it, so this name match is
					// skipped.
					IProjectNature projectNature = project.getNature("com.prirovio.projects.ui.MKeyNature");
					if (projectNature == null) {
						continue;
					}
					// Only direct children of the project match; a file with the same name deeper
					// in the tree stays visible.
					if (resource.getParent() == project) {
						return true;
					}
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
}
