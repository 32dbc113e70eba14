// Stand-in for Aptana's index contributor type.
package com.aptana.index.core;

import java.net.URI;
import java.util.Set;

import org.eclipse.core.filesystem.IFileStore;

public interface IIndexFileContributor {

	Set<IFileStore> getFiles(URI containerURI);
}
