// Stand-in for the Bukkit API: a player known by name, online or not; the ban list is the server's.
package org.bukkit;

public class OfflinePlayer {
	private final String name;

	public OfflinePlayer(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setBanned(boolean banned) {
		if (banned) Bukkit.server.banned.add(name);
		else Bukkit.server.banned.remove(name);
	}
}
