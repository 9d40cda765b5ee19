/*
 * Builds the /ftbscrolls command tree and turns each executed line into a call on the shared
 * services: redeem passes the target, scroll type and amount to the redemption service, and sync
 * asks the cap sync service for a fresh snapshot of the target, then reports it to the sender. The
 * services are fetched through ScrollServices.get() each time a command runs, not at registration.
 * Each handler returns 1 when it succeeded and 0 after sending a failure message, and that is the
 * command's result count.
 */
package com.weltenex.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.weltenex.ScrollServices;
import com.weltenex.scroll.ScrollType;
import com.weltenex.service.CapSyncService;

import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /ftbscrolls redeem &lt;player&gt; claim|loading &lt;amount&gt; and /ftbscrolls sync &lt;player&gt;, for
 * operators (permission level 2).
 */
public final class AdminCommandHandler {
    private AdminCommandHandler() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("ftbscrolls")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("redeem")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(redeemType("claim", ScrollType.CLAIM))
                                .then(redeemType("loading", ScrollType.LOADING))))
                .then(Commands.literal("sync")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(AdminCommandHandler::sync))));
    }

    /**
     * The amount has no lower bound here: the redemption service refuses 0 and negatives itself.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> redeemType(String name, ScrollType type) {
        return Commands.literal(name)
                .then(Commands.argument("amount", IntegerArgumentType.integer())
                        .executes(context -> redeem(context, type)));
    }

    private static int redeem(CommandContext<CommandSourceStack> context, ScrollType type) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(context, "player");
        int amount = IntegerArgumentType.getInteger(context, "amount");
        // Built before the call so that success and failure print the same text; an amount of 0 of
        // CLAIM for alice gives "0 claim scroll(s) for alice".
        String summary = amount + " " + type.name().toLowerCase() + " scroll(s) for " + target.getGameProfile().getName();
        // False covers refused amounts, such as 0 or one past the ceiling, and a redemption whose
        // FTB Chunks sync fails.
        if (ScrollServices.get().redemptionService().redeem(target, type, amount)) {
            // The true flag also broadcasts the success to other operators.
            context.getSource().sendSuccess(() -> Component.literal("Redeemed " + summary), true);
            return 1;
        }
        context.getSource().sendFailure(Component.literal("Refused " + summary));
        return 0;
    }

    private static int sync(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Sync needs a player as its source, since the report goes to a ServerPlayer; run from the
        // console, this throws.
        ServerPlayer sender = context.getSource().getPlayerOrException();
        ServerPlayer target = EntityArgument.getPlayer(context, "player");
        CapSyncService capSyncService = ScrollServices.get().capSyncService();
        Optional<CapSyncService.SyncSnapshot> snapshot = capSyncService.syncOnline(target);
        if (snapshot.isEmpty()) {
            context.getSource().sendFailure(Component.literal("Scroll cap sync failed for " + target.getGameProfile().getName()));
            return 0;
        }
        capSyncService.sendCapsReport(sender, snapshot.get(), target.getGameProfile().getName());
        return 1;
    }
}
