/*
 * Looks up an online player by exact name through the Bukkit server and, if found, kicks or
 * messages them, returning a ReturnResult whose cause is the success key or the not-found key.
 */
package com.ralvofen.makeyourownplugin;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public class RuntimeUtils implements Listener {
	Plugin plugin;
	public RuntimeUtils(Plugin plugin) {
		this.plugin = plugin;
	}
	/**
	 * Kicks with an empty reason; a name that matches no online player changes nothing and returns
	 * a failed result.
	 */
	public ReturnResult kickPlayer(String player) {
		Player bplayer = Bukkit.getServer().getPlayerExact(player);
		if(bplayer != null) {
			bplayer.kickPlayer("");
			return new ReturnResult(true, "makeyourownplugin.success");
		}
		return new ReturnResult(false, "makeyourownplugin.PlayerNotFound");
	}
	public ReturnResult kickPlayer(String player, String msg) {
		Player bplayer = Bukkit.getServer().getPlayerExact(player);
		if(bplayer != null) {
			bplayer.kickPlayer(msg);
			return new ReturnResult(true, "makeyourownplugin.success");
		}
		return new ReturnResult(false, "makeyourownplugin.PlayerNotFound");
	}
	public ReturnResult sendMessageToPlayer(String player, String msg) {
		Player bplayer = Bukkit.getServer().getPlayerExact(player);
		if(bplayer != null) {
			bplayer.sendMessage(msg);
			return new ReturnResult(true, "makeyourownplugin.success");
		}
		return new ReturnResult(false, "makeyourownplugin.PlayerNotFound");
	}
}
