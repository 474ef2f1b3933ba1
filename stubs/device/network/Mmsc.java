package device.network;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the carrier's MMSC that the MMS worker's network part talks to (HTTP over the MMS
 * APN): it listens on this machine (loopback, a free port; its address is url()). A download (GET
 * of a content location) answers the retrieve-conf PDU it was given for that path, 404 otherwise;
 * each PDU posted (such as an M-NotifyResp.ind) is recorded.
 */
public final class Mmsc implements HttpHandler {
	/** PDUs posted to the MMSC, in order. */
	public final List<byte[]> posted = new CopyOnWriteArrayList<>();

	private final Map<String, byte[]> messages = new ConcurrentHashMap<>();
	private final HttpServer server;

	public Mmsc() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** The MMSC's address, the base of its content locations. */
	public String url() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
	}

	/** Holds a message to download: its retrieve-conf PDU, under a path; answers its content location. */
	public String hold(String path, byte[] retrieveConf) {
		messages.put("/" + path, retrieveConf);
		return url() + path;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] answer = new byte[0];
		int status = 200;
		if ("POST".equals(exchange.getRequestMethod())) {
			posted.add(readAll(exchange.getRequestBody()));
		} else {
			byte[] message = messages.get(exchange.getRequestURI().getPath());
			if (message != null) {
				answer = message;
			} else {
				status = 404;
			}
		}
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.wap.mms-message");
		exchange.sendResponseHeaders(status, answer.length > 0 ? answer.length : -1);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	public void close() {
		server.stop(0);
	}
}
