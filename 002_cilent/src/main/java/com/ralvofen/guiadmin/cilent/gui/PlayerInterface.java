/*
 * Holds the window of one player. newPlayerInterface shows it and sends fcspla with the name, and
 * a Swing Timer then redraws the label from the shared Player object's fields every 200 ms. The
 * buttons send kick, ban, op and deop with an optional reason, unban, gamemode and hp with a
 * checked number, or open the PermissionInterface, which reads the player from this class's static
 * instance. Closing the window stops the timer, disposes the permission window and sends dfcspla,
 * so the server stops streaming.
 */
package com.ralvofen.guiadmin.cilent.gui;

import com.ralvofen.guiadmin.cilent.Main;
import com.ralvofen.guiadmin.cilent.Player;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * The window of one online player: it shows what the server's plaI lines say of the player and sends the
 * commands that act on it.
 */
public class PlayerInterface extends JFrame {

	private static final long serialVersionUID = 4526137813512245067L;
	private static PlayerInterface instance;

	public Player p;
	private final JLabel info = new JLabel();

	public PlayerInterface(Player p) {
		this.p = p;
		setTitle(p.getName());
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// Two columns, with as many rows as the eight buttons need: four.
		JPanel buttons = new JPanel(new GridLayout(0, 2));
		ButtonClickListener l = new ButtonClickListener();
		for (String text : new String[] { "Kick", "Ban", "Unban", "Op", "Deop", "Game mode", "Health", "Permissions" }) {
			JButton button = new JButton(text);
			button.addActionListener(l);
			buttons.add(button);
		}
		add(info, BorderLayout.NORTH);
		add(buttons, BorderLayout.CENTER);
		// The label is redrawn from p on this timer, not on each plaI line; a Swing Timer fires on
		// the event thread.
		final Timer refresh = new Timer(200, new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				showPlayer();
			}

		});
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosed(WindowEvent e) {
				instance = null;
				// Without stop the timer would keep firing for the disposed window.
				refresh.stop();
				if (PermissionInterface.getInst() != null)
					PermissionInterface.getInst().dispose();
				Main.sendMessageToConnection("dfcspla");
			}

		});
		showPlayer();
		setSize(360, 320);
		refresh.start();
	}

	public static PlayerInterface getInst() {
		return instance;
	}

	public static void newPlayerInterface(Player p) {
		instance = new PlayerInterface(p);
		Main.sendMessageToConnection("fcspla " + p.getName());
		instance.setVisible(true);
	}

	private void showPlayer() {
		info.setText("<html>Name: " + p.getName() + "<br>X: " + p.x + "<br>Y: " + p.y + "<br>Z: " + p.z + "<br>Health: "
				+ p.hp + "<br>Op: " + p.isOp + "<br>Game mode: " + p.gamemode + "</html>");
	}

	// The server parses the number with Integer.parseInt, so one that does not parse is not sent.
	private void sendNumber(String command, String question) {
		String number = JOptionPane.showInputDialog(this, question);
		if (number == null)
			return;
		try {
			// Integer.parseInt does not trim, so " 12" is rejected, while "12" on Health sends hp
			// NAME 12; the parsed value is sent, so "012" goes as 12.
			Main.sendMessageToConnection(command + " " + p.getName() + " " + Integer.parseInt(number));
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, number + " is not a vaild integer");
		}
	}

	public class ButtonClickListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			String text = ((JButton) e.getSource()).getText();
			// The button's text picks the command, so these strings must match the array in the
			// constructor.
			if (text.contentEquals("Unban")) {
				Main.sendMessageToConnection("unban " + p.getName());
			} else if (text.contentEquals("Game mode")) {
				sendNumber("gamemode", "Game mode (0 survival, 1 creative, 2 adventure):");
			} else if (text.contentEquals("Health")) {
				sendNumber("hp", "Health:");
			} else if (text.contentEquals("Permissions")) {
				PermissionInterface.newPermissionInterface();
			} else {
				// Kick, Ban, Op and Deop: the command is the button's text, with an optional reason
				String reason = JOptionPane.showInputDialog(PlayerInterface.this, "Reason (empty: none):");
				if (reason != null) {
					// Ban with griefing sends ban Dan griefing; an empty reason sends only kick
					// Dan; a cancelled dialog sends nothing.
					Main.sendMessageToConnection(text.toLowerCase() + " " + p.getName()
							+ (reason.isEmpty() ? "" : " " + reason));
				}
			}
		}

	}
}
