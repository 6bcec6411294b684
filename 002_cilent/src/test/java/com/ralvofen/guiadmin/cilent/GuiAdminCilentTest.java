/*
 * Starts the real client through Main and plays the server's side itself. A ServerSocket on port
 * 25589 accepts the client, reads the lines it sends and answers with protocol lines such as ct,
 * plaJ, plaL, log, plaI and plaP. The Swing windows are driven from the test thread: they are
 * found among Window.getWindows, their buttons are clicked on the event thread and their
 * JOptionPane dialogs are answered. The login, socket and main frame are shared by all tests, so
 * each test takes its players off the table and closes the player window it opened.
 */
package com.ralvofen.guiadmin.cilent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvofen.guiadmin.cilent.gui.PermissionInterface;
import com.ralvofen.guiadmin.cilent.gui.PlayerInterface;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The client started by Main and logged in through its window, against a server socket that speaks the protocol.
class GuiAdminCilentTest {
	static Socket server;
	static BufferedReader in;
	static GuiAdminFrame frame;

	@BeforeAll
	static void logIn() throws Exception {
		// The listener is open before Main runs so the client's connection on 25589 finds it.
		ServerSocket listener = new ServerSocket(25589);
		Main.main(new String[0]);
		PromptInterface prompt = (PromptInterface) showing(PromptInterface.class);
		fill(prompt, "nope");
		click(prompt, "Connect");
		Socket refused = listener.accept();
		assertEquals("nope", Utils.createBufferedReader(refused.getInputStream()).readLine());
		// The refusal is written without a newline and the socket closed; the client shows it in a
		// dialog, which answer(null) dismisses and whose message is checked.
		refused.getOutputStream().write("You Entered a Wrong Password!".getBytes());
		refused.close();
		assertEquals("You got disconnected from the server !\nReason:You Entered a Wrong Password!", answer(null));
		fill(prompt, "admin");
		click(prompt, "Connect");
		server = listener.accept();
		server.setSoTimeout(5000);
		in = Utils.createBufferedReader(server.getInputStream());
		assertEquals("admin", in.readLine());
		// ct accepts the login; the main frame appears some time after it arrives.
		send("ct");
		waitFor(() -> GuiAdminFrame.getInst() != null);
		frame = GuiAdminFrame.getInst();
		listener.close();
	}

	static void fill(PromptInterface prompt, String password) {
		for (Component c : prompt.getContentPane().getComponents()) {
			// JPasswordField extends JTextField, so it is tested first; the other editable text
			// field takes the host.
			if (c instanceof JPasswordField) ((JTextField) c).setText(password);
			else if (c instanceof JTextField && ((JTextField) c).isEditable()) ((JTextField) c).setText("localhost");
		}
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
		assertTrue(condition.getAsBoolean());
	}

	static void send(String line) throws IOException {
		server.getOutputStream().write((line + "\n").getBytes());
	}

