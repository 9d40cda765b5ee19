// Stand-in for an FTB Chunks claim: its team, position, claim time and force-load time (0 when not force-loaded).
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import net.minecraft.commands.CommandSourceStack;

public class ClaimedChunk {
    private final ChunkTeamData teamData;
    private final ChunkDimPos pos;
    private final long timeClaimed;
    private long forceLoadedTime;

    ClaimedChunk(ChunkTeamData teamData, ChunkDimPos pos, long timeClaimed) {
        this.teamData = teamData;
        this.pos = pos;
        this.timeClaimed = timeClaimed;
    }

    ChunkTeamData getTeamData() {
        return teamData;
    }

    void forceLoad(long time) {
        forceLoadedTime = time;
    }

    public ChunkDimPos getPos() {
        return pos;
    }

    public long getTimeClaimed() {
        return timeClaimed;
    }

    public long getForceLoadedTime() {
        return forceLoadedTime;
    }

    public boolean isForceLoaded() {
        return forceLoadedTime > 0;
    }

    /**
     * Only the stored time changes, and the source is ignored; FTB Chunks also releases the
     * chunk's force-load in the world.
     */
    public void unload(CommandSourceStack source) {
        forceLoadedTime = 0;
    }

    public void unclaim(CommandSourceStack source, boolean sync) {
        teamData.getManager().remove(this);
    }
}
