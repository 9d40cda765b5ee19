// Stand-in for a Minecraft player: its profile.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

public abstract class Player {
    private final GameProfile gameProfile;

    protected Player(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
    }

    public UUID getUUID() {
        return gameProfile.getId();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }
}
