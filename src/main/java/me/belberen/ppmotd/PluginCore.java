/*
 * Shows each pinging client a personalised server-list message and, optionally, an icon made from
 * their skin's face, based on IP-to-name pairs recorded when players join. Join events add an
 * entry for an unseen IP and rewrite the data file, while ping events look up the sender's IP and
 * choose the member or guest message and icon. The pairs live in one table that loadData fills at
 * enable time and saveData writes on each join and at disable. Enabling loads config before
 * reading the face and updater flags, then runs the settings check, which can switch faces off or
 * mark the plugin to disable itself.
 */
package me.belberen.ppmotd;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import net.gravitydevelopment.updater.Updater;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginCore extends JavaPlugin implements Listener {

	/**
	 * Keys are IP strings with slashes removed and dots turned into hyphens; values are player
	 * names, and the first name seen for an IP is kept.
	 */
	public Hashtable<String, String> playerData = new Hashtable<String, String>();
	/**
	 * These flags are shared with SettingsChecker, which may clear doFaces or shouldEnable after
	 * the config values have been read.
	 */
	static Boolean doFaces = true;
	static Boolean autoUpdater = true;
	static Boolean shouldEnable = true;
	
	public void onEnable(){
		getLogger().info("is now enabled");
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(this, this);
		// Copying defaults and then saving writes any missing keys into the config so the
		// getBoolean and getString lookups find values.
		getConfig().options().copyDefaults(true);
		saveConfig();
		loadData();
		
		doFaces = getConfig().getBoolean("motd.dofaces");
		autoUpdater = getConfig().getBoolean("motd.autoupdater");
		
		checkUpdater();
		
		try {
			SettingsChecker settings = new SettingsChecker();
			settings.start();
			MetricsLite metrics = new MetricsLite(this);
			metrics.start();
		} catch (IOException e) { } //Do nothing on metrics fail
		// Checked only after SettingsChecker has run, since that check clears this flag when the
		// server is not in online mode.
		if(!shouldEnable) {
			setEnabled(false);
		}
	}
	
	public void checkUpdater() {
		if(autoUpdater){
			int myID = 68571;
			new Updater(this, myID, this.getFile(), Updater.UpdateType.DEFAULT, true);
		}else{
			Bukkit.getServer().getLogger().warning("[PPMOTD] The auto-updater is not enabled, it is recommended you do!");
		}
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event){
		Player p = event.getPlayer();
		
		String playerIP = p.getAddress().getAddress().toString();
		playerIP = playerIP.replaceAll("/", "");
		playerIP = playerIP.replaceAll("\\.", "-");
		
		// An IP already mapped keeps its first name, yet the file is still rewritten on every
		// join.
		if(!playerData.containsKey(playerIP)){
			playerData.put(playerIP, p.getName());
		}
		saveData();
	}
	
	public void loadData(){
		File pluginFolder = this.getDataFolder();
	    File file = new File(pluginFolder, "uuiddata");
		// A missing or unreadable file is silently ignored and leaves the table as it was.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
			String l;
			while ((l = br.readLine()) != null) {
				// Splits at the first comma only, so "10-0-0-5,Steve" yields key and name; lines
				// without a comma are skipped and spaces are stripped from both parts.
				String args[] = l.split("[,]", 2);
				if(args.length != 2) continue;
				
				String ip = args[0].replaceAll(" ", "");
				String p = args[1].replaceAll(" ", "");
				
				playerData.put(ip, p);
			}
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
			
		}
	}
	
    @EventHandler(priority = EventPriority.HIGH)
    public void ServerListPing(ServerListPingEvent event) {
    	// Normalised exactly as in onPlayerJoin so the lookup matches stored keys.
    	String playerIP = event.getAddress().toString();
		playerIP = playerIP.replaceAll("/", "");
		playerIP = playerIP.replaceAll("\\.", "-");
		
		if(playerData.containsKey(playerIP)){
			try {
				if(doFaces){
					URL url = new URL("http://s3.amazonaws.com/MinecraftSkins/"+playerData.get(playerIP)+".png");
					BufferedImage image = ImageIO.read(url);
					// In the skin texture the face front sits at 8,8 and its overlay layer at
					// 40,8, each 8x8; both are scaled to 64x64 and drawn in that order so the
					// overlay lies over the face.
					Image img = image.getSubimage(8, 8, 8, 8);
					Image overlay = image.getSubimage(40, 8, 8, 8);
					
					BufferedImage finalImage = new BufferedImage(64, 64, BufferedImage.TYPE_INT_BGR);
					finalImage.getGraphics().drawImage(img, 0, 0, 64, 64, null);
					finalImage.getGraphics().drawImage(overlay, 0, 0, 64, 64, null);
					try{
						// An icon failure only logs a warning, so the message below is still set.
						event.setServerIcon(Bukkit.loadServerIcon(finalImage));
					}catch(Exception ex){
						this.getLogger().warning("Could not getnerate faces.");
					}
				}
			} catch (IOException e) {
				// A failed skin download keeps the default icon but the personalised message is
				// still applied.
				e.printStackTrace();
			}
			
			String line1 = getConfig().getString("motd.member");
			String line2 = getConfig().getString("motd.linetwo");
			
			String name = playerData.get(playerIP);
			String apostrophe = "'";
			
			// %p becomes the stored name and %o an apostrophe, so "Hi %p" for Steve gives "Hi
			// Steve".
			line1 = line1.replaceAll("%p", name);
			line2 = line2.replaceAll("%p", name);
			line1 = line1.replaceAll("%o", apostrophe);
			line2 = line2.replaceAll("%o", apostrophe);
			
			// The reset code before the newline stops colours of the first line running into the
			// second.
			event.setMotd(ChatColor.translateAlternateColorCodes('&', line1) + "§r\n" + ChatColor.translateAlternateColorCodes('&', line2));
		
		}else{
			try {
				if(doFaces){
					
					// The guest icon comes from char.png bundled inside the plugin jar.
					BufferedImage finalImage = ImageIO.read(this.getClass().getResource("/char.png"));
					try{
						event.setServerIcon(Bukkit.loadServerIcon(finalImage));
					}catch(Exception ex){
						this.getLogger().warning("Guest image request failed.");
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			String line1 = getConfig().getString("motd.guest");
			String line2 = getConfig().getString("motd.linetwo");
			
			// Guests use the same placeholders, with %p filled by the fixed word Guest.
			String name = "Guest";
			String apostrophe = "'";
			
			line1 = line1.replaceAll("%p", name);
			line2 = line2.replaceAll("%p", name);
			line1 = line1.replaceAll("%o", apostrophe);
			line2 = line2.replaceAll("%o", apostrophe);
			
			event.setMotd(ChatColor.translateAlternateColorCodes('&', line1) + "§r\n" + ChatColor.translateAlternateColorCodes('&', line2));
		}
    }
	
	public void saveData(){
		
		File pluginFolder = this.getDataFolder();
	    File file = new File(pluginFolder, "uuiddata");
		
		// Returning on an empty table keeps an existing file from being overwritten with nothing.
		if(playerData.isEmpty()){
			return;
		}
		
		// FileWriter truncates the file, so the whole table is rewritten in the ip,name form that
		// loadData reads.
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
			for(String ip : playerData.keySet()){
				bw.write(ip + "," + playerData.get(ip));
				bw.newLine();
			}
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	public void onDisable(){
		this.getLogger().info("is now disabled");
		// When the settings check asked for disabling, the table is not saved.
		if(shouldEnable){
			saveData();
			this.getLogger().info("Data saved.");
		}
	}

}
