// Stand-in for the metrics client (no metrics service here): it sends nothing.
package me.belberen.ppmotd;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

public class MetricsLite {

	public MetricsLite(JavaPlugin plugin) throws IOException {
	}

	public void start(){
	}
}
