// Stand-in for the Bukkit server API.
package org.bukkit.event.server;

import java.awt.image.BufferedImage;
import java.net.InetAddress;

public class ServerListPingEvent {

	private final InetAddress address;
	/**
	 * Fixed text; Bukkit fills it from the server's configured MOTD.
	 */
	private String motd = "A Minecraft Server";
	private BufferedImage icon;

	public ServerListPingEvent(InetAddress address){
		this.address = address;
	}

	public InetAddress getAddress(){
		return address;
	}

	public String getMotd(){
		return motd;
	}

	public void setMotd(String motd){
		this.motd = motd;
	}

	public BufferedImage getServerIcon(){
		return icon;
	}

	public void setServerIcon(BufferedImage icon){
		this.icon = icon;
	}
}
