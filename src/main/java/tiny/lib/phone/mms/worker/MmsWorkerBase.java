package tiny.lib.phone.mms.worker;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/** The MMS worker's network part: HTTP to the MMSC over the MMS APN (its proxy from apnSettings). */
public class MmsWorkerBase {

	private static final String MMS_CONTENT_TYPE = "application/vnd.wap.mms-message";

	protected final Context context;
	protected final ConnectivityManager connMgr;
	protected ApnSettings apnSettings;

	public MmsWorkerBase(Context context) {
		this.context = context;
		this.connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** Downloads the PDU at url (a content location). */
	protected byte[] getPdu(String url) throws IOException {
		final HttpURLConnection connection = open(url);
		try {
			connection.setRequestProperty("Accept", MMS_CONTENT_TYPE);
			return read(connection);
		} finally {
			connection.disconnect();
		}
	}

	/** Posts the PDU to the MMSC of the current APN. */
	protected byte[] sendPdu(byte[] pdu) throws IOException {
		return sendPdu(pdu, apnSettings != null ? apnSettings.getMmscUrl() : null);
	}

	/** Posts the PDU to url. */
	protected byte[] sendPdu(byte[] pdu, String url) throws IOException {
		if (pdu == null || url == null) {
			throw new IOException("nothing to send or no MMSC");
		}
		final HttpURLConnection connection = open(url);
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", MMS_CONTENT_TYPE);
			connection.setFixedLengthStreamingMode(pdu.length);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(pdu);
			}
			return read(connection);
		} finally {
			connection.disconnect();
		}
	}

	private HttpURLConnection open(String url) throws IOException {
		final URL target = new URL(url);
		if (apnSettings != null && apnSettings.isProxySet()) {
			final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(apnSettings.getProxyAddress(), apnSettings.getProxyPort()));
			return (HttpURLConnection) target.openConnection(proxy);
		}
		return (HttpURLConnection) target.openConnection();
	}

	private static byte[] read(HttpURLConnection connection) throws IOException {
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + connection.getResponseCode());
		}
		try (InputStream in = connection.getInputStream()) {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}
}
