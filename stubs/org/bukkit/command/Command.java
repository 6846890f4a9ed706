// Stand-in for the Minecraft server's API (Bukkit), written for this project: only what jalvabex.Main calls.
package org.bukkit.command;

public class Command {
	String name;

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
