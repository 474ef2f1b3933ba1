/*
 * Supplies the MMS, SMS and combined MMS-SMS URI base names and the database name. Each value is
 * fetched once from the Implementation instance that ExFactory returns, then cached in a static
 * field. Implementation holds the defaults, and the combined base joins the MMS and SMS bases with
 * a hyphen.
 */
package tiny.lib.phone.mms;

import tiny.lib.misc.ExFactory;

@SuppressWarnings("unused")
public final class ProviderConstants {

	/**
	 * Holds the defaults that the static getters below ask for through ExFactory.
	 */
	public static class Implementation {

		public static final String DEF_MMS_BASE = "bmms";
		public static final String DEF_SMS_BASE = "bsms";
		public static final String DEF_DATABASE_NAME = "bmms";
		public static final String DEF_MMS_SMS_BASE = DEF_MMS_BASE + "-" + DEF_SMS_BASE;
		
		public String getMmsUriBase() {
			return DEF_MMS_BASE;
		} 

		public String getSmsUriBase() {
			return DEF_SMS_BASE;
		}
		
		public String getMmsSmsUriBase() {
			return DEF_MMS_SMS_BASE;
		}

		public String getDatabaseName() {
			return DEF_DATABASE_NAME;
		}
	}

	/**
	 * If the Implementation returns null, the cache stays empty, so the lookup repeats on the next
	 * call.
	 */
	public static String getMmsUriBase() {
		if (mMmsUriBase == null) {
			mMmsUriBase = ExFactory.getInstance(Implementation.class).getMmsUriBase();
		}
		return mMmsUriBase;
	}

	public static String getMmsSmsUriBase() {
		if (mMmsSmsUriBase == null) {
			mMmsSmsUriBase = ExFactory.getInstance(Implementation.class).getMmsSmsUriBase();
		}
		return mMmsSmsUriBase;
	}

	public static String getSmsUriBase() {
		if (mSmsUriBase == null) {
			mSmsUriBase = ExFactory.getInstance(Implementation.class).getSmsUriBase();
		}
		return mSmsUriBase;
	}

	public static String getDatabaseName() {
		if (mDatabaseName == null) {
			mDatabaseName = ExFactory.getInstance(Implementation.class).getDatabaseName();
		}
		return mDatabaseName;
	}

	private static String mMmsUriBase = null;
	private static String mSmsUriBase = null;
	private static String mMmsSmsUriBase = null;
	private static String mDatabaseName = null;
}
