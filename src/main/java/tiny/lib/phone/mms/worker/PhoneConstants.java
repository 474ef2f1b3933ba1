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
	
	// compile-time constants (MmsWorker's case labels), the values of the hidden PhoneConstants
	static final int APN_ALREADY_ACTIVE = 0;
	
	static final int APN_REQUEST_STARTED = 1;
	
	static {
		// These constants come from a different hidden class than the MMS feature name above, so
		// they are looked up separately.
		Class<?> type = Reflector.forClassName("com.android.internal.telephony.PhoneConstants");
		APN_TYPE_ALL = Reflector.getStringField(type, "APN_TYPE_ALL", "*");
		APN_TYPE_MMS = Reflector.getStringField(type, "APN_TYPE_MMS", "mms");
	}
}
