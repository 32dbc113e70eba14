/*
 * Drives the new-app wizard and the import-from-folder wizard inside the workbench. Before all
 * tests, a local appid service is started on a free port, ProjectService is pointed at it through
 * a system property, and a user name is set. One test redirects the service to a closed port and
 * restores it in finally. open() closes any earlier dialog, initialises the wizard and creates the
 * dialog's controls without blocking, then returns the page. Tests type into the composite's Text
 * widgets and read validation through isPageComplete and getErrorMessage, or call performFinish
 * and inspect the resulting workspace project.
 */
package com.prirovio.projects.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aptana.core.projects.templates.IProjectTemplate;
import com.prirovio.cloud.AppidServer;
import com.prirovio.core.utils.ProjectUtils;
import com.prirovio.projects.exception.ProjectException;
import com.prirovio.projects.service.ProjectService;
import com.prirovio.projects.ui.builder.MKeyBuilderTest;
import com.prirovio.projects.ui.builder.MKeyNature;
import com.prirovio.projects.ui.page.Messages;
import com.prirovio.projects.ui.page.MKeyTempalteItem;
import com.prirovio.projects.ui.page.NewMKeyProjectComposite;
import com.prirovio.projects.ui.page.NewMKeyProjectWizardPage;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class NewMKeyProjectWizardTest {

	/**
	 * Shared by every test; stopped once after all of them.
	 */
	private static HttpServer server;

	/**
	 * Kept so the service-refusal test can put the working address back.
	 */
	private static String serviceUrl;

	private static IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

	/**
	 * The dialog of the current test, closed after each test so wizards do not pile up on the
	 * workbench shell.
	 */
	private WizardDialog dialog;

	@BeforeAll
	public static void startServiceAndSignIn() throws Exception {
		// Port 0 lets the system pick a free port; the real port is read back to build the URL.
		server = AppidServer.start(0);
		serviceUrl = "http://localhost:" + server.getAddress().getPort() + "/apply";
		System.setProperty(ProjectService.SERVICE_URL, serviceUrl);
		// The user name becomes a path segment of the code folder, as in tester/codeApp below.
		System.setProperty("prirovio.user", "tester");
	}

	@AfterAll
	public static void stopService() {
		server.stop(0);
	}

	@AfterEach
	public void closeDialog() {
		if (dialog != null) {
			dialog.close();
			dialog = null;
		}
	}

	private NewMKeyProjectWizardPage open(NewMKeyProjectWizard wizard) {
		// Closes any previous dialog first, since finishNewApp can open two wizards in one test.
		closeDialog();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		// create() builds the pages' controls without opening a modal loop, so the test can drive
		// the widgets directly.
		dialog.create();
		return wizard.newProjectPage;
	}

	private static NewMKeyProjectComposite composite(NewMKeyProjectWizardPage page) {
		// The page's control is the composite that holds the name, folder and template widgets.
		return (NewMKeyProjectComposite) page.getControl();
	}

	private static String read(IFile file) throws Exception {
		return new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static IWizardDescriptor registered(String id) {
		return PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id);
	}

	private IProject finishNewApp(String name) throws Exception {
		// Taken from the registry descriptor, which also checks that the wizard is registered
		// under its ID and can be built that way.
		NewMKeyProjectWizard wizard = (NewMKeyProjectWizard) registered(NewMKeyProjectWizard.ID).createWizard();
		NewMKeyProjectWizardPage page = open(wizard);
		composite(page).getProjectNameTxt().setText(name);
		// The page's error message is the assertion message, so a refused finish shows its reason.
		assertTrue(wizard.performFinish(), page.getErrorMessage());
		return root.getProject(name);
	}

	@Test
	public void newAppFromTemplateGetsAppidNatureFilesAndFilters() throws Exception {
		IProject project = finishNewApp("newApp");
		String appid = ProjectUtils.getAppid(project);
		assertNotNull(appid);
		assertTrue(project.hasNature(MKeyNature.NATURE_ID));
		assertTrue(project.getFile("index.html").exists());
		assertTrue(read(project.getFile("manifest.json")).contains("<widget id=\"" + appid + "\""));
		// The index preference holds filtered URIs; the new project's bin folder is expected first
		// in it.
		assertTrue(InstanceScope.INSTANCE.getNode("com.aptana.index.core.ui").get("FILTERED_INDEX_URIS", "").startsWith("workspace:/newApp/bin"));
		// A bin folder made on disk behind the workspace's back stays hidden as a resource after a
		// refresh, so the resource filter is in place.
		assertTrue(project.getLocation().append("bin").toFile().mkdir());
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		assertFalse(project.getFolder("bin").exists());
		// A second project gets its own appid from the service.
		assertNotEquals(appid, ProjectUtils.getAppid(finishNewApp("newApp2")));
	}

	@Test
	public void codeFolderHoldsNewAppAndBlocksItsName() throws Exception {
		File codeDir = Files.createTempDirectory("code").toFile();
		// Cleared in finally so other tests place projects in the default workspace location.
		System.setProperty("prirovio.codedir", codeDir.getPath());
		try {
			IProject project = finishNewApp("codeApp");
			// The project lands at code folder, then user name (tester), then project name.
			assertEquals(new Path(codeDir.getPath()).append("tester/codeApp"), project.getLocation());

			// A folder already sitting in the code folder, with no project of that name, blocks
			// the name with NewMKeyProjectWizardPage_8.
			assertTrue(new File(codeDir, "tester/strayCode").mkdirs());
			NewMKeyProjectWizardPage page = open(new NewMKeyProjectWizard());
			composite(page).getProjectNameTxt().setText("strayCode");
			assertEquals(Messages.NewMKeyProjectWizardPage_8, page.getErrorMessage());
		} finally {
			System.clearProperty("prirovio.codedir");
		}
	}

	@Test
	public void newAppPageRejectsBadNames() throws Exception {
		MKeyBuilderTest.createProject("takenApp");
		assertTrue(root.getLocation().append("strayApp").toFile().mkdirs());
		NewMKeyProjectWizardPage page = open(new NewMKeyProjectWizard());
		Text name = composite(page).getProjectNameTxt();
		// Each case is a name and its expected message; null means the workspace's own name
		// validation message, as for "a/b" with its slash. Checked in turn: invalid, empty,
		// existing project, existing folder.
		String[][] cases = { { "a/b", null }, { "", Messages.NewMKeyProjectWizardPage_6 },
				{ "takenApp", Messages.NewMKeyProjectWizardPage_7 }, { "strayApp", Messages.NewMKeyProjectWizardPage_8 } };
		for (String[] c : cases) {
			name.setText(c[0]);
			assertFalse(page.isPageComplete(), c[0]);
			assertEquals(c[1] == null ? ResourcesPlugin.getWorkspace().validateName(c[0], IResource.PROJECT).getMessage() : c[1], page.getErrorMessage());
		}
		name.setText("freshApp");
		assertTrue(page.isPageComplete());
		assertNull(page.getErrorMessage());
	}

	/**
	 * Depth-first search that returns the control itself or the first descendant of the given
	 * type, and null when none matches.
	 */
	static <T> T find(Control control, Class<T> type) {
		if (type.isInstance(control)) {
			return type.cast(control);
		}
		// Controls that are not composites have no children, so the loop runs over an empty array.
		for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
			T found = find(child, type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Dynamic proxy answering getPriority with the given priority and every other call with the
	 * name string.
	 */
	private static IProjectTemplate template(String name, int priority) {
		return (IProjectTemplate) Proxy.newProxyInstance(IProjectTemplate.class.getClassLoader(), new Class<?>[] { IProjectTemplate.class },
				(proxy, method, args) -> method.getName().equals("getPriority") ? priority : name);
	}

	@Test
	public void smallestPriorityTemplateIsDefaultAndAClickSelectsAnother() {
		Shell shell = new Shell();
		// "a" and "c" tie at the smallest priority 1, and the default is "a", the earlier of the
		// two in the list. The first template item found depth-first is expected to belong to
		// templates.get(0), "b", so a click on it moves the selection there.
		List<IProjectTemplate> templates = List.of(template("b", 5), template("a", 1), template("c", 1));
		NewMKeyProjectComposite composite = new NewMKeyProjectComposite(null, shell, SWT.NONE, templates);
		assertSame(templates.get(1), composite.getProjectTemplate());
		find(composite, MKeyTempalteItem.class).notifyListeners(SWT.MouseDown, new Event());
		assertSame(templates.get(0), composite.getProjectTemplate());
		shell.dispose();
	}

	@Test
	public void appidServiceRefusalOrAbsenceIsAProjectException() throws Exception {
		// A blank name is refused by the service client with a ProjectException.
		assertThrows(ProjectException.class, () -> new ProjectService().applyProject(" "));
		int closedPort;
		// The socket takes a free port and closes it on leaving the try, leaving a port number
		// with nothing listening.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty(ProjectService.SERVICE_URL, "http://localhost:" + closedPort + "/apply");
		try {
			NewMKeyProjectWizard wizard = new NewMKeyProjectWizard();
			NewMKeyProjectWizardPage page = open(wizard);
			composite(page).getProjectNameTxt().setText("noService");
			assertFalse(wizard.performFinish());
			// A connection failure shows up as the page error, starting with the
			// connection-failure text, and finish returns false.
			assertTrue(page.getErrorMessage().startsWith("连接云端失败"), page.getErrorMessage());
			// No project exists afterwards, so the appid is requested before anything is created.
			assertFalse(root.getProject("noService").exists());
		} finally {
			System.setProperty(ProjectService.SERVICE_URL, serviceUrl);
		}
	}

	@Test
	public void importFromFolderCopiesFilesAndWritesAppid() throws Exception {
		File folder = Files.createTempDirectory("app").toFile();
		// The source manifest has an empty id; after import the project copy carries the appid,
		// while the original file keeps its text.
		String manifest = "<app>\n<widget id=\"\">\n<name>x</name>\n</widget>\n</app>\n";
		Files.writeString(new File(folder, "manifest.json").toPath(), manifest);
		assertTrue(new File(folder, "sub").mkdir());
		Files.writeString(new File(folder, "sub/a.txt").toPath(), "a");

		IWizardDescriptor descriptor = registered("com.prirovio.projects.ui.wizards.NewMKeyProjectFromFolderWizard");
		// The import wizard sits in the same wizard category as the new-app wizard.
		assertEquals(registered(NewMKeyProjectWizard.ID).getCategory(), descriptor.getCategory());
		NewMKeyProjectFromFolderWizard wizard = (NewMKeyProjectFromFolderWizard) descriptor.createWizard();
		NewMKeyProjectWizardPage page = open(wizard);
		NewMKeyProjectComposite composite = composite(page);
		assertTrue(composite.isImport());
		composite.getImportAppNameTxt().setText("imported");
		composite.getLocalFolderTxt().setText(folder.getPath());
		assertTrue(wizard.performFinish(), page.getErrorMessage());

		IProject project = root.getProject("imported");
		// An imported project stays in the default workspace location.
		assertEquals(root.getLocation().append("imported"), project.getLocation());
		assertTrue(project.getFile("sub/a.txt").exists());
		assertTrue(project.hasNature(MKeyNature.NATURE_ID));
		assertTrue(read(project.getFile("manifest.json")).contains("<widget id=\"" + ProjectUtils.getAppid(project) + "\">"));
		assertEquals(manifest, Files.readString(new File(folder, "manifest.json").toPath()));
	}

	@Test
	public void importPageChecksNameThenFolderAndFollowsTheTab() throws Exception {
		MKeyBuilderTest.createProject("takenImport");
		assertTrue(root.getLocation().append("strayImport").toFile().mkdirs());
		NewMKeyProjectWizardPage page = open(new NewMKeyProjectFromFolderWizard());
		NewMKeyProjectComposite composite = composite(page);
		Text name = composite.getImportAppNameTxt();
		Text folder = composite.getLocalFolderTxt();
		// Each case is name, folder and expected message, with null again meaning the workspace
		// name message. The name is checked before the folder: a good name with an empty folder
		// gives _4, and a missing folder gives _5.
		String[][] cases = { { "a/b", "", null }, { "", "", Messages.NewMKeyProjectWizardPage_2 },
				{ "takenImport", "", Messages.NewMKeyProjectWizardPage_3 }, { "strayImport", "", Messages.NewMKeyProjectWizardPage_8 },
				{ "freshImport", "", Messages.NewMKeyProjectWizardPage_4 }, { "freshImport", "/no/such/folder", Messages.NewMKeyProjectWizardPage_5 } };
		for (String[] c : cases) {
			name.setText(c[0]);
			folder.setText(c[1]);
			assertFalse(page.isPageComplete(), c[0]);
			assertEquals(c[2] == null ? ResourcesPlugin.getWorkspace().validateName(c[0], IResource.PROJECT).getMessage() : c[2], page.getErrorMessage());
		}
		// The temp directory serves as a folder that surely exists.
		folder.setText(System.getProperty("java.io.tmpdir"));
		assertTrue(page.isPageComplete());

		// Switching to tab 0 shows the new-app description and that tab's empty-name error (_6).
		// Switching back to tab 1 restores the import description and completion.
		TabFolder tabs = find(composite, TabFolder.class);
		tabs.setSelection(0);
		tabs.notifyListeners(SWT.Selection, new Event());
		assertEquals(Messages.NewMKeyProjectComposite_20, page.getDescription());
		assertEquals(Messages.NewMKeyProjectWizardPage_6, page.getErrorMessage());
		tabs.setSelection(1);
		tabs.notifyListeners(SWT.Selection, new Event());
		assertEquals(Messages.NewMKeyProjectComposite_19, page.getDescription());
		assertTrue(page.isPageComplete());
	}

	@Test
	public void packageManifestFillsABlankImportName() throws Exception {
		File zip = File.createTempFile("app", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("manifest.json"));
			out.write("<app><widget id=\"A1\"><name>pkg</name><author email=\"a@b.c\"/></widget></app>".getBytes(StandardCharsets.UTF_8));
		}
		NewMKeyProjectComposite composite = composite(open(new NewMKeyProjectFromFolderWizard()));
		// Calls the composite's private package reader by reflection, with the zip path.
		Method resolve = NewMKeyProjectComposite.class.getDeclaredMethod("resolveHBAPackage", String.class);
		resolve.setAccessible(true);
		resolve.invoke(composite, zip.getPath());
		// The name is filled in asynchronously, so UI events are pumped for up to 5 seconds until
		// the field is set. The thread sleeps 10 ms whenever the event queue is empty.
		Display display = composite.getDisplay();
		long end = System.currentTimeMillis() + 5000;
		while (composite.getImportAppNameTxt().getText().isEmpty() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
		assertEquals("pkg", composite.getImportAppNameTxt().getText());
	}
}
