/*
 * Reads the scroll cap settings from a TOML file under the game config directory and turns them
 * into an immutable value object, first writing any missing key with its default and comment.
 * load() creates the folder, loads the file if it exists, fills defaults and saves. It then reads
 * the per-tier caps, streamer bonuses, capacity scope, demotion and fallback flags and LuckPerms
 * names. The testing factories build the same object in memory with a fixed scope and fixed names,
 * without touching any file.
 */
package com.weltenex.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.weltenex.WelteNexMod;
import com.weltenex.rank.PaidTier;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

public final class ScrollCapConfig {
	private static final String CONFIG_FILE = "ftb_scrolls/scroll_caps.toml";

	/**
	 * Per-tier claim and force-load ceilings; load fills player, member, premium and elite, while
	 * the testing factories keep whatever map they are given.
	 */
	private final Map<PaidTier, TierCapValues> tierCaps;
	private final int streamerClaimBonus;
	private final int streamerForceBonus;
	private final CapacityScope capacityScope;
	private final LuckPermsMapping luckPermsMapping;
	private final boolean deleteRedeemedOnDemotion;
	private final boolean fallbackToPlayerTier;

	private ScrollCapConfig(
			Map<PaidTier, TierCapValues> tierCaps,
			int streamerClaimBonus,
			int streamerForceBonus,
			CapacityScope capacityScope,
			LuckPermsMapping luckPermsMapping,
			boolean deleteRedeemedOnDemotion,
			boolean fallbackToPlayerTier
	) {
		// Map.copyOf gives an unmodifiable copy and throws on null keys or values, so later
		// changes to the caller's map do not reach the config.
		this.tierCaps = Map.copyOf(tierCaps);
		this.streamerClaimBonus = streamerClaimBonus;
		this.streamerForceBonus = streamerForceBonus;
		this.capacityScope = capacityScope;
		this.luckPermsMapping = luckPermsMapping;
		this.deleteRedeemedOnDemotion = deleteRedeemedOnDemotion;
		this.fallbackToPlayerTier = fallbackToPlayerTier;
	}

	public static ScrollCapConfig load() {
		Path path = FMLPaths.CONFIGDIR.get().resolve(CONFIG_FILE);

		// The parent folder is created first so that save can write the file into a fresh config
		// directory; a failure here becomes an unchecked error that stops loading.
		try {
			Path parent = path.getParent();
			if (parent != null) {
				Files.createDirectories(parent);
			}
		} catch (IOException error) {
			throw new IllegalStateException("Failed to create config directory for " + path, error);
		}

		CommentedFileConfig config = CommentedFileConfig.builder(path).sync().build();

		try {
			// On a first run there is no file, so loading is skipped and the empty config is
			// filled entirely from defaults.
			if (Files.exists(path)) {
				config.load();
			}
			// Defaults are added only for absent keys, so edited values survive; saving afterwards
			// writes the completed file back with its comments, so every key shows up for editing.
			ensureDefaults(config);
			config.save();

			// ensureDefaults has already put every key, so the fallback numbers passed here only
			// repeat the written defaults and the value in the file wins. A negative value in the
			// file throws here and aborts load.
			Map<PaidTier, TierCapValues> tierCaps = new EnumMap<>(PaidTier.class);
			tierCaps.put(PaidTier.PLAYER, readTier(config, "player", 50, 10));
			tierCaps.put(PaidTier.MEMBER, readTier(config, "member", 75, 10));
			tierCaps.put(PaidTier.PREMIUM, readTier(config, "premium", 100, 15));
			tierCaps.put(PaidTier.ELITE, readTier(config, "elite", 150, 25));

			int streamerClaimBonus = requireNonNegative(config, "streamerBonus.claimScrolls", 10);
			int streamerForceBonus = requireNonNegative(config, "streamerBonus.forceLoadScrolls", 0);

			// An unset scope reads as PLAYER; how other strings map is decided by
			// CapacityScope.fromString.
			CapacityScope scope = CapacityScope.fromString(config.getOrElse("capacityScope", "PLAYER"));
			boolean deleteRedeemed = config.getOrElse("deleteRedeemedOnDemotion", false);
			boolean fallbackToPlayerTier = config.getOrElse("integration.fallbackToPlayerTier", true);

			LuckPermsMapping mapping = new LuckPermsMapping(
					config.getOrElse("luckperms.eliteGroup", "elite"),
					config.getOrElse("luckperms.premiumGroup", "premium"),
					config.getOrElse("luckperms.memberGroup", "member"),
					config.getOrElse("luckperms.streamerGroup", "streamer"),
					config.getOrElse("luckperms.elitePermission", "weltenex.tier.elite"),
					config.getOrElse("luckperms.premiumPermission", "weltenex.tier.premium"),
					config.getOrElse("luckperms.memberPermission", "weltenex.tier.member"),
					config.getOrElse("luckperms.streamerPermission", "weltenex.streamer")
			);

			WelteNexMod.LOGGER.info("Loaded scroll cap config from {}", path);
			return new ScrollCapConfig(
					tierCaps,
					streamerClaimBonus,
					streamerForceBonus,
					scope,
					mapping,
					deleteRedeemed,
					fallbackToPlayerTier
			);
		} finally {
			// Runs both on success and when reading throws, so the file config is closed either
			// way.
			config.close();
		}
	}

