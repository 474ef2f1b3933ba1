package tiny.lib.phone.pdudata;

import com.android.internal.telephony.WspTypeDecoder;

import java.util.HashMap;

/** Decodes the WSP header of a WAP push; each decode leaves its result in the public fields. */
public final class WapHeaderParser extends WspTypeDecoder {

	public long value32;
	public int dataLength;
	public String stringValue;
	public HashMap<String, String> contentParameters;

	public WapHeaderParser(byte[] data) {
		super(data);
	}

	@Override
	public boolean decodeUintvarInteger(int index) {
		return copy(super.decodeUintvarInteger(index));
	}

	@Override
	public boolean decodeContentType(int index) {
		return copy(super.decodeContentType(index));
	}

	private boolean copy(boolean decoded) {
		value32 = getValue32();
		dataLength = getDecodedDataLength();
		stringValue = getValueString();
		contentParameters = getContentParameters();
		return decoded;
	}
}
