// Stand-in for the Minecraft server's API (Bukkit), written for this project: only what jalvabex.Main calls.
package org.bukkit.event.server;

import java.net.InetAddress;

public class ServerListPingEvent {
	InetAddress address;
	String motd;

	public ServerListPingEvent(InetAddress address, String motd) {
		this.address = address;
		this.motd = motd;
	}

	public InetAddress getAddress() {
		return address;
	}

	public String getMotd() {
		return motd;
	}

	public void setMotd(String motd) {
		this.motd = motd;
	}
}
