/*
 * Bundle activator that keeps the running instance in a static field, set in start after the
 * superclass has started and cleared in stop before the superclass stops. getDefault returns null
 * outside that window. PLUGIN_ID is the bundle ID that NewAppHandler puts into the error statuses
 * it builds.
 */
package com.prirovio.projects.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.prirovio.projects.ui"; //$NON-NLS-1$

	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
}
