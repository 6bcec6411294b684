/*
 * Builds the main admin window: a 4-by-50 grid of player names, a read-only console, a command
 * field and a menu bar. The grid reads Main.gc.players whenever it draws. Commands go to the
 * server only through Main.sendMessageToConnection, as "cmd <text>", "broadcast <text>" or
 * "clidesc". run() creates the instance on the event thread and publishes it through getInst(),
 * which returns null until then. Both the close button and the Exit item send "clidesc", close the
 * socket and end the program.
 */
package com.ralvofen.guiadmin.cilent;

import com.ralvofen.guiadmin.cilent.gui.PlayerInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

public class GuiAdminFrame extends JFrame {

	private static final long serialVersionUID = -762715784831998554L;
	/**
	 * Written once by run()'s event-thread task. Read from the reader thread, the ping thread and
	 * the dialogs.
	 */
	private static GuiAdminFrame instance;

	protected javax.swing.JButton cmd;
	protected javax.swing.JLabel jLabel1;
	protected javax.swing.JLabel jLabel2;
	protected javax.swing.JScrollPane jScrollPane1;
	protected javax.swing.JScrollPane jScrollPane2;
	protected javax.swing.JTable players;
	/**
	 * Gets the echo of each command sent and the text of every "log" line from the reader thread.
	 */
	protected javax.swing.JTextArea conlog;
	protected javax.swing.JTextField command;

