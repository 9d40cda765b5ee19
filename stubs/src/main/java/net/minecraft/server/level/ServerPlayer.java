// Stand-in for an online player on the server; its messages print on the console as [NAME] or [NAME actionbar].
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final ServerLevel level;

    public ServerPlayer(ServerLevel level, GameProfile gameProfile) {
        super(gameProfile);
        this.level = level;
    }

    public ServerLevel serverLevel() {
        return level;
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        String target = getGameProfile().getName() + (actionBar ? " actionbar" : "");
        level.getServer().sendSystemMessage(Component.literal("[" + target + "] " + message.getString()));
    }
}
