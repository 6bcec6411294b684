// Stand-in for the Bukkit API: the static access to the one stand-in Server.
package org.bukkit;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
	static Server server;

	public static Server getServer() {
		return server;
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}

	public static Logger getLogger() {
		return server.logger;
	}

	public static Set<OfflinePlayer> getBannedPlayers() {
		Set<OfflinePlayer> players = new HashSet<OfflinePlayer>();
		for (String name : server.banned) players.add(new OfflinePlayer(name));
		return players;
	}

	/**
	 * Bukkit's broadcastMessage returns the number of recipients; this stub returns nothing.
	 */
	public static void broadcastMessage(String message) {
		for (Player p : server.getOnlinePlayers()) p.sendMessage(message);
		server.logger.info(message);
	}
}
