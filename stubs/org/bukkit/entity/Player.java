// Stand-in for the Bukkit server API.
package org.bukkit.entity;

import java.net.InetSocketAddress;

/**
 * A concrete class here, unlike Bukkit's Player interface.
 */
public class Player {

	private final String name;
	private final InetSocketAddress address;

	public Player(String name, InetSocketAddress address){
		this.name = name;
		this.address = address;
	}

	public String getName(){
		return name;
	}

	public InetSocketAddress getAddress(){
		return address;
	}
}
