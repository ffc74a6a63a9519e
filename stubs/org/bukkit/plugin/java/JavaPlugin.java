// Stand-in for the Bukkit server API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin {

	private final String name = (String) new Yaml().<Map<?, ?>>load(JavaPlugin.class.getResourceAsStream("/plugin.yml")).get("name");
	private FileConfiguration config;
	private boolean enabled;

	public void onEnable(){
	}

	public void onDisable(){
	}

	public Logger getLogger(){
		return Logger.getLogger(name);
	}

	public Server getServer(){
		return Bukkit.getServer();
	}

	public File getDataFolder(){
		return new File("plugins", name);
	}

	/**
	 * Gives the code-source path, which may be a classes folder; Bukkit returns the plug-in's jar.
	 */
	protected File getFile(){
		return new File(getClass().getProtectionDomain().getCodeSource().getLocation().getPath());
	}

	private Path configFile(){
		return getDataFolder().toPath().resolve("config.yml");
	}

	public FileConfiguration getConfig(){
		if(config == null){
			config = new FileConfiguration();
			try(InputStream in = Files.newInputStream(configFile())){
				Map<String, Object> values = new Yaml().load(in);
				if(values != null) config.values = values;
			}catch(IOException e){ }
			config.defaults = new Yaml().load(getClass().getResourceAsStream("/config.yml"));
		}
		return config;
	}

	public void saveConfig(){
		getDataFolder().mkdirs();
		if(getConfig().copyDefaults) merge(config.values, config.defaults);
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try(Writer out = Files.newBufferedWriter(configFile())){
			new Yaml(options).dump(config.values, out);
		}catch(IOException e){
			// Prints the trace; Bukkit logs the failure through the plug-in's logger instead.
			e.printStackTrace();
		}
	}

	private static void merge(Map values, Map defaults){
		for(Object key : defaults.keySet()){
			Object value = values.get(key), fallback = defaults.get(key);
			if(value instanceof Map && fallback instanceof Map){
				merge((Map) value, (Map) fallback);
			}else if(value == null){
				values.put(key, fallback);
			}
		}
	}

	public void setEnabled(boolean enabled){
		if(this.enabled == enabled) return;
		this.enabled = enabled;
		if(enabled){
			onEnable();
		}else{
			onDisable();
		}
	}

	public boolean isEnabled(){
		return enabled;
	}

	public static class FileConfiguration {

		private Map<String, Object> values = new LinkedHashMap<String, Object>();
		private Map<String, Object> defaults;
		private boolean copyDefaults;

		/**
		 * Returns the configuration itself; Bukkit returns a separate options object.
		 */
		public FileConfiguration options(){
			return this;
		}

		public void copyDefaults(boolean copyDefaults){
			this.copyDefaults = copyDefaults;
		}

		public String getString(String path){
			Object value = get(path);
			return value == null ? null : value.toString();
		}

		public boolean getBoolean(String path){
			return Boolean.TRUE.equals(get(path));
		}

		// A dotted path: the file's value, else the default.
		private Object get(String path){
			Object value = values, fallback = defaults;
			for(String key : path.split("\\.")){
				value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
				fallback = fallback instanceof Map ? ((Map<?, ?>) fallback).get(key) : null;
			}
			return value != null ? value : fallback;
		}
	}
}
