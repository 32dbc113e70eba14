// Stand-in for Aptana's IdeLog: writes to the plug-in's log.
package com.aptana.core.logging;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public class IdeLog {

	/**
	 * Logged only while the plug-in is debugging, so builds do not fill the log.
	 */
	public static void logTrace(Plugin plugin, String message) {
		if (plugin.isDebugging()) {
			plugin.getLog().log(new Status(IStatus.INFO, plugin.getBundle().getSymbolicName(), message));
		}
	}

	public static void logError(Plugin plugin, Throwable t) {
		plugin.getLog().log(new Status(IStatus.ERROR, plugin.getBundle().getSymbolicName(), t.getMessage(), t));
	}
}
