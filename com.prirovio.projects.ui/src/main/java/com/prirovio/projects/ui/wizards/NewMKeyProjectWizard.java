/*
 * Creates a mobile app project from a single wizard page. On Finish it first checks that the user
 * is logged in and the page is valid. It then asks the project service for an appid for the chosen
 * name, hands it to the page's project handler, and runs creation in a forked, non-cancelable
 * operation. Inside one workspace runnable, the handler creates the project, and settingProject
 * applies properties, a filter excluding bin and setting folders, and an index exclusion for bin,
 * before a full refresh. Errors appear on the page and keep the wizard open.
 */
package com.prirovio.projects.ui.wizards;

import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.util.UIUtils;
import com.prirovio.core.auth.UserAuth;
import com.prirovio.core.auth.UserAuthService;
import com.prirovio.projects.exception.ProjectException;
import com.prirovio.projects.service.ProjectService;
import com.prirovio.projects.ui.Activator;
import com.prirovio.projects.ui.handler.ICreateProjectHandler;
import com.prirovio.projects.ui.page.NewMKeyProjectWizardPage;
import com.prirovio.ui.HomeControlContribution;
import com.prirovio.ui.UserLoginDialog;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.resources.FileInfoMatcherDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceFilterDescription;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.internal.ide.misc.FileInfoAttributesMatcher;
import org.osgi.service.prefs.BackingStoreException;

/**
 * 用于由模板创建移动项目
 * 
 */
public class NewMKeyProjectWizard extends Wizard implements INewWizard {

	public static final String ID = "com.prirovio.projects.ui.wizards.NewMKeyProjectWizard";

	private String appid = null;

	private ProjectService projectService = new ProjectService();

	/**
	 * Set by addPages, which subclasses replace to put their own page here; the finish path and
	 * the condition check both read it.
	 */
	protected NewMKeyProjectWizardPage newProjectPage = null;

	@Override
	public void addPages() {
		addPage(newProjectPage = new NewMKeyProjectWizardPage("创建移动App", 0));
	}

