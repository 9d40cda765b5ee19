// Stand-in for the Minecraft server: one overworld, a player list, the command dispatcher and a task queue run on the console thread.
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class MinecraftServer {
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ServerLevel overworld;
    private final PrintStream console;

    public MinecraftServer(Path dataDir, PrintStream console) {
        this.overworld = new ServerLevel(this, new DimensionDataStorage(dataDir));
        this.console = console;
    }

    public Commands getCommands() {
        return commands;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /**
     * The console's source: permission level 4.
     */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4);
    }

    /**
     * Always queues the task until runPendingTasks, unlike Minecraft, which runs it at once when
     * called on the server thread outside another task.
     */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runPendingTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }

    public void sendSystemMessage(Component message) {
        console.println(message.getString());
    }
}
