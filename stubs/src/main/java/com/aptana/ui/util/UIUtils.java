// Stand-in for Aptana's UIUtils: the active shell.
package com.aptana.ui.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class UIUtils {

	public static Shell getActiveShell() {
		Shell shell = Display.getDefault().getActiveShell();
		if (shell == null) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			shell = window == null ? null : window.getShell();
		}
		return shell;
	}
}
