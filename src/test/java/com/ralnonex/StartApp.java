package com.ralnonex;

import android.provider.CallLog;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

/**
 * The app's start (README): Robolectric, the host, creates the application and the launcher,
 * runs the main looper on for start.millis (default 6 s), then prints the screen reached with its
 * visible text and saves its picture as target/start.png. Left out of the test run.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		standin.AppServerStandIn.start();
		standin.AdNetworkServer.start(80);
		System.setProperty("com.elnerio.android.lib.SERVER_URL", standin.PaymentServer.start());
		// the phone book and call log
		standin.ContactsStandIn contacts = Robolectric.setupContentProvider(standin.ContactsStandIn.class, ContactsContract.AUTHORITY);
		ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, contacts);
		AppHost host = new AppHost().launch().run(Long.getLong("start.millis", 6000));
		System.out.println("Screen: " + (host.current() == null ? "none, the app has closed"
				: host.current().getClass().getName() + (host.dialog() != null ? ", with a dialog" : "")));
		if (host.current() != null) {
			System.out.println(host.visibleText());
			File picture = new File("target/start.png");
			host.savePicture(picture);
			System.out.println("Picture: " + picture.getPath());
		}
	}
}
