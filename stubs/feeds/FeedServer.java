/*
 * Replacement for the remote feeds that the app reads (journey times, speed map, news page and
 * camera images), which cannot be reached here. It serves the files under its data folder by
 * host and path, so the app's URLs stay as they are: the JVM is pointed at it with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, and then sends it the whole URL.
 * An unknown path answers 404.
 */
package feeds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class FeedServer implements HttpHandler {
	public static final int DEFAULT_PORT = 18089;
	private final File mRoot;

	FeedServer(File root) {
		mRoot = root;
	}

	/** Starts serving root on 127.0.0.1:port in the background. */
	public static HttpServer start(int port, File root) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new FeedServer(root));
		server.start();
		return server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost()
				: exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		File file = new File(new File(mRoot, host), uri.getPath());
		boolean found = file.isFile();
		byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes("UTF-8");
		String name = file.getName();
		// Images go out as a plain byte stream, so URLConnection.getContent() gives an InputStream.
		String type = name.endsWith(".JPG") ? "application/octet-stream"
				: name.endsWith(".xml") ? "text/xml; charset=utf-8" : "text/html; charset=utf-8";
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(found ? 200 : 404, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File root = new File(args.length > 1 ? args[1] : "stubs/feeds/data");
		start(port, root);
		System.out.println("Feed server on 127.0.0.1:" + port + ", serving " + root);
	}
}
