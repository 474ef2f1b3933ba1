package device.radio;

import android.net.LocalSocketAddress;
import android.os.Parcel;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import tiny.lib.natives.net.ExLocalServerSocket;
import tiny.lib.natives.net.LocalSocket;

/**
 * Stand-in for the device's radio daemon rild on its socket (RESERVED namespace, in-process here).
 * It takes one client at a time (the phone daemon, which sits where RILJ would) and counts them,
 * answers each request from its state, and records them: a test or the start tells it that a call
 * rings from a number (RIL_UNSOL_RESPONSE_CALL_STATE_CHANGED, then the call in the
 * GET_CURRENT_CALLS answer) or that an SMS arrived (RIL_UNSOL_RESPONSE_NEW_SMS with the PDU as
 * hex). HANGUP ends the call; hang-ups and SMS acknowledgements are recorded.
 */
public final class Rild implements Runnable {
	static final int GET_CURRENT_CALLS = 9;
	static final int HANGUP = 12;
	static final int SMS_ACKNOWLEDGE = 37;
	static final int UNSOL_CALL_STATE_CHANGED = 1001;
	static final int UNSOL_NEW_SMS = 1003;
	static final int CALL_INCOMING = 4;

	/** Request codes in the order received. */
	public final List<Integer> requests = new CopyOnWriteArrayList<>();
	/** Numbers of the calls hung up. */
	public final List<String> hangups = new CopyOnWriteArrayList<>();
	/** Results (1 = ok) of the SMS acknowledgements. */
	public final List<Integer> smsAcks = new CopyOnWriteArrayList<>();
	/** Clients taken so far. */
	public volatile int connections;

	private final ExLocalServerSocket server;
	private final Map<Integer, String> calls = new TreeMap<>();
	private volatile LocalSocket client;

	public Rild(String socketName) throws IOException {
		server = new ExLocalServerSocket(new LocalSocketAddress(socketName, LocalSocketAddress.Namespace.RESERVED));
		Thread thread = new Thread(this, "rild " + socketName);
		thread.setDaemon(true);
		thread.start();
	}

	public boolean isConnected() {
		return client != null;
	}

	/** A call rings from the number. */
	public void ring(String number) throws IOException {
		synchronized (calls) {
			calls.put(calls.size() + 1, number);
		}
		unsolicited(UNSOL_CALL_STATE_CHANGED).send();
	}

	/** An SMS arrives: its PDU (SMSC and TPDU) as the hex string rild sends. */
	public void receiveSms(byte[] pdu) throws IOException {
		StringBuilder hex = new StringBuilder();
		for (byte b : pdu) {
			hex.append(String.format(Locale.US, "%02x", b & 0xff));
		}
		Message m = unsolicited(UNSOL_NEW_SMS);
		m.parcel.writeString(hex.toString());
		m.send();
	}

	/** Serves one client at a time, the next once the last one left; ends when closed. */
	@Override
	public void run() {
		while (true) {
			try {
				client = server.accept();
			} catch (IOException e) {
				return;
			}
			connections++;
			serve();
		}
	}

	private void serve() {
		try {
			while (true) {
				Parcel request = RilSocketIo.read(client.getInputStream());
				int code = request.readInt();
				int serial = request.readInt();
				requests.add(code);
				Message answer = new Message(0);
				answer.parcel.writeInt(serial);
				answer.parcel.writeInt(0);
				boolean changed = answer(code, request, answer.parcel);
				request.recycle();
				answer.send();
				if (changed) {
					unsolicited(UNSOL_CALL_STATE_CHANGED).send();
				}
			}
		} catch (IOException e) {
			client = null;
		}
	}

	/** Writes the answer's payload; true when the calls changed. */
	private boolean answer(int code, Parcel request, Parcel out) {
		synchronized (calls) {
			if (code == GET_CURRENT_CALLS) {
				out.writeInt(calls.size());
				for (Map.Entry<Integer, String> call : calls.entrySet()) {
					out.writeInt(CALL_INCOMING);
					out.writeInt(call.getKey());
					out.writeInt(0x91);
					out.writeInt(0);
					out.writeInt(1);
					out.writeInt(0);
					out.writeInt(1);
					out.writeInt(0);
					out.writeString(call.getValue());
					out.writeInt(0);
					out.writeString(null);
					out.writeInt(2);
					out.writeInt(0);
				}
			} else if (code == HANGUP && request.readInt() > 0) {
				String number = calls.remove(request.readInt());
				if (number != null) {
					hangups.add(number);
					return true;
				}
			} else if (code == SMS_ACKNOWLEDGE) {
				smsAcks.add(request.readInt());
			}
			return false;
		}
	}

	private Message unsolicited(int id) {
		Message m = new Message(1);
		m.parcel.writeInt(id);
		return m;
	}

	public void close() throws IOException {
		server.close();
		if (client != null) {
			client.close();
		}
	}

	private final class Message {
		final Parcel parcel = Parcel.obtain();

		Message(int type) {
			parcel.writeInt(type);
		}

		void send() throws IOException {
			LocalSocket socket = client;
			if (socket == null) {
				parcel.recycle();
				throw new IOException("rild: no client");
			}
			RilSocketIo.write(socket.getOutputStream(), parcel);
		}
	}
}
