/*
 * Chooses the rank resolver from the config. It builds the LuckPerms-backed resolver by reflection
 * when the LuckPerms API class is on the classpath, and falls back to an UnavailableRankResolver
 * when the API is absent or construction fails. Reflection keeps LuckPerms types out of this
 * class, so it loads on servers without LuckPerms.
 */
package com.weltenex.rank;

import com.weltenex.WelteNexMod;
import com.weltenex.config.ScrollCapConfig;

public final class RankResolverFactory {
    private static final String LUCKPERMS_RESOLVER = "com.weltenex.integration.luckperms.LuckPermsRankResolver";

    private RankResolverFactory() {
    }

    public static RankResolver create(ScrollCapConfig config) {
        // The provider class is probed first, so a server without LuckPerms never tries to load
        // the resolver class.
        if (!isLuckPermsPresent()) {
            WelteNexMod.LOGGER.warn("LuckPerms is not loaded. Scroll caps will use player-tier fallback when enabled.");
            return new UnavailableRankResolver();
        }

        try {
            Class<?> resolverClass = Class.forName(LUCKPERMS_RESOLVER);
            // This needs a public constructor that takes exactly ScrollCapConfig. A missing
            // constructor, or an exception thrown inside it, ends in the
            // ReflectiveOperationException branch.
            return (RankResolver) resolverClass.getConstructor(ScrollCapConfig.class).newInstance(config);
        } catch (ClassNotFoundException | NoClassDefFoundError error) {
            WelteNexMod.LOGGER.warn("LuckPerms rank resolver unavailable: {}", error.toString());
            return new UnavailableRankResolver();
        } catch (ReflectiveOperationException error) {
            WelteNexMod.LOGGER.warn("LuckPerms rank resolver failed to initialize: {}", error.toString());
            return new UnavailableRankResolver();
        }
    }

    private static boolean isLuckPermsPresent() {
        try {
            Class.forName("net.luckperms.api.LuckPermsProvider");
            return true;
        } catch (ClassNotFoundException | NoClassDefFoundError error) {
            return false;
        }
    }
}
