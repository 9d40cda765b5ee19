/*
 * Releases force-loads and claims that a team holds beyond its current FTB Chunks maxima.
 * Force-loads are trimmed before claims. Each pass sorts its chunks into removal order, newest
 * first, then releases them one at a time until the active count is within the limit. A chunk that
 * throws while being released is logged and skipped without lowering the count, so the pass moves
 * on to the next candidate. The result reports how many of each were removed.
 */
package com.weltenex.service;

import com.weltenex.WelteNexMod;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;

public final class ClaimTrimService {
    public TrimResult trimToCapacity(ChunkTeamData teamData, CommandSourceStack adminSource) {
        int removedForceLoads = trimForceLoads(teamData, adminSource);
        int removedClaims = trimClaims(teamData, adminSource);

        if (removedForceLoads > 0 || removedClaims > 0) {
            WelteNexMod.LOGGER.info(
                    "Trimmed {} force-loaded chunks and {} claims for team {}",
                    removedForceLoads,
                    removedClaims,
                    teamData.getTeam().getId()
            );
        }

        return new TrimResult(removedForceLoads, removedClaims);
    }

    private int trimForceLoads(ChunkTeamData teamData, CommandSourceStack adminSource) {
        int maxForceLoads = teamData.getMaxForceLoadChunks();
        // Only chunks that still report being force-loaded are counted, so the active count covers
        // just those.
        List<? extends ClaimedChunk> forceLoaded = teamData.getForceLoadedChunks().stream()
                .filter(ClaimedChunk::isForceLoaded)
                .sorted(FORCE_LOAD_REMOVAL_ORDER)
                .toList();

        int removed = 0;
        int active = forceLoaded.size();
        for (ClaimedChunk chunk : forceLoaded) {
            // For example, with 7 force-loads and a max of 5, the two newest are unloaded and the
            // loop stops once the count reaches 5.
            if (active <= maxForceLoads) {
                break;
            }
            try {
                chunk.unload(adminSource);
                removed++;
                active--;
            } catch (Throwable error) {
                WelteNexMod.LOGGER.error("Failed to disable force-load at {} for team {}",
                        chunk.getPos(), teamData.getTeam().getId(), error);
            }
        }

        return removed;
    }

    private int trimClaims(ChunkTeamData teamData, CommandSourceStack adminSource) {
        int maxClaims = teamData.getMaxClaimChunks();
        // Sorting happens on a copy, so the team's own collection is not reordered and is not the
        // list being iterated while chunks are unclaimed.
        List<? extends ClaimedChunk> claimed = new ArrayList<>(teamData.getClaimedChunks());
        claimed.sort(CLAIM_REMOVAL_ORDER);

        int removed = 0;
        int active = claimed.size();
        for (ClaimedChunk chunk : claimed) {
            if (active <= maxClaims) {
                break;
            }
            try {
                chunk.unclaim(adminSource, false);
                removed++;
                active--;
            } catch (Throwable error) {
                WelteNexMod.LOGGER.error("Failed to unclaim chunk at {} for team {}",
                        chunk.getPos(), teamData.getTeam().getId(), error);
            }
        }

        return removed;
    }

    /**
     * The most recently force-loaded chunks come first. Ties are broken by dimension id, then by
     * position, both descending, so removal order is fixed for a given set of chunks.
     */
    private static final Comparator<ClaimedChunk> FORCE_LOAD_REMOVAL_ORDER = Comparator
            .comparingLong(ClaimedChunk::getForceLoadedTime)
            .reversed()
            .thenComparing(chunk -> chunk.getPos().dimension().location().toString(), Comparator.reverseOrder())
            .thenComparing(ClaimedChunk::getPos, Comparator.reverseOrder());

    /**
     * Uses the same newest-first ordering as force-loads, keyed on claim time instead.
     */
    private static final Comparator<ClaimedChunk> CLAIM_REMOVAL_ORDER = Comparator
            .comparingLong(ClaimedChunk::getTimeClaimed)
            .reversed()
            .thenComparing(chunk -> chunk.getPos().dimension().location().toString(), Comparator.reverseOrder())
            .thenComparing(ClaimedChunk::getPos, Comparator.reverseOrder());

    public record TrimResult(int removedForceLoads, int removedClaims) {
    }
}
