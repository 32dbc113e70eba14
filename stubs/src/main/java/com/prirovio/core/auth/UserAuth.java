// Stand-in for the sign-in service's client state: who is signed in; nothing is checked.
package com.prirovio.core.auth;

public class UserAuth {

	private static String username = null;

	public static boolean isLoginSucess() {
		return username != null;
	}

	public static String getUsername() {
		return username;
	}

	public static void login(String user) {
		username = (user == null || user.isEmpty()) ? null : user;
	}
}
