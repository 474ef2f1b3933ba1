package device.radio;

import android.net.LocalSocketAddress;
import android.os.Parcel;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tiny.lib.natives.net.LocalSocket;

/**
 * Stand-in for the phone's RILJ (com.android.phone's side of the RIL socket): it connects to the
 * socket the phone daemon serves in rild's place, sends requests, and records what the daemon
 * passes on to the phone: the ids of unsolicited messages and the serials of answers. Like RILJ it
 * asks for the current calls (GET_CURRENT_CALLS) when told that the call state changed.
 */
public final class Rilj implements Runnable {
	/** Ids of the unsolicited messages passed on, in order. */
	public final List<Integer> unsolicited = new CopyOnWriteArrayList<>();
	/** Serials of the answered requests, in order. */
	public final List<Integer> answered = new CopyOnWriteArrayList<>();

	private final LocalSocket socket = new LocalSocket();
	private int serial;

	public Rilj(String socketName) throws IOException {
		socket.connect(new LocalSocketAddress(socketName, LocalSocketAddress.Namespace.RESERVED));
		Thread thread = new Thread(this, "RILJ " + socketName);
		thread.setDaemon(true);
		thread.start();
	}

	/** Sends a request with int arguments; answers its serial. */
	public synchronized int request(int code, int... args) throws IOException {
		Parcel p = Parcel.obtain();
		p.writeInt(code);
		p.writeInt(++serial);
		for (int arg : args) {
			p.writeInt(arg);
		}
		RilSocketIo.write(socket.getOutputStream(), p);
		return serial;
	}

	@Override
	public void run() {
		try {
			while (true) {
				Parcel p = RilSocketIo.read(socket.getInputStream());
				if (p.readInt() == 1) {
					int id = p.readInt();
					unsolicited.add(id);
					if (id == Rild.UNSOL_CALL_STATE_CHANGED) {
						request(Rild.GET_CURRENT_CALLS);
					}
				} else {
					answered.add(p.readInt());
				}
				p.recycle();
			}
		} catch (IOException e) {
			// the daemon closed the socket
		}
	}

	public void close() throws IOException {
		socket.close();
	}
}
