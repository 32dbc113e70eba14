/*
 * Shows a read-only property page with the appid of the project behind the current workbench
 * selection and the creation time of that project's folder on disk. When the page builds its
 * controls, init first reads the selection and fills the two string fields. Then the first row, a
 * separator and the second row are added in that order, each row being a two-column label and
 * read-only text. A value that could not be read shows as a fixed placeholder, and OK accepts
 * without storing anything.
 */
package com.prirovio.projects.ui.properties;

import com.prirovio.core.utils.ProjectUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class MKeyProjectPropertyPage extends PropertyPage {

	
	private static final String CREATE_TIME = Messages.MKeyProjectPropertyPage_CreateTime;

	private static final String APPID = "Appid：";

	/**
	 * 页面默认的DEFAULT 区域面板
	 */
	private Composite defaultComposite = null;

	private Text appidText = null;

	private Text createtimeText = null;

	/**
	 * Set by init. It stays null when the selection is not a resource, and the first row then
	 * shows the placeholder.
	 */
	private String appid = null;

	/**
	 * Formatted by init. It stays null when the selection is not a resource or reading the folder
	 * attributes fails.
	 */
	private String createtime = null;

	
	/**
	 * Reads the active window's selection rather than the page's element, and only its first
	 * element; any other kind of selection leaves both values null.
	 */
	private void init() {
		ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();

		if (selection instanceof IStructuredSelection) {
			IStructuredSelection iss = (IStructuredSelection) selection;
			Object obj = iss.getFirstElement();

			if (obj instanceof IResource) {
				IResource resource = (IResource) obj;
				// Any selected file or folder resolves to its enclosing project, so the page shows
				// project data wherever the selection sits inside it.
				IProject project = resource.getProject();
				appid = ProjectUtils.getAppid(project);
				try {
					// The time comes from the project's location on the local file system. Where a
					// file system keeps no creation time, Java returns an implementation-specific
					// value, typically the last-modified time.
					FileTime time = Files.readAttributes(project.getLocation().toFile().toPath(), BasicFileAttributes.class).creationTime();
					// The time is formatted in the JVM default time zone, with a 24-hour clock.
					createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time.toMillis())); //$NON-NLS-1$
				} catch (IOException e) {
					// On failure the trace is only printed and createtime stays null.
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 添加第一行的内容
	 * @param parent
	 */
	private void addFirstSection(Composite parent) {
		// 首先创建默认的容器
		Composite composite = createDefaultComposite(parent);
		Label ownerLabel = new Label(composite, SWT.NONE);
		ownerLabel.setText(APPID);

		appidText = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
		appidText.setText(appid == null ? "unkown" : appid);

	}

	/**
	 * 添加水平的分割线
	 * @param parent
	 */
	private void addSeparator(Composite parent) {
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);

		GridData gridData = new GridData();
		// Filling and grabbing horizontal space stretch the separator line across the page width.
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);
	}

	private void addSecondSection(Composite parent) {
		Composite composite = createDefaultComposite(parent);
		Label createtimeLabel = new Label(composite, SWT.NONE);
		createtimeLabel.setText(CREATE_TIME);

		createtimeText = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
		createtimeText.setText(createtime == null ? "unkown" : createtime);
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);

		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL);
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);

		// init must run before the rows are added, because they copy appid and createtime into
		// their text controls when those controls are created.
		init();
		addFirstSection(composite);
		addSeparator(composite);
		addSecondSection(composite);
		return composite;
	}

	/**
	 * Creates composite control and sets the default layout data.
	 * 
	 * @param parent
	 *            the parent of the new composite
	 * @return the newly-created coposite
	 */
	private Composite createDefaultComposite(Composite parent) {
		defaultComposite = new Composite(parent, SWT.NULL);

		GridLayout gridLayout = new GridLayout();
		// Two columns put each label and its value on the same row.
		gridLayout.numColumns = 2;
		defaultComposite.setLayout(gridLayout);

		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = GridData.FILL;
		defaultComposite.setLayoutData(gridData);

		return defaultComposite;
	}


	@Override
	protected void performDefaults() {
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		// Nothing on the page is editable, so there is nothing to store and the dialog is always
		// allowed to close.
		return true;
	}
	
}
