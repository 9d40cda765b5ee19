// Stand-in for FTB Chunks' claim manager: personal and party data, overworld claims, and the ftbchunks / ftbteams commands this mod needs.
package dev.ftb.mods.ftbchunks.api;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.ObjIntConsumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class ClaimedChunkManager {
    private static final ResourceKey OVERWORLD = new ResourceKey(new ResourceLocation("minecraft", "overworld"));

    private final Map<UUID, ChunkTeamData> personalData = new HashMap<>();
    private final Map<UUID, ChunkTeamData> partyOf = new HashMap<>();
    private final Map<ChunkDimPos, ClaimedChunk> claims = new LinkedHashMap<>();
    private final int baseClaims;
    private final int baseForceLoads;
    private long clock;

    ClaimedChunkManager(int baseClaims, int baseForceLoads) {
        this.baseClaims = baseClaims;
        this.baseForceLoads = baseForceLoads;
    }

    /**
     * The party's data when the player is in one, else the player's personal data.
     */
    public ChunkTeamData getOrCreateData(ServerPlayer player) {
        ChunkTeamData party = partyOf.get(player.getUUID());
        return party != null ? party : personal(player.getUUID());
    }

    public ChunkTeamData getPersonalData(UUID playerId) {
        return personalData.get(playerId);
    }

    int baseClaims() {
        return baseClaims;
    }

    int baseForceLoads() {
        return baseForceLoads;
    }

    ChunkTeamData personal(UUID playerId) {
        return personalData.computeIfAbsent(playerId, id -> new ChunkTeamData(this, new Team(id), null));
    }

    Collection<ClaimedChunk> chunks() {
        return List.copyOf(claims.values());
    }

    void remove(ClaimedChunk chunk) {
        claims.remove(chunk.getPos());
    }

    /**
     * Claim and force-load times come from a clock that only moves forward.
     */
    private long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Claim and load take chunk x and z and always use the overworld, while FTB Chunks claims
        // around the sender's position in their current dimension.
        dispatcher.register(Commands.literal("ftbchunks")
                .then(Commands.literal("admin").requires(source -> source.hasPermission(2))
                        .then(extraCommand("extra_claim_chunks", ChunkTeamData::setExtraClaimChunks))
                        .then(extraCommand("extra_force_load_chunks", ChunkTeamData::setExtraForceLoadChunks)))
                .then(Commands.literal("claim").then(Commands.argument("x", IntegerArgumentType.integer())
                        .then(Commands.argument("z", IntegerArgumentType.integer()).executes(this::claim))))
                .then(Commands.literal("load").then(Commands.argument("x", IntegerArgumentType.integer())
                        .then(Commands.argument("z", IntegerArgumentType.integer()).executes(this::forceLoad)))));
        dispatcher.register(Commands.literal("ftbteams")
                .then(Commands.literal("party").then(Commands.literal("join")
                        .then(Commands.argument("player", EntityArgument.player()).executes(this::joinParty)))));
    }

    private LiteralArgumentBuilder<CommandSourceStack> extraCommand(String name, ObjIntConsumer<ChunkTeamData> setter) {
        // Only set is offered here; FTB Chunks' admin extra-chunk commands also take add and get.
        return Commands.literal(name).then(Commands.argument("player", EntityArgument.player())
                .then(Commands.literal("set").then(Commands.argument("value", IntegerArgumentType.integer()).executes(context -> {
                    ServerPlayer player = EntityArgument.getPlayer(context, "player");
                    int value = IntegerArgumentType.getInteger(context, "value");
                    setter.accept(personal(player.getUUID()), value);
                    context.getSource().sendSuccess(() -> Component.literal("Set " + name + " of " + player.getGameProfile().getName() + " to " + value), true);
                    return 1;
                }))));
    }

    private ChunkDimPos position(CommandContext<CommandSourceStack> context) {
        return new ChunkDimPos(OVERWORLD, IntegerArgumentType.getInteger(context, "x"), IntegerArgumentType.getInteger(context, "z"));
    }

    private int claim(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ChunkTeamData data = getOrCreateData(context.getSource().getPlayerOrException());
        ChunkDimPos pos = position(context);
        if (claims.containsKey(pos)) {
            throw new CommandSyntaxException("Chunk " + pos.x() + ", " + pos.z() + " is already claimed");
        }
        if (data.getClaimedChunks().size() >= data.getMaxClaimChunks()) {
            throw new CommandSyntaxException("Claim limit reached (" + data.getMaxClaimChunks() + ")");
        }
        claims.put(pos, new ClaimedChunk(data, pos, tick()));
        context.getSource().sendSuccess(() -> Component.literal("Claimed chunk " + pos.x() + ", " + pos.z()), false);
        return 1;
    }

    private int forceLoad(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ChunkTeamData data = getOrCreateData(context.getSource().getPlayerOrException());
        ChunkDimPos pos = position(context);
        ClaimedChunk chunk = claims.get(pos);
        if (chunk == null || chunk.getTeamData() != data) {
            throw new CommandSyntaxException("Chunk " + pos.x() + ", " + pos.z() + " is not claimed by your team");
        }
        if (chunk.isForceLoaded()) {
            throw new CommandSyntaxException("Chunk " + pos.x() + ", " + pos.z() + " is already force-loaded");
        }
        if (data.getForceLoadedChunks().size() >= data.getMaxForceLoadChunks()) {
            throw new CommandSyntaxException("Force-load limit reached (" + data.getMaxForceLoadChunks() + ")");
        }
        chunk.forceLoad(tick());
        context.getSource().sendSuccess(() -> Component.literal("Force-loaded chunk " + pos.x() + ", " + pos.z()), false);
        return 1;
    }

    /**
     * The sender joins the party of the given player, which is made when that player has none.
     */
    private int joinParty(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer sender = context.getSource().getPlayerOrException();
        ServerPlayer owner = EntityArgument.getPlayer(context, "player");
        if (owner == sender) {
            throw new CommandSyntaxException("You cannot join your own party");
        }
        // Joining makes the owner's party on the spot with no invite, whereas FTB Teams parties
        // are made with party create and joined after an invite.
        ChunkTeamData party = partyOf.computeIfAbsent(owner.getUUID(),
                id -> new ChunkTeamData(this, new Team(UUID.randomUUID()), new HashSet<>(List.of(id))));
        ChunkTeamData previous = partyOf.put(sender.getUUID(), party);
        if (previous != null) {
            previous.getPartyMembers().remove(sender.getUUID());
        }
        party.getPartyMembers().add(sender.getUUID());
        context.getSource().sendSuccess(() -> Component.literal("Joined the party of " + owner.getGameProfile().getName()), false);
        return 1;
    }
}
