// Stand-in for FTB Chunks' data of a team: extras, maxima (base + extra; a party's is the largest of its members'), claims and force-loads.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftbteams.api.Team;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;
import java.util.function.ToIntFunction;

public class ChunkTeamData {
    private final ClaimedChunkManager manager;
    private final Team team;
    private final Set<UUID> partyMembers;
    private int extraClaimChunks;
    private int extraForceLoadChunks;

    ChunkTeamData(ClaimedChunkManager manager, Team team, Set<UUID> partyMembers) {
        this.manager = manager;
        this.team = team;
        this.partyMembers = partyMembers;
    }

    ClaimedChunkManager getManager() {
        return manager;
    }

    Set<UUID> getPartyMembers() {
        return partyMembers;
    }

    public Team getTeam() {
        return team;
    }

    public int getExtraClaimChunks() {
        return extraClaimChunks;
    }

    public void setExtraClaimChunks(int extraClaimChunks) {
        this.extraClaimChunks = extraClaimChunks;
    }

    public int getExtraForceLoadChunks() {
        return extraForceLoadChunks;
    }

    public void setExtraForceLoadChunks(int extraForceLoadChunks) {
        this.extraForceLoadChunks = extraForceLoadChunks;
    }

    public int getMaxClaimChunks() {
        return max(manager.baseClaims() + extraClaimChunks, ChunkTeamData::getMaxClaimChunks);
    }

    public int getMaxForceLoadChunks() {
        return max(manager.baseForceLoads() + extraForceLoadChunks, ChunkTeamData::getMaxForceLoadChunks);
    }

    private int max(int personalMax, ToIntFunction<ChunkTeamData> memberMax) {
        if (partyMembers == null) {
            return personalMax;
        }
        return partyMembers.stream().mapToInt(member -> memberMax.applyAsInt(manager.personal(member))).max().orElse(0);
    }

    public Collection<ClaimedChunk> getClaimedChunks() {
        return manager.chunks().stream().filter(chunk -> chunk.getTeamData() == this).toList();
    }

    public Collection<ClaimedChunk> getForceLoadedChunks() {
        return getClaimedChunks().stream().filter(ClaimedChunk::isForceLoaded).toList();
    }
}
