// Stand-in for the maker's file server: serves a folder over HTTP on 127.0.0.1, also as an HTTP
// proxy (the path of an absolute request URI is served), so a run points the app at it with
// http.proxyHost/http.proxyPort. Missing files and folders (also "/") answer 404.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileServer {

	private final HttpServer server;

	private final ExecutorService pool = Executors.newFixedThreadPool(4);

	/** Binds 127.0.0.1:port (0 = a free port) and starts serving root at once. */
	public FileServer(File root, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", x -> serve(root, x));
		server.setExecutor(pool);
		server.start();
	}

	private static void serve(File root, HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		File f = new File(root, path == null ? "" : path);
		if (path == null || path.contains("..") || !f.isFile()) {
			x.sendResponseHeaders(404, -1);
		} else {
			x.sendResponseHeaders(200, f.length());
			try (OutputStream out = x.getResponseBody()) {
				Files.copy(f.toPath(), out);
			}
		}
		x.close();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Arguments: folder, port; prints the port it listens on. */
	public static void main(String[] args) throws IOException {
		System.out.println(new FileServer(new File(args[0]), Integer.parseInt(args[1])).port());
	}
}
