/*
 * Checks deleteRedeemedOnDemotion: a demotion lowers the stored redeemed count itself, not just
 * the live extras, so promoting again gives 50 rather than the 60 first redeemed.
 */
package com.weltenex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DemotionClampTest {
	@Test
	void demotionClampsRedeemedCountsForGood(@TempDir Path dir) throws Exception {
		// The configured name differs in case from the LuckPerms group, and still matches it.
		Host.config(dir, "deleteRedeemedOnDemotion = true\n[luckperms]\nmemberGroup = \"Member\"\n");
		Host host = new Host(dir);
		host.run("lp creategroup member", "join alice", "lp user alice parent add member", "ftbscrolls redeem alice claim 60");
		assertEquals(60, Host.personal("alice").getExtraClaimChunks());
		host.run("lp user alice parent remove member");
		// 40 is the player-tier ceiling of 50 minus the base of 10 claims.
		assertEquals(40, Host.personal("alice").getExtraClaimChunks());
		host.run("lp user alice parent add member");
		host.stop();
		assertEquals(50, Host.personal("alice").getExtraClaimChunks());
	}
}
