/*
 * Runs start-up checks that switch off skin faces or the whole plugin by writing PluginCore's
 * static flags. start tests general connectivity first, then the skin status service, and only
 * when both pass does it check whether the server runs in online mode. It must run after
 * PluginCore reads its config flags and before PluginCore tests shouldEnable.
 */
package me.belberen.ppmotd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.bukkit.Bukkit;

public class SettingsChecker {

	public void start(){
		if(!isInternetReachable()) {
			PluginCore.doFaces = false;
			Bukkit.getServer().getLogger().warning("[PPMOTD] Your internet connection is down, faces are disabled.");
		}else{
			if(!skinsIsUp()){
				PluginCore.doFaces = false;
				Bukkit.getServer().getLogger().warning("[PPMOTD] Mojang skin servers are offline, faces are disabled.");
			}else if(!Bukkit.getServer().getOnlineMode()){
				Bukkit.getServer().getLogger().warning("[PPMOTD] Your server is in freaking offline mode, disabling!");
				PluginCore.shouldEnable = false;
			}else{
				Bukkit.getServer().getLogger().info("[PPMOTD] Everything checks out!");
			}
		}
	}
	
	/**
	 * Reads only the first line of the status reply and treats the service as up when that line
	 * contains "green"; any I/O error counts as down.
	 */
	public static boolean skinsIsUp(){
		try{
			URL urlRequest = new URL("http://status.mojang.com/check?service=skins.minecraft.net");
			BufferedReader in = new BufferedReader(new InputStreamReader(urlRequest.openStream()));
			String siteText = in.readLine();
			in.close();
			if(siteText.contains("green")){
				return true;
			}else{
				return false;
			}
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * getContent forces a real request; an unknown host or any other I/O error returns false, and
	 * only the latter prints a stack trace.
	 */
	public static boolean isInternetReachable(){
	    try {

	        //make a URL to a known source
	        URL url = new URL("http://www.example.com");
	        //open a connection to that source
	        HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();

	        //trying to retrieve data from the source. If there
	        //is no connection, this line will fail
	        urlConnect.getContent();
	        urlConnect.disconnect();

	    } catch (UnknownHostException e) {
	        return false;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return false;
	    }
	    return true;
	}
}
