// Stand-in for FTB Chunks' API entry: the current claim manager and whether it has loaded.
package dev.ftb.mods.ftbchunks.api;

public final class FTBChunksAPI {
    private static FTBChunksAPI instance;

    private final ClaimedChunkManager manager;
    private boolean managerLoaded;

    private FTBChunksAPI(ClaimedChunkManager manager) {
        this.manager = manager;
    }

    /**
     * A new, not yet loaded manager whose teams start at the given maxima.
     */
    public static FTBChunksAPI start(int baseClaims, int baseForceLoads) {
        instance = new FTBChunksAPI(new ClaimedChunkManager(baseClaims, baseForceLoads));
        return instance;
    }

    public static FTBChunksAPI api() {
        return instance;
    }

    public boolean isManagerLoaded() {
        return managerLoaded;
    }

    public void markManagerLoaded() {
        managerLoaded = true;
    }

    public ClaimedChunkManager getManager() {
        return manager;
    }
}
