/*
 * Shows a list of permission names, read by the model straight from permissionsList, and two
 * buttons that send grantP or delP for the focused player. On opening and after each change,
 * refresh empties the list and sends fcsste 1, so the list fills again from the server's answer.
 * Only one window exists at a time: newPermissionInterface reuses it, and windowClosed clears the
 * static instance. It must be opened while a PlayerInterface exists, because that window's player
 * gives the title.
 */
package com.ralvofen.guiadmin.cilent.gui;

import com.ralvofen.guiadmin.cilent.Main;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The permissions of the player whose PlayerInterface is shown, as the server's plaP lines list them.
 */
public class PermissionInterface extends JFrame {

	private static final long serialVersionUID = -2306791325364738150L;
	private static PermissionInterface instance;

	/**
	 * A copy-on-write list, so it can be added to while the list model reads it.
	 */
	public List<String> permissionsList = new CopyOnWriteArrayList<String>();
	public JList<String> permissions;

	public PermissionInterface() {
		// Reads the player of the open PlayerInterface; with none open, getInst gives null and
		// this throws NullPointerException.
		setTitle("Permissions of " + PlayerInterface.getInst().p.getName());
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		permissions = new JList<String>(new AbstractListModel<String>() {
			private static final long serialVersionUID = 6102811946128283311L;

			@Override
			public int getSize() {
				return permissionsList.size();
			}

			@Override
			public String getElementAt(int i) {
				return permissionsList.get(i);
			}
		});
		JButton grant = new JButton("Grant");
		grant.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String perm = JOptionPane.showInputDialog(PermissionInterface.this, "Permission to grant:");
				// Null is a cancelled dialog; text made only of spaces, such as " ", sends
				// nothing.
				if (perm != null && !perm.replace(" ", "").contentEquals("")) {
					Main.sendMessageToConnection("grantP " + perm);
					refresh();
				}
			}

		});
		JButton remove = new JButton("Remove");
		remove.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String perm = permissions.getSelectedValue();
				if (perm != null) {
					Main.sendMessageToConnection("delP " + perm);
					refresh();
				}
			}

		});
		JPanel buttons = new JPanel();
		buttons.add(grant);
		buttons.add(remove);
		add(new JScrollPane(permissions), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosed(WindowEvent e) {
				// The next newPermissionInterface then builds a new window.
				instance = null;
			}

		});
		setSize(300, 300);
	}

	public static PermissionInterface getInst() {
		return instance;
	}

	public static void newPermissionInterface() {
		if (instance == null)
			instance = new PermissionInterface();
		instance.refresh();
		instance.setVisible(true);
	}

	// Empties the list and asks the server again for the permissions of the player
	protected void refresh() {
		permissions.clearSelection();
		permissionsList.clear();
		// The model fires no change events, so updateUI is what makes the list show its new size.
		permissions.updateUI();
		Main.sendMessageToConnection("fcsste 1");
	}
}
