// Stand-in for FTB Library's chunk position in a dimension, ordered by dimension, then x, then z.
package dev.ftb.mods.ftblibrary.math;

import java.util.Comparator;

import net.minecraft.resources.ResourceKey;

public record ChunkDimPos(ResourceKey dimension, int x, int z) implements Comparable<ChunkDimPos> {
    private static final Comparator<ChunkDimPos> ORDER = Comparator
            .comparing((ChunkDimPos pos) -> pos.dimension().location().toString())
            .thenComparingInt(ChunkDimPos::x)
            .thenComparingInt(ChunkDimPos::z);

    @Override
    public int compareTo(ChunkDimPos other) {
        return ORDER.compare(this, other);
    }
}
