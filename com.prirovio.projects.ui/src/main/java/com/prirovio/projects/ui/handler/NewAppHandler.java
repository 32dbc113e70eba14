/*
 * Creates a project from a template. create() builds a description with the location from
 * getLocation, then creates and opens the project. It then copies the files into the project's
 * location and refreshes so they become resources. After that it sets the nature, which adds the
 * builder, writes the appid into manifest.json when the file exists, and records the appid on the
 * project. setAppid must come before create, or a null appid is written. Subclasses change only
 * where the project lives and what gets copied.
 */
package com.prirovio.projects.ui.handler;

import com.aptana.core.projects.templates.IProjectTemplate;
import com.aptana.core.util.StringUtil;
import com.aptana.core.util.WorkspaceUtil;
import com.prirovio.core.auth.UserAuth;
import com.prirovio.core.utils.ProjectUtils;
import com.prirovio.projects.ui.Activator;
import com.prirovio.projects.ui.builder.MKeyNature;
import com.prirovio.projects.ui.utils.MKeyConfigUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.prefs.BackingStoreException;

/**
 * 由模板创建移动App项目
 */
public class NewAppHandler implements ICreateProjectHandler {

	/**
	 * The project name, also the last segment of a code-folder location.
	 */
	protected String name;

	private IProjectTemplate template;

	protected Shell shell;

	/**
	 * Null until setAppid is called.
	 */
	private String appid;

	public NewAppHandler(String name, IProjectTemplate template, Shell shell) {
		this.name = name;
		this.template = template;
		this.shell = shell;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public IProject create(IProgressMonitor monitor) throws CoreException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(name);
		IProjectDescription description = workspace.newProjectDescription(name);
		// Null means the default location in the workspace.
		description.setLocation(getLocation());
		project.create(description, monitor);
		project.open(monitor);
		try {
			copyFiles(project.getLocation().toFile());
			// The files were written with java.io, outside the workspace, so without this refresh
			// getFile would report manifest.json as missing.
			project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
			// natures given to create() are not configured, so the nature is set on the open project
			description = project.getDescription();
			description.setNatureIds(new String[] { MKeyNature.NATURE_ID });
			project.setDescription(description, monitor);
			IFile configFile = project.getFile("manifest.json"); //$NON-NLS-1$
			// Without a manifest.json the appid is only recorded on the project.
			if (configFile.exists()) {
				MKeyConfigUtils.setAppid(configFile, appid);
			}
			ProjectUtils.setAppid(project, appid);
		} catch (IOException | BackingStoreException e) {
			// The project created above is left in place; only the error is wrapped with this
			// bundle's ID.
			throw new CoreException(new Status(IStatus.ERROR, Activator.PLUGIN_ID, e.getMessage(), e));
		}
		return project;
	}

	/**
	 * The user's code folder when one is set, else the default location in the workspace (null).
	 */
	protected IPath getLocation() {
		String codeDir = WorkspaceUtil.getCodeDir(UserAuth.getUsername());
		// The code folder and the name are joined with the platform separator. For example, a code
		// folder ending in tester and the name codeApp give .../tester/codeApp.
		return StringUtil.isEmpty(codeDir) ? null : new Path(codeDir + File.separator + name);
	}

	protected void copyFiles(File target) throws IOException {
		// Keys are paths relative to the project root, and values are URLs to read the contents
		// from.
		for (Map.Entry<String, URL> file : template.getFiles().entrySet()) {
			File targetFile = new File(target, file.getKey());
			// Parent directories are created so nested keys such as sub/a.txt can be written.
			targetFile.getParentFile().mkdirs();
			try (InputStream in = file.getValue().openStream()) {
				Files.copy(in, targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
