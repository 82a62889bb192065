/*
 * Stand-in for the social network's API server, which can't be had here. It checks each call's sig
 * as MailRuAPIInterior makes it (MD5 of the sorted name=value pairs, sig left out, then the secret
 * key), from the query or the POST body. A bad or missing sig answers
 * {"error":{"error_code":"104",...}}; a good call answers its own parameters, less sig, as one JSON
 * object.
 * Run: java -cp CLASSPATH standin.ApiServer SECRET_KEY [port, default 8091]
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.selmemex.socialnet.AbstractAPIFacade;

public class ApiServer {
	private final HttpServer server;

	public ApiServer(String secretKey, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			if ("POST".equals(exchange.getRequestMethod())) {
				query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			}
			TreeMap<String, String> params = new TreeMap<String, String>();
			for (String pair : (query == null ? "" : query).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			String sig = params.remove("sig");
			JsonObject reply = new JsonObject();
			if (sig != null && sig.equals(signature(params, secretKey))) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					reply.addProperty(param.getKey(), param.getValue());
				}
			} else {
				JsonObject error = new JsonObject();
				error.addProperty("error_code", "104");
				error.addProperty("error_msg", "Authorization failed: the signature is wrong");
				reply.add("error", error);
			}
			byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	private static String signature(TreeMap<String, String> params, String secretKey) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			text.append(param.getKey()).append('=').append(param.getValue());
		}
		return AbstractAPIFacade.getHexDigest((text + secretKey).getBytes(StandardCharsets.UTF_8));
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ApiServer server = new ApiServer(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 8091);
		System.out.println("API server stand-in on http://127.0.0.1:" + server.getPort() + "/");
	}
}
