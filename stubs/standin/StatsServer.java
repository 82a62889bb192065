/*
 * Stand-in for the tracking SDK's stats server, which can't be had here. It takes the POST of
 * content=<url-encoded JSON array>, keeps each record (prints it and holds it in a list), and
 * answers {"send_delay":<minutes given at start>,"time":<now in ms>}. It takes proxy-form
 * requests, so the SDK's URL stays and -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT points
 * the SDK at it.
 * Run: java -cp CLASSPATH standin.StatsServer [port, default 8090] [send_delay minutes, default 0]
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatsServer {
	public final List<String> records = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	public StatsServer(int port, int sendDelay) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				if (pair.startsWith("content=")) {
					String json = URLDecoder.decode(pair.substring("content=".length()), StandardCharsets.UTF_8);
					for (JsonElement record : JsonParser.parseString(json).getAsJsonArray()) {
						System.out.println("record: " + record.getAsString());
						records.add(record.getAsString());
					}
				}
			}
			byte[] reply = ("{\"send_delay\":" + sendDelay + ",\"time\":" + System.currentTimeMillis() + "}")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StatsServer server = new StatsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
				args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("stats server stand-in on 127.0.0.1:" + server.getPort());
	}
}
