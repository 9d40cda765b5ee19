// Stand-in for Minecraft's saved-data storage: one cached instance per id, read from and written to <id>.dat in the data folder.
package net.minecraft.world.level.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {
    };
    private final Path dataDir;

    public DimensionDataStorage(Path dataDir) {
        this.dataDir = dataDir;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String id) {
        return (T) cache.computeIfAbsent(id, ignored -> {
            Path file = dataDir.resolve(id + ".dat");
            if (!Files.exists(file)) {
                return factory.constructor().get();
            }
            // Reads without gzip or data fixing and throws on a failed read, unlike Minecraft,
            // which reads gzip-compressed NBT, runs data fixers and logs read failures.
            try (DataInputStream input = new DataInputStream(Files.newInputStream(file))) {
                return factory.deserializer().apply(CompoundTag.read(input), registries);
            } catch (IOException error) {
                throw new UncheckedIOException(error);
            }
        });
    }

    public void save() throws IOException {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            if (entry.getValue().isDirty()) {
                Files.createDirectories(dataDir);
                try (DataOutputStream output = new DataOutputStream(Files.newOutputStream(dataDir.resolve(entry.getKey() + ".dat")))) {
                    entry.getValue().save(new CompoundTag(), registries).write(output);
                }
                entry.getValue().setDirty(false);
            }
        }
    }
}
