/*
 * Grants a player's FTB Chunks team one more claim or force-load chunk per scroll and reports the
 * new limits in the action bar. apply needs the chunk manager loaded, fetches or creates the team
 * data, then dispatches on scroll type; false means nothing was granted.
 */
package com.weltenex.integration;

import com.weltenex.scroll.ScrollType;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class FtbChunksScrollService {
    private FtbChunksScrollService() {
    }

    public static boolean apply(ServerPlayer player, ScrollType type) {
        // Bails out before touching team data if the manager isn't loaded yet.
        if (!FTBChunksAPI.api().isManagerLoaded()) {
            player.displayClientMessage(Component.translatable("message.ftb_scrolls.ftb_not_ready"), true);
            return false;
        }
        ChunkTeamData teamData = FTBChunksAPI.api().getManager().getOrCreateData(player);
        return switch (type) {
            case CLAIM -> grantExtraClaims(player, teamData);
            case LOADING -> grantExtraForceLoads(player, teamData);
        };
    }

    @SuppressWarnings({"removal", "deprecation"})
    private static boolean grantExtraClaims(ServerPlayer player, ChunkTeamData teamData) {
        // Adds one to the stored extra, e.g. 2 becomes 3; the message then shows the max read
        // after the update and the new extra.
        int updated = teamData.getExtraClaimChunks() + 1;
        teamData.setExtraClaimChunks(updated);
        player.displayClientMessage(Component.translatable(
                "message.ftb_scrolls.claim_granted",
                teamData.getMaxClaimChunks(),
                updated
        ), true);
        return true;
    }

    @SuppressWarnings({"removal", "deprecation"})
    private static boolean grantExtraForceLoads(ServerPlayer player, ChunkTeamData teamData) {
        // Same one-step increment, for force-loaded chunks.
        int updated = teamData.getExtraForceLoadChunks() + 1;
        teamData.setExtraForceLoadChunks(updated);
        player.displayClientMessage(Component.translatable(
                "message.ftb_scrolls.loading_granted",
                teamData.getMaxForceLoadChunks(),
                updated
        ), true);
        return true;
    }
}
