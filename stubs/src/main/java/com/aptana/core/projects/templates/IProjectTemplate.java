// Stand-in for Aptana's project template: what the wizard shows and the files it copies.
package com.aptana.core.projects.templates;

import java.net.URL;
import java.util.Map;

public interface IProjectTemplate {

	String getDisplayName();

	String getDescription();

	URL getIconURL();

	int getPriority();

	/**
	 * The template's files, by path relative to the template folder.
	 */
	Map<String, URL> getFiles();
}
