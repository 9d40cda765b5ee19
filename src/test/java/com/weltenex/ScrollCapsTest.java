/*
 * Runs the mod end to end on a fresh Host per test with the default config. The numbers below rest
 * on defaults these cases show: a player starts at 10 claims and 2 force loads, under player-tier
 * ceilings of 50 and 10. Claims are made at increasing z, so the highest z left marks the newest
 * surviving claim.
 */
package com.weltenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.weltenex.data.PlayerScrollDataStore;
import com.weltenex.integration.FtbChunksScrollService;
import com.weltenex.rank.PaidTier;
import com.weltenex.scroll.ScrollType;
import com.weltenex.service.ClaimTrimService;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;

import java.nio.file.Path;
import java.util.stream.IntStream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/**
 * The mod with the default config, each case started from the console lines a user types.
 */
class ScrollCapsTest {
	@TempDir
	Path dir;
	Host host;

	/**
	 * Each case gets its own server and temp folder, so no redeemed counts carry over.
	 */
	@BeforeEach
	void start() throws Exception {
		host = new Host(dir);
	}

	@AfterEach
	void stop() throws Exception {
		host.stop();
	}

	private static String[] claims(String player, int count) {
		return IntStream.range(0, count).mapToObj(z -> "as " + player + " ftbchunks claim 0 " + z).toArray(String[]::new);
	}

	private static int newestClaim(String player) {
		return Host.personal(player).getClaimedChunks().stream().mapToInt(chunk -> chunk.getPos().z()).max().orElse(-1);
	}

	@Test
	void rankTakesTheHighestTierAndAddsTheStreamerBonus() {
		// Premium by group outranks member by permission node, so the tier is premium; op lets
		// alice run sync herself.
		String report = host.run("lp creategroup premium", "lp creategroup streamer", "join alice", "op alice",
				"lp user alice parent add premium", "lp user alice permission set weltenex.tier.member",
				"lp user alice parent add streamer", "as alice ftbscrolls sync alice");
		assertTrue(report.contains("[alice]   tier: premium"), report);
		assertTrue(report.contains("[alice]   streamer: true"), report);
		assertTrue(report.contains("[alice]   final claim ceiling: 110"), report);
		assertTrue(report.contains("[alice]   final force ceiling: 15"), report);
	}

