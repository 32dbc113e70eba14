/*
 * Tests the builder and nature together. Adding the nature puts the builder into the project's
 * build spec. A full build tells each registered listener once and puts an error marker on a
 * project that has no manifest.json. Creating that file and building incrementally reports the
 * file and clears the marker. Removing the listener, and then the nature, undoes each effect.
 * createProject is shared with the other test classes and turns off auto-building, so builds run
 * only when a test asks for one.
 */
package com.prirovio.projects.ui.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirovio.projects.core.IResourceChangeListener;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.Test;

public class MKeyBuilderTest {

	/**
	 * Turns auto-building off for the whole workspace, so markers and listener calls come only
	 * from explicit build calls. The natures are set on the open project through setDescription,
	 * which configures them; for this nature that adds the builder command.
	 */
	public static IProject createProject(String name, String... natures) throws CoreException {
		IWorkspaceDescription workspace = ResourcesPlugin.getWorkspace().getDescription();
		workspace.setAutoBuilding(false);
		ResourcesPlugin.getWorkspace().setDescription(workspace);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(natures);
		project.setDescription(description, null);
		return project;
	}

	/**
	 * Exact marker type only (includeSubtypes false) and DEPTH_ZERO, so only markers placed on the
	 * project resource itself are counted, not markers on its files.
	 */
	private static IMarker[] problems(IProject project) throws CoreException {
		return project.findMarkers("com.prirovio.projects.ui.MKeyProblem", false, IResource.DEPTH_ZERO);
	}

	@Test
	public void natureRunsBuilderWhichNotifiesListenersAndMarksMissingManifest() throws Exception {
		IProject project = createProject("builderJob", MKeyNature.NATURE_ID);
		assertTrue(Arrays.stream(project.getDescription().getBuildSpec()).anyMatch(c -> MKeyBuilder.BUILDER_ID.equals(c.getBuilderName())));

		List<String> heard = new ArrayList<String>();
		IResourceChangeListener listener = (resource, isFullBuild) -> heard.add(resource.getName() + ":" + isFullBuild);
		MKeyBuilder.addResourceChangeListener(listener);
		// The same listener is registered twice, yet the build below expects a single entry, so a
		// repeated registration must not produce a second call.
		MKeyBuilder.addResourceChangeListener(listener);
		try {
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			assertEquals(List.of("builderJob:true"), heard);
			IMarker[] markers = problems(project);
			assertEquals(1, markers.length);
			assertEquals(Messages.MKeyBuilder_MainConfigWarnInfo + "manifest.json" + Messages.MKeyBuilder_MainConfigFile, markers[0].getAttribute(IMarker.MESSAGE));
			assertEquals(IMarker.SEVERITY_ERROR, markers[0].getAttribute(IMarker.SEVERITY, -1));

			// Cleared so the incremental build is checked alone; contains is used rather than
			// equality because the delta may report more than the new file.
			heard.clear();
			project.getFile("manifest.json").create(new ByteArrayInputStream(new byte[0]), true, null);
			project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
			assertTrue(heard.contains("manifest.json:false"), heard.toString());
			assertEquals(0, problems(project).length);
		} finally {
			// Removed in finally so a failed assertion cannot leave this listener in the builder's
			// static registry for later tests.
			MKeyBuilder.removeResourceChangeListener(listener);
		}
		heard.clear();
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		assertTrue(heard.isEmpty());

		// Clearing every nature runs deconfigure, which strips the builder command; the spec held
		// nothing else, so it ends up empty.
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[0]);
		project.setDescription(description, null);
		assertEquals(0, project.getDescription().getBuildSpec().length);
	}

	@Test
	public void projectWithoutNatureGetsNoMarker() throws Exception {
		IProject project = createProject("plainBuild");
		// A project without the nature passes the integrity check and gets no marker.
		assertTrue(new MKeyBuilder().checkProjectIntegrity(project));
		assertEquals(0, problems(project).length);
		assertFalse(project.hasNature(MKeyNature.NATURE_ID));
	}
}
