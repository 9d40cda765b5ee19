/*
 * With team scope, bob joins alice's party and both redemptions feed one count: bob's extras show
 * the shared 6, while alice's still show the 5 from her own redemption.
 */
package com.weltenex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TeamScopeTest {
	@Test
	void partyMembersShareRedeemedCounts(@TempDir Path dir) throws Exception {
		Host.config(dir, "capacityScope = \"team\"\n");
		Host host = new Host(dir);
		host.run("join alice", "join bob", "as bob ftbteams party join alice", "ftbscrolls redeem alice claim 5", "ftbscrolls redeem bob claim 1");
		host.stop();
		assertEquals(5, Host.personal("alice").getExtraClaimChunks());
		assertEquals(6, Host.personal("bob").getExtraClaimChunks());
	}
}
