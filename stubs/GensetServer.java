// Stand-in for the Genset Server: answers GET /krm/v1/devices/commtest?device=X
// with true when X is one of the serial numbers it was started with, else false.
// Start: java stubs/GensetServer.java PORT SERIAL...

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class GensetServer {

  public static HttpServer start(int port, String... serials) throws IOException {
    final List<String> known = Arrays.asList(serials);
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/krm/v1/devices/commtest", new HttpHandler() {
      @Override public void handle(HttpExchange exchange) throws IOException {
        String device = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : null == query ? new String[0] : query.split("&")) {
          if (pair.startsWith("device=")) {
            device = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
          }
        }
        byte[] body = String.valueOf(known.contains(device)).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
          out.write(body);
        }
      }
    });
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
    System.out.println("Genset Server stand-in on http://localhost:" + args[0]);
  }
}
