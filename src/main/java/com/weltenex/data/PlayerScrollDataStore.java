/*
 * Keeps each player's redeemed claim and force-load scroll counts in the level's saved data under
 * one storage id, keyed by player UUID. get() returns the stored instance, loading or creating it
 * first if needed. Changes must go through set so the store is marked dirty and written on the
 * next save, where a codec turns the UUID keys into strings and back.
 */
package com.weltenex.data;

import com.weltenex.WelteNexMod;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public final class PlayerScrollDataStore extends SavedData {
	private static final String STORAGE_ID = "ftb_scrolls_player_data";

	private static final Codec<PlayerScrollData> DATA_CODEC = RecordCodecBuilder.create(instance ->
			instance.group(
					Codec.INT.fieldOf("redeemedClaims").forGetter(PlayerScrollData::redeemedClaims),
					Codec.INT.fieldOf("redeemedForceLoads").forGetter(PlayerScrollData::redeemedForceLoads)
			).apply(instance, PlayerScrollData::new)
	);

	/**
	 * NBT compound keys are strings, so each UUID is stored in its text form and parsed back on
	 * load.
	 */
	private static final Codec<Map<UUID, PlayerScrollData>> MAP_CODEC = Codec.unboundedMap(Codec.STRING, DATA_CODEC)
			.xmap(PlayerScrollDataStore::decodeStringKeyedMap, PlayerScrollDataStore::encodeStringKeyedMap);

	private final Map<UUID, PlayerScrollData> dataByPlayer = new HashMap<>();

	private PlayerScrollDataStore() {
	}

	private PlayerScrollDataStore(Map<UUID, PlayerScrollData> loaded) {
		this.dataByPlayer.putAll(loaded);
	}

	public static PlayerScrollDataStore get(ServerLevel level) {
		DimensionDataStorage storage = level.getDataStorage();
		return storage.computeIfAbsent(
				new SavedData.Factory<>(
						PlayerScrollDataStore::new,
						PlayerScrollDataStore::load,
						null
				),
				STORAGE_ID
		);
	}

	/**
	 * If the tag does not parse, the error is dropped and an empty store is returned, so all
	 * stored counts start over.
	 */
	private static PlayerScrollDataStore load(CompoundTag tag, HolderLookup.Provider provider) {
		return MAP_CODEC.parse(NbtOps.INSTANCE, tag)
				.result()
				.map(PlayerScrollDataStore::new)
				.orElseGet(PlayerScrollDataStore::new);
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
		// The encoded compound is returned in place of the incoming tag; if encoding throws, the
		// error is logged and the incoming tag goes back unchanged.
		try {
			return (CompoundTag) MAP_CODEC.encodeStart(NbtOps.INSTANCE, dataByPlayer).getOrThrow();
		} catch (RuntimeException error) {
			WelteNexMod.LOGGER.error("Failed to save FTB Scrolls player data; skipping this save tick", error);
			return tag;
		}
	}

	/**
	 * A newly created entry is not marked dirty, so it is written only after set or another
	 * setDirty call.
	 */
	public PlayerScrollData getOrCreate(UUID playerId) {
		return dataByPlayer.computeIfAbsent(playerId, ignored -> new PlayerScrollData());
	}

	public void set(UUID playerId, PlayerScrollData data) {
		dataByPlayer.put(playerId, data);
		setDirty();
	}

	/**
	 * Map.copyOf yields an unmodifiable copy, so later set calls do not show through it.
	 */
	public Map<UUID, PlayerScrollData> snapshot() {
		return Map.copyOf(dataByPlayer);
	}

	/**
	 * A key that is not a valid UUID is left out, and because save encodes only this map, that
	 * entry is gone after the next save.
	 */
	private static Map<UUID, PlayerScrollData> decodeStringKeyedMap(Map<String, PlayerScrollData> stringMap) {
		Map<UUID, PlayerScrollData> decoded = new HashMap<>();
		for (Map.Entry<String, PlayerScrollData> entry : stringMap.entrySet()) {
			try {
				decoded.put(UUID.fromString(entry.getKey()), entry.getValue());
			} catch (IllegalArgumentException ignored) {
				// Entries whose key is not a valid UUID are skipped.
			}
		}
		return decoded;
	}

	private static Map<String, PlayerScrollData> encodeStringKeyedMap(Map<UUID, PlayerScrollData> uuidMap) {
		Map<String, PlayerScrollData> encoded = new HashMap<>();
		uuidMap.forEach((uuid, data) -> encoded.put(uuid.toString(), data));
		return encoded;
	}
}
