/*
 * Looks up a player's tier and ceilings: online players directly, offline ones by UUID through a
 * future.
 */
package com.weltenex.rank;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public interface RankResolver {
    boolean isAvailable();

    Optional<ResolvedRank> resolveOnline(ServerPlayer player);

    CompletableFuture<Optional<ResolvedRank>> resolveOffline(UUID playerId);
}
