/*
 * Tests the project property page, the explorer filter and the index contributor. showPage selects
 * the project in Project Explorer, builds the page in a fresh shell, and collects its Text widgets
 * in creation order. For a project with the nature, the first Text shows the recorded appid and
 * the second shows a creation time in yyyy-MM-dd HH:mm:ss form, read-only. For a plain project the
 * first shows "unkown". The filter is active in the explorer yet accepts both a project and its
 * files, and the index contributor adds no files.
 */
package com.prirovio.projects.ui.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirovio.core.utils.ProjectUtils;
import com.prirovio.projects.ui.buildpath.MKeyProjectBuildPathIndexContributor;
import com.prirovio.projects.ui.builder.MKeyBuilderTest;
import com.prirovio.projects.ui.builder.MKeyNature;
import com.prirovio.projects.ui.filter.MKeyProjectFilter;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.jupiter.api.Test;

public class MKeyProjectPropertyPageTest {

	/**
	 * Opens or activates the Project Explorer view; the cast holds because that view is a common
	 * navigator.
	 */
	private static CommonNavigator projectExplorer() throws Exception {
		return (CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(IPageLayout.ID_PROJECT_EXPLORER);
	}

	/**
	 * Depth-first, children in order, so the list follows widget creation order; the tests rely on
	 * index 0 being the appid and index 1 the time.
	 */
	private static void texts(Control control, List<Text> texts) {
		if (control instanceof Text) {
			texts.add((Text) control);
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				texts(child, texts);
			}
		}
	}

	private static List<Text> showPage(IProject project) throws Exception {
		// The page is given no element; the project is selected and revealed in the explorer
		// before the page is created.
		projectExplorer().selectReveal(new StructuredSelection(project));
		MKeyProjectPropertyPage page = new MKeyProjectPropertyPage();
		Shell shell = new Shell();
		page.createControl(shell);
		List<Text> texts = new ArrayList<Text>();
		texts(shell, texts);
		// performOk must succeed even though nothing was edited.
		assertTrue(page.performOk());
		return texts;
	}

	@Test
	public void pageShowsRecordedAppidAndCreationTimeReadOnly() throws Exception {
		IProject app = MKeyBuilderTest.createProject("propsApp", MKeyNature.NATURE_ID);
		ProjectUtils.setAppid(app, "APP7");
		List<Text> texts = showPage(app);
		assertEquals(2, texts.size());
		assertEquals("APP7", texts.get(0).getText());
		assertTrue(texts.get(1).getText().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"), texts.get(1).getText());
		assertTrue((texts.get(1).getStyle() & SWT.READ_ONLY) != 0);
		// Each showPage makes its own Shell, so the page's shell is disposed before the next one.
		texts.get(0).getShell().dispose();

		texts = showPage(MKeyBuilderTest.createProject("propsPlain"));
		assertEquals("unkown", texts.get(0).getText());
		texts.get(0).getShell().dispose();
	}

	@Test
	public void explorerFilterIsActiveAndHidesNothingAndIndexContributorAddsNothing() throws Exception {
		assertTrue(projectExplorer().getNavigatorContentService().getFilterService().isActive("com.prirovio.projects.ui.filter.MKeyProjectFilter"));
		IProject project = MKeyBuilderTest.createProject("filtered", MKeyNature.NATURE_ID);
		project.getFile("manifest.json").create(new ByteArrayInputStream(new byte[0]), true, null);
		MKeyProjectFilter filter = new MKeyProjectFilter();
		// Both a file inside the project and the project under the workspace root pass the filter.
		assertTrue(filter.select(null, project, project.getFile("manifest.json")));
		assertTrue(filter.select(null, project.getParent(), project));
		assertTrue(new MKeyProjectBuildPathIndexContributor().getFiles(project.getLocationURI()).isEmpty());
	}
}
