// Stand-in for Aptana's EclipseUtil: the instance preference scope.
package com.aptana.core.util;

import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class EclipseUtil {

	public static IScopeContext instanceScope() {
		return InstanceScope.INSTANCE;
	}
}
