// Stand-in for the Bukkit API: a player's game mode and its number.
package org.bukkit;

public enum GameMode {
	SURVIVAL(0), CREATIVE(1), ADVENTURE(2);

	private final int value;

	GameMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static GameMode getByValue(int value) {
		for (GameMode mode : values()) {
			if (mode.value == value) return mode;
		}
		return null;
	}
}
