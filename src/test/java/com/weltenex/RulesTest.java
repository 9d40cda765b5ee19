/*
 * Calls ScrollCeilingCalculator and PlayerScrollDataStore directly, without Host, to pin down
 * ceiling sums, the clamp on effective extras, the redemption check and the loading of saved
 * counts.
 */
package com.weltenex;

import static com.weltenex.service.ScrollCeilingCalculator.canRedeemScroll;
import static com.weltenex.service.ScrollCeilingCalculator.effectiveExtras;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltenex.config.ScrollCapConfig;
import com.weltenex.config.TierCapValues;
import com.weltenex.data.PlayerScrollData;
import com.weltenex.data.PlayerScrollDataStore;
import com.weltenex.rank.PaidTier;
import com.weltenex.service.ScrollCeilingCalculator;

import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules underneath, on paths the other tests do not take.
 */
class RulesTest {
	@Test
	void ceilingsAddTheStreamerBonusOnlyForStreamers() {
		// The two ints act as the claim and force streamer bonuses, 10 and 2, as the sums below
		// show.
		ScrollCapConfig config = ScrollCapConfig.testing(Map.of(PaidTier.PLAYER, new TierCapValues(50, 10)), 10, 2);
		// ELITE has no caps of its own here, so it gets the PLAYER caps.
		assertEquals(60, ScrollCeilingCalculator.resolve(PaidTier.ELITE, true, config).claimCeiling());
		// 12 is the force ceiling of 10 plus the force bonus of 2.
		assertEquals(12, ScrollCeilingCalculator.resolve(PaidTier.ELITE, true, config).forceCeiling());
		assertEquals(50, ScrollCeilingCalculator.resolve(PaidTier.PLAYER, false, config).claimCeiling());
	}

	@Test
	void extrasStayBetweenZeroAndTheRoomAboveTheBase() {
		// The room is 20 minus 8, so 12 of the 30 redeemed take effect; a negative count, or a
		// base of 25 above the ceiling of 20, gives 0.
		assertEquals(12, effectiveExtras(30, 8, 20));
		assertEquals(0, effectiveExtras(-5, 8, 20));
		assertEquals(0, effectiveExtras(5, 25, 20));
	}

	@Test
	void aScrollNeedsRoomInTheRedeemedTotalAndTheLiveMax() {
		assertTrue(canRedeemScroll(5, 10, 5, 20));
		// Raising only the first argument to 16, or only the second to 18, turns the passing case
		// into a refusal.
		assertFalse(canRedeemScroll(16, 10, 5, 20));
		assertFalse(canRedeemScroll(5, 18, 5, 20));
		// Inputs at Integer.MAX_VALUE must still be refused.
		assertFalse(canRedeemScroll(Integer.MAX_VALUE, 0, 1, Integer.MAX_VALUE));
	}

	@Test
	void savedEntriesWhoseKeyIsNoUuidAreSkipped(@TempDir Path dir) throws Exception {
		UUID player = UUID.randomUUID();
		CompoundTag counts = new CompoundTag();
		counts.put("redeemedClaims", new IntTag(3));
		counts.put("redeemedForceLoads", new IntTag(4));
		CompoundTag saved = new CompoundTag();
		saved.put("not-a-uuid", counts);
		saved.put(player.toString(), counts);
		// Written before the server is built, so the store finds it when loading.
		try (DataOutputStream output = new DataOutputStream(Files.newOutputStream(dir.resolve("ftb_scrolls_player_data.dat")))) {
			saved.write(output);
		}
		Map<UUID, PlayerScrollData> loaded = PlayerScrollDataStore.get(new MinecraftServer(dir, System.out).overworld()).snapshot();
		// Both keys hold the same counts, but only the UUID key survives the load.
		assertEquals(1, loaded.size());
		assertEquals(4, loaded.get(player).redeemedForceLoads());
	}
}
