package com.weltenex.rank;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

/**
 * Used when LuckPerms is not loaded: resolves nobody, so callers fall back as configured.
 */
public final class UnavailableRankResolver implements RankResolver {
    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public Optional<ResolvedRank> resolveOnline(ServerPlayer player) {
        return Optional.empty();
    }

    @Override
    public CompletableFuture<Optional<ResolvedRank>> resolveOffline(UUID playerId) {
        return CompletableFuture.completedFuture(Optional.empty());
    }
}
