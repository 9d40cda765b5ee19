/*
 * Hooks server events for the scroll-cap feature. Once the server has started, it runs the
 * LuckPerms startup validation and then subscribes the LuckPerms refresh hooks. On each player
 * login it resyncs that player's claim and force-load caps, and on command registration it adds
 * the admin commands. The LuckPerms classes are reached only by name through reflection, so this
 * class runs whether or not they can be loaded. A missing class is logged at debug level and any
 * other reflective failure as a warning.
 */
package com.weltenex.event;

import com.weltenex.WelteNexMod;
import com.weltenex.ScrollServices;
import com.weltenex.command.AdminCommandHandler;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

@EventBusSubscriber(modid = "ftb_scrolls")
public final class ScrollEventHandler {
    /**
     * Kept as strings so that this class holds no compiled reference to the LuckPerms integration
     * classes.
     */
    private static final String LUCKPERMS_HOOKS = "com.weltenex.integration.luckperms.LuckPermsCapSyncHooks";
    private static final String LUCKPERMS_VALIDATOR = "com.weltenex.integration.luckperms.LuckPermsIntegrationValidator";

    private ScrollEventHandler() {
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Validation runs before the subscription, and each call catches its own reflective
        // failures, so a failure in one of them does not stop the other.
        validateLuckPermsIntegration();
        subscribeLuckPermsRefresh();
    }

    @SubscribeEvent
    public static void onPlayerLogin(final PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Catches Throwable so that a failed sync is only logged and never breaks out of the
            // login event handler.
            try {
                ScrollServices.get().capSyncService().syncOnline(player);
            } catch (Throwable error) {
                WelteNexMod.LOGGER.error("Scroll cap sync failed on login for {}",
                        player.getGameProfile().getName(), error);
            }
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(final RegisterCommandsEvent event) {
        AdminCommandHandler.register(event.getDispatcher());
    }

    private static void subscribeLuckPermsRefresh() {
        try {
            // Calls a public static no-argument method, which is why the target passed to invoke
            // is null.
            Class.forName(LUCKPERMS_HOOKS).getMethod("subscribe").invoke(null);
        } catch (ClassNotFoundException | NoClassDefFoundError error) {
            WelteNexMod.LOGGER.debug("LuckPerms hooks not loaded: {}", error.toString());
        } catch (ReflectiveOperationException error) {
            WelteNexMod.LOGGER.warn("LuckPerms event subscription skipped: {}", error.toString());
        }
    }

    private static void validateLuckPermsIntegration() {
        try {
            // The parameter type is the runtime class of the config object, and getMethod needs an
            // exact match, so validateOnStartup must declare exactly that class.
            Class.forName(LUCKPERMS_VALIDATOR)
                    .getMethod("validateOnStartup", ScrollServices.get().config().getClass())
                    .invoke(null, ScrollServices.get().config());
        } catch (ClassNotFoundException | NoClassDefFoundError error) {
            WelteNexMod.LOGGER.debug("LuckPerms validator not loaded: {}", error.toString());
        } catch (ReflectiveOperationException error) {
            WelteNexMod.LOGGER.warn("LuckPerms startup validation skipped: {}", error.toString());
        }
    }
}
