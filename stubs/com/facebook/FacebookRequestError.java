// Stand-in for the Facebook SDK 3.0 Graph API error (com.facebook.FacebookRequestError).
package com.facebook;

public final class FacebookRequestError {

	private final String errorType;
	private final String errorMessage;

	FacebookRequestError(String errorType, String errorMessage) {
		this.errorType = errorType;
		this.errorMessage = errorMessage;
	}

	public String getErrorType() {
		return errorType;
	}

	@Override
	public String toString() {
		return "{FacebookRequestError: " + errorType + ": " + errorMessage + "}";
	}
}
