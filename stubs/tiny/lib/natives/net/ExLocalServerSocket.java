package tiny.lib.natives.net;

import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the native server socket that binds a RESERVED-namespace socket next to rild
 * (that takes root on a device). The device's socket layer runs in this process: the socket is
 * bound under the address's name among this process's endpoints, and a LocalSocket connecting to
 * that name is handed to accept().
 */
public final class ExLocalServerSocket {
	private static final Map<String, ExLocalServerSocket> endpoints = new ConcurrentHashMap<>();

	private final String name;
	private final BlockingQueue<LocalSocket> pending = new LinkedBlockingQueue<>();
	private volatile boolean closed;

	public ExLocalServerSocket(LocalSocketAddress address) throws IOException {
		name = address.getName();
		if (endpoints.putIfAbsent(name, this) != null) {
			throw new IOException("Address already in use: " + name);
		}
	}

	static ExLocalServerSocket bound(String name) {
		return endpoints.get(name);
	}

	void offer(LocalSocket socket) {
		pending.add(socket);
	}

	public LocalSocket accept() throws IOException {
		try {
			while (!closed) {
				LocalSocket socket = pending.poll(100, TimeUnit.MILLISECONDS);
				if (socket != null) {
					return socket;
				}
			}
		} catch (InterruptedException e) {
			throw new InterruptedIOException("accept interrupted");
		}
		throw new IOException("Socket closed: " + name);
	}

	public void close() throws IOException {
		closed = true;
		endpoints.remove(name, this);
	}
}
