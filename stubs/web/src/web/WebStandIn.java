// Stand-in for the web the app talks to (the world lists' host and the stream hosts, which can't be
// reached here): serves the files under stubs/web/files over HTTP on a free port of 127.0.0.1 and
// routes every https URL of this JVM to it, path and query kept.
package web;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class WebStandIn {

  private static HttpServer server;
  /** Each request answered, as "GET /path status (user agent)". */
  public static final List<String> requests = new CopyOnWriteArrayList<>();

  private WebStandIn() {}

  /** Starts the server once per JVM and answers its base address, ending in a slash. */
  public static synchronized String start() throws IOException {
    if (server == null) {
      final Path root = Paths.get("stubs/web/files").toAbsolutePath();
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.setExecutor(Executors.newFixedThreadPool(4));
      server.createContext("/", exchange -> {
        String path = exchange.getRequestURI().getPath();
        Path file = root.resolve(path.substring(1)).normalize();
        boolean found = file.startsWith(root) && Files.isRegularFile(file);
        byte[] body = found ? Files.readAllBytes(file) : "not found\n".getBytes();
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        String line = exchange.getRequestMethod() + " " + path + " " + (found ? 200 : 404)
            + " (" + exchange.getRequestHeaders().getFirst("User-Agent") + ")";
        requests.add(line);
        System.out.println("web: " + line);
      });
      server.start();
      final int port = server.getAddress().getPort();
      URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
        @Override protected URLConnection openConnection(URL u) throws IOException {
          // The https URL's host and port are dropped, so every host shares the one file tree and
          // only the path and query pick the answer.
          return new URL("http", "127.0.0.1", port, u.getFile()).openConnection();
        }
      });
    }
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }
}
