// Stand-in for the update checker (no update server here): it checks and downloads nothing.
package net.gravitydevelopment.updater;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

public class Updater {

	public enum UpdateType { DEFAULT }

	public Updater(JavaPlugin plugin, int id, File file, UpdateType type, boolean announce){
		plugin.getLogger().info("Update check skipped: project " + id + ", " + file);
	}
}
