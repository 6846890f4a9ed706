// Stand-in for the Minecraft server's API (Bukkit), written for this project: only what jalvabex.Main calls.
package org.bukkit.event.player;

import java.net.InetAddress;

public class PlayerLoginEvent {
	public enum Result {
		ALLOWED, KICK_OTHER
	}

	InetAddress address;
	Result result = Result.ALLOWED;
	String kickMessage = "";

	public PlayerLoginEvent(InetAddress address) {
		this.address = address;
	}

	public InetAddress getAddress() {
		return address;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public String getKickMessage() {
		return kickMessage;
	}

	public void setKickMessage(String kickMessage) {
		this.kickMessage = kickMessage;
	}
}
