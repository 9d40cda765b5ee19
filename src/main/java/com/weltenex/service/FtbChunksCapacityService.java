/*
 * Wraps FTB Chunks access for scroll capacity. It checks whether the chunk manager is loaded,
 * looks up a player's personal or active team chunk data, and applies extra claim or force-load
 * chunk counts. Extras are written by running the FTB Chunks admin command through the server's
 * dispatcher with an elevated, silent source. The result is then read back from the player's
 * personal data to confirm the value stuck. When readiness fails, the setters return false and
 * personal lookups return empty; the config only decides which data teamData prefers.
 */
package com.weltenex.service;

import com.weltenex.WelteNexMod;
import com.weltenex.config.CapacityScope;
import com.weltenex.config.ScrollCapConfig;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;

import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class FtbChunksCapacityService {
    private final ScrollCapConfig config;

    public FtbChunksCapacityService(ScrollCapConfig config) {
        this.config = config;
    }

    /**
     * Any Throwable from the API call is logged and reported as not ready, so callers get false or
     * empty instead of an exception.
     */
    public boolean isReady() {
        try {
            return FTBChunksAPI.api().isManagerLoaded();
        } catch (Throwable error) {
            WelteNexMod.LOGGER.error("Failed to query FTB Chunks readiness", error);
            return false;
        }
    }

    /**
     * Unlike personalChunkData, this does no readiness check, so callers reaching it must accept
     * whatever the manager does when it is not loaded.
     */
    public ChunkTeamData activeChunkData(ServerPlayer player) {
        return FTBChunksAPI.api().getManager().getOrCreateData(player);
    }

    public Optional<ChunkTeamData> personalChunkData(ServerPlayer player) {
        if (!isReady()) {
            return Optional.empty();
        }
        // ofNullable turns a missing personal profile into an empty Optional, which callers treat
        // the same as FTB Chunks not being ready.
        return Optional.ofNullable(FTBChunksAPI.api().getManager().getPersonalData(player.getUUID()));
    }

    public ChunkTeamData teamData(ServerPlayer player) {
        // TEAM scope uses the player's active team data. Any other scope prefers personal data and
        // falls back to active data when FTB Chunks is not ready or no personal profile exists.
        if (config.capacityScope() == CapacityScope.TEAM) {
            return activeChunkData(player);
        }
        return personalChunkData(player).orElseGet(() -> activeChunkData(player));
    }

    public boolean setExtraClaims(ServerPlayer player, int effectiveClaims) {
        return setExtraClaims(player.serverLevel().getServer(), player, effectiveClaims);
    }

    public boolean setExtraClaims(MinecraftServer server, ServerPlayer player, int effectiveClaims) {
        if (!isReady()) {
            WelteNexMod.LOGGER.warn("FTB Chunks not ready while setting extra claims for {}", player.getGameProfile().getName());
            return false;
        }

        // Negative inputs are clamped, so -3 is sent as "set 0", and the same clamped value is
        // what verification expects.
        int value = Math.max(0, effectiveClaims);
        if (!runAdminCommand(server, "ftbchunks admin extra_claim_chunks " + player.getGameProfile().getName() + " set " + value)) {
            return false;
        }

        // The command only proves dispatch, so success is decided by reading the personal claim
        // extra back.
        return verifyPersonalExtra(player, value, true);
    }

    public boolean setExtraForceLoads(ServerPlayer player, int effectiveForceLoads) {
        return setExtraForceLoads(player.serverLevel().getServer(), player, effectiveForceLoads);
    }

    public boolean setExtraForceLoads(MinecraftServer server, ServerPlayer player, int effectiveForceLoads) {
        if (!isReady()) {
            WelteNexMod.LOGGER.warn("FTB Chunks not ready while setting extra force loads for {}", player.getGameProfile().getName());
            return false;
        }

        int value = Math.max(0, effectiveForceLoads);
        if (!runAdminCommand(server, "ftbchunks admin extra_force_load_chunks " + player.getGameProfile().getName() + " set " + value)) {
            return false;
        }

        // Verification checks the force-load extra field instead of the claim field.
        return verifyPersonalExtra(player, value, false);
    }

    public CommandSourceStack adminSource(MinecraftServer server) {
        // Level 4 is the top operator permission level. Suppressed output keeps command feedback
        // from being sent back to this source.
        return server.createCommandSourceStack().withPermission(4).withSuppressedOutput();
    }

    private boolean verifyPersonalExtra(ServerPlayer player, int expectedValue, boolean claims) {
        Optional<ChunkTeamData> personalOptional = personalChunkData(player);
        if (personalOptional.isEmpty()) {
            WelteNexMod.LOGGER.warn("Personal FTB Chunks profile missing after apply for {}", player.getGameProfile().getName());
            return false;
        }

        ChunkTeamData personal = personalOptional.get();
        // The claims flag picks which extra field is compared, matching the command that was just
        // run.
        int applied = claims ? personal.getExtraClaimChunks() : personal.getExtraForceLoadChunks();
        if (applied != expectedValue) {
            WelteNexMod.LOGGER.warn("Personal {} extra mismatch for {}: expected {}, got {}",
                    claims ? "claim" : "force-load",
                    player.getGameProfile().getName(),
                    expectedValue,
                    applied);
            return false;
        }

        // The logged active max comes from active team data, which can differ from the personal
        // data that was verified.
        WelteNexMod.LOGGER.debug("Applied personal scroll {} capacity for {}: extra={}, activeMax={}",
                claims ? "claim" : "force-load",
                player.getGameProfile().getName(),
                applied,
                claims ? activeChunkData(player).getMaxClaimChunks() : activeChunkData(player).getMaxForceLoadChunks());
        return true;
    }

    private boolean runAdminCommand(MinecraftServer server, String command) {
        try {
            // Command parse or execution failures may be reported to the source rather than
            // thrown. A true result only means the command was dispatched, which is why callers
            // verify afterwards.
            server.getCommands().performPrefixedCommand(adminSource(server), command);
            return true;
        } catch (Throwable commandError) {
            WelteNexMod.LOGGER.error("FTB Chunks admin command failed for '{}'", command, commandError);
            return false;
        }
    }
}
