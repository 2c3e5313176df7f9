// Stand-in for the game's update download server: serves the files of a folder by the request's path
// (absolute-form requests through the JVM's http.proxyHost/http.proxyPort included), 404 for a missing file.
// On its own: java -cp target/classes server.FileServer <folder> <port>
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FileServer{
	public static HttpServer start(final File folder, int port) throws IOException{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			if(file.isFile()){
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try(OutputStream out = exchange.getResponseBody()){
					out.write(body);
				}
			}else{
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException{
		start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("serving "+args[0]+" on 127.0.0.1:"+args[1]);
	}
}
