// Stand-in, written for this project, for the public proxy-list services that jalvabex.Main asks
// when php_check is set: an HTTP server on 127.0.0.1 that answers "yes" when the address at the end
// of the request (after its last '=') is a line of the list file, and "no" otherwise.
// Start: java stubs/proxylist/ProxyList.java PORT FILE
package proxylist;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

public class ProxyList {
	public static void main(String[] args) throws IOException {
		Path list = Path.of(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String request = exchange.getRequestURI().toString();
			String address = request.substring(request.lastIndexOf('=') + 1);
			byte[] answer = (Files.readAllLines(list).contains(address) ? "yes" : "no").getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
	}
}