	private static void ensureDefaults(CommentedFileConfig config) {
		putDefaultTier(config, "player", 50, 10);
		putDefaultTier(config, "member", 75, 10);
		putDefaultTier(config, "premium", 100, 15);
		putDefaultTier(config, "elite", 150, 25);

		setDefault(config, "streamerBonus.claimScrolls", 10, "Additional claim scroll ceiling when the streamer LuckPerms group is present.");
		setDefault(config, "streamerBonus.forceLoadScrolls", 0, "Additional force-load scroll ceiling when the streamer LuckPerms group is present.");
		setDefault(config, "capacityScope", "PLAYER", "PLAYER tracks redeemed scrolls per player; TEAM pools redeemed scrolls on the FTB team.");
		setDefault(config, "deleteRedeemedOnDemotion", false, "When false, redeemed totals are preserved and only active usable capacity is clamped.");
		setDefault(config, "integration.fallbackToPlayerTier", true, "When true, use player-tier caps if LuckPerms is missing or rank resolution fails.");
		setDefault(config, "luckperms.eliteGroup", "elite", "LuckPerms group name for elite tier.");
		setDefault(config, "luckperms.premiumGroup", "premium", "LuckPerms group name for premium tier.");
		setDefault(config, "luckperms.memberGroup", "member", "LuckPerms group name for member tier.");
		setDefault(config, "luckperms.streamerGroup", "streamer", "LuckPerms group name for streamer modifier.");
		setDefault(config, "luckperms.elitePermission", "weltenex.tier.elite", "Marker permission for elite tier. Grant this on any LuckPerms group to map that tier.");
		setDefault(config, "luckperms.premiumPermission", "weltenex.tier.premium", "Marker permission for premium tier. Grant this on any LuckPerms group to map that tier.");
		setDefault(config, "luckperms.memberPermission", "weltenex.tier.member", "Marker permission for member tier. Grant this on any LuckPerms group to map that tier.");
		setDefault(config, "luckperms.streamerPermission", "weltenex.streamer", "Marker permission for streamer bonus. Grant this on any LuckPerms group to enable the bonus.");
	}

	private static void putDefaultTier(CommentedFileConfig config, String tier, int claims, int forceLoads) {
		setDefault(config, tier + ".maxClaimScrolls", claims, "Maximum redeemable claim scrolls for the " + tier + " tier.");
		setDefault(config, tier + ".maxForceLoadScrolls", forceLoads, "Maximum redeemable force-load scrolls for the " + tier + " tier.");
	}

	/**
	 * A comment is set only together with a newly added key, so existing entries keep whatever
	 * comment they already have.
	 */
	private static void setDefault(CommentedFileConfig config, String path, Object value, String comment) {
		if (!config.contains(path)) {
			config.set(path, value);
			config.setComment(path, comment);
		}
	}

	private static TierCapValues readTier(CommentedConfig config, String tier, int defaultClaims, int defaultForce) {
		int claims = requireNonNegative(config, tier + ".maxClaimScrolls", defaultClaims);
		int force = requireNonNegative(config, tier + ".maxForceLoadScrolls", defaultForce);
		return new TierCapValues(claims, force);
	}

	/**
	 * Returns the file's integer, or the default when the key is absent. Zero is accepted, while
	 * for example -5 for elite.maxClaimScrolls fails with a message naming that path.
	 */
	private static int requireNonNegative(CommentedConfig config, String path, int defaultValue) {
		int value = config.getIntOrElse(path, defaultValue);
		if (value < 0) {
			throw new IllegalArgumentException("Config value " + path + " must be non-negative, got " + value);
		}
		return value;
	}

	/**
	 * Falls back to the PLAYER entry when the tier is not in the map. For instance, a testing map
	 * holding only PLAYER with 50 and 10 returns 50 and 10 for ELITE. If PLAYER is missing too,
	 * the result is null.
	 */
	public TierCapValues tierCaps(PaidTier tier) {
		return tierCaps.getOrDefault(tier, tierCaps.get(PaidTier.PLAYER));
	}

	public int streamerClaimBonus() {
		return streamerClaimBonus;
	}

	public int streamerForceBonus() {
		return streamerForceBonus;
	}

	public CapacityScope capacityScope() {
		return capacityScope;
	}

	public LuckPermsMapping luckPermsMapping() {
		return luckPermsMapping;
	}

	public boolean deleteRedeemedOnDemotion() {
		return deleteRedeemedOnDemotion;
	}

	public boolean fallbackToPlayerTier() {
		return fallbackToPlayerTier;
	}

	/**
	 * Test factory that keeps fallback to the player tier switched on; see the four-argument
	 * overload.
	 */
	public static ScrollCapConfig testing(
			Map<PaidTier, TierCapValues> tierCaps,
			int streamerClaimBonus,
			int streamerForceBonus
	) {
		return testing(tierCaps, streamerClaimBonus, streamerForceBonus, true);
	}

	/**
	 * Builds a config with no file access, using PLAYER scope, the same LuckPerms names as the
	 * file defaults, and deleteRedeemedOnDemotion off.
	 */
	public static ScrollCapConfig testing(
			Map<PaidTier, TierCapValues> tierCaps,
			int streamerClaimBonus,
			int streamerForceBonus,
			boolean fallbackToPlayerTier
	) {
		return new ScrollCapConfig(
				tierCaps,
				streamerClaimBonus,
				streamerForceBonus,
				CapacityScope.PLAYER,
				new LuckPermsMapping("elite", "premium", "member", "streamer", "weltenex.tier.elite", "weltenex.tier.premium", "weltenex.tier.member", "weltenex.streamer"),
				false,
				fallbackToPlayerTier
		);
	}

	/**
	 * Group names and marker permission nodes from the luckperms section, with one group and one
	 * permission each for elite, premium, member and the streamer bonus.
	 */
	public record LuckPermsMapping(
			String eliteGroup,
			String premiumGroup,
			String memberGroup,
			String streamerGroup,
			String elitePermission,
			String premiumPermission,
			String memberPermission,
			String streamerPermission
	) {
	}
}
