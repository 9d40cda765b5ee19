/*
 * Brings a player's FTB Chunks extra claims and force-loads in line with their resolved rank and
 * their redeemed scrolls, then trims any chunks beyond the new limits. syncOnline resolves the
 * rank and loads the redeemed counts, kept per player or per team according to the capacity scope.
 * It can clamp those counts to the rank ceilings, derives the effective extras from FTB's base
 * allowance, writes them to FTB Chunks, trims, stores the data and returns a snapshot.
 * sendCapsReport turns such a snapshot into chat lines. A missing dependency, an unresolved rank
 * or a failed write ends the sync with an empty result.
 */
package com.weltenex.service;

import com.weltenex.WelteNexMod;
import com.weltenex.config.CapacityScope;
import com.weltenex.config.ScrollCapConfig;
import com.weltenex.data.PlayerScrollData;
import com.weltenex.data.PlayerScrollDataStore;
import com.weltenex.rank.RankResolution;
import com.weltenex.rank.RankResolver;
import com.weltenex.rank.ResolvedRank;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class CapSyncService {
    private final ScrollCapConfig config;
    private final RankResolver rankResolver;
    private final FtbChunksCapacityService capacityService;
    private final ClaimTrimService trimService;

    public CapSyncService(
            ScrollCapConfig config,
            RankResolver rankResolver,
            FtbChunksCapacityService capacityService,
            ClaimTrimService trimService
    ) {
        this.config = config;
        this.rankResolver = rankResolver;
        this.capacityService = capacityService;
        this.trimService = trimService;
    }

    public Optional<SyncSnapshot> syncOnline(ServerPlayer player) {
        if (!capacityService.isReady()) {
            WelteNexMod.LOGGER.warn("Cap sync skipped for {} because FTB Chunks is unavailable", player.getGameProfile().getName());
            return Optional.empty();
        }

        Optional<ResolvedRank> rankOptional = RankResolution.resolveOnline(rankResolver, player, config);
        // An unresolved rank stops the sync before any stored data is read or changed.
        if (rankOptional.isEmpty()) {
            return Optional.empty();
        }

        ResolvedRank rank = rankOptional.get();
        ServerLevel level = player.serverLevel();
        PlayerScrollDataStore store = PlayerScrollDataStore.get(level);
        UUID storageId = storageId(player);
        PlayerScrollData data = store.getOrCreate(storageId);

        // When enabled, redeemed counts above the current ceilings are lowered for good: 12
        // redeemed claims with a ceiling of 8 become 8. The data is written back with store.set
        // only after both FTB updates succeed.
        if (config.deleteRedeemedOnDemotion()) {
            data.setRedeemedClaims(Math.min(data.redeemedClaims(), rank.claimCeiling()));
            data.setRedeemedForceLoads(Math.min(data.redeemedForceLoads(), rank.forceCeiling()));
        }

        Optional<ChunkTeamData> personalOptional = capacityService.personalChunkData(player);
        if (personalOptional.isEmpty()) {
            return Optional.empty();
        }

        ChunkTeamData personal = personalOptional.get();
        // The base allowance is FTB's max minus the extras currently applied, floored at 0. For
        // example, a max of 30 with 10 extras gives a base of 20, so the extras from an earlier
        // sync are not counted twice.
        int baseClaims = Math.max(0, personal.getMaxClaimChunks() - personal.getExtraClaimChunks());
        int baseForceLoads = Math.max(0, personal.getMaxForceLoadChunks() - personal.getExtraForceLoadChunks());
        int effectiveClaims = ScrollCeilingCalculator.effectiveExtras(data.redeemedClaims(), baseClaims, rank.claimCeiling());
        int effectiveForceLoads = ScrollCeilingCalculator.effectiveExtras(data.redeemedForceLoads(), baseForceLoads, rank.forceCeiling());

        MinecraftServer server = level.getServer();
        // The calls short-circuit: if the claim update fails, force-loads are not attempted. If
        // claims succeed but force-loads fail, the new claim extras stay in place and the sync
        // still returns empty.
        if (!capacityService.setExtraClaims(server, player, effectiveClaims)
                || !capacityService.setExtraForceLoads(server, player, effectiveForceLoads)) {
            return Optional.empty();
        }

        // Trimming runs only after both extras are written, so it compares the active chunk data
        // against the updated maxima.
        trimService.trimToCapacity(capacityService.activeChunkData(player), capacityService.adminSource(server));

        store.set(storageId, data);
        SyncSnapshot snapshot = new SyncSnapshot(
                storageId,
                rank,
                data,
                effectiveClaims,
                effectiveForceLoads,
                personal.getMaxClaimChunks(),
                personal.getMaxForceLoadChunks()
        );

        WelteNexMod.LOGGER.info(
                "Synced scroll caps for {}: tier={}, streamer={}, redeemedClaims={}, effectiveClaims={}, redeemedForceLoads={}, effectiveForceLoads={}",
                player.getGameProfile().getName(),
                rank.tier(),
                rank.streamer(),
                data.redeemedClaims(),
                effectiveClaims,
                data.redeemedForceLoads(),
                effectiveForceLoads
        );
        return Optional.of(snapshot);
    }

    /**
     * With TEAM scope, every member of one FTB team shares a single record keyed by the team id,
     * so redemptions are pooled. Any other scope keys the record by the player's own UUID.
     */
    public UUID storageId(ServerPlayer player) {
        if (config.capacityScope() == CapacityScope.TEAM) {
            return capacityService.teamData(player).getTeam().getId();
        }
        return player.getUUID();
    }

    /**
     * Reads only the given snapshot and does not resolve the rank or sync again, so the report
     * shows the state at the time that snapshot was taken.
     */
    public void sendCapsReport(ServerPlayer sender, SyncSnapshot snapshot, String targetName) {
        ResolvedRank rank = snapshot.rank();
        PlayerScrollData data = snapshot.data();

        sender.sendSystemMessage(Component.literal("Scroll caps for " + targetName + ":"));
        sender.sendSystemMessage(Component.literal("  tier: " + rank.tier().name().toLowerCase()));
        sender.sendSystemMessage(Component.literal("  streamer: " + rank.streamer()));
        sender.sendSystemMessage(Component.literal("  base claim ceiling: " + rank.baseClaimCeiling()));
        sender.sendSystemMessage(Component.literal("  streamer claim bonus: " + rank.streamerClaimBonus()));
        sender.sendSystemMessage(Component.literal("  final claim ceiling: " + rank.claimCeiling()));
        sender.sendSystemMessage(Component.literal("  redeemed claims: " + data.redeemedClaims()));
        sender.sendSystemMessage(Component.literal("  effective claims: " + snapshot.effectiveClaims()));
        sender.sendSystemMessage(Component.literal("  ftb max claims: " + snapshot.currentMaxClaims()));
        // Remaining room compares FTB's reported max with the final ceiling through
        // ScrollCeilingCalculator.remainingCapacity; the force-load line below does the same for
        // force-loads.
        sender.sendSystemMessage(Component.literal("  remaining claim room: " + ScrollCeilingCalculator.remainingCapacity(snapshot.currentMaxClaims(), rank.claimCeiling())));
        sender.sendSystemMessage(Component.literal("  base force ceiling: " + rank.baseForceCeiling()));
        sender.sendSystemMessage(Component.literal("  streamer force bonus: " + rank.streamerForceBonus()));
        sender.sendSystemMessage(Component.literal("  final force ceiling: " + rank.forceCeiling()));
        sender.sendSystemMessage(Component.literal("  redeemed force-loads: " + data.redeemedForceLoads()));
        sender.sendSystemMessage(Component.literal("  effective force-loads: " + snapshot.effectiveForceLoads()));
        sender.sendSystemMessage(Component.literal("  ftb max force-loads: " + snapshot.currentMaxForceLoads()));
        sender.sendSystemMessage(Component.literal("  remaining force-load room: " + ScrollCeilingCalculator.remainingCapacity(snapshot.currentMaxForceLoads(), rank.forceCeiling())));
    }

    /**
     * Holds the result of one sync: the storage key, the resolved rank, the redeemed data, the
     * effective extras that were written and FTB's claim and force-load maxima.
     */
    public record SyncSnapshot(
            UUID storageId,
            ResolvedRank rank,
            PlayerScrollData data,
            int effectiveClaims,
            int effectiveForceLoads,
            int currentMaxClaims,
            int currentMaxForceLoads
    ) {
    }
}
