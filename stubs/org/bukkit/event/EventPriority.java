// Stand-in for the Minecraft server's API (Bukkit), written for this project: only what jalvabex.Main calls.
package org.bukkit.event;

public enum EventPriority {
	LOWEST, NORMAL
}
