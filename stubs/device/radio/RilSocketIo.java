package device.radio;

import android.os.Parcel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The RIL socket's framing on the device, shared by the stand-in rild and RILJ: each message is
 * a big-endian length and a Parcel's bytes.
 */
final class RilSocketIo {

	private RilSocketIo() {
	}

	static Parcel read(InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		byte[] bytes = new byte[data.readInt()];
		data.readFully(bytes);
		Parcel p = Parcel.obtain();
		p.unmarshall(bytes, 0, bytes.length);
		p.setDataPosition(0);
		return p;
	}

	static synchronized void write(OutputStream out, Parcel p) throws IOException {
		byte[] bytes = p.marshall();
		p.recycle();
		DataOutputStream data = new DataOutputStream(out);
		data.writeInt(bytes.length);
		data.write(bytes);
		data.flush();
	}
}
