/*
 * NLS accessor for the builder's texts. Loading the class fills each public static field from the
 * key of the same name in the builder messages bundle. The private constructor stops instances.
 */
package com.prirovio.projects.ui.builder;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.prirovio.projects.ui.builder.messages"; //$NON-NLS-1$
	public static String MKeyBuilder_StartBuildInfo;
	public static String MKeyBuilder_MainConfigWarnInfo;
	public static String MKeyBuilder_MainConfigFile;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
