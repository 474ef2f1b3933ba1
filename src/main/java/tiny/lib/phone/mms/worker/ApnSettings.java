/*
 * Keeps MMS carrier values in static fields filled by setCarrier, and on construction copies them
 * into one instance's MMSC URL, proxy address and proxy port, but only when the carrier has an
 * MMSC and its type list accepts MMS. The MMSC and proxy go through trimV4AddrZeros, which strips
 * leading zeros from dotted IPv4 octets. The port is parsed only when a non-blank proxy is
 * present.
 */
package tiny.lib.phone.mms.worker;

import android.content.Context;
import android.text.TextUtils;

import tiny.lib.log.TinyLog;

public class ApnSettings
{
	private static final int COLUMN_TYPE = 0;
	private static final int COLUMN_MMSC = 1;
	private static final int COLUMN_MMSPROXY = 2;
	private static final int COLUMN_MMSPORT = 3;

	/**
	 * Shared by every instance. Each is null when setCarrier was given null or the literal text
	 * "null".
	 */
	private static String TYPE, MMSC, MMSPROXY, MMSPORT;

	public static void setCarrier(String type, String mmsc, String mmsproxy, String mmsport)
	{
		TinyLog.debugWithArgs("ApnSettings", "setCarrier(%s,%s,%s,%s)", type, mmsc, mmsproxy, mmsport);
		
		try {
			TYPE			= type == null || type.equals("null") ? null : type;
			MMSC			= mmsc == null || mmsc.equals("null") ? null : mmsc;
			MMSPROXY		= mmsproxy == null || mmsproxy.equals("null") ? null : mmsproxy;
			MMSPORT			= mmsport == null || mmsport.equals("null") ? null : mmsport;
		}
		catch (Exception ex) {
			TinyLog.errorWithMessageAndThrowable("ApnSettings", "setCarrier()", ex);
		}
	}

	public static boolean isCarrierSane()
	{
		// Only the MMSC decides this; type, proxy and port may all be null.
		return MMSC != null;
	}

	private static final String[] APN_PROJECTION = {
		"type",			// 0
		"mmsc",			// 1
		"mmsproxy",		// 2
		"mmsport",		// 3
	};

	private String mServiceCenter, mProxyAddress;
	/**
	 * Stays -1 when no proxy is set, or when the port text is missing or not a number.
	 */
	private int mProxyPort = -1;

	public String getMmscUrl()
	{
		return mServiceCenter;
	}

	public String getProxyAddress()
	{
		return mProxyAddress;
	}

	public int getProxyPort()
	{
		return mProxyPort;
	}

	public boolean isProxySet()
	{
		// A proxy made only of whitespace counts as unset.
		return (mProxyAddress != null) && (mProxyAddress.trim().length() != 0);
	}

	/**
	 * Custom optimized trim method to remove zeros from ipv4 address like 010.010.010.010
	 */
	public static String trimV4AddrZeros(String address)
	{
		if (address == null) {
			return null;
		}

		String[] octets = address.split("\\.");

		// Text that does not split into exactly four parts, e.g. "1.2.3", comes back unchanged.
		if (octets.length != 4) {
			return address;
		}

		StringBuilder builder = new StringBuilder(16);

		for (int i = 0; i < 4; i++)
		{
			try {
				// An octet longer than three characters or not parseable as an integer returns the
				// whole input untouched.
				if (octets[i].length() > 3) {
					return address;
				}

				builder.append(Integer.parseInt(octets[i]));
			}
			catch (NumberFormatException e) {
				return address;
			}

			if (i < 3) {
				builder.append('.');
			}
		}

		return builder.toString();
	}

	private static boolean isValidApnType(String types, String requestType)
	{
		// A missing or empty type list accepts every requested type.
		if (TextUtils.isEmpty(types)) {
			return true;
		}

		// Accept the requested type or APN_TYPE_ALL.
		for (String apnType : types.split(","))
		{
			if (apnType.equals(requestType) || apnType.equals(PhoneConstants.APN_TYPE_ALL)) {
				return true;
			}
		}

		return false;
	}

	public ApnSettings(Context context, String apnName)
	{
		// The selection and its argument are only logged; the settings come from the static
		// carrier values, not from a query.
		String selection = "current IS NOT NULL";
		String[] selectionArgs = null;

		if (!TextUtils.isEmpty(apnName)) {
			selection += " AND apn=?";
			selectionArgs = new String[] { apnName.trim() };
		}

		boolean found = false;

		if (isCarrierSane() && isValidApnType(TYPE, PhoneConstants.APN_TYPE_MMS))
		{
			found = true;

			// isCarrierSane guarantees MMSC is non-null, so trim() is safe to call here; the proxy
			// may stay null.
			mServiceCenter = trimV4AddrZeros(MMSC).trim();
			mProxyAddress  = trimV4AddrZeros(MMSPROXY);

			if (isProxySet())
			{
				String portString = MMSPORT;

				try {
					// A null or malformed MMSPORT throws NumberFormatException and leaves
					// mProxyPort at -1, e.g. "8080" gives 8080 but "" gives -1.
					mProxyPort = Integer.parseInt(portString);
				}
				catch (NumberFormatException ex) {
					if (TextUtils.isEmpty(portString)) {
						TinyLog.warn("mms port not set!");
					}
					else {
						TinyLog.errorWithThrowableArgs("Bad port number format: %s", ex, portString);
					}
				}
			}
		}

		TinyLog.verboseWithArgs("APN setting: MMSC: %s looked for: %s", mServiceCenter, selection);

		if (found)
		{
			// Only logged: the instance is still built with an empty MMSC.
			if (TextUtils.isEmpty(mServiceCenter)) {
				TinyLog.error("Invalid APN setting: MMSC is empty");
			}
		}
	}
}
