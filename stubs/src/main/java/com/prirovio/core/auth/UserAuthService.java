// Stand-in for the sign-in service: signs in the account named by the system property
// prirovio.user.
package com.prirovio.core.auth;

public class UserAuthService {

	public static boolean relogin() {
		UserAuth.login(System.getProperty("prirovio.user"));
		return UserAuth.isLoginSucess();
	}
}
