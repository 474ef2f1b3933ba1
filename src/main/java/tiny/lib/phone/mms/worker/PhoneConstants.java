package tiny.lib.phone.mms.worker;

import tiny.lib.misc.text.Reflector;

// values are read from the hidden telephony classes, falling back to the given defaults
public class PhoneConstants {

	static final String FEATURE_ENABLE_MMS;

	static {
		final Class<?> type = Reflector.forClassName("com.android.internal.telephony.Phone");
		FEATURE_ENABLE_MMS = Reflector.getStringField(type, "FEATURE_ENABLE_MMS", "enableMMS");
	}

	static final String APN_TYPE_ALL;
	
	static final String APN_TYPE_MMS;
	
	static final int APN_ALREADY_ACTIVE;
	
	static final int APN_REQUEST_STARTED;
	
	static {
		// These constants come from a different hidden class than the MMS feature name above, so
		// they are looked up separately.
		Class<?> type = Reflector.forClassName("com.android.internal.telephony.PhoneConstants");
		APN_TYPE_ALL = Reflector.getStringField(type, "APN_TYPE_ALL", "*");
		APN_TYPE_MMS = Reflector.getStringField(type, "APN_TYPE_MMS", "mms");
		
		// The defaults 0 and 1 keep the already-active and request-started codes distinct even
		// when neither field can be read.
		APN_ALREADY_ACTIVE = Reflector.getIntField(type, "APN_ALREADY_ACTIVE", 0);
		APN_REQUEST_STARTED = Reflector.getIntField(type, "APN_REQUEST_STARTED", 1);
	}
}
