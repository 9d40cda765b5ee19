/*
 * Runs without LuckPerms under the default config, where player-tier fallback is on, so the
 * redemption still goes through.
 */
package com.weltenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FallbackTest {
	@Test
	void withoutLuckPermsThePlayerTierCapsApply(@TempDir Path dir) throws Exception {
		Host host = new Host(dir, "--no-luckperms");
		String printed = host.run("join alice", "ftbscrolls redeem alice claim 5");
		host.stop();
		assertEquals(5, Host.personal("alice").getExtraClaimChunks());
		// 15 is the base of 10 claims plus the 5 redeemed.
		assertTrue(printed.contains("your claim max is now 15 (ceiling 50)"), printed);
	}
}
