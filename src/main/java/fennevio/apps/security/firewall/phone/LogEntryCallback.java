/*
 * A consumer that copies each LogEntry it receives into the phone's call log or sms store through
 * PhoneLogger, then reports a running count to a progress listener.
 */
package fennevio.apps.security.firewall.phone;

import fennevio.apps.security.firewall.db.objects.LogEntry;

import tiny.lib.misc.collections.FunctionalTypes;
import tiny.lib.phone.message.EventType;

public final class LogEntryCallback implements FunctionalTypes.Consumer {
	PhoneLogger logger;
	PhoneLogger.ProgressListener listener;
	int count;

	@Override
	public void accept(Object item) {
		LogEntry entry = (LogEntry) item;

		// copy the entry into the system call log or sms store
		if (entry.getType() == EventType.Call) {
			logger.exportCall(entry);
		} else if (entry.getType() == EventType.Sms) {
			logger.injectSms(entry);
		}

		// Counts every item, mms included, though only calls and sms are copied; the first item
		// reports 1.
		listener.onProgress(++count);
	}

	public LogEntryCallback(PhoneLogger logger, PhoneLogger.ProgressListener listener) {
		this.logger = logger;
		this.listener = listener;
	}
}
