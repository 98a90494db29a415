package com.calmedex.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/**
 * Stand-in for the logo ad server, which is not rebuilt here. On loopback at the given port it
 * answers a POST to /logo with <logo img=".." link=".." show="1"/>, naming the placeholder
 * image that it serves itself at /logo.png (a solid LOGO_WIDTH x LOGO_HEIGHT square) and a
 * click link. Run: java -cp target/classes com.calmedex.adserver.LogoAdServer PORT
 */
public class LogoAdServer {

	public static final int LOGO_WIDTH = 64;
	public static final int LOGO_HEIGHT = 32;

	private final HttpServer server;
	private final byte[] logo;

	public LogoAdServer(int port) throws IOException {
		BufferedImage image = new BufferedImage(LOGO_WIDTH, LOGO_HEIGHT, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < LOGO_WIDTH; x++) {
			for (int y = 0; y < LOGO_HEIGHT; y++) {
				image.setRGB(x, y, 0x1565C0);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		logo = png.toByteArray();

		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/logo.png", exchange -> send(exchange, "image/png", logo));
		server.createContext("/logo", exchange -> {
			exchange.getRequestBody().readAllBytes();
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			String reply = "<logo img=\"" + base + "/logo.png\" link=\"" + base + "/click\" show=\"1\"/>";
			send(exchange, "text/xml", reply.getBytes("UTF-8"));
		});
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		new LogoAdServer(port).start();
		System.out.println("Logo ad server at http://127.0.0.1:" + port + "/logo");
	}
}
