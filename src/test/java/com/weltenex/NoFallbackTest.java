/*
 * With fallbackToPlayerTier off and no LuckPerms, no rank resolves, so the redemption must grant
 * no extra chunks and tell the player why on the action bar.
 */
package com.weltenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NoFallbackTest {
	@Test
	void withoutLuckPermsOrFallbackNothingIsGranted(@TempDir Path dir) throws Exception {
		Host.config(dir, "[integration]\nfallbackToPlayerTier = false\n");
		Host host = new Host(dir, "--no-luckperms");
		String printed = host.run("join alice", "ftbscrolls redeem alice claim 5");
		host.stop();
		assertEquals(0, Host.personal("alice").getExtraClaimChunks());
		assertTrue(printed.contains("[alice actionbar] Your rank could not be resolved"), printed);
	}
}
