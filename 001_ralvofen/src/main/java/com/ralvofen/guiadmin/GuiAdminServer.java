/*
 * Listener thread that binds a ServerSocket on GuiAdmin's port and admits one controlling client
 * at a time. A new connection must send the password as its first line; on a match it gets "ct",
 * the socket is handed to a new running GuiAdminCommandProc, and the online players are announced.
 * Connections arriving while a client is active are told so and closed. commandProc always holds
 * an instance: a null-socket placeholder when idle, restored by onDisconnectCilent.
 */
package com.ralvofen.guiadmin;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class GuiAdminServer extends Thread
{
	private GuiAdmin main;
	private volatile boolean running = true;
	protected GuiAdminCommandProc commandProc;
	ServerSocket serverSocket;
	protected GuiAdminServer(GuiAdmin g){
		this.main = g;
		this.commandProc = new GuiAdminCommandProc(this.main,null);
	}
	
	@Override
	public void run()
	{
		ServerSocket serverSocket = null;
		try
		{
			serverSocket = new ServerSocket(main.port);
		}
		catch (IOException e)
		{
			
			this.main.getLogger().log(Level.WARNING,
			"Error listening in port "+this.main.port+"\n", e);
			return;
		}
		this.serverSocket = serverSocket;
		while (running)
		{
			Socket incoming = null;
			try
			{
				// When onDisable closes the socket, accept throws; incoming stays null and the
				// loop re-checks running.
				incoming = serverSocket.accept();
			}
			catch (IOException e1)
			{
				
			}
			if(incoming == null)continue;
			try
			{
				// The 10 s timeout covers the password read here and each later readLine in
				// GuiAdminCommandProc.
				incoming.setSoTimeout(10000);
			}
			catch (SocketException e)
			{
				this.main.getLogger().log(Level.WARNING, "\n", e);
			}
			this.main.getLogger().info(incoming.getInetAddress().getHostAddress()+" connected to GuiAdmin");
			if(this.commandProc.cilent != null){
				try
				{
					incoming.getOutputStream().write("One ip is already controlling the server\n".getBytes());
				}
				catch (IOException e1)
				{
					
				}
				try
				{
					incoming.close();
				}
				catch (IOException e)
				{
					
				}
				continue;
			}
			BufferedReader r;
			
			try
			{
				r = Utils.createBufferedReader(incoming.getInputStream());
				String password = r.readLine();
				if(password != null && password.equals(this.main.password)){
					this.main.getLogger().info(incoming.getInetAddress().getHostAddress()+" entered valid password");
					incoming.getOutputStream().write("ct\n".getBytes());
					this.commandProc.cilent = incoming;
					this.commandProc = new GuiAdminCommandProc(this.main, incoming);
					this.commandProc.start();
					
					try
					{
						// Waits 2 s before sending one "plaJ" line per online player.
						sleep(2000L);
					}
					catch (InterruptedException e)
					{
						
					}
					//Tell cilent who is online
					for(Player p : Bukkit.getServer().getOnlinePlayers()){
						this.commandProc.sendMessageToCilent("plaJ "+p.getName());
					}
					
				}else{
					this.main.getLogger().info(incoming.getInetAddress().getHostAddress()+" entered wrong password");
					// Unlike the other replies, this one has no trailing newline.
					incoming.getOutputStream().write("You Entered a Wrong Password!".getBytes());
					incoming.close();
				}
			}
			catch(SocketTimeoutException e){
				this.main.getLogger().info("Connection timeout with: "+incoming.getInetAddress().getHostAddress());
				try
				{
					incoming.close();
				}
				catch (IOException e1)
				{
					
				}
			}
			catch (IOException e)
			{
				this.main.getLogger().severe("Unknown Exception!");
				this.main.getLogger().log(Level.SEVERE,"\n", e);
				try
				{
					incoming.close();
				}
				catch (IOException e1)
				{
					
				}
			}
			
			
		}
	}
	
	/**
	 * Interrupting and closing the socket break a blocked accept, so the run loop can see
	 * running=false.
	 */
	public void onDisable(){
		try
		{
			if(this.serverSocket != null){
				this.interrupt();
				this.serverSocket.close();
			}
		}
		catch (IOException e)
		{
			this.main.getLogger().log(Level.WARNING,
			"Exception Occoured in GuiAdmin", e);
		}
		this.running = false;
		this.commandProc.onDisable();
	}
	
	public void onDisconnectCilent(){
		if(this.commandProc.cilent != null){
			this.main.getLogger().info(this.commandProc.cilent.getInetAddress().getHostAddress()+" disconnected from GuiAdmin");
			try{
				// An exception is created only to log the current call stack at INFO, showing
				// which path ended the session.
				throw new Exception("StackTrace:");
			}catch(Exception e){
				this.main.getLogger().log(Level.INFO, "", e);
			}
		}
		this.commandProc.cilent = null;
		this.commandProc = new GuiAdminCommandProc(this.main, null);
	}
}
