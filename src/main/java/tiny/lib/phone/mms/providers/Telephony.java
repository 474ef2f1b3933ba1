package tiny.lib.phone.mms.providers;

import android.net.Uri;

import tiny.lib.phone.mms.ProviderConstants;

/** URIs of the app's private MMS store (authority {@link ProviderConstants#getMmsUriBase()}). */
public final class Telephony {

	private Telephony() {
	}

	public static final class Mms {

		public static final Uri CONTENT_URI = Uri.parse("content://" + ProviderConstants.getMmsUriBase());

		public static final class Inbox {
			public static final Uri CONTENT_URI = Uri.withAppendedPath(Mms.CONTENT_URI, "inbox");
		}
	}
}
