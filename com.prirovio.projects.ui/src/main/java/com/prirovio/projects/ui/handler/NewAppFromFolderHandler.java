/*
 * Creates a project by copying a local folder tree instead of template files. The superclass gets
 * a null template, which it uses only in copyFiles, overridden here. getLocation returns null, so
 * the project stays in the default workspace location even when a code folder is set.
 */
package com.prirovio.projects.ui.handler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Shell;

/**
 * 由本地文件夹创建移动App项目：复制文件夹的内容到工作空间中的新项目
 */
public class NewAppFromFolderHandler extends NewAppHandler {

	private File folder;

	public NewAppFromFolderHandler(String name, File folder, Shell shell) {
		super(name, null, shell);
		this.folder = folder;
	}

	@Override
	protected IPath getLocation() {
		return null;
	}

	@Override
	protected void copyFiles(File target) throws IOException {
		Path source = folder.toPath();
		// Files.walk lists each directory before its contents, so directories exist before files
		// are copied into them; the try closes the stream.
		try (Stream<Path> paths = Files.walk(source)) {
			for (Iterator<Path> it = paths.iterator(); it.hasNext();) {
				Path path = it.next();
				// The path relative to the source is resolved under the target. The source itself
				// maps to the target, and createDirectories accepts an existing directory.
				Path targetPath = target.toPath().resolve(source.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(targetPath);
				} else {
					// Files already present in the target are overwritten.
					Files.copy(path, targetPath, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
