/*
 * Keeps the builder command in the project's build spec: configure adds it once, and deconfigure
 * removes it. setProject must come first, since both methods read the project's description and
 * write it back with setDescription.
 */
package com.prirovio.projects.ui.builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * 移动App项目的性质：为项目加上或去掉MKeyBuilder
 */
public class MKeyNature implements IProjectNature {

	public static final String NATURE_ID = "com.prirovio.projects.ui.MKeyNature"; //$NON-NLS-1$

	private IProject project;

	public void configure() throws CoreException {
		IProjectDescription description = project.getDescription();
		// Copied into an ArrayList because the list from Arrays.asList is fixed-size and this code
		// appends or removes entries.
		List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(description.getBuildSpec()));
		for (ICommand command : commands) {
			// An existing command ends the method without writing, so configuring twice never adds
			// a second builder.
			if (MKeyBuilder.BUILDER_ID.equals(command.getBuilderName())) {
				return;
			}
		}
		ICommand command = description.newCommand();
		command.setBuilderName(MKeyBuilder.BUILDER_ID);
		// Appended at the end, after any builders already in the spec.
		commands.add(command);
		description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		project.setDescription(description, null);
	}

	public void deconfigure() throws CoreException {
		IProjectDescription description = project.getDescription();
		List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(description.getBuildSpec()));
		// Every command with the builder ID is removed, duplicates included; other builders keep
		// their order.
		commands.removeIf(command -> MKeyBuilder.BUILDER_ID.equals(command.getBuilderName()));
		description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		project.setDescription(description, null);
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
