/*
 * Fetches the group manager once, then checks the four configured group names in turn; each check
 * only logs, so one missing group does not stop the later ones.
 */
package com.weltenex.integration.luckperms;

import com.weltenex.WelteNexMod;
import com.weltenex.config.ScrollCapConfig;

import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.group.GroupManager;

/**
 * Warns at server start about configured LuckPerms groups that do not exist. ScrollEventHandler
 * calls validateOnStartup reflectively.
 */
public final class LuckPermsIntegrationValidator {
    private LuckPermsIntegrationValidator() {
    }

    public static void validateOnStartup(ScrollCapConfig config) {
        // LuckPermsProvider.get throws if the LuckPerms API is not loaded, so this only works with
        // LuckPerms present.
        GroupManager groups = LuckPermsProvider.get().getGroupManager();
        ScrollCapConfig.LuckPermsMapping mapping = config.luckPermsMapping();
        warnIfMissing(groups, mapping.eliteGroup(), "elite tier");
        warnIfMissing(groups, mapping.premiumGroup(), "premium tier");
        warnIfMissing(groups, mapping.memberGroup(), "member tier");
        warnIfMissing(groups, mapping.streamerGroup(), "streamer bonus");
    }

    private static void warnIfMissing(GroupManager groups, String groupName, String role) {
        // A null or blank name counts as unconfigured and is skipped; only a set name with no
        // matching group warns.
        if (groupName != null && !groupName.isBlank() && groups.getGroup(groupName) == null) {
            WelteNexMod.LOGGER.warn("LuckPerms group '{}' configured for the {} does not exist", groupName, role);
        }
    }
}
