// Stand-in for Minecraft's list of online players.
package net.minecraft.server.players;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final Map<UUID, ServerPlayer> players = new LinkedHashMap<>();

    /**
     * This only records the player; Minecraft's version also takes the connection and runs the
     * login.
     */
    public void placeNewPlayer(ServerPlayer player) {
        players.put(player.getUUID(), player);
    }

    public ServerPlayer getPlayer(UUID id) {
        return players.get(id);
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.values().stream()
                .filter(player -> player.getGameProfile().getName().equalsIgnoreCase(name))
                .findFirst()
                .orElse(null);
    }
}
