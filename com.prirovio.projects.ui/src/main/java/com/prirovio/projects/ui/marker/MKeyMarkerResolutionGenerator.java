/*
 * Offers quick fixes for markers whose "type" attribute equals "appid". hasResolutions reports
 * whether such a fix exists. getResolutions builds one AppidMarkerResolution seeded with the
 * project's appid from ProjectUtils, and other markers get no fixes.
 */
package com.prirovio.projects.ui.marker;

import com.prirovio.core.utils.ProjectUtils;
import com.prirovio.projects.ui.marker.resolution.AppidMarkerResolution;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator2;

public class MKeyMarkerResolutionGenerator implements IMarkerResolutionGenerator2 {

	@Override
	public IMarkerResolution[] getResolutions(IMarker marker) {

		IProject project = marker.getResource().getProject();
		// The appid is looked up before the attribute is checked, so the lookup happens even for
		// markers that get no fix.
		String appid = ProjectUtils.getAppid(project);

		List<IMarkerResolution> resolutions = new ArrayList<IMarkerResolution>();
		try {
			Object key = marker.getAttribute("type");
			if ("appid".equals(key)) {
				resolutions.add(new AppidMarkerResolution(appid));
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}

		// Yields an empty array, not null, when the marker does not match or its attribute cannot
		// be read.
		return resolutions.toArray(new IMarkerResolution[resolutions.size()]);
	}

	@Override
	public boolean hasResolutions(IMarker marker) {
		try {
			Object key = marker.getAttribute("type");
			if (!"appid".equals(key)) {
				return false;
			}
		} catch (CoreException e) {
			e.printStackTrace();
			// A failure to read the attribute is reported as having no fix.
			return false;
		}
		return true;
	}

}
