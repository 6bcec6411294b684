/*
 * Holds a player's name plus position, health, op flag and game mode. equals matches a String or a
 * Player by name and otherwise falls back to identity, which lets the leave handler remove entries
 * by name.
 */
package com.ralvofen.guiadmin.cilent;

public class Player {

	public String name;
	public String dpname;
	public String cusname;
	public boolean isOp = false;
	public double x = 0, y = 0, z = 0;
	public int hp = 0;
	public int gamemode = 0;

	public Player(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof String) {
			if (name.contentEquals((String) o)) {
				return true;
			}
		} else if (o instanceof Player) {
			if (name.contentEquals(((Player) o).name)) {
				return true;
			}
		}
		return super.equals(o);
	}

	public String getName() {
		return name;
	}

}
