/*
 * Declares a callback contract through which an implementing object is handed the project template
 * it should use.
 */
package com.prirovio.projects.core;

import com.aptana.core.projects.templates.IProjectTemplate;

public interface IProjectTempalteAware {
	void setProjectTemplate(IProjectTemplate projectTemplate);
}
