// Stand-in for the IDE's WorkspaceUtil: a user's code folder lies under the folder named by the
// system property prirovio.codedir; without it there is none.
package com.aptana.core.util;

import java.io.File;

public class WorkspaceUtil {

	public static String getCodeDir(String user) {
		String base = System.getProperty("prirovio.codedir");
		if (StringUtil.isEmpty(base) || StringUtil.isEmpty(user)) {
			return null;
		}
		return base + File.separator + user;
	}
}
