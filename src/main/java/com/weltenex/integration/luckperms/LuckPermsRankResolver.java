/*
 * Maps a player's LuckPerms groups and permissions to a paid tier and a streamer flag. It then
 * passes both to ScrollCeilingCalculator to get the resolved claim and force-load ceilings. Online
 * lookups use the user LuckPerms already holds in memory or block until it is loaded, while
 * offline lookups chain onto LuckPerms' asynchronous user load. Both paths query with the user's
 * current context options, falling back to non-contextual ones, and take group and permission
 * names from the configured LuckPerms mapping. When the API cannot be obtained, the resolver
 * reports itself unavailable and resolves nothing.
 */
package com.weltenex.integration.luckperms;

import com.weltenex.WelteNexMod;
import com.weltenex.config.ScrollCapConfig;
import com.weltenex.rank.PaidTier;
import com.weltenex.rank.RankResolver;
import com.weltenex.rank.ResolvedRank;
import com.weltenex.service.ScrollCeilingCalculator;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.query.QueryOptions;
import net.minecraft.server.level.ServerPlayer;

public final class LuckPermsRankResolver implements RankResolver {
    private final ScrollCapConfig config;

    public LuckPermsRankResolver(ScrollCapConfig config) {
        this.config = config;
    }

    /**
     * The provider is fetched on every call, so availability is checked each time rather than
     * cached. IllegalStateException covers an API that is not loaded yet, and LinkageError covers
     * classes that fail to link at runtime.
     */
    public Optional<LuckPerms> luckPerms() {
        try {
            return Optional.of(LuckPermsProvider.get());
        } catch (IllegalStateException | LinkageError error) {
            WelteNexMod.LOGGER.warn("LuckPerms API unavailable: {}", error.toString());
            return Optional.empty();
        }
    }

    @Override
    public boolean isAvailable() {
        return luckPerms().isPresent();
    }

    @Override
    public Optional<ResolvedRank> resolveOnline(ServerPlayer player) {
        try {
            // The non-contextual options passed here are only a fallback; resolveUser replaces
            // them with the user's context options when the context manager supplies them.
            return luckPerms().flatMap(lp -> resolveUser(lp, player.getUUID(), QueryOptions.nonContextual()));
        } catch (LinkageError error) {
            WelteNexMod.LOGGER.warn("LuckPerms rank resolution failed for {}: {}", player.getGameProfile().getName(), error.toString());
            return Optional.empty();
        }
    }

    @Override
    public CompletableFuture<Optional<ResolvedRank>> resolveOffline(UUID playerId) {
        Optional<LuckPerms> lpOptional = luckPerms();
        if (lpOptional.isEmpty()) {
            return CompletableFuture.completedFuture(Optional.empty());
        }
        LuckPerms lp = lpOptional.get();
        // thenApply runs the resolution once the load completes, on the completing thread. A
        // failed load surfaces as an exceptionally completed future rather than as an empty
        // Optional.
        return lp.getUserManager().loadUser(playerId).thenApply(user -> resolveUser(lp, user));
    }

    private Optional<ResolvedRank> resolveUser(LuckPerms lp, UUID playerId, QueryOptions options) {
        User user = loadUser(lp, playerId);
        if (user == null) {
            return Optional.empty();
        }

        QueryOptions resolvedOptions = lp.getContextManager().getQueryOptions(user).orElse(options);
        return resolveFromUser(user, resolvedOptions);
    }

    private Optional<ResolvedRank> resolveUser(LuckPerms lp, User user) {
        QueryOptions options = lp.getContextManager().getQueryOptions(user).orElse(QueryOptions.nonContextual());
        return resolveFromUser(user, options);
    }

    /**
     * Prefers the user already in memory; otherwise join blocks the caller until LuckPerms loads
     * it. join wraps a load failure in a RuntimeException, so that failure is logged and turns
     * into null, which resolveUser then reports as an empty result.
     */
    private User loadUser(LuckPerms lp, UUID playerId) {
        User user = lp.getUserManager().getUser(playerId);
        if (user != null) {
            return user;
        }

        try {
            return lp.getUserManager().loadUser(playerId).join();
        } catch (RuntimeException error) {
            WelteNexMod.LOGGER.warn("Failed to load LuckPerms user {}: {}", playerId, error.toString());
            return null;
        }
    }

    private Optional<ResolvedRank> resolveFromUser(User user, QueryOptions options) {
        ScrollCapConfig.LuckPermsMapping mapping = config.luckPermsMapping();
        PaidTier tier = resolveTier(user, options, mapping);
        boolean streamer = hasStreamer(user, options, mapping);
        return Optional.of(ScrollCeilingCalculator.resolve(tier, streamer, config));
    }

    /**
     * The tier starts at PLAYER, and each configured group, then each configured permission, is
     * merged into the running result with PaidTier.highest. A null or blank name in the mapping is
     * skipped, so it can never match.
     */
    private PaidTier resolveTier(User user, QueryOptions options, ScrollCapConfig.LuckPermsMapping mapping) {
        PaidTier tier = PaidTier.PLAYER;
        tier = applyGroupTier(user, options, mapping.eliteGroup(), PaidTier.ELITE, tier);
        tier = applyGroupTier(user, options, mapping.premiumGroup(), PaidTier.PREMIUM, tier);
        tier = applyGroupTier(user, options, mapping.memberGroup(), PaidTier.MEMBER, tier);
        tier = applyPermissionTier(user, options, mapping.elitePermission(), PaidTier.ELITE, tier);
        tier = applyPermissionTier(user, options, mapping.premiumPermission(), PaidTier.PREMIUM, tier);
        tier = applyPermissionTier(user, options, mapping.memberPermission(), PaidTier.MEMBER, tier);
        return tier;
    }

    private PaidTier applyGroupTier(User user, QueryOptions options, String groupName, PaidTier candidate, PaidTier current) {
        if (groupName == null || groupName.isBlank()) {
            return current;
        }
        return hasInheritedGroup(user, options, groupName) ? PaidTier.highest(current, candidate) : current;
    }

    private PaidTier applyPermissionTier(User user, QueryOptions options, String permission, PaidTier candidate, PaidTier current) {
        if (permission == null || permission.isBlank()) {
            return current;
        }
        return hasPermission(user, options, permission) ? PaidTier.highest(current, candidate) : current;
    }

    /**
     * The group check runs first and returns early. The permission is consulted only when the
     * streamer group is unset, blank or not inherited.
     */
    private boolean hasStreamer(User user, QueryOptions options, ScrollCapConfig.LuckPermsMapping mapping) {
        if (mapping.streamerGroup() != null && !mapping.streamerGroup().isBlank()
                && hasInheritedGroup(user, options, mapping.streamerGroup())) {
            return true;
        }

        return mapping.streamerPermission() != null && !mapping.streamerPermission().isBlank()
                && hasPermission(user, options, mapping.streamerPermission());
    }

    /**
     * Compares names case-insensitively, so a configured "Elite" matches a group named "elite"
     * anywhere in the user's inherited groups.
     */
    private boolean hasInheritedGroup(User user, QueryOptions options, String groupName) {
        return user.getInheritedGroups(options).stream()
                .map(Group::getName)
                .anyMatch(name -> name.equalsIgnoreCase(groupName));
    }

    private boolean hasPermission(User user, QueryOptions options, String permission) {
        CachedPermissionData permissions = user.getCachedData().getPermissionData(options);
        // asBoolean treats an undefined permission as false, so only a permission that resolves to
        // true counts.
        return permissions.checkPermission(permission).asBoolean();
    }
}
