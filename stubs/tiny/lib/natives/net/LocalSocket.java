package tiny.lib.natives.net;

import android.net.LocalSocketAddress;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;

/**
 * Stand-in for the maker's native local socket, the device's socket layer (as root it also reaches
 * RESERVED-namespace sockets such as rild's). Here the device runs in this process: connect()
 * reaches the ExLocalServerSocket bound under the address's name, and the two ends talk over a pair
 * of in-process pipes.
 */
public class LocalSocket implements Closeable {
	private InputStream in;
	private OutputStream out;
	private volatile boolean connected;

	public LocalSocket() {
	}

	public void connect(LocalSocketAddress address) throws IOException {
		ExLocalServerSocket server = ExLocalServerSocket.bound(address.getName());
		if (server == null) {
			throw new IOException("Connection refused: " + address.getName());
		}
		Pipe toServer = Pipe.open();
		Pipe toClient = Pipe.open();
		LocalSocket peer = new LocalSocket();
		peer.open(Channels.newInputStream(toServer.source()), Channels.newOutputStream(toClient.sink()));
		open(Channels.newInputStream(toClient.source()), Channels.newOutputStream(toServer.sink()));
		server.offer(peer);
	}

	private void open(InputStream in, OutputStream out) {
		this.in = in;
		this.out = out;
		connected = true;
	}

	public boolean isConnected() {
		return connected;
	}

	public InputStream getInputStream() throws IOException {
		if (!connected) {
			throw new IOException("Socket not connected");
		}
		return in;
	}

	public OutputStream getOutputStream() throws IOException {
		if (!connected) {
			throw new IOException("Socket not connected");
		}
		return out;
	}

	/**
	 * Closes both directions; the peer reads end of stream.
	 */
	@Override
	public void close() throws IOException {
		if (connected) {
			connected = false;
			out.close();
			in.close();
		}
	}
}
