/*
 * Starts the program and holds the shared connection: main shows the login prompt and creates the
 * reader thread, which starts only after login. sendMessageToConnection is synchronized, so lines
 * sent through it do not interleave.
 */
package com.ralvofen.guiadmin.cilent;

import java.io.IOException;
import java.net.Socket;

public class Main {

	public static Socket connection = null;
	public static GuiAdminCilent gc;

	public static void main(String[] args) {
		PromptInterface.run();
		gc = new GuiAdminCilent();
	}

	public static void startConnection() {
		gc.start();
		GuiAdminFrame.run();
	}

	public static synchronized void sendMessageToConnection(String msg) {
		String s = msg + "\n";
		try {
			connection.getOutputStream().write(s.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
