package com.elnerio.android.lib.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ralnonex.HostRunner;

@RunWith(HostRunner.class)
public class CipherUtilsTest {

	@Test
	public void theSymmetricKeyDecryptsWhatItEncrypted() throws Exception {
		String encrypted = CipherUtils.encrypt("4111111111111111", "server-key");

		assertNotEquals("4111111111111111", encrypted);
		assertEquals("4111111111111111", CipherUtils.decrypt(encrypted, "server-key"));
		try {
			assertNotEquals("4111111111111111", CipherUtils.decrypt(encrypted, "other-key"));
		} catch (CheckoutException expected) {
			// a wrong key mostly fails on the padding
		}
	}

	@Test
	public void noPinOrKeyGivesNoValue() throws Exception {
		// The requests send a missing PIN as no field at all.
		assertNull(CipherUtils.hashPin(null));
		assertNull(CipherUtils.encrypt("app key", null));
	}
}
