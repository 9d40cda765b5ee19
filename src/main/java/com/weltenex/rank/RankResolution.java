package com.weltenex.rank;

import com.weltenex.WelteNexMod;
import com.weltenex.config.ScrollCapConfig;
import com.weltenex.service.ScrollCeilingCalculator;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

public final class RankResolution {
    private RankResolution() {
    }

    /**
     * The resolver's rank when it is available and gives one; otherwise player-tier caps when the
     * config allows that fallback, else empty.
     */
    public static Optional<ResolvedRank> resolveOnline(RankResolver resolver, ServerPlayer player, ScrollCapConfig config) {
        if (resolver.isAvailable()) {
            Optional<ResolvedRank> rank = resolver.resolveOnline(player);
            if (rank.isPresent()) {
                return rank;
            }
        }
        if (config.fallbackToPlayerTier()) {
            return Optional.of(ScrollCeilingCalculator.resolve(PaidTier.PLAYER, false, config));
        }
        WelteNexMod.LOGGER.warn("Rank of {} could not be resolved and player-tier fallback is disabled", player.getGameProfile().getName());
        return Optional.empty();
    }
}
