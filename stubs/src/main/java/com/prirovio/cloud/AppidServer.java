// Stand-in for the cloud appid service: on POST/GET /apply?user=U&name=N it answers a new unique
// appid, or 400 with a message for an empty name.
package com.prirovio.cloud;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AppidServer {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/apply", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String name = "";
			for (String pair : query == null ? new String[0] : query.split("&")) {
				if (pair.startsWith("name=")) {
					name = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8).trim();
				}
			}
			int status = name.isEmpty() ? 400 : 200;
			String body = name.isEmpty() ? "App名称不能为空" : "APP" + UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}
}
