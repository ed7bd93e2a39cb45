/* Stand-in for the Facebook SDK's FacebookError. */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
