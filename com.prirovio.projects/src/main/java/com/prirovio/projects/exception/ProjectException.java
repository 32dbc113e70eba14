/*
 * Checked exception carrying only a message, thrown when applying for an appid fails.
 */
package com.prirovio.projects.exception;

public class ProjectException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProjectException(String message) {
		super(message);
	}
}
