package com.prirovio.core.utils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The appid given to a project when it was created, kept in its project-scope preferences.
 */
public class ProjectUtils {

	private static final String NODE = "com.prirovio.projects"; //$NON-NLS-1$

	private static final String APPID = "appid"; //$NON-NLS-1$

	public static String getAppid(IProject project) {
		return new ProjectScope(project).getNode(NODE).get(APPID, null);
	}

	public static void setAppid(IProject project, String appid) throws BackingStoreException {
		IEclipsePreferences prefs = new ProjectScope(project).getNode(NODE);
		prefs.put(APPID, appid);
		prefs.flush();
	}
}
