// Stand-in for the host (NeoForge on a dedicated server): starts the stand-in FTB Chunks and LuckPerms, loads the mod as FML does, and runs console lines.
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class StandInServer {
    private final MinecraftServer server;
    private final Set<String> ops = new HashSet<>();
    private final List<Class<?>> subscribers = new ArrayList<>();

    /**
     * Starts a server in runDir. args: the mod's classes root, then optionally --no-luckperms,
     * --base-claims N and --base-force-loads N (each team's FTB Chunks maxima, 10 and 2 by default).
     */
    public StandInServer(Path runDir, PrintStream console, String... args) throws Exception {
        List<String> options = List.of(args);
        FMLPaths.setGameDir(runDir);
        server = new MinecraftServer(runDir.resolve("world/data"), console);
        FTBChunksAPI ftbChunks = FTBChunksAPI.start(option(options, "--base-claims", 10), option(options, "--base-force-loads", 2));
        ftbChunks.getManager().registerCommands(server.getCommands().getDispatcher());
        if (!options.contains("--no-luckperms")) {
            new LuckPermsStandIn().register(server.getCommands().getDispatcher());
        }
        loadMod(Path.of(args[0]));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        ftbChunks.markManagerLoaded();
        ServerLifecycleHooks.setCurrentServer(server);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent());
        server.runPendingTasks();
        server.sendSystemMessage(Component.literal("Server started"));
    }

    private static int option(List<String> options, String name, int fallback) {
        int index = options.indexOf(name);
        return index < 0 ? fallback : Integer.parseInt(options.get(index + 1));
    }

    /**
     * As FML does: constructs each @Mod class, loads its language, and registers each
     * @EventBusSubscriber class on the game bus.
     */
    private void loadMod(Path classesRoot) throws Exception {
        List<String> classNames;
        try (Stream<Path> files = Files.walk(classesRoot)) {
            classNames = files.map(file -> classesRoot.relativize(file).toString())
                    .filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - ".class".length()).replace('/', '.').replace('\\', '.'))
                    .sorted()
                    .toList();
        }
        for (String className : classNames) {
            Class<?> type = Class.forName(className, false, StandInServer.class.getClassLoader());
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null) {
                // Needs a public no-argument constructor, whereas FML can also hand a mod
                // constructor its event bus, container or dist.
                type.getConstructor().newInstance();
                Path language = classesRoot.resolve("assets/" + mod.value() + "/lang/en_us.json");
                if (Files.exists(language)) {
                    try (Reader reader = Files.newBufferedReader(language, StandardCharsets.UTF_8)) {
                        Component.loadLanguage(new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType()));
                    }
                }
            }
            if (type.isAnnotationPresent(EventBusSubscriber.class)) {
                NeoForge.EVENT_BUS.register(type);
                subscribers.add(type);
            }
        }
    }

    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs one console line; false once the line is stop.
     */
    public boolean run(String line) {
        String[] words = line.trim().split(" +", 3);
        switch (words[0]) {
            case "" -> {
            }
            case "stop" -> {
                return false;
            }
            case "join" -> join(words[1]);
            case "op" -> {
                // Ops live only in memory for this run, unlike a dedicated server's ops.json,
                // which keeps them across restarts.
                ops.add(words[1].toLowerCase());
                server.sendSystemMessage(Component.literal("Made " + words[1] + " a server operator"));
            }
            case "as" -> {
                ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);
                if (player == null) {
                    server.sendSystemMessage(Component.literal("No player " + words[1] + " is online"));
                } else {
                    int permission = ops.contains(words[1].toLowerCase()) ? 4 : 0;
                    server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player, permission), words.length > 2 ? words[2] : "");
                }
            }
            default -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.trim());
        }
        server.runPendingTasks();
        return true;
    }

    private void join(String name) {
        // Refuses a second login under the name, whereas Minecraft disconnects the player already
        // online with that profile.
        if (server.getPlayerList().getPlayerByName(name) != null) {
            server.sendSystemMessage(Component.literal(name + " is already online"));
            return;
        }
        ServerPlayer player = new ServerPlayer(server.overworld(), new GameProfile(offlineId(name), name));
        server.getPlayerList().placeNewPlayer(player);
        FTBChunksAPI.api().getManager().getOrCreateData(player);
        server.sendSystemMessage(Component.literal(name + " joined the game"));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /**
     * Writes dirty saved data to world/data and takes the mod's handlers off the game bus.
     */
    public void stop() throws IOException {
        server.overworld().getDataStorage().save();
        subscribers.forEach(NeoForge.EVENT_BUS::unregister);
        server.sendSystemMessage(Component.literal("Server stopped"));
    }

    public static void main(String[] args) throws IOException {
        StandInServer host;
        try {
            host = new StandInServer(Path.of("").toAbsolutePath(), System.out, args);
        } catch (Exception error) {
            Throwable cause = error;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            System.out.println("Server failed to start: " + cause);
            System.exit(1);
            return;
        }
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && host.run(line); line = input.readLine()) {
            // each line runs in run
        }
        host.stop();
    }
}