	@Test
	void loginSetsExtrasFromRedeemedCountsThenTrimsNewestClaims() {
		// Extras of 2 raise the max to 12, so all 12 claims below succeed.
		host.run("join alice", "ftbchunks admin extra_claim_chunks alice set 2");
		host.run(claims("alice", 12));
		// Posted by hand to rerun the login handling for a player already online: 0 redeemed sets
		// the extras to 0, the max falls to 10, and the claims at z 10 and 11 go.
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(Host.player("alice")));
		assertEquals(0, Host.personal("alice").getExtraClaimChunks());
		assertEquals(10, Host.personal("alice").getClaimedChunks().size());
		assertEquals(9, newestClaim("alice"));
	}

	@Test
	void claimScrollsRaiseTheMaxWithinTheCeiling() {
		// 5 fits, giving 15; 36 is refused since 15 + 36 passes 50, leaving 35; 0 is refused
		// outright.
		String printed = host.run("join alice", "ftbscrolls redeem alice claim 5", "ftbscrolls redeem alice claim 36", "ftbscrolls redeem alice claim 0");
		assertEquals(15, Host.personal("alice").getMaxClaimChunks());
		assertTrue(printed.contains("[alice actionbar] Claim scrolls redeemed: your claim max is now 15 (ceiling 50)."), printed);
		assertTrue(printed.contains("[alice actionbar] Claim scroll refused: your claim max is 15 of a ceiling of 50 (35 left)."), printed);
		assertTrue(printed.contains("Refused 0 claim scroll(s) for alice"), printed);
	}

	@Test
	void loadingScrollsRaiseTheForceLoadMaxWithinTheCeiling() {
		// 3 gives a max of 5; 6 is refused as 5 + 6 passes the ceiling of 10; 0 is refused.
		String printed = host.run("join alice", "ftbscrolls redeem alice loading 3", "ftbscrolls redeem alice loading 6", "ftbscrolls redeem alice loading 0");
		assertEquals(5, Host.personal("alice").getMaxForceLoadChunks());
		assertTrue(printed.contains("[alice actionbar] Force-load scrolls redeemed: your force-load max is now 5 (ceiling 10)."), printed);
		assertTrue(printed.contains("[alice actionbar] Force-load scroll refused: your force-load max is 5 of a ceiling of 10 (5 left)."), printed);
		assertTrue(printed.contains("Refused 0 loading scroll(s) for alice"), printed);
	}

	@Test
	void syncReportsTheCapsToTheOperator() {
		// The room is the ceiling of 50 minus the FTB max of 15.
		String report = host.run("join alice", "op alice", "ftbscrolls redeem alice claim 5", "as alice ftbscrolls sync alice");
		assertTrue(report.contains("[alice]   redeemed claims: 5\n[alice]   effective claims: 5\n[alice]   ftb max claims: 15\n[alice]   remaining claim room: 35"), report);
	}

	@Test
	void demotionLowersTheExtrasAndTrimsTheNewestClaims() {
		// Member accepts 45, so 55 claims fit: the base of 10 plus 45.
		host.run("lp creategroup member", "join alice", "lp user alice parent add member", "ftbscrolls redeem alice claim 45");
		host.run(claims("alice", 55));
		// Back at player tier, the extras drop to 50 - 10 = 40 and the 5 newest claims, z 50 to
		// 54, are removed.
		host.run("lp user alice parent remove member");
		assertEquals(40, Host.personal("alice").getExtraClaimChunks());
		assertEquals(50, Host.personal("alice").getClaimedChunks().size());
		assertEquals(49, newestClaim("alice"));
		// The redeemed 45 was kept, so promotion restores it; compare DemotionClampTest, which
		// deletes on demotion.
		host.run("lp user alice parent add member");
		assertEquals(45, Host.personal("alice").getExtraClaimChunks());
	}

	@Test
	void startupWarnsAboutMissingConfiguredGroups() {
		String printed = host.run();
		assertTrue(printed.contains("LuckPerms group 'streamer' configured for the streamer bonus does not exist"), printed);
	}

	@Test
	void redeemedCountsSurviveARestart() throws Exception {
		host.run("join alice", "ftbscrolls redeem alice claim 5");
		host.stop();
		// Same folder, so the saved count of 5 is applied when alice rejoins.
		host = new Host(dir);
		host.run("join alice");
		assertEquals(5, Host.personal("alice").getExtraClaimChunks());
	}

	@Test
	void aRedemptionWhoseSyncFailsIsNotCounted() {
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		// Not in the player list, so FTB Chunks' admin command cannot reach this player.
		ServerPlayer ghost = new ServerPlayer(server.overworld(), new GameProfile(StandInServer.offlineId("ghost"), "ghost"));
		FTBChunksAPI.api().getManager().getOrCreateData(ghost);
		assertFalse(ScrollServices.get().redemptionService().redeem(ghost, ScrollType.CLAIM, 5));
		// The refused redemption leaves the stored count at 0.
		assertEquals(0, PlayerScrollDataStore.get(server.overworld()).getOrCreate(ghost.getUUID()).redeemedClaims());
		assertTrue(host.run().contains("[ghost actionbar] FTB Chunks is not ready"));
	}

	@Test
	void publicCallsAddOneChunkAndResolveOfflineRanks() {
		host.run("join alice", "lp creategroup member", "lp user bob parent add member");
		// apply adds a single chunk, taking the max from 10 to 11.
		assertTrue(FtbChunksScrollService.apply(Host.player("alice"), ScrollType.CLAIM));
		assertEquals(11, Host.personal("alice").getMaxClaimChunks());
		// bob never joins, so his member tier comes from the offline lookup.
		assertEquals(PaidTier.MEMBER, ScrollServices.get().rankResolver().resolveOffline(StandInServer.offlineId("bob")).join().orElseThrow().tier());
	}

	@Test
	void trimmingRemovesNewestForceLoadsBeforeClaimsAndStopsAtTheMax() {
		// Extras of 2 and 1 allow 12 claims and 3 force loads, at z 9, 10 and 11; setting both
		// back to 0 leaves maxes of 10 and 2.
		host.run("join alice", "ftbchunks admin extra_claim_chunks alice set 2", "ftbchunks admin extra_force_load_chunks alice set 1");
		host.run(claims("alice", 12));
		host.run("as alice ftbchunks load 0 9", "as alice ftbchunks load 0 10", "as alice ftbchunks load 0 11",
				"ftbchunks admin extra_claim_chunks alice set 0", "ftbchunks admin extra_force_load_chunks alice set 0");
		ClaimTrimService.TrimResult result = new ClaimTrimService().trimToCapacity(Host.personal("alice"),
				ScrollServices.get().capacityService().adminSource(ServerLifecycleHooks.getCurrentServer()));
		// One force load, the newest at z 11, is released first, then the claims at z 10 and 11;
		// the load at z 10 goes with its claim, leaving only z 9.
		assertEquals(new ClaimTrimService.TrimResult(1, 2), result);
		assertEquals(9, newestClaim("alice"));
		assertEquals(1, Host.personal("alice").getForceLoadedChunks().size());
	}
}
