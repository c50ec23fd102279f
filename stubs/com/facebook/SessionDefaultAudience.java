/*
 * Stand-in for the Facebook SDK's default audience of published posts.
 */
package com.facebook;

public enum SessionDefaultAudience {
	/**
	 * Only FRIENDS here; the SDK also has NONE, ONLY_ME and EVERYONE.
	 */
	FRIENDS
}
