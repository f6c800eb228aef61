// Stand-in for a Minecraft server (see README): loads the plug-in that plugin.yml names and plays players from console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer {
	public final PrintStream out;
	private final File folder;
	final ConsoleCommandSender console = new ConsoleCommandSender();
	final PluginManager pluginManager = new PluginManager();
	final BukkitScheduler scheduler = new BukkitScheduler();
	/** The online players by lower-case name. */
	final Map<String, Player> players = new LinkedHashMap<>();
	private final Set<String> operators = new HashSet<>();
	private final Map<String, Command> commands = new HashMap<>();
	private final Set<String> defaultPermissions = new HashSet<>();
	private String pluginName;
	private JavaPlugin plugin;

	/** A server whose plug-ins keep their data in FOLDER/plugins/NAME. */
	public ConsoleServer(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		ConsoleServer server = new ConsoleServer(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			server.run(line);
		}
		server.stop();
	}

	/** Reads plugin.yml (main, commands, permissions) from the class path, creates the main class and enables it. */
	public void start() throws Exception {
		Map<String, Object> description;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		pluginName = (String) description.get("name");
		((Map<?, ?>) description.get("commands")).forEach((name, properties) -> commands.put(name.toString(),
				new Command(name.toString(), properties instanceof Map<?, ?> map ? (String) map.get("usage") : null)));
		((Map<?, ?>) description.get("permissions")).forEach((name, properties) -> {
			if (Boolean.TRUE.equals(((Map<?, ?>) properties).get("default"))) defaultPermissions.add(name.toString());
		});
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		pluginManager.enablePlugin(plugin);
	}

	public void stop() {
		pluginManager.disablePlugin(plugin);
	}

	/** Runs one console line (see README); a line that fails prints why. */
	public void run(String line) {
		String[] words = line.trim().split(" +", 3);
		try {
			switch (words[0]) {
			case "" -> {
			}
			case "join" -> {
				Player player = new Player(words[1], new InetSocketAddress(InetAddress.getByName(words[2]), 25565));
				players.put(words[1].toLowerCase(), player);
				pluginManager.callEvent(new PlayerJoinEvent(player));
			}
			case "say" -> say(online(words[1]), words[2]);
			case "do" -> act(online(words[1]), words[2]);
			case "op" -> {
				operators.add(words[1].toLowerCase());
				out.println(words[1] + " is now an operator.");
			}
			// Ticks run at once rather than in real time: wait 3 runs 60 ticks immediately.
			case "wait" -> scheduler.runTicks(Long.parseLong(words[1]) * 20);
			case "quit" -> remove(online(words[1]));
			default -> dispatch(console, line);
			}
		} catch (Exception e) {
			out.println("Error: " + e);
		}
	}

	private Player online(String name) {
		Player player = Bukkit.getPlayer(name);
		if (player == null) throw new IllegalArgumentException(name + " is not online");
		return player;
	}

	private void say(Player player, String text) {
		if (text.startsWith("/")) {
			PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
			pluginManager.callEvent(event);
			if (!event.isCancelled()) dispatch(player, text.substring(1));
			return;
		}
		// Fired on the calling thread here, while Bukkit fires AsyncPlayerChatEvent off the main
		// thread for player chat.
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player);
		pluginManager.callEvent(event);
		if (event.isCancelled()) return;
		out.println("<" + player.getName() + "> " + text);
		for (Player other : players.values()) other.sendMessage("<" + player.getName() + "> " + text);
	}

	private void act(Player player, String action) {
		Event event = switch (action) {
		case "move" -> new PlayerMoveEvent(player);
		case "break" -> new BlockBreakEvent(player);
		case "place" -> new BlockPlaceEvent(player);
		case "drop" -> new PlayerDropItemEvent(player);
		case "pickup" -> new PlayerPickupItemEvent(player);
		case "interact" -> new PlayerInteractEntityEvent(player);
		case "bed" -> new PlayerBedEnterEvent(player);
		case "sign" -> new SignChangeEvent(player);
		case "damage" -> new EntityDamageEvent(player);
		case "food" -> new FoodLevelChangeEvent(player);
		default -> throw new IllegalArgumentException("unknown action " + action);
		};
		pluginManager.callEvent(event);
		out.println(player.getName() + " " + action + ": " + (event.isCancelled() | player.wasTeleported() ? "blocked" : "done"));
	}

	/** Runs a command line (without its slash) for the sender, as the console or dispatchCommand does. */
	boolean dispatch(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		Command command = plugin.isEnabled() ? commands.get(words[0].toLowerCase()) : null;
		if (command == null) {
			sender.sendMessage("Unknown command.");
			return false;
		}
		command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		return true;
	}

	public void kick(Player player, String reason) {
		// The kick goes ahead even if a listener cancels the PlayerKickEvent, unlike Bukkit, where
		// a cancelled kick keeps the player online.
		pluginManager.callEvent(new PlayerKickEvent(player));
		out.println("[" + player.getName() + "] kicked: " + reason);
		remove(player);
	}

	/** The player leaves, after a quit or a kick: PlayerQuitEvent, then offline. */
	private void remove(Player player) {
		pluginManager.callEvent(new PlayerQuitEvent(player));
		players.remove(player.getName().toLowerCase());
		player.setOffline();
	}

	/** The console and operators have every permission, other players those that plugin.yml gives by default. */
	public boolean hasPermission(String playerName, String permission) {
		// Operators get every permission here, whereas Bukkit withholds from operators a
		// permission whose default is false. Non-operators get only defaults of true, so a default
		// of not op gives them nothing.
		return operators.contains(playerName.toLowerCase()) || defaultPermissions.contains(permission);
	}

	public Command getCommand(String name) {
		return commands.get(name);
	}

	public File getDataFolder() {
		return new File(folder, "plugins/" + pluginName);
	}
}
