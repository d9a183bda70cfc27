/*
 * Stand-in for the app's media server, which can't be had here: a small HTTP file server that
 * serves the files of one folder. A request is answered with the file named by its path, or else
 * by the path's last part, with its Content-Length; a file the folder lacks gets 404, and a request
 * other than GET gets 405.
 *
 * The app reaches it through the JVM's HTTP proxy setting (http.proxyHost, http.proxyPort), so
 * the URL in the app stays as it is. Start: java stubs/host/MediaServer.java FOLDER PORT
 */
package host;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class MediaServer {

	private final HttpServer server;

	/** Serves folder on the loopback address at port, 0 for any free port. */
	public MediaServer(File folder, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			File file = new File(folder, path);
			if (!file.isFile())
				file = new File(folder, new File(path).getName());
			exchange.getRequestBody().readAllBytes();
			if (!exchange.getRequestMethod().equals("GET")) {
				exchange.sendResponseHeaders(405, -1);
			} else if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				// Every file is sent as video/mp4, whatever its name or content, so a client that
				// checks the type sees only that value.
				exchange.getResponseHeaders().set("Content-Type", "video/mp4");
				exchange.sendResponseHeaders(200, file.length());
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file.toPath(), out);
				}
			}
			exchange.close();
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		MediaServer server = new MediaServer(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Serving " + args[0] + " on 127.0.0.1:" + server.port());
	}
}
