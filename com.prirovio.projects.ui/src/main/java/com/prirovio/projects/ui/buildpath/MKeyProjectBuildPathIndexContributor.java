/*
 * Adds no files to the index: for any container URI it returns an empty, immutable set.
 */
package com.prirovio.projects.ui.buildpath;

import com.aptana.index.core.IIndexFileContributor;

import java.net.URI;
import java.util.Collections;
import java.util.Set;

import org.eclipse.core.filesystem.IFileStore;

public class MKeyProjectBuildPathIndexContributor implements IIndexFileContributor {

	/*
	 * (non-Javadoc)
	 * @see com.aptana.index.core.IIndexFileContributor#getFiles(java.net.URI)
	 */
	public Set<IFileStore> getFiles(URI containerURI) {
		return Collections.emptySet();
	}

}
