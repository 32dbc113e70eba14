package com.prirovio.projects.ui.handler;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Creates the project that the wizard page describes, with the appid given before.
 */
public interface ICreateProjectHandler {

	void setAppid(String appid);

	IProject create(IProgressMonitor monitor) throws CoreException;
}
