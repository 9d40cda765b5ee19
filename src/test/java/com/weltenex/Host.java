/*
 * Starts a StandInServer on a test folder with the mod's classes and drives it by console lines;
 * all instances print into one shared buffer that run drains, and the static helpers read players
 * and FTB Chunks data through the current server.
 */
package com.weltenex;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import standin.StandInServer;

/**
 * The stand-in server started on a test folder with the mod's classes; run returns what was
 * printed (log lines included) since the last call.
 */
final class Host {
	private static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();

	static {
		// Swapped once per JVM in a static initializer, so output is captured from the first use
		// of Host on.
		System.setOut(new PrintStream(PRINTED, true));
	}

	private final StandInServer server;

	Host(Path dir, String... options) throws Exception {
		server = new StandInServer(dir, System.out, Stream.concat(Stream.of("target/classes"), Stream.of(options)).toArray(String[]::new));
	}

	static void config(Path dir, String toml) throws IOException {
		Files.createDirectories(dir.resolve("config/ftb_scrolls"));
		// Call this before new Host: the server reads the file while it starts.
		Files.writeString(dir.resolve("config/ftb_scrolls/scroll_caps.toml"), toml);
	}

	String run(String... lines) {
		for (String line : lines) {
			server.run(line);
		}
		String printed = PRINTED.toString();
		PRINTED.reset();
		return printed;
	}

	void stop() throws IOException {
		server.stop();
	}

	static ServerPlayer player(String name) {
		return ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayerByName(name);
	}

	static ChunkTeamData personal(String name) {
		return FTBChunksAPI.api().getManager().getPersonalData(StandInServer.offlineId(name));
	}
}
