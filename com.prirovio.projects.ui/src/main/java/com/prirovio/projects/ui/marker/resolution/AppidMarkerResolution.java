/*
 * Quick fix that holds the appid it was built with. run writes that appid into manifest.json of
 * the project that owns the marker's resource, then deletes the marker. The label shows the appid.
 */
package com.prirovio.projects.ui.marker.resolution;

import com.prirovio.projects.ui.utils.MKeyConfigUtils;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IMarkerResolution;

/**
 * 将项目的appid写入manifest.json，并删除标记
 */
public class AppidMarkerResolution implements IMarkerResolution {

	private String appid;

	public AppidMarkerResolution(String appid) {
		this.appid = appid;
	}

	public String getLabel() {
		return "将appid " + appid + " 写入manifest.json";
	}

	public void run(IMarker marker) {
		try {
			// The file is found through the marker's project, whichever resource in it carries the
			// marker.
			MKeyConfigUtils.setAppid(marker.getResource().getProject().getFile("manifest.json"), appid); //$NON-NLS-1$
			// Deleted only after the write succeeds; if a CoreException is thrown, the marker
			// stays.
			marker.delete();
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
}
