/*
 * Stand-in for the Facebook SDK's exception for a sign-in that the user declined.
 */
package com.facebook;

/**
 * Extends RuntimeException directly here, unlike the SDK, where it is a FacebookException.
 */
public class FacebookOperationCanceledException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