	@Override
	public boolean performFinish() {
		// 此处需要做创建项目的事情
		try {
			 // Stops before any service call when login fails or the page is invalid; the check
			 // itself may open a login dialog or offer a restart.
			 if (!checkCreateProjectCondition()) {
				 return false;
			 }
			// The appid is requested before any workspace change, so a ProjectException here
			// leaves nothing created.
			appid = projectService.applyProject(newProjectPage.getProjectName());
			final ICreateProjectHandler projectHandler = newProjectPage.getProjectHandler();

			projectHandler.setAppid(appid);

			// Forking runs creation off the UI thread, and false hides cancel. run blocks until
			// the work ends and reports failures as InvocationTargetException.
			getContainer().run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					runCreateProjectProgress(projectHandler, monitor);
				}
			});
			return true;
		} catch (CoreException e) {
			e.printStackTrace();
			newProjectPage.setErrorMessage(e.getMessage());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			newProjectPage.setErrorMessage(e.getMessage());
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ProjectException e) {
			e.printStackTrace();
			newProjectPage.setErrorMessage(e.getMessage());
		}
		// Returning false keeps the wizard open. An InterruptedException is only printed; the
		// other exceptions put a message on the page.
		return false;
	}

	protected void runCreateProjectProgress(final ICreateProjectHandler projectHandler, IProgressMonitor monitor) throws InvocationTargetException {
		try {
			// Running inside the workspace batches creation, settings and refresh, so resource
			// change notifications are sent together after the block.
			ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
				public void run(IProgressMonitor monitor) throws CoreException {
					if (newProjectPage != null) {

						IProject project = projectHandler.create(monitor);

						settingProject(project, monitor);

						// Refreshes to full depth so files the handler wrote on disk become known
						// to the workspace.
						project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
					}
				}
			}, monitor);
		} catch (CoreException e) {
			// The wrapper carries a fixed message, and that message is what performFinish puts on
			// the page.
			throw new InvocationTargetException(e,
					com.aptana.projects.internal.wizards.Messages.AbstractNewProjectWizard_ProjectListener_NoDescriptor_Error);
		}
	}

	/**
	 * 设置需要进行索引的排除文件
	 * 
	 * @param project
	 */
	protected void settingIndexFilterDir(IProject project) {
		// {0} becomes the project name; for example, a project named demo gives
		// workspace:/demo/bin.
		String pattern = "workspace:/{0}/bin";
		IEclipsePreferences prefs = EclipseUtil.instanceScope().getNode("com.aptana.index.core.ui");
		String oldFilters = prefs.get("FILTERED_INDEX_URIS", "");

		StringBuffer filter = new StringBuffer();
		filter.append(MessageFormat.format(pattern, project.getName()));
		// The new entry goes first and is joined to earlier ones with a NUL character, for example
		// workspace:/demo/bin, then \0, then workspace:/a/bin; with no earlier value it stands
		// alone.
		if (StringUtil.isNotEmpty(oldFilters)) {
			filter.append("\0");
			filter.append(oldFilters);
		}
		prefs.put("FILTERED_INDEX_URIS", filter.toString());
		try {
			// Flushing persists the instance-scope preference now; a failure is only printed.
			prefs.flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置项目内容过滤器，就是对特定的项目目录排除特定的文件
	 * 
	 * @param project
	 * @param monitor
	 */
	protected void setResourceFilter(IProject project, IProgressMonitor monitor) {
		try {
			FileInfoMatcherDescription bin = new FileInfoMatcherDescription(FileInfoAttributesMatcher.ID, createFilterArgument("bin"));
			FileInfoMatcherDescription setting = new FileInfoMatcherDescription(FileInfoAttributesMatcher.ID, createFilterArgument("setting"));

			// Or-combines the two matchers, so a folder matching either bin or setting is caught.
			FileInfoMatcherDescription filter = new FileInfoMatcherDescription("org.eclipse.ui.ide.orFilterMatcher", new FileInfoMatcherDescription[] { bin, setting });

			// The filter excludes matching folders from the project. A failure is logged and
			// creation continues.
			project.createFilter(IResourceFilterDescription.EXCLUDE_ALL | IResourceFilterDescription.FOLDERS, filter, IResource.BACKGROUND_REFRESH, monitor);
		} catch (CoreException e) {
			IdeLog.logError(Activator.getDefault(), e);
		}
	}

	/**
	 * Encodes an argument that matches the project-relative path against the given pattern.
	 */
	protected String createFilterArgument(String path) {
		FileInfoAttributesMatcher.Argument argument = new FileInfoAttributesMatcher.Argument();
		argument.key = FileInfoAttributesMatcher.KEY_PROPJECT_RELATIVE_PATH;
		argument.operator = FileInfoAttributesMatcher.OPERATOR_MATCHES;
		argument.pattern = path;

		return FileInfoAttributesMatcher.encodeArguments(argument);
	}

	/**
	 * 项目设置
	 * 
	 * @param project
	 * @param monitor
	 */
	protected void settingProject(IProject project, IProgressMonitor monitor) {
		// 设置项目属性
		settingProjectProperties(project, monitor);

		// 设置资源过滤器
		setResourceFilter(project, monitor);

		// 设置索引排除目录
		settingIndexFilterDir(project);
	}

	/**
	 * Empty hook for subclasses; it runs first in settingProject, before both filters are set.
	 */
	protected void settingProjectProperties(IProject project, IProgressMonitor monitor) {

	}

	/**
	 * 进行一次检查，只有用户处于登录状态的时候，才能够进行项目创建
	 * 
	 * @throws CoreException
	 * 
	 */
	protected boolean checkCreateProjectCondition() throws CoreException {
		// When the user is not logged in, a silent relogin is tried first and the status
		// contribution is refreshed on success. Failing that, development mode opens a login
		// dialog, and otherwise the user is offered a workbench restart.
		if (!UserAuth.isLoginSucess()) {
			if (UserAuthService.relogin()) {
				HomeControlContribution.updateStatus();
			}else if(Platform.inDevelopmentMode()){
				// 开发模式下，对话框登录
				UserLoginDialog loginDialog = new UserLoginDialog(getShell());
				loginDialog.open();
			}else{
				
				// No preference store is passed, so the toggle choice is not saved.
				MessageDialogWithToggle dlg=MessageDialogWithToggle.openOkCancelConfirm(UIUtils.getActiveShell(), IDEWorkbenchMessages.PromptOnExitDialog_shellTitle,"连接云端失败,是否重启HBuilder", IDEWorkbenchMessages.PromptOnExitDialog_choice, true,null, null);
				if (dlg.getReturnCode() == IDialogConstants.OK_ID) {
					Workbench.getInstance().restart();
		        }
			}
		}
		// Login state is read again because relogin or the dialog may have changed it; only a
		// logged-in user gets the page validated.
		if (UserAuth.isLoginSucess()) {
			if(newProjectPage!=null){
				return newProjectPage.validatePage();
			}
			return true;
		}
		if(newProjectPage!=null){
			// Leaves an error on the page, and the false result blocks Finish.
			newProjectPage.setErrorMessage(com.aptana.projects.internal.wizards.Messages.NewMKeyProjectWizard_5);
		}
		return false;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle("创建移动App");
		setHelpAvailable(false);
	}

	@Override
	public boolean isHelpAvailable() {
		// Always false, whatever setHelpAvailable was given, so no help button appears.
		return false;
	}
}
