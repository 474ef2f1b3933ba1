package tiny.lib.natives.net;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;

/**
 * Stand-in for the native server socket that binds a RESERVED-namespace socket next to rild
 * (that takes root on a device): it listens on the address's name in the abstract namespace.
 */
public final class ExLocalServerSocket {
	private final LocalServerSocket socket;

	public ExLocalServerSocket(LocalSocketAddress address) throws IOException {
		socket = new LocalServerSocket(address.getName());
	}

	public LocalSocket accept() throws IOException {
		return socket.accept();
	}

	public void close() throws IOException {
		socket.close();
	}
}
