/*
 * Declares a class with no members; Eclipse warnings about restricted API access are suppressed on
 * it.
 */
package com.prirovio.projects.validator;

@SuppressWarnings("restriction")
public class MKeyProjectValidator {
}
