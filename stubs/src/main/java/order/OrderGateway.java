package order;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the HTTP order gateway of 003_cn (OrderTask, the activation purchase): on this
 * machine it answers every order as not activated (hRet=1). Run: java order.OrderGateway [port]
 * (default 18003, the port in 003_cn.jad's Order-URL).
 */
public class OrderGateway {
	/** Only a test's own call sets this; every start answers unpaid. */
	public static boolean paid;

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = ("hRet=" + (paid ? 0 : 1) + "&status=0000").getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18003);
	}
}
