/*
 * Builds a two-tab SWT panel for a project wizard page. Tab 0 takes a new app name and shows the
 * supplied templates as items. Tab 1 takes an import name and a local folder. A tab switch sets
 * the isImport flag, then pushes a description and a validation request to the owning wizard page,
 * which reads the fields through the getters. The chosen template lives in projectTemplate: it
 * starts as the template with the smallest priority value and is replaced through
 * setProjectTemplate. All widgets are placed with fixed pixel bounds rather than layouts.
 */
package com.prirovio.projects.ui.page;

import com.aptana.core.projects.templates.IProjectTemplate;
import com.aptana.core.util.StringUtil;
import com.prirovio.projects.core.IProjectTempalteAware;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class NewMKeyProjectComposite extends Composite implements SelectionListener, IProjectTempalteAware {
	
	private Text newAppNameTxt = null;
	/**
	 * True while the import tab, index 1, is selected; the wizard page reads it to choose the name
	 * field, the validation rules and the handler type.
	 */
	private boolean isImport = false;
	/**
	 * Owning page that is told about tab changes; when it is null, fireWidgetSelected does
	 * nothing.
	 */
	private NewMKeyProjectWizardPage wizardPage = null;
	/**
	 * Currently chosen template; it is null when the template list passed in is empty.
	 */
	private IProjectTemplate projectTemplate = null;
	
	private Text importAppNameTxt;
	private Text localFolderTxt;
	/**
	 * Written by resolveHBAPackage only when both this field and authorEmailTxt are non-null.
	 */
	private Text appidTxt;
	private Text authorEmailTxt;

	private TabFolder tabFolder = null;
	
	/**
	 * Create the composite.
	 */
	public NewMKeyProjectComposite(NewMKeyProjectWizardPage wizardPage, Composite parent, int style, List<IProjectTemplate> templates) {
		super(parent, style);
		this.wizardPage = wizardPage;
		
		tabFolder = new TabFolder(this, SWT.NONE);
		// The composite listens to its own tab folder so that tab changes update isImport.
		tabFolder.addSelectionListener(this);
		
		// The order of these two calls fixes the tab indices, new app 0 and import 1, which
		// widgetSelected, widgetDefaultSelected and setTabIndex all rely on.
		addNewAppTab(templates, tabFolder);
		addImportAppTab(tabFolder);
		// Sized after its tabs, so the selected tab's page gets the folder's client area.
		tabFolder.setBounds(10, 10, 505, 298);
		
		Label lblNewLabel = new Label(this, SWT.NONE);
		lblNewLabel.setBounds(10, 324, 366, 17);
		lblNewLabel.setText(Messages.NewMKeyProjectComposite_lblNewLabel_text);
		
		Link link = new Link(this, SWT.NONE);
		link.setBounds(382, 324, 133, 17);
		link.setText(Messages.NewMKeyProjectComposite_link_text);
		// On mouse-up the link opens the system browser at a fixed site; any failure, such as a
		// platform without Desktop support, is silently ignored.
		link.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				try {
					Desktop.getDesktop().browse(URI.create("http://www.app-framework.example/")); //$NON-NLS-1$
				} 
				catch (Exception e1) {
				}
			}
		});
	}

	protected void addImportAppTab(TabFolder tabFolder) {
		TabItem tbtmImportApp = new TabItem(tabFolder, SWT.NONE);
		tbtmImportApp.setText(Messages.NewMKeyProjectComposite_0);
		
		Composite composite = new Composite(tabFolder, SWT.NONE);
		tbtmImportApp.setControl(composite);
		
		Group appSettingGroup = new Group(composite, SWT.NONE);
		appSettingGroup.setText(Messages.NewMKeyProjectComposite_1);
		appSettingGroup.setBounds(10, 10, 477, 111);
		
		Label appNameLabel = new Label(appSettingGroup, SWT.NONE);
		appNameLabel.setBounds(10, 39, 73, 17);
		appNameLabel.setText(Messages.NewMKeyProjectComposite_2);
		
		importAppNameTxt = new Text(appSettingGroup, SWT.BORDER);
		importAppNameTxt.setBounds(100, 39, 365, 23);
		
		Label hbaFileLabel = new Label(appSettingGroup, SWT.NONE);
		hbaFileLabel.setBounds(10, 77, 90, 17);
		hbaFileLabel.setText(Messages.NewMKeyProjectComposite_3);
		
		localFolderTxt = new Text(appSettingGroup, SWT.BORDER);
		localFolderTxt.setBounds(100, 74, 290, 23);
		
		Button btnBrowse = new Button(appSettingGroup, SWT.NONE);
		btnBrowse.setBounds(397, 72, 70, 27);
		btnBrowse.setText(Messages.NewMKeyProjectComposite_4);
		// The browse button fills the folder field from a directory chooser; an empty or missing
		// result leaves the field as it was.
		btnBrowse.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				DirectoryDialog dirDialog = new DirectoryDialog(getShell());
				dirDialog.setMessage(Messages.NewMKeyProjectComposite_5);
				String filePath = dirDialog.open();
				if (StringUtil.isEmpty(filePath)) {
					return;
				}
				
				// Setting the text fires the SWT.Modify listener that the wizard page installs, so
				// the page is revalidated.
				localFolderTxt.setText(filePath);
			}
		});
	}
	
	/**
	 * Reads manifest.json from the zip package at filePath and fills the app id and author email
	 * where those fields exist. The import name is filled only if it is still blank. A path that
	 * does not exist is ignored.
	 */
	protected void resolveHBAPackage(String filePath) {
		final File hbaFile = new File(filePath);
		if (!hbaFile.exists()) {
			return;
		}
		// The zip is opened and parsed on a background thread so the UI is not blocked; every
		// widget write goes through Display.syncExec because SWT widgets may only be touched on
		// the UI thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					ZipFile zipfile = new ZipFile(hbaFile);
					ZipEntry entry = zipfile.getEntry("manifest.json"); //$NON-NLS-1$
					// Without manifest.json the id and email fields are cleared, and the zip is
					// closed here because the finally block below is not reached on this path.
					if (entry == null) {
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								if (appidTxt != null && authorEmailTxt != null) {
									appidTxt.setText(""); //$NON-NLS-1$
									authorEmailTxt.setText(""); //$NON-NLS-1$
								}
							}
						});
						zipfile.close();
						return;
					}
					
					InputStream is = zipfile.getInputStream(entry);
					BufferedReader reader = null;
					try {
						reader = new BufferedReader(new InputStreamReader(is));
						StringBuffer contents = new StringBuffer();
						String line = null;
						// readLine drops line terminators, so the manifest's lines are joined with
						// no separator between them.
						while ((line = reader.readLine()) != null) {
							contents.append(line);
						}
						
						// the manifest comes from an outside package, so no external entities or DTDs are loaded
						SAXReader saxReader = new SAXReader();
						saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
						saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
						saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
						Document document = saxReader.read(new StringReader(StringUtil.stripUTF8BOM(contents.toString())));
						Element root = document.getRootElement();
						// The paths are relative to the root element: a widget child with an id
						// attribute, widget/name with text, and widget/author with an email
						// attribute; if any node is missing, the next call throws and the catch
						// below leaves every field unchanged.
						Element wgtEl = (Element)root.selectSingleNode("widget"); //$NON-NLS-1$
						final String appid = wgtEl.attributeValue("id"); //$NON-NLS-1$
						Element nameEl = (Element)root.selectSingleNode("widget/name"); //$NON-NLS-1$
						final String appName = nameEl.getText();
						Element authorEl = (Element)root.selectSingleNode("widget/author"); //$NON-NLS-1$
						final String authorEmail = authorEl.attributeValue("email"); //$NON-NLS-1$
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								// The import tab has no id and email fields, so only the name is filled there.
								if (appidTxt != null && authorEmailTxt != null) {
									appidTxt.setText(appid);
									authorEmailTxt.setText(authorEmail);
								}
								
								// The name is filled only when the field is blank, so a name the
								// user already typed is kept.
								if (StringUtil.isEmpty(importAppNameTxt.getText())) {
									importAppNameTxt.setText(appName);
								}
							}
						});
						
					}
					finally {
						if (reader != null) {
							reader.close();
						}
						zipfile.close();
					}
				}
				catch (Exception e) {
					// Any I/O or parse error is printed, and the widgets keep their current
					// values.
					e.printStackTrace();
				}
			}
		}).start();
	}

	protected void addNewAppTab(List<IProjectTemplate> templates, TabFolder tabFolder) {
		TabItem newAppTab = new TabItem(tabFolder, SWT.NONE);
		newAppTab.setText(Messages.NewMKeyProjectComposite_13);
		
		Composite newAppComposite = new Composite(tabFolder, SWT.NONE);
		newAppTab.setControl(newAppComposite);
		
		Group projectSettingGroup = new Group(newAppComposite, SWT.NONE);
		projectSettingGroup.setText(Messages.NewMKeyProjectComposite_14);
		projectSettingGroup.setBounds(10, 10, 477, 73);
		
		Label appNameLabel = new Label(projectSettingGroup, SWT.NONE);
		appNameLabel.setBounds(10, 38, 76, 17);
		appNameLabel.setText(Messages.NewMKeyProjectComposite_15);
		
        newAppNameTxt = new Text(projectSettingGroup, SWT.BORDER);
        newAppNameTxt.setBounds(92, 35, 375, 23);
        newAppNameTxt.setFocus();
		
		Group selectTemplatesGroup = new Group(newAppComposite, SWT.NONE);
		selectTemplatesGroup.setText(Messages.NewMKeyProjectComposite_16);
		selectTemplatesGroup.setBounds(10, 89, 477, 172);
		
		Composite templatesComposite = new Composite(selectTemplatesGroup, SWT.NONE);
		templatesComposite.setBounds(10, 20, 457, 139);
		// No layout manager, because showProjectTemplates positions each item with explicit
		// bounds.
		templatesComposite.setLayout(null);
		
		showProjectTemplates(templatesComposite, templates);
	}
	
	/**
	 * Lays out one item per template in cells 102 wide and 100 high, with 10px margins and gaps,
	 * four per row. For index 5 the column is 1 and the row is 1, so x = 10 + 112 = 122 and y = 10
	 * + 110 = 120.
	 */
	protected void showProjectTemplates(Composite templatesComposite, List<IProjectTemplate> templates) {
		final int width = 102;
		final int height = 100;
		final int marginLeft = 10;
		final int marginTop = 10;
		final int space = 10;
		
		IProjectTemplate defaultTemplate = getDefaultTemplate(templates);
		// The default is stored before the items are built; the matching item is found by identity
		// and marked selected.
		this.projectTemplate = defaultTemplate;
		
		for (int i = 0; i < templates.size(); i++) {
			// Each item gets this composite as its IProjectTempalteAware callback.
			MKeyTempalteItem item = new MKeyTempalteItem(this, templatesComposite, SWT.NONE, templates.get(i));
			
			if (defaultTemplate == templates.get(i)) {
				item.setSelect(true);
			}
			
			// four items per row
			int column = i % 4;
			int row = i / 4;
			item.setBounds(marginLeft + ((width + space) * column), marginTop + ((height + space) * row), width, height);
		}
	}
	
	/**
	 * Returns null for an empty list and the only element for a one-item list. Otherwise it
	 * returns the template with the smallest getPriority value; for priorities 5, 1 and 3 that is
	 * the second one, and ties keep list order because Arrays.sort on objects is stable.
	 */
	private IProjectTemplate getDefaultTemplate(List<IProjectTemplate> templates) {
		if (templates.isEmpty()) {
			return null;
		}
		else if (templates.size() == 1) {
			return templates.get(0);
		}
		
		// Sorting a copied array leaves the caller's list in its order, which the grid placement
		// uses.
		IProjectTemplate[] tplArr = templates.toArray(new IProjectTemplate[templates.size()]);
		Arrays.sort(tplArr, new Comparator<IProjectTemplate>() {
			public int compare(IProjectTemplate t1, IProjectTemplate t2) {
				return t1.getPriority() - t2.getPriority();
			}
		});
		
		return tplArr[0];
	}

	public Text getProjectNameTxt() {
		return newAppNameTxt;
	}
	
	/**
	 * Builds an image from the template's icon URL, falling back to a bundled blank icon when no
	 * descriptor or image results; createImage makes a new Image that whoever holds it must
	 * dispose.
	 */
	public Image getImage(IProjectTemplate template) {
		ImageDescriptor descriptor = ImageDescriptor.createFromURL(template.getIconURL());
		if (descriptor == null) {
			return ResourceManager.getPluginImage("com.prirovio.projects.ui", "icons/project_template_blank.png"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		Image image = descriptor.createImage();
		if (image == null) {
			return ResourceManager.getPluginImage("com.prirovio.projects.ui", "icons/project_template_blank.png"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return image;
	}
	
	public void widgetSelected(SelectionEvent e) {
		if (e.getSource() instanceof TabFolder) {
			TabFolder folder = (TabFolder)e.getSource();
			// Index 1 is the import tab; a selection from any source other than a TabFolder
			// switches back to new-app mode.
			this.isImport = folder.getSelectionIndex() == 1;
		}
		else {
			this.isImport = false;
		}
		
		fireWidgetSelected();
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
		if (e.getSource() instanceof TabFolder) {
			TabFolder folder = (TabFolder)e.getSource();
			// Same handling as widgetSelected.
			this.isImport = folder.getSelectionIndex() == 1;
		}
		else {
			this.isImport = false;
		}
		
		fireWidgetSelected();
	}
	
	/**
	 * Sets the page description and focus for the active tab, then asks the page to revalidate.
	 * The boolean result is dropped, but the page's setErrorMessage override updates page
	 * completion as a side effect.
	 */
	private void fireWidgetSelected() {
		if (wizardPage != null) {
			if (this.isImport) {
				wizardPage.setDescription(Messages.NewMKeyProjectComposite_19);
				if (importAppNameTxt != null) {	
					importAppNameTxt.setFocus();
				}
			}
			else {
				wizardPage.setDescription(Messages.NewMKeyProjectComposite_20);
				if (newAppNameTxt != null) {
					newAppNameTxt.setFocus();
				}
			}
			
			wizardPage.validatePage();
		}
	}

	public boolean isImport() {
		return isImport;
	}
	
	public void setProjectTemplate(IProjectTemplate projectTemplate) {
		this.projectTemplate = projectTemplate;
	}
	
	public IProjectTemplate getProjectTemplate() {
		return projectTemplate;
	}

	public Text getImportAppNameTxt() {
		return importAppNameTxt;
	}

	public Text getLocalFolderTxt() {
		return localFolderTxt;
	}
	
	/**
	 * Selecting a tab from code sends no SWT selection event, so isImport is set here directly and
	 * fireWidgetSelected is not run.
	 */
	public void setTabIndex(int showTabIndex) {
		tabFolder.setSelection(showTabIndex);
		this.isImport = showTabIndex == 1;
	}
}
