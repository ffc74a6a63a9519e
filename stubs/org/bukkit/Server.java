// Stand-in for the Bukkit server (not rebuilt): it runs the plug-in that plugin.yml names.
package org.bukkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * A class that is also its own PluginManager; in Bukkit, Server and PluginManager are separate
 * interfaces.
 */
public class Server implements PluginManager {

	private final List<Listener> listeners = new ArrayList<Listener>();
	private final JavaPlugin plugin;

	public Server() throws Exception {
		Bukkit.server = this;
		Map<?, ?> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
		plugin.setEnabled(true);
	}

	public PluginManager getPluginManager(){
		return this;
	}

	public void registerEvents(Listener listener, JavaPlugin plugin){
		listeners.add(listener);
	}

	/**
	 * Dispatch stops while the plug-in is disabled and ignores EventPriority; Bukkit orders
	 * handlers by priority.
	 */
	public void callEvent(Object event){
		if(!plugin.isEnabled()) return;
		for(Listener listener : listeners){
			for(Method method : listener.getClass().getMethods()){
				if(method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)){
					try{
						method.invoke(listener, event);
					}catch(ReflectiveOperationException e){
						e.printStackTrace();
					}
				}
			}
		}
	}

	public Logger getLogger(){
		return Logger.getLogger("Server");
	}

	/**
	 * Rereads server.properties on every call, unlike Bukkit, which reads it once at startup.
	 */
	public boolean getOnlineMode(){
		Properties properties = new Properties();
		try(FileInputStream in = new FileInputStream("server.properties")){
			properties.load(in);
		}catch(IOException e){ }
		return Boolean.parseBoolean(properties.getProperty("online-mode", "true"));
	}

	public void join(String name, String ip) throws IOException {
		callEvent(new PlayerJoinEvent(new Player(name, new InetSocketAddress(ip, 25565))));
	}

	public ServerListPingEvent ping(String ip) throws IOException {
		ServerListPingEvent event = new ServerListPingEvent(InetAddress.getByName(ip));
		callEvent(event);
		return event;
	}

	public void stop(){
		plugin.setEnabled(false);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		Scanner in = new Scanner(System.in);
		while(in.hasNext()){
			String command = in.next();
			if(command.equals("stop")){
				break;
			}else if(command.equals("join")){
				server.join(in.next(), in.next());
			}else if(command.equals("ping")){
				String ip = in.next();
				ServerListPingEvent event = server.ping(ip);
				System.out.println(event.getMotd());
				File icon = new File("icon-" + ip + ".png");
				if(event.getServerIcon() != null && ImageIO.write(event.getServerIcon(), "png", icon)){
					System.out.println("Icon: " + icon);
				}
			}
		}
		server.stop();
	}
}
