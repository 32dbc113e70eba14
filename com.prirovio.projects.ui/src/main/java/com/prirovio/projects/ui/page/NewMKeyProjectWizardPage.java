/*
 * Wizard page that hosts the two-tab composite, revalidates the active tab on every text change,
 * and builds the handler that creates the project. createControl loads the MKEY templates, builds
 * the composite, attaches modify listeners, then selects the starting tab and marks the page
 * incomplete. Validation reports failures through the overridden setErrorMessage, which also sets
 * page completion.
 */
package com.prirovio.projects.ui.page;

import com.aptana.core.projects.templates.IProjectTemplate;
import com.aptana.core.projects.templates.TemplateType;
import com.aptana.core.util.StringUtil;
import com.aptana.core.util.WorkspaceUtil;
import com.aptana.projects.ProjectsPlugin;
import com.prirovio.core.auth.UserAuth;
import com.prirovio.projects.ui.handler.ICreateProjectHandler;
import com.prirovio.projects.ui.handler.NewAppFromFolderHandler;
import com.prirovio.projects.ui.handler.NewAppHandler;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class NewMKeyProjectWizardPage extends WizardPage {

	private NewMKeyProjectComposite projectComposite = null;
	/**
	 * Tab shown first: 0 is new app, 1 is import.
	 */
	private int showTabIndex = 0;
	
	public NewMKeyProjectWizardPage(String pageName, int showTabIndex) {
		super(pageName);
		this.showTabIndex = showTabIndex;
		
		setTitle(pageName);
		setDescription(Messages.NewMKeyProjectWizardPage_1);
	}

	public void createControl(Composite parent) {
		List<IProjectTemplate> templates = ProjectsPlugin.getDefault().getTemplatesManager().getTemplates(TemplateType.MKEY);
		projectComposite = new NewMKeyProjectComposite(this, parent, SWT.NONE, templates);
		
		ChangedListener listener = new ChangedListener();
		projectComposite.getProjectNameTxt().addListener(SWT.Modify, listener);
		if (projectComposite.getImportAppNameTxt() != null) {
			projectComposite.getImportAppNameTxt().addListener(SWT.Modify, listener);
		}
		if (projectComposite.getLocalFolderTxt() != null) {
			projectComposite.getLocalFolderTxt().addListener(SWT.Modify, listener);
		}
		
		setControl(projectComposite);
		
		// setTabIndex sends no selection event, so the page is not validated here; it stays
		// incomplete until a watched field changes.
		projectComposite.setTabIndex(showTabIndex);
		setPageComplete(false);
	}
	
	/**
	 * Must run after createControl. Import mode passes the name and the folder text as a File;
	 * new-app mode passes the name and the chosen template, which is null when no templates were
	 * found.
	 */
	public ICreateProjectHandler getProjectHandler() {
		if (projectComposite.isImport()) {
			return new NewAppFromFolderHandler(getProjectName(), getImportHBAFile(), getShell());
		}
		else {
			return new NewAppHandler(getProjectName(), getSelectedProjectTemplate(), getShell());
		}
	}
	
	private File getImportHBAFile() {
		return new File(projectComposite.getLocalFolderTxt().getText());
	}
	
	public IProjectTemplate getSelectedProjectTemplate() {
		return projectComposite.getProjectTemplate();
	}

	public String getProjectName() {
		if (projectComposite.isImport()) {
			return projectComposite.getImportAppNameTxt().getText();
		}
		else {
			return projectComposite.getProjectNameTxt().getText();
		}
	}
	
	/**
	 * Runs on every Modify of the watched text fields; its setPageComplete repeats what
	 * setErrorMessage already set during validation.
	 */
	class ChangedListener implements Listener {
		public void handleEvent(Event event) {
			boolean valid = validatePage();
			setPageComplete(valid);
		}
	}
	
	public boolean validatePage() {
		// Before createControl there are no fields to check, so the page counts as valid.
		if (projectComposite == null) {
			return true;
		}
		
		if (projectComposite.isImport()) {
			return validateImportAppPage();
		}
		else {
			return validateNewAppPage();
		}
	}
	
	/**
	 * Checks in order: non-empty name, workspace name rules, no existing project, no file or
	 * folder of that name under the workspace root, non-empty path, and an existing path. The
	 * first failure sets its message and stops, so a valid name with a blank path fails at the
	 * path check.
	 */
	protected boolean validateImportAppPage() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		String appName = getProjectName();
		if (StringUtil.isEmpty(appName)) {
			setErrorMessage(Messages.NewMKeyProjectWizardPage_2);
			return false;
		}
		
		IStatus nameStatus = workspace.validateName(appName, IResource.PROJECT);
		if (!nameStatus.isOK()) {
			setErrorMessage(nameStatus.getMessage());
			return false;
		}
		
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(appName);
		if (project.exists()) {
			setErrorMessage(Messages.NewMKeyProjectWizardPage_3);
			return false;
		}
		
		if (workspace.getRoot().getLocation().append(appName).makeAbsolute().toFile().exists()) {
			setErrorMessage(Messages.NewMKeyProjectWizardPage_8);
			return false;
		}
		
		String localFolderPath = projectComposite.getLocalFolderTxt().getText();
		if (StringUtil.isEmpty(localFolderPath)) {
			setErrorMessage(Messages.NewMKeyProjectWizardPage_4);
			return false;
		}
		
		File file = new File(localFolderPath);
		if (!file.exists()) {
			setErrorMessage(Messages.NewMKeyProjectWizardPage_5);
			return false;
		}

		setErrorMessage(null);
		setMessage(null);
		return true;
	}
	
	/**
	 * Applies the same first three checks, then tests for a name clash under the user's code
	 * directory when WorkspaceUtil returns one, otherwise under the workspace root. For a code
	 * directory /home/u/code and the name demo, /home/u/code/demo must not exist.
	 */
	protected boolean validateNewAppPage() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		String projectFieldContents = getProjectName();
		if (StringUtil.isEmpty(projectFieldContents)) {
			setErrorMessage(Messages.NewMKeyProjectWizardPage_6);
			return false;
		}
		
		IStatus nameStatus = workspace.validateName(projectFieldContents, IResource.PROJECT);
		if (!nameStatus.isOK()) {
			setErrorMessage(nameStatus.getMessage());
			return false;
		}
		
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectFieldContents);
		if (project.exists()) {
			setErrorMessage(Messages.NewMKeyProjectWizardPage_7);
			return false;
		}
		
		String codeDir = WorkspaceUtil.getCodeDir(UserAuth.getUsername());
		if (StringUtil.isEmpty(codeDir)) {
			if (workspace.getRoot().getLocation().append(projectFieldContents).makeAbsolute().toFile().exists()) {
				setErrorMessage(Messages.NewMKeyProjectWizardPage_8);
				return false;
			}
		}
		else {
			String projectPath = codeDir + File.separator + projectFieldContents;
			File projectFile = new File(projectPath);
			if (projectFile.exists()) {
				setErrorMessage(Messages.NewMKeyProjectWizardPage_8);
				return false;
			}
		}
		
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	public void setErrorMessage(String newMessage) {
		// Page completion follows the message: any non-empty error marks the page incomplete.
		super.setErrorMessage(newMessage);
		// always update the page complete when setting error messages.
		setPageComplete(StringUtil.isEmpty(newMessage));
	}
}
