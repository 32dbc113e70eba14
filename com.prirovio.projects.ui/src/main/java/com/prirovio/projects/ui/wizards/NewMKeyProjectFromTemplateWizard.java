/*
 * Deprecated subclass that adds only an ID constant equal to its parent's.
 */
package com.prirovio.projects.ui.wizards;

import org.eclipse.ui.INewWizard;

@Deprecated
public class NewMKeyProjectFromTemplateWizard extends NewMKeyProjectWizard implements INewWizard {

	public static final String ID = "com.prirovio.projects.ui.wizards.NewMKeyProjectWizard";

}
