// Stand-in for the Facebook SDK 3.0 login screen (com.facebook.LoginActivity).
// Session starts it for a result when no token is cached. It asks nothing: it answers
// RESULT_OK at once, signing in the user of facebook-user.json.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);
		finish();
	}
}
