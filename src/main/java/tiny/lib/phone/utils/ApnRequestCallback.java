/*
 * Contract for reporting APN requests and mobile-data connection changes, both annotated to be
 * called on a worker thread.
 */
package tiny.lib.phone.utils;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import tiny.lib.phone.call.CallAction;
import tiny.lib.phone.call.PhoneEvent;

public interface ApnRequestCallback {
	@WorkerThread
	void onApnRequest(String apn, @NonNull CallAction action, int callId);

	@WorkerThread
	void onConnectionChanged(@NonNull PhoneEvent event, boolean errorSetup, int slot);
}
