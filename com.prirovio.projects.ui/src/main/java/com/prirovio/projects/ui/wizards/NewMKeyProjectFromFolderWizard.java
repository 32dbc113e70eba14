/*
 * Reuses the parent's creation flow but adds its single page with 1, not 0, as the second
 * argument.
 */
package com.prirovio.projects.ui.wizards;

import com.prirovio.projects.ui.page.NewMKeyProjectWizardPage;

import org.eclipse.ui.INewWizard;

/**
 * 由文件夹创建基础项目
 *
 */
public class NewMKeyProjectFromFolderWizard extends NewMKeyProjectWizard implements INewWizard {

	@Override
	public void addPages() {
		addPage(newProjectPage = new NewMKeyProjectWizardPage("创建移动App", 1));
	}

}
