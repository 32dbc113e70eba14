package com.prirovio.projects.core;

import org.eclipse.core.resources.IResource;

/**
 * Hears the MKey builder: the project on a full build, each changed resource on an incremental
 * one.
 */
public interface IResourceChangeListener {
	void resourceChanged(IResource resource, boolean isFullBuild);
}
