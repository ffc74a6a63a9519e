/*
 * Runs the PPMOTD plug-in end to end on the stubbed Bukkit server. Each test builds a Server,
 * which loads and enables the plug-in. It then fires join and ping events and checks the MOTD, the
 * server icon and the files under plugins/PPMOTD. Java's HTTP proxy properties point at one
 * WebHosts thread on a loopback port, which serves skins from the skins folder. reset runs before
 * every test: it deletes the saved files and restores PluginCore's static flags and the proxy
 * port.
 */
package me.belberen.ppmotd;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.bukkit.Server;
import org.bukkit.event.server.ServerListPingEvent;
import org.junit.Before;
import org.junit.Test;
import org.yaml.snakeyaml.Yaml;

import webhosts.WebHosts;

public class PluginCoreTest {

	static final Path CONFIG = Paths.get("plugins/PPMOTD/config.yml"), DATA = Paths.get("plugins/PPMOTD/uuiddata");
	static final File SKINS = new File("skins");
	static final String TWO = "§r\n§7Glad you're here.", MEMBER = "§aWelcome back, §eAlex§a!" + TWO, GUEST = "§aHello, §eGuest§a!" + TWO;
	static String webPort;

	@Before
	public void reset() throws IOException {
		if(webPort == null){
			ServerSocket socket = new ServerSocket(0, 9, InetAddress.getLoopbackAddress());
			new Thread(() -> WebHosts.serve(socket, SKINS)).start();
			webPort = "" + socket.getLocalPort();
			System.setProperty("http.proxyHost", "127.0.0.1");
		}
		PluginCore.doFaces = PluginCore.autoUpdater = PluginCore.shouldEnable = true;
		// Set on every reset because the guest test moves it to port 1.
		System.setProperty("http.proxyPort", webPort);
		for(Path path : new Path[]{ CONFIG, DATA, Paths.get("server.properties"), Paths.get("skins/Alex.png") }){
			Files.deleteIfExists(path);
		}
		Files.createDirectories(CONFIG.getParent());
		SKINS.mkdir();
	}

	static ServerListPingEvent joinAlexAndPing(String ip) throws Exception {
		Server server = new Server();
		server.join("Alex", "10.0.0.5");
		ServerListPingEvent event = server.ping(ip);
		server.stop();
		return event;
	}

	@Test
	public void startSavesDefaultConfigAndRestartUsesEditedMemberLine() throws Exception {
		joinAlexAndPing("10.0.0.5");
		// Both sides are parsed as YAML, so only the values must match the bundled defaults, not
		// the layout.
		assertEquals((Object) new Yaml().load(getClass().getResourceAsStream("/config.yml")), new Yaml().load(Files.newInputStream(CONFIG)));
		Files.write(CONFIG, new String(Files.readAllBytes(CONFIG)).replace("Welcome back", "Hi").getBytes());
		assertEquals(MEMBER.replace("Welcome back", "Hi"), new Server().ping("10.0.0.5").getMotd());
	}

	@Test
	public void joinsKeepFirstNameFromAnAddressAcrossRestart() throws Exception {
		Server server = new Server();
		server.join("Alex", "10.0.0.5");
		server.join("Bob", "10.0.0.5");
		// Dots become dashes, and Bob's later join from the same address adds nothing.
		assertEquals("10-0-0-5,Alex\n", new String(Files.readAllBytes(DATA)));
		server.stop();
		ServerListPingEvent event = new Server().ping("10.0.0.5");
		assertEquals(MEMBER, event.getMotd());
		assertNull(event.getServerIcon());
	}

	@Test
	public void memberPingShowsFaceWithOverlay() throws Exception {
		BufferedImage skin = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		for(int i = 0; i < 64; i++){
			// The face (8..15, 8..15) gets a blue ramp 0..252. The overlay (40..47, 8..15) is
			// white only where i is a multiple of 9, which is its diagonal (i = 18 gives x = y =
			// 2).
			skin.setRGB(8 + i % 8, 8 + i / 8, 0xFF000000 | i * 4);
			if(i % 9 == 0) skin.setRGB(40 + i % 8, 8 + i / 8, 0xFFFFFFFF);
		}
		ImageIO.write(skin, "png", new File(SKINS, "Alex.png"));
		BufferedImage icon = joinAlexAndPing("10.0.0.5").getServerIcon();
		for(int i = 0; i < 64 * 64; i++){
			// Each face pixel fills an 8x8 block. Icon pixel (17, 30) gives x = 2, y = 3, so it
			// expects skin pixel (10, 11); on the diagonal the white overlay wins.
			int x = i % 64 / 8, y = i / 512;
			assertEquals(x == y ? 0xFFFFFFFF : skin.getRGB(8 + x, 8 + y), icon.getRGB(i % 64, i / 64));
		}
	}

	@Test
	public void unknownAddressGetsGuestLineAndIconUnlessStartupChecksFail() throws Exception {
		ServerListPingEvent guest = joinAlexAndPing("10.0.0.9");
		assertEquals(GUEST, guest.getMotd());
		assertEquals(64, guest.getServerIcon().getHeight());
		// With the proxy at port 1, this run's HTTP requests cannot reach WebHosts.
		System.setProperty("http.proxyPort", "1");
		ServerListPingEvent connectionDown = joinAlexAndPing("10.0.0.9");
		reset();
		// skins is empty after reset, so this delete succeeds and /check reports red.
		SKINS.delete();
		for(ServerListPingEvent event : new ServerListPingEvent[]{ connectionDown, joinAlexAndPing("10.0.0.9") }){
			assertEquals(GUEST, event.getMotd());
			assertNull(event.getServerIcon());
		}
	}

	@Test
	public void offlineModeDisablesPluginAndKeepsData() throws Exception {
		Files.write(DATA, "10-0-0-5, Alex\n".getBytes());
		Files.write(Paths.get("server.properties"), "online-mode=false\n".getBytes());
		assertEquals("A Minecraft Server", joinAlexAndPing("10.0.0.5").getMotd());
		assertEquals("10-0-0-5, Alex\n", new String(Files.readAllBytes(DATA)));
	}
}
