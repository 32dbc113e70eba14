// Stand-in for the toolbar control that shows the sign-in state; the stand-in shows none.
package com.prirovio.ui;

public class HomeControlContribution {

	public static void updateStatus() {
	}
}
