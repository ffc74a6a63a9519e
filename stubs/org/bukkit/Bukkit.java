// Stand-in for the Bukkit server API.
package org.bukkit;

import java.awt.image.BufferedImage;

public class Bukkit {

	static Server server;

	public static Server getServer(){
		return server;
	}

	/**
	 * Returns the image itself, not a CachedServerIcon.
	 */
	public static BufferedImage loadServerIcon(BufferedImage image) throws Exception {
		if(image.getWidth() != 64 || image.getHeight() != 64){
			throw new IllegalArgumentException("A server icon must be 64x64");
		}
		return image;
	}
}
