package com.weltenex.integration.luckperms;

import com.weltenex.ScrollServices;

import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.event.user.UserDataRecalculateEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Re-syncs an online player's scroll caps whenever LuckPerms recalculates that user's data, so a
 * promotion or demotion takes effect at once. ScrollEventHandler calls subscribe reflectively.
 */
public final class LuckPermsCapSyncHooks {
    private LuckPermsCapSyncHooks() {
    }

    /**
     * Throws when LuckPerms is not loaded; the caller logs that.
     */
    public static void subscribe() {
        LuckPermsProvider.get().getEventBus().subscribe(UserDataRecalculateEvent.class, LuckPermsCapSyncHooks::onRecalculate);
    }

    private static void onRecalculate(UserDataRecalculateEvent event) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        // LuckPerms may fire on its own threads, so the sync runs on the server thread.
        server.execute(() -> {
            ServerPlayer player = server.getPlayerList().getPlayer(event.getUser().getUniqueId());
            if (player != null) {
                ScrollServices.get().capSyncService().syncOnline(player);
            }
        });
    }
}
