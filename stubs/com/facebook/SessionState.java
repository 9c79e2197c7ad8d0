// Stand-in for the Facebook SDK 3.0 session states (com.facebook.SessionState).
package com.facebook;

public enum SessionState {
	CREATED, CREATED_TOKEN_LOADED, OPENED, CLOSED
}
