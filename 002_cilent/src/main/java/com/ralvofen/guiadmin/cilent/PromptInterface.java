/*
 * Shows the login window and performs the connection handshake. Pressing Connect starts a thread
 * that opens a socket to the entered host on the fixed port, writes the password and a newline,
 * and reads one reply line. A reply of exactly "ct" puts the socket in Main.connection, calls
 * Main.startConnection to start the reader thread and main window, and closes this window. Any
 * other reply is shown as the reason. Each failure shows a message and returns, leaving the window
 * open for another try.
 */
package com.ralvofen.guiadmin.cilent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class PromptInterface extends JFrame {

	private static final long serialVersionUID = -4077009529180181505L;
	private JButton connect;
	private JTextField ip;
	private JLabel iplbl;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JPasswordField pin;
	private JTextField port;

	public PromptInterface() {
		setTitle("GuiAdmin");
		// initComponents, which runs after this line, replaces this setting with EXIT_ON_CLOSE.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setResizable(false);
		initComponents();
	}

	private void initComponents() {

		iplbl = new JLabel();
		ip = new JTextField();
		jLabel1 = new JLabel();
		port = new JTextField();
		jLabel2 = new JLabel();
		pin = new JPasswordField();
		connect = new JButton();

		// Overrides the constructor's DISPOSE_ON_CLOSE, so closing the prompt ends the program.
		// The dispose() after a successful login is not a close action and does not exit.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

		iplbl.setText("IP/Host :");

		jLabel1.setText("Port :");

		// Fixed at 25589 and not editable, so the parse in connectActionPerformed reads this
		// value.
		port.setText("25589");
		port.setEditable(false);

		jLabel2.setText("Password :");

		connect.setText("Connect");
		connect.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				// Connect off the event thread so the UI stays responsive
				new Thread() {
					@Override
					public void run() {
						connectActionPerformed(evt);
					}
				}.start();
			}
		});

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
												.addComponent(ip).addComponent(port)
												.addGroup(
														layout.createSequentialGroup()
																.addGroup(
																		layout.createParallelGroup(
																				javax.swing.GroupLayout.Alignment.LEADING)
																				.addComponent(iplbl)
																				.addComponent(jLabel1)
																				.addComponent(jLabel2))
																.addGap(0, 0, Short.MAX_VALUE)).addComponent(pin)
												.addGroup(
														javax.swing.GroupLayout.Alignment.TRAILING,
														layout.createSequentialGroup()
																.addGap(0, 309, Short.MAX_VALUE).addComponent(connect)))
								.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addComponent(iplbl)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(ip, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
								javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jLabel1)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(port, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
								javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel2)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(pin, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
								javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
						.addComponent(connect).addContainerGap()));

		pack();
	}

	/**
	 * Runs on the background thread started by the Connect button. The steps are: parse the port,
	 * open the socket, send the password line, wrap the input stream, read the reply. Each step
	 * returns early with a message if it fails. Main.connection is set only when the reply is
	 * "ct".
	 */
	private void connectActionPerformed(ActionEvent evt) {
		String ip = this.ip.getText();
		int port = 0;
		try {
			port = Integer.parseInt(this.port.getText());
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, this.port.getText() + " is not a vaild integer");
			return;
		}
		// Sent as bytes in the platform default charset, then ended by the newline written next,
		// so the server can read it as one line.
		String password = new String(pin.getPassword());
		Socket s = null;
		try {
			// UnknownHostException is caught first because it is a subclass of IOException. The
			// later catch covers refused or otherwise failed connections.
			s = new Socket(ip, port);
		} catch (UnknownHostException e) {
			JOptionPane.showMessageDialog(this, "Don't know about host/ip : " + ip);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Failed to connect to " + ip + ":" + port);
			return;
		}
		try {
			s.getOutputStream().write(password.getBytes());
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "Failed to connect to " + ip + ":" + port);
			return;
		}
		try {
			s.getOutputStream().write("\n".getBytes());
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "Failed to connect to " + ip + ":" + port);
			return;
		}
		BufferedReader r = null;
		try {
			r = Utils.createBufferedReader(s.getInputStream());
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "Failed to connect to " + ip + ":" + port);
			return;
		}
		String reply;
		try {
			// Blocks this background thread until the server sends a line or closes the stream. A
			// closed stream gives null, which falls to the else branch below.
			reply = r.readLine();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "Failed to connect to " + ip + ":" + port);
			e.printStackTrace();
			return;
		}
		// Only the exact reply "ct" counts as accepted. Any other text is shown after "Reason:".
		if (reply != null && reply.contentEquals("ct")) {
			// Must be set before startConnection, because the reader and ping threads use
			// Main.connection as soon as they start.
			Main.connection = s;
			Main.startConnection();
			// Closes only this window. startConnection has already queued the main frame on the
			// event thread.
			dispose();
		} else {
			JOptionPane.showMessageDialog(this, "You got disconnected from the server !\nReason:" + reply);
		}
	}

	/**
	 * Same Nimbus setup as GuiAdminFrame.run(). It then queues the prompt on the event thread and
	 * returns right away, so Main.main goes on to create the reader thread.
	 */
	public static void run() {
		try {
			for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					javax.swing.UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (ClassNotFoundException ex) {
			Logger.getLogger(PromptInterface.class.getName()).log(Level.SEVERE, null, ex);
		} catch (InstantiationException ex) {
			Logger.getLogger(PromptInterface.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IllegalAccessException ex) {
			Logger.getLogger(PromptInterface.class.getName()).log(Level.SEVERE, null, ex);
		} catch (javax.swing.UnsupportedLookAndFeelException ex) {
			Logger.getLogger(PromptInterface.class.getName()).log(Level.SEVERE, null, ex);
		}
		java.awt.EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				new PromptInterface().setVisible(true);
			}
		});
	}
}
