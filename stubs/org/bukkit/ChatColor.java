// Stand-in for the Minecraft server's API (Bukkit), written for this project: only what jalvabex.Main calls.
package org.bukkit;

public enum ChatColor {
	DARK_RED('4'), DARK_GRAY('8'), GRAY('7'), GOLD('6'), RED('c'), AQUA('b'), WHITE('f');

	char code;

	ChatColor(char code) {
		this.code = code;
	}

	public String toString() {
		return "§" + code;
	}
}
