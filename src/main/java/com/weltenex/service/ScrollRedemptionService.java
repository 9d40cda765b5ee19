/*
 * Handles a player using a claim or force-load scroll. It resolves the player's rank to get
 * ceilings and loads the scroll counters from the world store under the sync service's storage id.
 * It then checks both the redeemed count and the current personal FTB Chunks maximum against the
 * ceiling. On success it increments and saves the counter, then asks CapSyncService to push
 * capacities. If that sync yields no snapshot, the old counter is restored and saved again. Each
 * exit after the amount check shows an action-bar message, and the return value says whether the
 * scroll was accepted.
 */
package com.weltenex.service;

import com.weltenex.WelteNexMod;
import com.weltenex.config.ScrollCapConfig;
import com.weltenex.data.PlayerScrollData;
import com.weltenex.data.PlayerScrollDataStore;
import com.weltenex.rank.RankResolution;
import com.weltenex.rank.RankResolver;
import com.weltenex.rank.ResolvedRank;
import com.weltenex.scroll.ScrollType;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class ScrollRedemptionService {
    private final ScrollCapConfig config;
    private final RankResolver rankResolver;
    private final CapSyncService capSyncService;
    private final FtbChunksCapacityService capacityService;

    public ScrollRedemptionService(
            ScrollCapConfig config,
            RankResolver rankResolver,
            CapSyncService capSyncService,
            FtbChunksCapacityService capacityService
    ) {
        this.config = config;
        this.rankResolver = rankResolver;
        this.capSyncService = capSyncService;
        this.capacityService = capacityService;
    }

    public boolean redeem(ServerPlayer player, ScrollType type, int scrollAmount) {
        // Non-positive amounts are rejected before any lookup and without a message.
        if (scrollAmount <= 0) {
            return false;
        }

        Optional<ResolvedRank> rankOptional = RankResolution.resolveOnline(rankResolver, player, config);
        if (rankOptional.isEmpty()) {
            // The true flag shows the message on the action bar instead of in chat.
            player.displayClientMessage(Component.translatable("message.ftb_scrolls.rank_unresolved"), true);
            return false;
        }

        ResolvedRank rank = rankOptional.get();

        PlayerScrollDataStore store = PlayerScrollDataStore.get(player.serverLevel());
        // Counters are keyed by CapSyncService.storageId rather than read straight from the
        // player's UUID.
        UUID storageId = capSyncService.storageId(player);
        PlayerScrollData data = store.getOrCreate(storageId);

        // The switch expression must cover every ScrollType, so adding a constant requires a new
        // case here.
        return switch (type) {
            case CLAIM -> redeemClaim(player, store, storageId, data, rank, scrollAmount);
            case LOADING -> redeemForceLoad(player, store, storageId, data, rank, scrollAmount);
        };
    }

    private boolean redeemClaim(ServerPlayer player, PlayerScrollDataStore store, UUID storageId, PlayerScrollData data, ResolvedRank rank, int scrollAmount) {
        int redeemed = data.redeemedClaims();
        int ceiling = rank.claimCeiling();

        // Redemption needs the personal profile for its live maximum. If FTB Chunks is not ready
        // or the profile is missing, the player sees the not-ready message.
        Optional<ChunkTeamData> personalOptional = capacityService.personalChunkData(player);
        if (personalOptional.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.ftb_scrolls.ftb_not_ready"), true);
            return false;
        }

        int currentMax = personalOptional.get().getMaxClaimChunks();

        // Example with ceiling 15: redeemed 4, currentMax 12, amount 2 passes because 6 and 14 are
        // both within 15. With currentMax 14 it fails, since 16 exceeds 15, and the player is told
        // 1 remains.
        if (!ScrollCeilingCalculator.canRedeemScroll(redeemed, currentMax, scrollAmount, ceiling)) {
            int remaining = ScrollCeilingCalculator.remainingCapacity(currentMax, ceiling);
            player.displayClientMessage(
                Component.translatable("message.ftb_scrolls.claim_rejected", currentMax, ceiling, remaining),
                true);
            WelteNexMod.LOGGER.info("Rejected claim scroll redemption for {}: currentMax={}, redeemed={}, ceiling={}, amount={}",
                player.getGameProfile().getName(), currentMax, redeemed, ceiling, scrollAmount);
            return false;
        }

        try {
            // An ArithmeticException from the increment is reported as overflow, and nothing has
            // been saved at that point.
            data.incrementClaims(scrollAmount);
        } catch (ArithmeticException overflow) {
            player.displayClientMessage(Component.translatable("message.ftb_scrolls.overflow"), true);
            return false;
        }

        // The new count is saved before syncing. The local redeemed still holds the old count so
        // it can be restored below.
        store.set(storageId, data);

        Optional<CapSyncService.SyncSnapshot> snapshot = capSyncService.syncOnline(player);
        if (snapshot.isEmpty()) {
            // An empty snapshot means the sync did not take effect, so the saved counter is rolled
            // back to its value from before this call.
            data.setRedeemedClaims(redeemed);
            store.set(storageId, data);
            player.displayClientMessage(Component.translatable("message.ftb_scrolls.ftb_not_ready"), true);
            return false;
        }

        // The maximum is re-read after the sync. If the personal profile is gone, the
        // pre-redemption maximum is shown instead.
        int newMax = capacityService.personalChunkData(player).map(ChunkTeamData::getMaxClaimChunks).orElse(currentMax);
        player.displayClientMessage(
                Component.translatable("message.ftb_scrolls.claim_granted", newMax, ceiling),
                true);
        return true;
    }

    /**
     * Same steps as redeemClaim, but using the force-load counter, forceCeiling, the max
     * force-load chunks and the loading_* message keys.
     */
    private boolean redeemForceLoad(ServerPlayer player, PlayerScrollDataStore store, UUID storageId, PlayerScrollData data, ResolvedRank rank, int scrollAmount) {
        int redeemed = data.redeemedForceLoads();
        int ceiling = rank.forceCeiling();

        Optional<ChunkTeamData> personalOptional = capacityService.personalChunkData(player);
        if (personalOptional.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.ftb_scrolls.ftb_not_ready"), true);
            return false;
        }

        int currentMax = personalOptional.get().getMaxForceLoadChunks();

        if (!ScrollCeilingCalculator.canRedeemScroll(redeemed, currentMax, scrollAmount, ceiling)) {
            int remaining = ScrollCeilingCalculator.remainingCapacity(currentMax, ceiling);
            player.displayClientMessage(
                Component.translatable("message.ftb_scrolls.loading_rejected", currentMax, ceiling, remaining),
                true);
            WelteNexMod.LOGGER.info("Rejected force-load scroll redemption for {}: currentMax={}, redeemed={}, ceiling={}, amount={}",
                player.getGameProfile().getName(), currentMax, redeemed, ceiling, scrollAmount);
            return false;
        }

        try {
            // Overflow here also leaves the store untouched, because the save happens only after
            // the increment succeeds.
            data.incrementForceLoads(scrollAmount);
        } catch (ArithmeticException overflow) {
            player.displayClientMessage(Component.translatable("message.ftb_scrolls.overflow"), true);
            return false;
        }

        store.set(storageId, data);

        Optional<CapSyncService.SyncSnapshot> snapshot = capSyncService.syncOnline(player);
        if (snapshot.isEmpty()) {
            // This restores the force-load count captured before the increment, undoing the
            // earlier save.
            data.setRedeemedForceLoads(redeemed);
            store.set(storageId, data);
            player.displayClientMessage(Component.translatable("message.ftb_scrolls.ftb_not_ready"), true);
            return false;
        }

        // The displayed value falls back to the pre-redemption force-load maximum when personal
        // data cannot be read again.
        int newMax = capacityService.personalChunkData(player).map(ChunkTeamData::getMaxForceLoadChunks).orElse(currentMax);
        player.displayClientMessage(
                Component.translatable("message.ftb_scrolls.loading_granted", newMax, ceiling),
                true);
        return true;
    }
}
