/*
 * Stand-in for the Facebook SDK's Graph API response, handed to a request's callback.
 */
package com.facebook;

/**
 * Has no error or graph object here, unlike the SDK's Response.
 */
public class Response {

	Response() {
	}
}
