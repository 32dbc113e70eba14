/*
 * Tests the quick fix for the builder's problem marker. A marker whose "type" attribute is "appid"
 * gets exactly one resolution from the workbench registry. Running it writes the project's
 * recorded appid into the widget id of manifest.json and deletes the marker. A marker with no
 * type, or with another type, gets no resolution, whether asked through the registry or through
 * the generator directly.
 */
package com.prirovio.projects.ui.marker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirovio.core.utils.ProjectUtils;
import com.prirovio.projects.ui.builder.MKeyBuilderTest;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;

public class MKeyMarkerResolutionGeneratorTest {

	@Test
	public void appidQuickFixWritesRecordedAppidAndRemovesMarker() throws Exception {
		IProject project = MKeyBuilderTest.createProject("quickFix");
		IFile manifest = project.getFile("manifest.json");
		manifest.create(new ByteArrayInputStream("<app>\n<widget id=\"old\" version=\"1\">\n</widget>\n</app>\n".getBytes(StandardCharsets.UTF_8)), true, null);
		// The recorded appid differs from the "old" id in the file, so the rewrite is visible in
		// the file text.
		ProjectUtils.setAppid(project, "APP42");
		IMarker marker = project.createMarker("com.prirovio.projects.ui.MKeyProblem");
		marker.setAttribute("type", "appid");

		assertTrue(IDE.getMarkerHelpRegistry().hasResolutions(marker));
		IMarkerResolution[] resolutions = IDE.getMarkerHelpRegistry().getResolutions(marker);
		assertEquals(1, resolutions.length);
		resolutions[0].run(marker);

		String text = new String(manifest.getContents().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(text.contains("<widget id=\"APP42\" version=\"1\">"), text);
		assertFalse(marker.exists());
	}

	@Test
	public void markerWithoutAppidTypeHasNoFix() throws Exception {
		IMarker marker = MKeyBuilderTest.createProject("noFix").createMarker("com.prirovio.projects.ui.MKeyProblem");
		assertFalse(IDE.getMarkerHelpRegistry().hasResolutions(marker));
		assertEquals(0, IDE.getMarkerHelpRegistry().getResolutions(marker).length);
		// First checked with no type attribute at all, now with an unrelated value, covering both
		// ways of not being an appid marker.
		marker.setAttribute("type", "other");
		assertFalse(new MKeyMarkerResolutionGenerator().hasResolutions(marker));
		assertEquals(0, new MKeyMarkerResolutionGenerator().getResolutions(marker).length);
	}
}
