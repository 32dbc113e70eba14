// Stand-in for the sign-in dialog: asks for a user name and signs in with it.
package com.prirovio.ui;

import com.prirovio.core.auth.UserAuth;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

public class UserLoginDialog extends InputDialog {

	public UserLoginDialog(Shell shell) {
		super(shell, "登录", "用户名：", "", null);
	}

	@Override
	protected void okPressed() {
		UserAuth.login(getText().getText());
		super.okPressed();
	}
}
