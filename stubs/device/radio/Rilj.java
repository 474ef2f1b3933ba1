package device.radio;

import android.net.LocalSocketAddress;
import android.os.Parcel;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import tiny.lib.natives.net.LocalSocket;

/**
 * Stand-in for the phone's RILJ (com.android.phone's side of the RIL socket): on its own thread it
 * connects to the socket the phone daemon serves in rild's place whenever the daemon serves it, and
 * again once the daemon closed it (a restart), sends requests, and records what the daemon passes
 * on to the phone: the ids of unsolicited messages, the PDUs of new SMS, the serials of
 * answers and the numbers of the calls in the call lists. Like RILJ it asks for the current calls
 * (GET_CURRENT_CALLS) when told that the call state changed.
 */
public final class Rilj implements Runnable {
	/** Ids of the unsolicited messages passed on, in order. */
	public final List<Integer> unsolicited = new CopyOnWriteArrayList<>();
	/** Serials of the answered requests, in order. */
	public final List<Integer> answered = new CopyOnWriteArrayList<>();
	/** PDUs (hex, as rild sends them) of the new SMS passed on. */
	public final List<String> sms = new CopyOnWriteArrayList<>();
	/** Numbers of the calls in the call lists passed on. */
	public final List<String> calls = new CopyOnWriteArrayList<>();

	private final Set<Integer> callListRequests = ConcurrentHashMap.newKeySet();

	private final LocalSocketAddress address;
	private volatile LocalSocket socket = new LocalSocket();
	private volatile boolean closed;
	private int serial;

	public Rilj(String socketName) {
		address = new LocalSocketAddress(socketName, LocalSocketAddress.Namespace.RESERVED);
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
		if (code == Rild.GET_CURRENT_CALLS) {
			callListRequests.add(serial);
		}
		RilSocketIo.write(socket.getOutputStream(), p);
		return serial;
	}

	/** Connects whenever the daemon serves the socket (retrying) and reads, until closed. */
	@Override
	public void run() {
		while (!closed) {
			LocalSocket s = new LocalSocket();
			try {
				s.connect(address);
				socket = s;
				read();
				s.close();
			} catch (IOException e) {
				// no daemon serves the socket yet
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void read() {
		try {
			while (true) {
				Parcel p = RilSocketIo.read(socket.getInputStream());
				if (p.readInt() == 1) {
					int id = p.readInt();
					unsolicited.add(id);
					if (id == Rild.UNSOL_NEW_SMS) {
						sms.add(p.readString());
					}
					if (id == Rild.UNSOL_CALL_STATE_CHANGED) {
						request(Rild.GET_CURRENT_CALLS);
					}
				} else {
					int answer = p.readInt();
					if (callListRequests.remove(answer) && p.readInt() == 0) {
						readCalls(p);
					}
					answered.add(answer);
				}
				p.recycle();
			}
		} catch (IOException e) {
			// the daemon closed the socket
		}
	}

	/** A call list as rild writes it: per call eight ints, the number, an int, the name, two ints. */
	private void readCalls(Parcel p) {
		for (int n = p.readInt(); n > 0; n--) {
			for (int i = 0; i < 8; i++) {
				p.readInt();
			}
			calls.add(p.readString());
			p.readInt();
			p.readString();
			p.readInt();
			p.readInt();
		}
	}

	/** The phone drops its connection, as when it restarts; the thread connects again. */
	public void disconnect() throws IOException {
		socket.close();
	}

	public void close() throws IOException {
		closed = true;
		disconnect();
	}
}
