/*
 * NLS accessor for the wizard page and composite texts. Loading the class fills each field from
 * the key of the same name in the page messages bundle; a field without a key gets NLS's
 * missing-message text instead. Tests compare page descriptions and errors against these fields,
 * so a key renamed here must also be renamed in the bundle.
 */
package com.prirovio.projects.ui.page;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, looked up through the class loader.
	 */
	private static final String BUNDLE_NAME = "com.prirovio.projects.ui.page.messages"; //$NON-NLS-1$
	public static String NewMKeyProjectComposite_0;
	public static String NewMKeyProjectComposite_1;
	public static String NewMKeyProjectComposite_2;
	public static String NewMKeyProjectComposite_3;
	public static String NewMKeyProjectComposite_4;
	public static String NewMKeyProjectComposite_5;
	public static String NewMKeyProjectComposite_13;
	public static String NewMKeyProjectComposite_14;
	public static String NewMKeyProjectComposite_15;
	public static String NewMKeyProjectComposite_16;
	public static String NewMKeyProjectComposite_19;
	public static String NewMKeyProjectComposite_20;
	public static String NewMKeyProjectComposite_lblNewLabel_text;
	public static String NewMKeyProjectComposite_link_text;
	public static String NewMKeyProjectWizardPage_1;
	public static String NewMKeyProjectWizardPage_2;
	public static String NewMKeyProjectWizardPage_3;
	public static String NewMKeyProjectWizardPage_4;
	public static String NewMKeyProjectWizardPage_5;
	public static String NewMKeyProjectWizardPage_6;
	public static String NewMKeyProjectWizardPage_7;
	public static String NewMKeyProjectWizardPage_8;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
