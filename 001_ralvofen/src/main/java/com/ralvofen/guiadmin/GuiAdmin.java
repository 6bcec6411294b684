/*
 * Bukkit plugin that exposes the server to one remote admin client over a TCP socket. On enable it
 * attaches a log handler that forwards each log line to the connected client. It also creates the
 * config folder and default password and port files, loads both into fields, starts the
 * GuiAdminServer listener thread, and registers for player join, quit and kick events, which it
 * relays as "plaJ"/"plaL" lines. The password and port fields are read by GuiAdminServer, so they
 * must be loaded before the server is created. The /guiadmin command shows info, changes the
 * password, and shows or sets the port.
 */
package com.ralvofen.guiadmin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class GuiAdmin extends JavaPlugin implements Listener
{
	/**
	 * Relative paths, so they resolve against the server's working directory.
	 */
	public static final File pluginFolder = new File("plugins/GuiAdmin");
	public static final File passwordFile = new File(
	"plugins/GuiAdmin/password.txt");
	public static final File portFile = new File(
	"plugins/GuiAdmin/port.txt");
	/**
	 * First line of the password file that does not start with '#'. GuiAdminServer compares the
	 * client's first line against it, and "cp" replaces it.
	 */
	protected String password;
	/**
	 * Read once when GuiAdminServer binds its socket, so "setport" only rewrites the file and the
	 * change applies after a restart.
	 */
	protected int port;
	
	protected GuiAdminServer server;
	/**
	 * Kept in a field so onDisable removes the same instance it added.
	 */
	private Handler logHandler;
	public GuiAdmin(){
	}
	
	@Override
	public void onEnable()
	{
		this.logHandler = new Handler() {
		
			@Override
			public void close() throws SecurityException
			{
			
			}
		
			@Override
			public void flush()
			{
			
			}
		
			@Override
			public void publish(LogRecord record)
			{
				// Null messages are dropped; otherwise each embedded line becomes its own "log "
				// line, because the client reads line by line, e.g. "a\nb" is sent as "log a" then
				// "log b".
				String str = record.getMessage();
				if(str == null) return;
				// The handler is attached before the server is constructed, and the plugin logs
				// its own startup lines in that window, so both references must be checked.
				if(server != null && server.commandProc != null){
					for(String line : str.split("\n")){
						server.commandProc.sendMessageToCilent("log "+Utils.replaceColourCode(line));
					}
				}
			}
		
		};
		// Covers only the plugins loaded at this moment plus the server logger.
		for(Plugin p : Bukkit.getPluginManager().getPlugins())p.getLogger().addHandler(this.logHandler);
		Bukkit.getLogger().addHandler(this.logHandler);
		this.getLogger().info("GuiAdmin");
		this.getLogger().info("is made by ExampleDev42 @ dev.bukkit.org");
		this.getLogger().info("For further details , go to dev.bukkit.org/bukkit-mods/guiadmin");
		// If the path exists as a plain file rather than a directory, it is deleted and recreated
		// as a directory.
		if(!pluginFolder.exists()) pluginFolder.mkdir();
		if(!pluginFolder.isDirectory()){
			pluginFolder.delete();
			pluginFolder.mkdir();
		}
		
		// The default file holds a '#' line and then "admin"; loadPassword skips the '#' line, so
		// the initial password is "admin".
		if(!passwordFile.exists()){
			try {
				passwordFile.createNewFile();
			}
			catch (IOException e) {}
			PrintStream out = null;
			try {
				out = Utils.createPrintStream(passwordFile);
			} 
			catch (FileNotFoundException e) {
				this.getLogger().log(Level.WARNING, "[GuiAdmin]", e);
			}
			out.println("#Change the password!");
			out.println("admin");
			out.flush();
			out.close();
		}
		if(!portFile.exists()){
			try {
				portFile.createNewFile();
			}
			catch (IOException e) {}
			PrintStream out = null;
			try {
				out = Utils.createPrintStream(portFile);
			} 
			catch (FileNotFoundException e) {
				this.getLogger().log(Level.WARNING, "[GuiAdmin]", e);
			}
			out.println("25589");
			out.flush();
			out.close();
		}
		// Must precede constructing and starting the server, whose run() reads this.port.
		this.loadPassword();
		this.loadPort();
		this.server = new GuiAdminServer(this);
		this.server.start();
		// Registered only after the server exists, because the event handlers dereference
		// server.commandProc.
		this.getServer().getPluginManager().registerEvents(this,this);
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,String[] args) {
		// Every path returns true, so Bukkit never prints the command's usage text.
		if(cmd.getName().equalsIgnoreCase("guiadmin")){
			if(!sender.hasPermission("guiadmin")){
				sender.sendMessage(ChatColor.RED+"You do not have permission to use this command");
				return true;
			}
			if(args.length == 0){
				sender.sendMessage(ChatColor.MAGIC+"["+ ChatColor.RESET+ChatColor.GOLD+"GuiAdmin v1.0.1"+ChatColor.RESET+ChatColor.MAGIC+"]");
				sender.sendMessage(ChatColor.AQUA+"Website: http://dev.bukkit.org/bukkit-plugins/guiadmin/");
				sender.sendMessage(ChatColor.AQUA+"Plugin by ExampleDev42 @ dev.bukkit.org");
				sender.sendMessage(ChatColor.AQUA+"Do /guiadmin help");
				sender.sendMessage(ChatColor.AQUA+"to display commands");
				return true;
			}
			if(args.length >= 1){
				if(args[0].equalsIgnoreCase("version")){
					if(sender.hasPermission("guiadmin.version")){
						sender.sendMessage(ChatColor.MAGIC+"["+ ChatColor.RESET+ChatColor.GOLD+"GuiAdmin v1.0.1"+ChatColor.RESET+ChatColor.MAGIC+"]");
						sender.sendMessage(ChatColor.AQUA+"Website: http://dev.bukkit.org/bukkit-plugins/guiadmin/");
						sender.sendMessage(ChatColor.AQUA+"Plugin by ExampleDev42 @ dev.bukkit.org");
						sender.sendMessage(ChatColor.AQUA+"Do /guiadmin help");
						sender.sendMessage(ChatColor.AQUA+"to display commands");
						return true;
					}else{
						sender.sendMessage(ChatColor.RED+"You do not have permission to use this command");
						return true;
					}
					
				}else if(args[0].equalsIgnoreCase("help")){
					sender.sendMessage(ChatColor.MAGIC+"["+ ChatColor.RESET+ChatColor.GOLD+"GuiAdmin v1.0.1"+ChatColor.RESET+ChatColor.MAGIC+"]");
					// Help lists only the sub-commands the sender holds permission for.
					if(sender.hasPermission("guiadmin.version")){
						sender.sendMessage(ChatColor.AQUA+"/guiadmin version - Displays version and info");
					}
					if(sender.hasPermission("guiadmin.cp")){
						sender.sendMessage(ChatColor.AQUA+"/guiadmin cp <oldPassword> <newPassword>- Changes the password for GuiAdmin");
					}
					return true;
				}else if(args[0].equalsIgnoreCase("cp")){
					if(sender.hasPermission("guiadmin.cp")){
						if (args.length < 3){
							sender.sendMessage(ChatColor.AQUA+"/guiadmin cp <oldPassword> <newPassword>- Changes the password for GuiAdmin");
							return true;
						}
						String oldPin = args[1];
						String newPin = args[2];
						
						// The sender gets a message only on mismatch. On success the file is
						// rewritten with just the new password and no '#' line, which loadPassword
						// still reads as the first non-comment line.
						if(oldPin.equals(this.password)){
							this.password = newPin;
							PrintStream out = null;
							try {
								out = Utils.createPrintStream(passwordFile);
							} 
							catch (FileNotFoundException e) {
								this.getLogger().log(Level.WARNING, "[GuiAdmin]", e);
							}
							out.println(this.password);
							out.flush();
							out.close();
						}else{
							sender.sendMessage(ChatColor.AQUA+"You entered an wrong old password");
						}
						return true;
					}else{
						sender.sendMessage(ChatColor.RED+"You do not have permission to use this command");
						return true;
					}
				}else if(args[0].equals("port")){
					if(sender.isOp()){
						sender.sendMessage(ChatColor.AQUA+"Port: "+this.port);
					}else{
						sender.sendMessage(ChatColor.RED+"You do not have permission to use this command");
					}
						return true;
				}else if(args[0].equals("setport")){
					if(sender.isOp()){
						if(args.length < 2){
							sender.sendMessage(ChatColor.AQUA+"/guiadmin setport <port>");
							return true;
						}
						int newPort;
						try{
							newPort = Integer.parseInt(args[1]);
						}catch(NumberFormatException e){
							sender.sendMessage(ChatColor.AQUA+"/guiadmin setport <port>");
							return true;
						}
						int oldPort = this.port;
						// The file is replaced with the new number, but this.port keeps the old
						// value, so "/guiadmin port" shows the old port until restart.
						if(this.portFile.exists()){
							this.portFile.delete();
						}
						try {
							this.portFile.createNewFile();
						}
						catch (IOException e) {}
						PrintWriter writer = null;
						try {
							writer = new PrintWriter(this.portFile);
						}
						catch (IOException e) {}
						writer.println(newPort);
						writer.flush();
						writer.close();
						sender.sendMessage(ChatColor.AQUA+"[GuiAdmin] Port has been set from "+ChatColor.GREEN+oldPort+ChatColor.AQUA+" to "+ChatColor.GREEN+newPort);
						sender.sendMessage(ChatColor.AQUA+"[GuiAdmin] Port will be changed after a server reboot");
					}else{
						sender.sendMessage(ChatColor.RED+"You do not have permission to use this command");
					}
						return true;
				}else{
					sender.sendMessage(ChatColor.AQUA+"Unknown command "+ChatColor.GREEN+args[0]+ChatColor.AQUA+" .");
					sender.sendMessage(ChatColor.AQUA+"Do /guiadmin help");
					sender.sendMessage(ChatColor.AQUA+"for help");
					return true;
				}
			}
		}
		return true;
	}
	
	@Override
	public void onDisable()
	{
		// Removes the handler from every plugin currently loaded and from the server logger, then
		// stops the listener and the client session.
		for(Plugin p : Bukkit.getPluginManager().getPlugins()){
			p.getLogger().removeHandler(this.logHandler);
		}
		Bukkit.getLogger().removeHandler(this.logHandler);
		this.server.onDisable();
	}
	
	/**
	 * If every line starts with '#', password stays null and no client password can ever match.
	 */
	private void loadPassword(){
		BufferedReader reader = null;
		try {
			reader = Utils.createBufferedReader(passwordFile);
		}
		catch (FileNotFoundException e) {
			this.getLogger().log(Level.WARNING, "[GuiAdmin]", e);
		}
		String line = null;
		try {
			while((line = reader.readLine()) != null){
				if(line.startsWith("#")) continue;
				this.password = line;
				break;
			}
			reader.close();
		}
		catch (IOException e) {
			this.getLogger().log(Level.WARNING, "[GuiAdmin]", e);
		}
	}
	
	/**
	 * Only the first line is parsed. A null line or a non-numeric one, e.g. " 25589" with a
	 * leading space, throws inside parseInt, so the port falls back to 25589.
	 */
	private void loadPort(){
		BufferedReader reader = null;
		try {
			reader = Utils.createBufferedReader(portFile);
		}
		catch (FileNotFoundException e) {
		}
		if(reader != null){
			String line = null;
			try {
				line = reader.readLine();
				reader.close();
			}
			catch (IOException e) {
			}	
			try{
				this.port = Integer.parseInt(line);
			}catch(Exception e){
				this.port = 25589;
			}
		}else{
			this.port = 25589;
		}
	}
	
	/**
	 * Both quit and kick are reported as "plaL", so the client sees one leave message type.
	 */
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e){
		if(this.server.commandProc.cilent != null){
			this.server.commandProc.sendMessageToCilent("plaJ "+e.getPlayer().getName());
		}
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e){
		if(this.server.commandProc.cilent != null){
			this.server.commandProc.sendMessageToCilent("plaL "+e.getPlayer().getName());
		}
	}
	
	@EventHandler
	public void onPlayerKick(PlayerKickEvent e){
		if(this.server.commandProc.cilent != null){
			this.server.commandProc.sendMessageToCilent("plaL "+e.getPlayer().getName());
		}
	}

}
