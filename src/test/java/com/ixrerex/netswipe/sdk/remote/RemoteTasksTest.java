package com.ixrerex.netswipe.sdk.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.enums.HttpOcrRequestStatus;
import com.ixrerex.netswipe.sdk.enums.RemoteCallState;
import com.ralnonex.AppHost;
import com.ralnonex.HostRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The backoffice checks of a captured card. Their addresses are hidden behind StringDecoder, which
 * decodes nothing, so each request is built and handed to the HTTP client without a host, and
 * fails there through the task's own error path.
 */
@RunWith(HostRunner.class)
public class RemoteTasksTest {

	private final List<Exception> errors = new ArrayList<Exception>();
	private RemoteManager manager;

	@Before
	public void setUp() {
		// runs the tasks' background work at once
		new AppHost();
		manager = new RemoteManager(RuntimeEnvironment.getApplication(), "token", "secret", new byte[] {1, 2, 3}, new RemoteCallback() {
			@Override
			public void onCardInformation(NetswipeCardInformation cardInformation) {
				throw new AssertionError("no backoffice answers");
			}

			@Override
			public void onPollResult(int nrOfProgressEvents, HttpOcrRequestStatus status, NetswipeCardInformation cardInformation) {
				throw new AssertionError("no backoffice answers");
			}

			@Override
			public void onError(Exception e) {
				errors.add(e);
			}
		});
	}

	@Test
	public void eachCheckFailsThroughItsErrorPath() {
		run(new LoadBalancerTask(manager));
		assertEquals(1, errors.size());
		run(new ClientLoginTask(manager));
		assertEquals(RemoteCallState.CLIENT_LOGIN_CALL_PENDING, manager.state);
		run(new OcrScanTask(manager));
		assertEquals(RemoteCallState.INITIATE_OCR_SCAN_CALL_PENDING, manager.state);
		assertEquals(3, errors.size());
		for (Exception e : errors) {
			assertEquals("Target host is null", e.getMessage());
		}
	}

	@Test
	public void aFailedCheckStartsNoFurtherOne() {
		manager.start();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, errors.size());
		// the login never began
		assertNull(manager.state);
		assertEquals(2, manager.taskQueue.size());
	}

	@Test
	public void aStoppedReadingReportsNoError() {
		manager.stop();
		run(new LoadBalancerTask(manager));
		run(new ClientLoginTask(manager));
		run(new OcrScanTask(manager));
		assertTrue(errors.isEmpty());
	}

	private static void run(android.os.AsyncTask<Void, Void, Boolean> task) {
		task.execute();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
