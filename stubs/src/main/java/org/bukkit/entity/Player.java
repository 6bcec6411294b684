// Stand-in for the Bukkit API: an online player of the stand-in server.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;

public class Player extends OfflinePlayer implements CommandSender {
	private final Location location;
	private final PlayerInventory inventory = new PlayerInventory();
	private final Map<String, Boolean> permissions = new ConcurrentHashMap<String, Boolean>();
	private int health = 20;
	private GameMode gameMode = GameMode.SURVIVAL;
	private boolean op;

	public Player(String name, Location location) {
		super(name);
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	public int getHealth() {
		return health;
	}

	/**
	 * No range check, unlike Bukkit, which throws for health below zero or above the maximum.
	 */
	public void setHealth(int health) {
		this.health = health;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode gameMode) {
		if (gameMode == null) throw new IllegalArgumentException("Game mode cannot be null");
		this.gameMode = gameMode;
	}

	@Override
	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public void addAttachment(Plugin plugin, String permission, boolean value) {
		permissions.put(permission, value);
	}

	// A permission that was never set is held by ops only.
	@Override
	public boolean hasPermission(String permission) {
		Boolean value = permissions.get(permission);
		return value != null ? value : op;
	}

	public Set<PermissionAttachmentInfo> getEffectivePermissions() {
		Set<PermissionAttachmentInfo> infos = new HashSet<PermissionAttachmentInfo>();
		for (String permission : permissions.keySet()) infos.add(new PermissionAttachmentInfo(permission));
		return infos;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	/**
	 * Only logs the text, unlike Bukkit, which sends it to the player.
	 */
	@Override
	public void sendMessage(String message) {
		Bukkit.getLogger().info("[to " + getName() + "] " + message);
	}

	/**
	 * Fires no PlayerQuitEvent after the kick, unlike Bukkit.
	 */
	public void kickPlayer(String message) {
		Bukkit.getPluginManager().callEvent(new PlayerKickEvent(this));
		Bukkit.getServer().getOnlinePlayers().remove(this);
		Bukkit.getLogger().info(getName() + " was kicked: " + message);
	}
}
