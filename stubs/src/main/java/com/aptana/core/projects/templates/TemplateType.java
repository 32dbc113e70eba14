// Stand-in for Aptana's template types: the one the plug-ins ask for.
package com.aptana.core.projects.templates;

public enum TemplateType {
	MKEY
}