	/**
	 * Creates new form GuiAdminFrame
	 */
	public GuiAdminFrame() {
		setTitle("GuiAdmin");
		initComponents();
		PlayerClickListener l = new PlayerClickListener();
		players.addMouseListener(l);
		// initComponents sets DO_NOTHING_ON_CLOSE, so this handler is the only thing the close
		// button does. The server is sent "clidesc" before the socket is closed.
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				Main.sendMessageToConnection("clidesc");
				try {
					Main.connection.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				GuiAdminFrame.this.dispose();
				System.exit(0);
			}

		});
		cmd.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				// Echoes the command with a "> " prefix, then sends "cmd " plus the field text.
				// The field keeps its text afterwards.
				conlog.append("> " + command.getText() + "\n");
				Main.sendMessageToConnection("cmd " + command.getText());
			}

		});
		conlog.setEditable(false);
		// Adds 75 pixels to the height pack() chose. The frame is not packed again after the menu
		// bar below is attached, so it keeps this size.
		setSize(getWidth(), getHeight() + 75);
		setResizable(false);
		
		// A single listener serves every menu item and tells them apart by their text. Renaming an
		// item means changing the matching string in MenuClickListener.
		MenuClickListener mcl = new MenuClickListener();
		JMenuBar jb = new JMenuBar();
		JMenu server = new JMenu("Server");
		JMenuItem stop = new JMenuItem("Stop");
		stop.addActionListener(mcl);
		JMenuItem broadcastMsg = new JMenuItem("Broadcast Message");
		broadcastMsg.addActionListener(mcl);
		server.add(broadcastMsg);
		server.add(stop);
		JMenu cilent = new JMenu("Cilent");
		JMenuItem exit = new JMenuItem("Exit");
		exit.addActionListener(mcl);
		cilent.add(exit);
		JMenu help = new JMenu("Help");
		JMenuItem credits = new JMenuItem("Credits");
		credits.addActionListener(mcl);
		help.add(credits);
		jb.add(server);
		jb.add(cilent);
		jb.add(help);
		setJMenuBar(jb);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		jLabel1 = new javax.swing.JLabel();
		jScrollPane1 = new javax.swing.JScrollPane();
		players = new javax.swing.JTable();
		jScrollPane2 = new javax.swing.JScrollPane();
		conlog = new javax.swing.JTextArea();
		command = new javax.swing.JTextField();
		cmd = new javax.swing.JButton();
		jLabel2 = new javax.swing.JLabel();

		// Hands closing to the WindowAdapter the constructor adds.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

		jLabel1.setText("Players:");

		players.setModel(new PlayerTableModel());
		jScrollPane1.setViewportView(players);

		conlog.setColumns(20);
		conlog.setRows(5);
		jScrollPane2.setViewportView(conlog);

		cmd.setText("Send Command");

		jLabel2.setText("Console:");

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup().addContainerGap()
								.addGroup(layout
										.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
										.addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 392,
												javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(jLabel1))
								.addGap(18, 18, 18)
								.addGroup(layout
										.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
										.addComponent(jLabel2)
										.addGroup(

										layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
												.addGroup(
														layout.createSequentialGroup()
																.addComponent(command,
																		javax.swing.GroupLayout.PREFERRED_SIZE, 310,
																		javax.swing.GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(
																		javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(cmd))
												.addComponent(jScrollPane2)))
								.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		layout.setVerticalGroup(layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						javax.swing.GroupLayout.Alignment.TRAILING,
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(jLabel1).addComponent(jLabel2))
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
												.addComponent(jScrollPane1,
														javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
												.addGroup(
														layout.createSequentialGroup()
																.addComponent(jScrollPane2,
																		javax.swing.GroupLayout.PREFERRED_SIZE, 373,
																		javax.swing.GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(
																		javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																.addGroup(
																		layout.createParallelGroup(
																				javax.swing.GroupLayout.Alignment.BASELINE)
																				.addComponent(command,
																						javax.swing.GroupLayout.PREFERRED_SIZE,
																						javax.swing.GroupLayout.DEFAULT_SIZE,
																						javax.swing.GroupLayout.PREFERRED_SIZE)
																				.addComponent(cmd))
																.addGap(0, 1, Short.MAX_VALUE)))
								.addContainerGap()));

		pack();
	}

	/**
	 * Returns null until run()'s queued task has built and shown the frame.
	 */
	public static GuiAdminFrame getInst() {
		return instance;
	}

	/**
	 * Tries the Nimbus look and feel and logs any failure, keeping the default if Nimbus is
	 * absent. It then builds and shows the frame later on the event thread and returns without
	 * waiting.
	 */
	public static void run() {
		/* Set the Nimbus look and feel */
		/*
		 * If Nimbus is not available, stay with the default look and feel.
		 */
		try {
			for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					javax.swing.UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (ClassNotFoundException ex) {
			Logger.getLogger(GuiAdminFrame.class.getName()).log(Level.SEVERE, null, ex);
		} catch (InstantiationException ex) {
			Logger.getLogger(GuiAdminFrame.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IllegalAccessException ex) {
			Logger.getLogger(GuiAdminFrame.class.getName()).log(Level.SEVERE, null, ex);
		} catch (javax.swing.UnsupportedLookAndFeelException ex) {
			Logger.getLogger(GuiAdminFrame.class.getName()).log(Level.SEVERE, null, ex);
		}

		/* Create and display the form */
		java.awt.EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				GuiAdminFrame i = new GuiAdminFrame();
				i.setVisible(true);
				// Set after setVisible, so getInst() stays null while the frame is being built and
				// shown.
				instance = i;
			}
		});
	}

	/**
	 * Lays player names out row by row across 4 columns and 50 rows, which is 200 cells.
	 * getValueAt and PlayerClickListener both use index = row * 4 + col and must stay in step.
	 */
	public class PlayerTableModel extends AbstractTableModel {
		private static final long serialVersionUID = -3180627597233890654L;

		@Override
		public int getColumnCount() {
			return 4;
		}

		@Override
		public int getRowCount() {
			return 50;
		}

		@Override
		public Object getValueAt(int row, int col) {
			// For example, row 2, column 1 gives index 9, the tenth player. Cells past the end of
			// the list show an empty string.
			int i = row * 4 + col;
			if (i < Main.gc.players.size()) {
				return Main.gc.players.get(i).getName();
			}
			return "";
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}

		@Override
		public String getColumnName(int col) {
			return "Players";
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
		}
	}

	/**
	 * Allows only one PlayerInterface at a time. A click while one is open shows a message
	 * instead.
	 */
	public class PlayerClickListener implements MouseListener {

		@Override
		public void mouseClicked(MouseEvent e) {
			if (PlayerInterface.getInst() == null) {
				int row = GuiAdminFrame.this.players.rowAtPoint(e.getPoint());
				int col = GuiAdminFrame.this.players.columnAtPoint(e.getPoint());
				// Uses the same mapping as PlayerTableModel, so a click opens the player shown in
				// that cell. Clicks on cells past the end of the list do nothing.
				int i = row * 4 + col;
				System.out.println(i);
				if (i < Main.gc.players.size()) {
					Player p = Main.gc.players.get(i);
					PlayerInterface.newPlayerInterface(p);
				}
			} else {
				JOptionPane.showMessageDialog(PlayerInterface.getInst(), "A Player Gui is already shown");
			}
		}

		@Override
		public void mouseEntered(MouseEvent event) {
		}

		@Override
		public void mouseExited(MouseEvent event) {
		}

		@Override
		public void mousePressed(MouseEvent event) {
		}

		@Override
		public void mouseReleased(MouseEvent event) {
		}

	}

	public class MenuClickListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() instanceof JMenuBar) {

			} else if (e.getSource() instanceof JMenu) {

			} else if (e.getSource() instanceof JMenuItem) {
				JMenuItem i = (JMenuItem) e.getSource();
				// Option 0 opens the project page through Utils.openWebpage, and "Ok" (index 1) is
				// the default.
				if (i.getText().contentEquals("Credits")) {
					String msg = "Author: ExampleAuthor\n" + "@dev.bukkit.org\n"
							+ "For further details,please visit\n"
							+ "dev.bukkit.org/bukkit-mods/guiadmin";
					Object[] options = { "Visit website now", "Ok" };
					int n = JOptionPane.showOptionDialog(GuiAdminFrame.instance, msg, "Credits",
							JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, 1);
					if (n == 0) {
						Utils.openWebpage("http://dev.bukkit.org/bukkit-mods/guiadmin");
					}
				} else if (i.getText().contentEquals("Stop")) {
					// Only a Yes answer sends "cmd stop"; No or closing the dialog sends nothing.
					if (JOptionPane.showConfirmDialog(GuiAdminFrame.this, "Really stop the server?", "",
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						Main.sendMessageToConnection("cmd stop");
					}
				} else if (i.getText().contentEquals("Broadcast Message")) {
					String msg = JOptionPane.showInputDialog(GuiAdminFrame.this, "Text to broadcast:");
					// msg is null when the dialog is cancelled. Text made only of spaces is
					// skipped: "   " becomes "" once the spaces are removed.
					if (msg != null && msg != "null" && !msg.replace(" ", "").contentEquals("")) {
						Main.sendMessageToConnection("broadcast " + msg);
					}
				} else if (i.getText().contentEquals("Exit")) {
					// Same shutdown order as the window-closing handler: notify the server, close
					// the socket, dispose, exit.
					Main.sendMessageToConnection("clidesc");
					try {
						Main.connection.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					GuiAdminFrame.this.dispose();
					System.exit(0);
				}
			}
		}

	}
}
