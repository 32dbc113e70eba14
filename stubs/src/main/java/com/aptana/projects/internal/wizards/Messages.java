// Stand-in for Aptana's wizard messages: the two keys the plug-ins use.
package com.aptana.projects.internal.wizards;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.aptana.projects.internal.wizards.messages"; //$NON-NLS-1$
	public static String AbstractNewProjectWizard_ProjectListener_NoDescriptor_Error;
	public static String NewMKeyProjectWizard_5;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