	/**
	 * Polls 250 times, 20 ms apart, about five seconds, for a shown window of the type, then
	 * fails.
	 */
	static Window showing(Class<?> type) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) return w;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no " + type.getSimpleName() + " is shown");
	}

	// The next line from the client, past its keep-alives
	static String next() throws IOException {
		String line;
		while ((line = in.readLine()).equals("ctg"));
		return line;
	}

	static void click(Container container, final String text) {
		for (final Component c : container.getComponents()) {
			if (c instanceof AbstractButton && ((AbstractButton) c).getText().equals(text)) {
				// invokeLater, not invokeAndWait: a button that opens a modal dialog does not
				// return until the dialog is answered, and answer must do that from this thread.
				// Every matching button in the tree is clicked, menu items included.
				SwingUtilities.invokeLater(() -> ((AbstractButton) c).doClick());
			} else if (c instanceof Container) {
				click((Container) c, text);
			}
		}
	}

	// Waits for the dialog that is shown, and answers it
	static String answer(final String value) throws Exception {
		// The JOptionPane is the dialog content pane's first component; setting its value to OK
		// closes it, and a null input value makes an input dialog return null, as on cancel.
		final JOptionPane shown = (JOptionPane) ((JDialog) showing(JDialog.class)).getContentPane().getComponent(0);
		SwingUtilities.invokeAndWait(() -> {
			shown.setInputValue(value);
			shown.setValue(JOptionPane.OK_OPTION);
		});
		return shown.getMessage().toString();
	}

	static Rectangle cell(String name) {
		// Searches the first 50 rows and 4 columns of the players table and gives null where the
		// name is absent, which is how a plaL is seen to take effect.
		for (int row = 0; row < 50; row++) {
			for (int col = 0; col < 4; col++) {
				if (name.equals(frame.players.getValueAt(row, col))) return frame.players.getCellRect(row, col, true);
			}
		}
		return null;
	}

	static PlayerInterface open(String name) throws Exception {
		send("plaJ " + name);
		waitFor(() -> cell(name) != null);
		Rectangle r = cell(name);
		// One MOUSE_CLICKED event one pixel inside the cell opens the player's window, and the
		// client answers with fcspla.
		SwingUtilities.invokeAndWait(() -> frame.players.dispatchEvent(new MouseEvent(frame.players,
				MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 1, r.y + 1, 1, false)));
		assertEquals("fcspla " + name, next());
		return PlayerInterface.getInst();
	}

	static void close(String name, final Window window) throws Exception {
		// WINDOW_CLOSING disposes the window, whose closed listener sends dfcspla and clears the
		// instance; plaL then takes the player off the table.
		SwingUtilities.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		assertEquals("dfcspla", next());
		assertNull(PlayerInterface.getInst());
		send("plaL " + name);
	}

	@Test
	void frameShowsPlayersAndConsoleAndSendsCommands() throws Exception {
		send("plaJ Alice");
		send("plaJ Bob");
		waitFor(() -> cell("Bob") != null);
		send("plaL Alice");
		waitFor(() -> cell("Alice") == null);
		assertTrue(cell("Bob") != null);
		send("log hello");
		// Each log line is added to the console text followed by a newline.
		waitFor(() -> frame.conlog.getText().contains("hello\n"));

		frame.command.setText("guiadmin help");
		click(frame, "Send Command");
		assertEquals("cmd guiadmin help", next());
		click(frame.getJMenuBar().getMenu(0).getPopupMenu(), "Broadcast Message");
		assertEquals("Text to broadcast:", answer("hi all"));
		assertEquals("broadcast hi all", next());
		click(frame.getJMenuBar().getMenu(0).getPopupMenu(), "Stop");
		// Answering the confirmation with OK makes the client send stop through cmd.
		assertEquals("Really stop the server?", answer(null));
		assertEquals("cmd stop", next());
		send("plaL Bob");
	}

	@Test
	void playerWindowShowsWhatTheServerStreams() throws Exception {
		PlayerInterface window = open("Cleo");
		// The plaI fields in order are x, y, z, health, op and game mode; the label is redrawn
		// every 200 ms, hence the wait.
		send("plaI 1.5 64.0 -3.0 17 true 1");
		JLabel info = (JLabel) window.getContentPane().getComponent(0);
		waitFor(() -> info.getText().equals(
				"<html>Name: Cleo<br>X: 1.5<br>Y: 64.0<br>Z: -3.0<br>Health: 17<br>Op: true<br>Game mode: 1</html>"));
		close("Cleo", window);
	}

	@Test
	void playerWindowButtonsSendTheirLines() throws Exception {
		PlayerInterface window = open("Dan");
		String[][] cases = { { "Kick", "", "kick Dan" }, { "Ban", "griefing", "ban Dan griefing" }, { "Op", "", "op Dan" },
				{ "Deop", "sorry", "deop Dan sorry" }, { "Game mode", "1", "gamemode Dan 1" }, { "Health", "12", "hp Dan 12" } };
		for (String[] c : cases) {
			click(window, c[0]);
			answer(c[1]);
			assertEquals(c[2], next());
		}
		click(window, "Health");
		// A health that does not parse gives an error dialog and sends nothing, as the next line
		// read being unban Dan shows.
		answer("lots");
		assertEquals("lots is not a vaild integer", answer(null));
		click(window, "Unban");
		assertEquals("unban Dan", next());
		close("Dan", window);
	}

	@Test
	void permissionWindowShowsGrantsAndRemoves() throws Exception {
		PlayerInterface window = open("Eve");
		click(window, "Permissions");
		assertEquals("fcsste 1", next());
		PermissionInterface perms = PermissionInterface.getInst();
		send("plaP fly");
		send("plaP dig");
		waitFor(() -> perms.permissions.getModel().getSize() == 2);
		assertEquals("dig", perms.permissions.getModel().getElementAt(1));

		click(perms, "Grant");
		answer("build");
		assertEquals("grantP build", next());
		// Each grant is followed by fcsste 1 and an emptied list, which the next plaP lines
		// refill.
		assertEquals("fcsste 1", next());
		assertEquals(0, perms.permissions.getModel().getSize());
		click(perms, "Grant");
		// A permission of only spaces sends nothing; the next line read comes from the remove.
		answer(" ");
		send("plaP fly");
		waitFor(() -> perms.permissions.getModel().getSize() == 1);
		SwingUtilities.invokeAndWait(() -> perms.permissions.setSelectedIndex(0));
		click(perms, "Remove");
		assertEquals("delP fly", next());
		assertEquals("fcsste 1", next());
		close("Eve", window);
		// Disposing the player window disposes the permission window, whose closed listener clears
		// its instance.
		waitFor(() -> PermissionInterface.getInst() == null);
	}
}
