package com.ralvofen.guiadmin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.function.BooleanSupplier;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The plug-in enabled by the stand-in server, in the test's own server folder, as a server loads it.
class GuiAdminTest {
	static Server server;
	static GuiAdmin plugin;
	static int port;
	static ConsoleLog console;

	@BeforeAll
	static void enable() throws Exception {
		// Deleting the password file makes the plug-in write its default one on enable; the login
		// test checks its first line and logs in with admin.
		new File("plugins/GuiAdmin").mkdirs();
		GuiAdmin.passwordFile.delete();
		// Binding port 0 lets the system pick a free port; it is closed at once so the plug-in can
		// bind it after reading it from the port file.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		PrintStream out = new PrintStream(GuiAdmin.portFile);
		out.println(port);
		out.close();
		// The Server must exist before ConsoleLog, whose constructor reaches the logger through
		// Bukkit's static server; the Server constructor sets that field, and the other order
		// would dereference null.
		server = new Server();
		console = new ConsoleLog();
		// The location the compiled plug-in classes came from is handed to the plugin manager as
		// the plug-in to load.
		File classes = new File(GuiAdmin.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		plugin = (GuiAdmin) server.getPluginManager().loadPlugin(classes);
		// The socket may not be listening yet when loading returns, so up to about five seconds
		// are allowed for it.
		waitFor(() -> plugin.server.serverSocket != null);
	}

	@AfterAll
	static void disablingClosesThePort() {
		// After onDisable nothing listens on the port, so a new connection is refused with an
		// IOException.
		plugin.onDisable();
		assertThrows(IOException.class, () -> new Socket("localhost", port));
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 polls 10 ms apart, about five seconds; the final assert fails the test if the
		// condition never held.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
		assertTrue(condition.getAsBoolean());
	}

	static void console(String line) {
		// Clearing first leaves only what this command and later logging produce, so contains
		// checks cannot match earlier output.
		console.lines.clear();
		server.dispatchCommand(server.getConsoleSender(), line);
	}

	static String firstLine(File file) throws IOException {
		try (BufferedReader in = Utils.createBufferedReader(file)) {
			return in.readLine();
		}
	}

	/**
	 * One remote connection: the password is its first line, and the 5 second read timeout turns a
	 * missing answer into a SocketTimeoutException instead of a hang.
	 */
	static class Cilent {
		final Socket socket;
		final BufferedReader in;

		Cilent(String password) throws IOException {
			socket = new Socket("localhost", port);
			socket.setSoTimeout(5000);
			in = Utils.createBufferedReader(socket.getInputStream());
			send(password);
		}

		void send(String line) throws IOException {
			socket.getOutputStream().write((line + "\n").getBytes());
		}

		/**
		 * Skips lines, such as log or plaI lines, that arrive in between; a closed stream gives
		 * null and fails the test, naming the awaited prefix.
		 */
		String await(String prefix) throws IOException {
			String line;
			do {
				line = in.readLine();
				assertNotNull(line, "no line starting with " + prefix);
			} while (!line.startsWith(prefix));
			return line;
		}

		void disconnect() throws Exception {
			// Waits until the plug-in has dropped its client, since until then another login is
			// refused.
			send("clidesc");
			waitFor(() -> plugin.server.commandProc.cilent == null);
		}
	}

	static Cilent connect(String password) throws IOException {
		Cilent c = new Cilent(password);
		assertEquals("ct", c.in.readLine());
		return c;
	}

	@Test
	void remoteLoginTakesThePasswordFileAndOneCilentAtATime() throws Exception {
		assertEquals("#Change the password!", firstLine(GuiAdmin.passwordFile));
		console("join Alice");
		// A wrong password gets one refusal line, then the connection closes and the next read
		// gives null.
		Cilent wrong = new Cilent("nope");
		assertEquals("You Entered a Wrong Password!", wrong.in.readLine());
		assertNull(wrong.in.readLine());
		// A client that never sends a password is dropped: read returns -1, end of stream, within
		// the 15 seconds allowed.
		Socket silent = new Socket("localhost", port);
		silent.setSoTimeout(15000);
		assertEquals(-1, silent.getInputStream().read());

		Cilent first = connect("admin");
		// Alice joined before this client connected, yet a plaJ line arrives for her.
		assertEquals("plaJ Alice", first.await("plaJ"));
		// A second login with the right password, while the first client is connected, gets this
		// refusal.
		Cilent second = new Cilent("admin");
		assertEquals("One ip is already controlling the server", second.in.readLine());
		first.disconnect();
		connect("admin").disconnect();
		console("quit Alice");
	}

	@Test
	void joinsQuitsKicksAndLogsReachTheCilent() throws Exception {
		Cilent c = connect("admin");
		console("join Bob");
		c.await("plaJ Bob");
		console("quit Bob");
		c.await("plaL Bob");
		console("join Carl");
		server.getPlayerExact("Carl").kickPlayer("out");
		c.await("plaL Carl");
		// One log record holding a line break gives two log lines, one for each line of text.
		Bukkit.getLogger().info("hello\nworld");
		c.await("log hello");
		assertEquals("log world", c.in.readLine());
		c.disconnect();
	}

	@Test
	void focusedPlayerIsStreamedUntilDropped() throws Exception {
		console("join Dora");
		console("give Dora 5");
		Cilent c = connect("admin");
		c.send("fcspla Dora");
		assertEquals("plaI 0.0 64.0 0.0 20 false 0", c.await("plaI"));

		c.send("grantP fly");
		c.send("grantP dig");
		c.send("delP dig");
		// fcsste 1 brings plaP lines for the focused player and then plaI lines again; dig was
		// granted and removed, so only fly is listed.
		c.send("fcsste 1");
		assertEquals("plaP fly", c.await("plaP"));
		assertTrue(c.in.readLine().startsWith("plaI"));
		Player dora = server.getPlayerExact("Dora");
		assertTrue(dora.hasPermission("fly"));
		assertFalse(dora.hasPermission("dig"));

		c.send("fcsste 2");
		assertEquals("plaCT 8 0 5", c.await("plaCT"));
		c.send("dfcspla");
		c.send("broadcast done");
		// Once the broadcast has reached Dora, the loop reads until the 300 ms timeout, and no
		// line in that time may start with pla.
		c.await("log [to Dora]");
		c.socket.setSoTimeout(300);
		try {
			while (true) assertFalse(c.in.readLine().startsWith("pla"));
		} catch (SocketTimeoutException expected) {
		}
		c.socket.setSoTimeout(5000);
		c.disconnect();
		console("quit Dora");
	}

	@Test
	void remoteCommandsActOnThePlayerAndTheServer() throws Exception {
		console("join Eve");
		final Player eve = server.getPlayerExact("Eve");
		Cilent c = connect("admin");
		// Each command names an offline player; the commands after them still being carried out
		// shows the connection outlives them.
		for (String offline : new String[] { "kick", "ban", "op", "deop", "gamemode", "hp" }) c.send(offline + " Nobody 1");
		c.send("op Eve trusted");
		waitFor(() -> console.lines.contains("[to Eve] \u00a7a[GuiAdmin] Reason: trusted"));
		assertTrue(eve.isOp());
		c.send("deop Eve");
		waitFor(() -> !eve.isOp());
		c.send("deop Eve again");
		waitFor(() -> console.lines.contains("[to Eve] \u00a7a[GuiAdmin] Reason: again"));

		c.send("gamemode Eve 1");
		waitFor(() -> eve.getGameMode() == GameMode.CREATIVE);
		// No GameMode has value 7; the mode is checked only once the later hp line has taken
		// effect, and creative is still set.
		c.send("gamemode Eve 7");
		c.send("hp Eve 5");
		waitFor(() -> eve.getHealth() == 5);
		assertEquals(GameMode.CREATIVE, eve.getGameMode());

		c.send("broadcast hi all");
		waitFor(() -> console.lines.contains("[to Eve] \u00a7d[Server] hi all"));
		c.send("cmd guiadmin port");
		waitFor(() -> console.lines.contains("\u00a7bPort: " + port));

		c.send("kick Eve bye");
		// With a reason the kick message gains a line break and Reason: with the text; without
		// one, as next, only the first line.
		waitFor(() -> console.lines.contains("Eve was kicked: You got kicked from the server!\nReason:bye"));
		assertNull(server.getPlayerExact("Eve"));
		console("join Eve");
		c.send("kick Eve");
		waitFor(() -> console.lines.contains("Eve was kicked: You got kicked from the server!"));

		console("join Eve");
		c.send("ban Eve cheating");
		waitFor(() -> console.lines.contains("Eve was kicked: You got banned from the server!\nReason:cheating"));
		waitFor(() -> Bukkit.getBannedPlayers().size() == 1);
		console("join Eve");
		assertNull(server.getPlayerExact("Eve"));
		// The name is sent in lower case, yet the ban list ends empty and Eve can join again.
		c.send("unban eve");
		waitFor(() -> Bukkit.getBannedPlayers().isEmpty());
		console("join Eve");
		assertNotNull(server.getPlayerExact("Eve"));
		c.disconnect();
		console("quit Eve");
	}

	@Test
	void guiadminCommandAnswersByPermission() throws Exception {
		console("guiadmin");
		assertTrue(console.lines.contains("\u00a7bDo /guiadmin help"));
		console("guiadmin version");
		assertTrue(console.lines.contains("\u00a7bPlugin by ExampleDev42 @ dev.bukkit.org"));
		console("guiadmin help");
		assertTrue(console.lines.contains("\u00a7b/guiadmin version - Displays version and info"));
		console("guiadmin port");
		assertTrue(console.lines.contains("\u00a7bPort: " + port));
		console("guiadmin what");
		assertTrue(console.lines.contains("\u00a7bUnknown command \u00a7awhat\u00a7b ."));

		// Without a port setport prints its usage; with one, the number becomes the first line of
		// the port file.
		console("guiadmin setport");
		assertTrue(console.lines.contains("\u00a7b/guiadmin setport <port>"));
		console("guiadmin setport 12345");
		assertEquals("12345", firstLine(GuiAdmin.portFile));

		console("guiadmin cp admin");
		assertTrue(console.lines.contains("\u00a7b/guiadmin cp <oldPassword> <newPassword>- Changes the password for GuiAdmin"));
		console("guiadmin cp wrong secret");
		assertTrue(console.lines.contains("\u00a7bYou entered an wrong old password"));
		// The new password replaces the file's first line and works for a login; it is set back to
		// admin because other tests log in with it.
		console("guiadmin cp admin secret");
		assertEquals("secret", firstLine(GuiAdmin.passwordFile));
		connect("secret").disconnect();
		console("guiadmin cp secret admin");

		console("join Finn");
		Player finn = server.getPlayerExact("Finn");
		finn.addAttachment(plugin, "guiadmin", true);
		// The bare guiadmin permission opens none of these subcommands; guiadmin.version, granted
		// below, opens version.
		for (String args : new String[] { "version", "cp admin x", "port" }) {
			console.lines.clear();
			server.dispatchCommand(finn, "guiadmin " + args);
			assertTrue(console.lines.contains("[to Finn] \u00a7cYou do not have permission to use this command"), args);
		}
		finn.addAttachment(plugin, "guiadmin.version", true);
		server.dispatchCommand(finn, "guiadmin version");
		assertTrue(console.lines.contains("[to Finn] \u00a7bPlugin by ExampleDev42 @ dev.bukkit.org"));
		console("quit Finn");
	}
}
