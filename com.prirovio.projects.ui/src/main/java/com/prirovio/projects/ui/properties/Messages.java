/*
 * NLS fills each public static String field from the same-named key of the messages bundle when
 * the class first loads.
 */
package com.prirovio.projects.ui.properties;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.prirovio.projects.ui.properties.messages"; //$NON-NLS-1$
	public static String MKeyProjectPropertyPage_CreateTime;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
