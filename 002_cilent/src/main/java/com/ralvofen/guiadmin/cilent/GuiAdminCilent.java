/*
 * Runs the client's side of the server link after login. A ping thread writes "ctg" on
 * Main.connection every five seconds, and this thread reads server lines and handles each one by
 * its prefix. Join and leave lines change the players list, which GuiAdminFrame's table reads
 * whenever it draws. Info and permission lines go to the open PlayerInterface and
 * PermissionInterface windows, and log lines go to the frame's console. Main.connection must be
 * set before start() is called.
 */
package com.ralvofen.guiadmin.cilent;

import com.ralvofen.guiadmin.cilent.gui.PermissionInterface;
import com.ralvofen.guiadmin.cilent.gui.PlayerInterface;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class GuiAdminCilent extends Thread {

	/**
	 * GuiAdminFrame's table model and click listener both read this list by index.
	 */
	protected ArrayList<Player> players;

	public GuiAdminCilent() {
		players = new ArrayList<Player>();
	}

	@Override
	public void run() {

		// Keep-alive: pings the server every 5 seconds and reports a lost connection
		new Thread() {
			@Override
			public void run() {
				while (true) {
					try {
						Main.connection.getOutputStream().write("ctg\n".getBytes());
					} catch (IOException e) {
						e.printStackTrace();
						String msg = "Connection Lost";
						Object[] options = { "Show Details", "Ok" };
						// Option 0 is "Show Details" and option 1, "Ok", is the default. Closing
						// the dialog returns -1, which falls to the exit branch.
						int n = JOptionPane.showOptionDialog(GuiAdminFrame.getInst(), msg, "Error",
								JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, 1);
						// Replaces the main window with a details frame of the same size, showing
						// the OS, Java version, JVM flags and stack trace. The return ends the
						// ping loop, and closing that frame exits the program.
						if (n == 0) {
							Dimension size = GuiAdminFrame.getInst().getSize();
							GuiAdminFrame.getInst().dispose();
							JFrame j = new JFrame("Details");
							JTextArea jta = new JTextArea();
							j.add(jta);
							String osname = System.getProperty("os.name");
							String vmversion = System.getProperty("java.version");

							List<String> flags = ManagementFactory.getRuntimeMXBean().getInputArguments();
							jta.append("Operating System: " + (osname == null ? "Unknown" : osname) + "\n");
							jta.append("JVM Version: " + (vmversion == null ? "Unknown" : vmversion) + "\n");
							jta.append("JVM Flags: ");
							for (String flag : flags) {
								jta.append(flag + " ");
							}
							jta.append("\n");
							jta.append("Detailed Cause:\n");
							jta.append(e.getClass().getName() + ": " + e.getMessage() + "\n");
							for (StackTraceElement t : e.getStackTrace()) {
								jta.append("\tat " + t.toString() + "\n");
							}
							j.setSize(size);
							j.setVisible(true);
							j.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
							return;
						} else {
							System.exit(0);
						}
					}
					try {
						sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();

		BufferedReader in = null;
		try {
			in = Utils.createBufferedReader(Main.connection.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Failed to create connection");
			System.exit(0);
		}
		String s = null;
		try {
			// Each server message is one line. A null read or an IOException, which the empty
			// catch below swallows, ends this thread.
			while ((s = in.readLine()) != null) {
				// The prefix is four characters plus a separator, so substring(5) is the name:
				// "plaJ Steve" gives "Steve". The frame may not exist yet right after login, which
				// is why getInst() is tested for null.
				if (s.startsWith("plaJ")) {
					players.add(new Player(s.substring(5)));
					System.out.println(s.substring(5));
					if (GuiAdminFrame.getInst() != null)
						GuiAdminFrame.getInst().players.updateUI();
				} else if (s.startsWith("plaL")) {
					// Matches through Player.equals(String), comparing each entry's name with the
					// text after the prefix.
					for (int i = 0; i < players.size(); i++) {
						Player p = players.get(i);
						if (p.equals(s.substring(5))) {
							players.remove(i);
						}
					}
					GuiAdminFrame.getInst().players.updateUI();
				} else if (s.startsWith("plaI")) {
					if (PlayerInterface.getInst() != null) {
						PlayerInterface p = PlayerInterface.getInst();
						// Needs six space-separated fields in the order x y z hp isOp gamemode,
						// for example "plaI 1.5 64 -3 20 true 1". Shorter lines change nothing,
						// and isOp is set only by the exact text "true".
						String[] args = s.substring(5).split(" ");
						if (args.length > 5) {
							p.p.x = Double.parseDouble(args[0]);
							p.p.y = Double.parseDouble(args[1]);
							p.p.z = Double.parseDouble(args[2]);
							p.p.hp = Integer.parseInt(args[3]);
							p.p.isOp = args[4].contentEquals("true");
							p.p.gamemode = Integer.parseInt(args[5]);
						}
					}
				} else if (s.startsWith("plaP")) {
					// Permission lines that arrive while no PermissionInterface is open are
					// dropped.
					String perm = s.substring(5);
					if (PermissionInterface.getInst() != null) {
						PermissionInterface.getInst().permissionsList.add(perm);
						PermissionInterface.getInst().permissions.updateUI();
					}
				} else if (s.startsWith("log")) {
					// "log" is three characters plus a separator, so substring(4) is the console
					// text.
					String log = s.substring(4);
					GuiAdminFrame.getInst().conlog.append(log + '\n');
				} else if (s.startsWith("plaCT")) {
				}

				try {
					sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
		}
	}

}
