// Stand-in for WindowBuilder's ResourceManager: images of bundle entries, cached.
package org.eclipse.wb.swt;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class ResourceManager {

	/**
	 * Cached images are never disposed here, while WindowBuilder's ResourceManager has a dispose()
	 * that frees them.
	 */
	private static Map<String, Image> images = new HashMap<String, Image>();

	public static Image getPluginImage(String symbolicName, String path) {
		String key = symbolicName + '/' + path;
		Image image = images.get(key);
		if (image == null) {
			URL url = FileLocator.find(Platform.getBundle(symbolicName), new Path(path), null);
			if (url == null) {
				return null;
			}
			image = ImageDescriptor.createFromURL(url).createImage();
			images.put(key, image);
		}
		return image;
	}
}
