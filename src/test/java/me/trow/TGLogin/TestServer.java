package me.trow.TGLogin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.ConsoleServer;

/** The stand-in server with the plug-in loaded in a folder of its own, played by console lines as a person would. */
class TestServer {
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private final ConsoleServer server;
	final Path dataFolder;

	/** Starts the server; pairs of strings replace text in the default config.yml first. */
	TestServer(String... configReplacements) throws Exception {
		Path folder = Files.createTempDirectory("tglogin");
		dataFolder = folder.resolve("plugins/TGLogin");
		if (configReplacements.length > 0) {
			String config = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
			for (int i = 0; i < configReplacements.length; i += 2) {
				config = config.replace(configReplacements[i], configReplacements[i + 1]);
			}
			Files.createDirectories(dataFolder);
			Files.writeString(dataFolder.resolve("config.yml"), config);
		}
		server = new ConsoleServer(folder.toFile(), new PrintStream(printed, true, StandardCharsets.UTF_8));
		server.start();
	}

	/** Runs the console lines and gives all that was printed since the last call. */
	String run(String... lines) {
		for (String line : lines) server.run(line);
		String output = printed.toString(StandardCharsets.UTF_8);
		printed.reset();
		return output;
	}

	String stop() {
		server.stop();
		return run();
	}
}
