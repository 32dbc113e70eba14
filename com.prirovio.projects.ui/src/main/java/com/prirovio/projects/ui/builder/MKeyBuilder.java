/*
 * Runs as an Eclipse incremental builder: each build first notifies the static listener set of
 * changed resources, then checks that a project with the com.prirovio.projects.ui.MKeyNature
 * nature has a manifest.json at its root, flagging an error marker if it does not. A full build,
 * or an incremental build with no delta, sends one notification for the project with the
 * full-build flag true. Otherwise the delta visitor sends one notification per resource in the
 * delta with the flag false. Listeners live in a static set shared by every builder instance and
 * are managed through the static add and remove methods.
 */
package com.prirovio.projects.ui.builder;

import com.aptana.core.logging.IdeLog;
import com.prirovio.projects.core.IResourceChangeListener;
import com.prirovio.projects.ui.Activator;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Every build checks the project for its manifest.json and is forwarded to the static listener
 * set.
 */
public class MKeyBuilder extends IncrementalProjectBuilder {

	public static final String BUILDER_ID = "com.prirovio.projects.ui.MKeyBuilder"; //$NON-NLS-1$

	private static final String MARKER_TYPE = "com.prirovio.projects.ui.MKeyProblem"; //$NON-NLS-1$

	/**
	 * Static, so one set serves every builder instance and project; the HashSet ignores duplicate
	 * registrations and gives no fixed notification order.
	 */
	private static Set<IResourceChangeListener> listeners = new HashSet<IResourceChangeListener>();

	public MKeyBuilder() {
		super();
	}

	/**
	 * Returns null, so no other projects' deltas are requested for the next build.
	 */
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {
		IdeLog.logTrace(Activator.getDefault(), Messages.MKeyBuilder_StartBuildInfo);
		if (kind == FULL_BUILD) {
			fullBuild(monitor);
		} else {
			IResourceDelta delta = getDelta(getProject());
			// With no delta from the previous build, the whole project is reported instead.
			if (delta == null) {
				fullBuild(monitor);
			} else {
				incrementalBuild(delta, monitor);
			}
		}
		// The manifest check runs after the listeners have been notified, for every build kind.
		checkProject(getProject());
		return null;
	}

	protected void checkProject(IResource resource) {
		if (!resource.exists()) {
			return;
		}
		if (!checkProjectIntegrity(resource.getProject())) {
			return;
		}
	}

	/**
	 * Returns true when the project lacks the nature or has the manifest, and false when the
	 * project is missing or the manifest is absent; if the nature lookup throws, the manifest
	 * check still runs.
	 */
	protected boolean checkProjectIntegrity(IProject project) {
		if (!project.exists()) {
			return false;
		}
		try {
			if (!project.hasNature("com.prirovio.projects.ui.MKeyNature")) {
				return true;
			}
		} catch (CoreException e1) {
			e1.printStackTrace();
		}

		try {
			// Old markers are cleared first so repeated builds do not pile up duplicate warnings;
			// DEPTH_ZERO matches createProjectMarker, which attaches markers to the project
			// itself.
			deleteMarkers(project);
			// The path is relative to the project root, so a manifest.json in a subfolder does not
			// count.
			IFile ifile = project.getFile("manifest.json");
			if(ifile.exists()){
				return true;
			}
			createProjectMarker(project, Messages.MKeyBuilder_MainConfigWarnInfo
					+ "manifest.json" + Messages.MKeyBuilder_MainConfigFile);
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	protected void createProjectMarker(IProject project, String message) {
		try {
			IMarker marker = project.createMarker(MARKER_TYPE);
			marker.setAttribute(IMarker.MESSAGE, message);
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
		} catch (CoreException ce) {
			ce.printStackTrace();
		}
	}

	protected void deleteMarkers(IResource resource) {
		try {
			// False means markers whose type is a subtype of MARKER_TYPE are left in place.
			resource.deleteMarkers(MARKER_TYPE, false, IResource.DEPTH_ZERO);
		} catch (CoreException e) {
		}
	}

	protected void fullBuild(final IProgressMonitor monitor) throws CoreException {

		try {
			fireMKeyProjectChanged(getProject(), true);
		} catch (Exception e) {
			IdeLog.logError(Activator.getDefault(), e);
		}
	}

	protected void incrementalBuild(IResourceDelta delta, IProgressMonitor monitor) throws CoreException {
		if (delta != null) {
			delta.accept(new MKeyResourceIndexDeltaVisitor());
		}
	}

	/**
	 * Listeners run synchronously on the build thread; an exception from one skips the rest, and
	 * fullBuild logs it while the delta visitor lets it propagate out of build.
	 */
	public void fireMKeyProjectChanged(IResource resource, boolean isFullBuild) {
		for (IResourceChangeListener e : listeners) {
			e.resourceChanged(resource, isFullBuild);
		}
	}

	public static void addResourceChangeListener(IResourceChangeListener listener) {
		listeners.add(listener);
	}

	public static void removeResourceChangeListener(IResourceChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * ResourceIndexDeltaVisitor
	 */
	class MKeyResourceIndexDeltaVisitor implements IResourceDeltaVisitor {

		/**
		 * Returning true makes the visit descend into children, so the project, its folders and
		 * its files in the delta are each reported.
		 */
		public boolean visit(IResourceDelta delta) throws CoreException {
			IResource resource = delta.getResource();
			fireMKeyProjectChanged(resource, false);
			return true;
		}

	}

}
