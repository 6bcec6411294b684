/*
 * Handles one authenticated client session. run() reads space-separated text commands from the
 * socket and applies them to players and the server: kick, ban, unban, op, deop, gamemode, hp,
 * broadcast, console commands and permission attachments. A second thread, started in the
 * constructor, streams data about the focused player every ~10 ms according to focusState. The two
 * threads share focused, focusState and running. sendMessageToCilent is the single synchronized
 * output path also used by the log handler, event listeners and the server. An instance built with
 * a null socket acts as a placeholder whose sends do nothing.
 */
package com.ralvofen.guiadmin;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class GuiAdminCommandProc extends Thread
{
	/**
	 * Volatile because it is read by the poller and reader threads while onDisable may clear it
	 * from another thread.
	 */
	volatile boolean running;
	Socket cilent;
	GuiAdmin main;
	/**
	 * Set by "fcspla"; while null the poller sends nothing.
	 */
	Player focused = null;
	/**
	 * 0 sends position, health, op status and gamemode each tick. 1 sends that plus the granted
	 * permissions once, then reverts to 0. 2 sends the inventory each tick.
	 */
	int focusState = 0;
	public GuiAdminCommandProc(GuiAdmin g,Socket s)
	{
		this.running = true;
		this.cilent = s;
		this.main = g;
		new Thread(){
			
			public void run(){
				while(running)
				{
					if(focused != null){
						switch(focusState){
						
							case 0 :
								Location l = focused.getLocation();
								sendMessageToCilent("plaI "+l.getX()+" "+l.getY()+" "+l.getZ()+" "+focused.getHealth()+" "+focused.isOp()+" "+focused.getGameMode().getValue());
								break;
							case 1 :
								Location ll = focused.getLocation();
								sendMessageToCilent("plaI "+ll.getX()+" "+ll.getY()+" "+ll.getZ()+" "+focused.getHealth()+" "+focused.isOp()+" "+focused.getGameMode().getValue());
								for(PermissionAttachmentInfo p : focused.getEffectivePermissions()){
									// Only permissions that currently evaluate true are sent, one
									// "plaP" line each.
									if(focused.hasPermission(p.getPermission()))sendMessageToCilent("plaP "+p.getPermission());
								}
								focusState = 0;
								break;
							case 2 :
								ItemStack[] items = focused.getInventory().getContents();
								for(int i = 0;i< items.length;i++){
									ItemStack item = items[i];
									if(item == null) continue;
									// Maps a slot index to a 9-wide grid with columns mirrored:
									// i=0 gives x=8,y=0; i=10 gives x=7,y=1; i=35 gives x=0,y=3.
									int x = 8 - (i % 9);
									int y = (int) Math.floor(i / 9.0) ;
									sendMessageToCilent("plaCT "+x+" "+y+" "+item.getTypeId());
								}
								break;
						}
					}
					try
					{
						sleep(10L);
					}
					catch (InterruptedException e)
					{
						
					}
				
				}
			}
			
		}.start();
		
	}
	
	@Override
	public void run() {
		BufferedReader in = null;
		try{
		in = Utils.createBufferedReader(cilent.getInputStream());
		}catch(IOException e){
			this.main.getLogger().log(Level.SEVERE , "[GuiAdmin]" , e);
			this.onDisable();
		}
		// If the reader could not be created, onDisable has already run, so the thread just ends.
		if(in == null) return;
			String cmd = null;
			
			
			try {
				// running is checked only after a line arrives, so a blocked read still waits for
				// input or the socket timeout.
				while((cmd = in.readLine()) != null && this.running)
				{
					String[] seps = cmd.split(" ");
					// Commands are matched by prefix, so a new command whose name starts with an
					// existing one must be tested before it.
					if(cmd.startsWith("fcspla")){
						if(seps.length > 1){
							this.focused = Bukkit.getServer().getPlayerExact(seps[1]);
						}
					}else if(cmd.startsWith("dfcspla")){
						this.focused = null;
						this.focusState = 0;
					}else if(cmd.startsWith("fcsste")){
						this.focusState = Integer.parseInt(seps[1]);
					}else if(cmd.startsWith("kick")){
						if(seps.length > 1 && Bukkit.getServer().getPlayerExact(seps[1]) != null){
							if(seps.length > 2){
								// The offset skips "kick " (5 chars), the name and one space:
								// "kick Bob spam" gives 6+3=9, leaving "spam".
								Bukkit.getServer().getPlayerExact(seps[1]).kickPlayer("You got kicked from the server!\nReason:"+cmd.substring(6+seps[1].length()));
							}else{
								Bukkit.getServer().getPlayerExact(seps[1]).kickPlayer("You got kicked from the server!");
							}
						}
					}else if(cmd.startsWith("ban")){
						if(seps.length > 1 && Bukkit.getServer().getPlayerExact(seps[1]) != null){
							Player p = Bukkit.getServer().getPlayerExact(seps[1]);
							if(seps.length > 2){
								// "ban " is 4 chars, hence 5+name length: "ban Bob x" gives 8,
								// leaving "x". The player is kicked first, then marked banned.
								p.kickPlayer("You got banned from the server!\nReason:"+cmd.substring(5+seps[1].length()));
							}else{
								p.kickPlayer("You got banned from the server!");
							}
							p.setBanned(true);
						}
					}else if(cmd.startsWith("unban")){
						if(seps.length > 1){
							// Unlike the other commands, unban matches names case-insensitively
							// against the banned list.
							for(OfflinePlayer p : Bukkit.getBannedPlayers()){
								if(p.getName().equalsIgnoreCase(seps[1])){
									p.setBanned(false);
								}
							}
						}
					}
					else if(cmd.startsWith("op")){
						if(seps.length > 1 && Bukkit.getServer().getPlayerExact(seps[1]) != null){
							Player p = Bukkit.getServer().getPlayerExact(seps[1]);
							if(seps.length > 2){
								p.setOp(true);
								p.sendMessage(ChatColor.RED+"[GuiAdmin] You got opped in this server!");
								// "op " is 3 chars, so 4+name length starts the reason text.
								p.sendMessage(ChatColor.GREEN+"[GuiAdmin] Reason: "+cmd.substring(4+seps[1].length()));
							}else{
								p.setOp(true);
								p.sendMessage(ChatColor.RED+"[GuiAdmin] You got opped in this server!");
							}
						}
					}
					else if(cmd.startsWith("deop")){
						if(seps.length > 1 && Bukkit.getServer().getPlayerExact(seps[1]) != null){
							Player p = Bukkit.getServer().getPlayerExact(seps[1]);
							if(seps.length > 2){
								p.setOp(false);
								p.sendMessage(ChatColor.RED+"[GuiAdmin] You got de-opped in this server!");
								// "deop " is 5 chars, so 6+name length starts the reason text.
								p.sendMessage(ChatColor.GREEN+"[GuiAdmin] Reason: "+cmd.substring(6+seps[1].length()));
							}else{
								p.setOp(false);
								p.sendMessage(ChatColor.RED+"[GuiAdmin] You got de-opped in this server!");
							}
						}
					}
					else if(cmd.startsWith("gamemode")){
						if(seps.length > 1 && Bukkit.getServer().getPlayerExact(seps[1]) != null){
							Player p = Bukkit.getServer().getPlayerExact(seps[1]);
							if(seps.length > 2){
								try{
									// A non-numeric mode throws NumberFormatException, a subclass
									// of IllegalArgumentException, so it is silently ignored.
									p.setGameMode(GameMode.getByValue(Integer.parseInt(seps[2])));
									p.sendMessage(ChatColor.GREEN+"[GuiAdmin] Your gamemode has been updated");
								}catch(IllegalArgumentException e){}
							}
						}
					}
					else if(cmd.startsWith("hp")){
						if(seps.length > 2 && Bukkit.getServer().getPlayerExact(seps[1]) != null){
							Player p = Bukkit.getServer().getPlayerExact(seps[1]);
							p.setHealth(Integer.parseInt(seps[2]));
						}
					}
					else if(cmd.startsWith("broadcast")){
							// Skips "broadcast " (10 chars).
							Bukkit.broadcastMessage(ChatColor.LIGHT_PURPLE+"[Server] "+cmd.substring(10));
					}
					else if(cmd.startsWith("cmd")){
						// Runs as the console sender, so it is not limited by any player's
						// permissions.
						Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), cmd.substring(4));
					}
					else if(cmd.startsWith("grantP")){
						// Both commands act on the focused player, and this plugin owns the
						// attachments. "delP" adds a new attachment set to false rather than
						// removing an earlier grant.
						String perm = cmd.substring(7);
						if(this.focused != null)this.focused.addAttachment(this.main, perm, true);
					}
					else if(cmd.startsWith("delP")){
						String perm = cmd.substring(5);
						if(this.focused != null)this.focused.addAttachment(this.main, perm, false);
					}
					else if(cmd.startsWith("clidesc")){
						// cilent is nulled before notifying the server, so onDisconnectCilent sees
						// null and logs no disconnect line.
						this.cilent.close();
						this.cilent = null;
						this.main.server.onDisconnectCilent();
						return;
					}
					
					
					
					try
					{
						sleep(10L);
					}
					catch (InterruptedException e)
					{
						
					}
				}
			}
			catch(SocketTimeoutException e){
				try
				{
					this.cilent.close();
				}
				catch (IOException e1)
				{
					
				}
				this.cilent = null;
				this.main.server.onDisconnectCilent();
			}
			catch (IOException e)
			{
				try
				{
					this.cilent.close();
				}
				catch (IOException e1)
				{
					
				}	
				this.cilent = null;
				this.main.server.onDisconnectCilent();
			}
	}
	
	/**
	 * Stops both loops at their next check and makes the server swap in a fresh placeholder
	 * session.
	 */
	public void onDisable()
	{
		this.running = false;
		this.main.server.onDisconnectCilent();
		if(this.cilent != null){
			try
			{
				this.cilent.close();
			}
			catch (IOException e)
			{
				
			}
		}
		this.cilent = null;
		
	}
	
	@Override
	public void start()
	{
		// Sets running again before the thread starts, in case onDisable cleared it.
		this.running = true;
		super.start();
		
	}

	/**
	 * Synchronized so lines from the poller, log handler, listeners and server do not interleave.
	 * The local copy keeps a concurrent null assignment from landing between the check and the
	 * write.
	 */
	public synchronized void sendMessageToCilent(String s){
		try
		{
			Socket cilent = this.cilent;
			if(cilent != null)cilent.getOutputStream().write((s+"\n").getBytes());
		}
		catch (IOException e)
		{
			
		}
	}
	
}
