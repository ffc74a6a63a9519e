// Stand-in for the skin, skin-status and test web hosts (not rebuilt), used as the HTTP proxy. Args: PORT SKINS
package webhosts;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;

public class WebHosts {

	public static void main(String[] args) throws IOException {
		serve(new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress()), new File(args[1]));
	}

	public static void serve(ServerSocket server, File skins){
		while(true){
			try(Socket socket = server.accept()){
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				String path = new URL(in.readLine().split(" ")[1]).getPath();
				while(!in.readLine().isEmpty()){ }
				String status = "200 OK", type = "text/plain";
				byte[] body = "ok\n".getBytes();
				File skin = new File(skins, path.replace("/MinecraftSkins/", ""));
				if(path.startsWith("/MinecraftSkins/") && skin.isFile()){
					type = "image/png";
					body = Files.readAllBytes(skin.toPath());
				}else if(path.startsWith("/MinecraftSkins/")){
					status = "404 Not Found";
				}else if(path.equals("/check")){
					body = ("skins.minecraft.net: " + (skins.isDirectory() ? "green" : "red") + "\n").getBytes();
				}
				OutputStream out = socket.getOutputStream();
				out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes());
				out.write(body);
			}catch(IOException | RuntimeException e){
				e.printStackTrace();
			}
		}
	}
}
