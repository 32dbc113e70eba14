// Stand-in for Aptana's projects plug-in: the activator of the stand-in bundle, and the
// templates contributed to its extension point com.prirovio.stubs.projectTemplates.
package com.aptana.projects;

import com.aptana.core.projects.templates.IProjectTemplate;
import com.aptana.core.projects.templates.TemplateType;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class ProjectsPlugin extends Plugin {

	private static ProjectsPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public static ProjectsPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the plug-in itself, unlike Aptana, whose getTemplatesManager gives a separate
	 * ProjectTemplatesManager.
	 */
	public ProjectsPlugin getTemplatesManager() {
		return this;
	}

	public List<IProjectTemplate> getTemplates(TemplateType type) {
		List<IProjectTemplate> templates = new ArrayList<IProjectTemplate>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("com.prirovio.stubs.projectTemplates")) { //$NON-NLS-1$
			if (type.name().equals(element.getAttribute("type"))) { //$NON-NLS-1$
				templates.add(new Template(element));
			}
		}
		return templates;
	}

	private static class Template implements IProjectTemplate {
		private final IConfigurationElement element;
		private final Bundle bundle;

		Template(IConfigurationElement element) {
			this.element = element;
			this.bundle = Platform.getBundle(element.getContributor().getName());
		}

		public String getDisplayName() {
			return element.getAttribute("name"); //$NON-NLS-1$
		}

		public String getDescription() {
			return element.getAttribute("description"); //$NON-NLS-1$
		}

		public URL getIconURL() {
			return FileLocator.find(bundle, new Path(element.getAttribute("icon")), null); //$NON-NLS-1$
		}

		public int getPriority() {
			return Integer.parseInt(element.getAttribute("priority")); //$NON-NLS-1$
		}

		public Map<String, URL> getFiles() {
			String location = new Path(element.getAttribute("location")).makeAbsolute().addTrailingSeparator().toString(); //$NON-NLS-1$
			Map<String, URL> files = new LinkedHashMap<String, URL>();
			Enumeration<URL> entries = bundle.findEntries(location, "*", true); //$NON-NLS-1$
			while (entries != null && entries.hasMoreElements()) {
				URL url = entries.nextElement();
				String path = url.getPath();
				if (!path.endsWith("/")) { //$NON-NLS-1$
					files.put(path.substring(location.length()), url);
				}
			}
			return files;
		}
	}
}
