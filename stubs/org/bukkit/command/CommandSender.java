// Stand-in for the Minecraft server's API (Bukkit), written for this project: only what jalvabex.Main calls.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	boolean hasPermission(String permission);
}
