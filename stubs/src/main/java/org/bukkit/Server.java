// Stand-in for a Bukkit server: it loads the plug-ins in plugins/, enables them and reads console lines:
// join NAME, quit NAME, give NAME TYPEID, stop, or a command that a plug-in declares.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class Server {
	final Logger logger = Logger.getLogger("Server");
	final Set<String> banned = ConcurrentHashMap.newKeySet();
	private final Map<String, Player> players = new ConcurrentHashMap<String, Player>();
	private final PluginManager pluginManager = new PluginManager();
	private final Location spawn = new Location(0, 64, 0);
	private final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			logger.info(message);
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}

		@Override
		public boolean isOp() {
			return true;
		}
	};

	/**
	 * Each new Server replaces the one Bukkit's static methods reach, unlike Bukkit, whose
	 * setServer refuses a second server.
	 */
	public Server() {
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %3$s: %5$s%6$s%n");
		Server server = new Server();
		File plugins = new File("plugins");
		plugins.mkdir();
		for (File jar : plugins.listFiles()) {
			if (jar.getName().endsWith(".jar")) server.pluginManager.loadPlugin(jar);
		}
		server.logger.info("Done: type join NAME, quit NAME, give NAME TYPEID, stop or a plug-in's command");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) server.dispatchCommand(server.console, line);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/**
	 * Exact and case-sensitive here, unlike Bukkit, whose getPlayerExact ignores case.
	 */
	public Player getPlayerExact(String name) {
		return players.get(name);
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	/**
	 * Unlike Bukkit, which throws a CommandException when a command's executor fails, this stub
	 * logs the failure at SEVERE and returns true.
	 */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		String name = words[0];
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		try {
			if (name.equals("join") && args.length == 1) {
				if (banned.contains(args[0])) {
					logger.info(args[0] + " is banned from this server");
					return true;
				}
				Player player = new Player(args[0], spawn);
				players.put(args[0], player);
				logger.info(args[0] + " joined the game");
				pluginManager.callEvent(new PlayerJoinEvent(player));
			} else if (name.equals("quit") && args.length == 1) {
				Player player = players.remove(args[0]);
				if (player == null) return true;
				logger.info(args[0] + " left the game");
				pluginManager.callEvent(new PlayerQuitEvent(player));
			} else if (name.equals("give") && args.length == 2) {
				ItemStack[] contents = getPlayerExact(args[0]).getInventory().getContents();
				for (int i = 0; i < contents.length; i++) {
					if (contents[i] != null) continue;
					contents[i] = new ItemStack(Integer.parseInt(args[1]));
					logger.info("Gave item " + args[1] + " to " + args[0] + " in slot " + i);
					return true;
				}
				logger.info("The inventory of " + args[0] + " is full");
			} else if (name.equals("stop")) {
				for (Plugin plugin : pluginManager.getPlugins()) plugin.onDisable();
				System.exit(0);
			} else {
				Plugin plugin = pluginManager.getCommandOwner(name);
				if (plugin == null) {
					logger.info("Unknown command: " + name);
					return false;
				}
				plugin.onCommand(sender, new Command(name), name, args);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error while executing " + commandLine, e);
		}
		return true;
	}
}
