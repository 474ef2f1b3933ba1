package tiny.lib.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import tiny.lib.misc.text.StringUtils;
import tiny.lib.sync.client.DropboxClientProvider;

/**
 * An activity that you start with a request code, used to identify what
 * activity to start in it.
 */
public class AuthActivity extends Activity {

	/**
	 * Set only for request 3, so only the Dropbox flow reads a result on resume.
	 */
	private boolean authRequested = false;

	/**
	 * Whether the first resume has already happened. The auth result is only
	 * read on a later resume.
	 */
	private boolean resumedBefore = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 1 and 2 forward a wrapped intent for a result; 3 starts Dropbox auth; any other value,
		// including a missing extra (-1), starts nothing.
		final int request = this.getIntent().getIntExtra("request_code", -1);
		if (request == 2 || request == 1) {
			try {
				final Intent intent = this.getIntent().getParcelableExtra("intent");
				// The request code is reused so onActivityResult knows which store to wake.
				this.startActivityForResult(intent, request);
			} catch (final Exception e) {
				this.finish();
			}
		} else if (request == 3) {
			this.authRequested = true;
			DropboxManager.getInstance();
			DropboxManager.startAuth(this);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume follows onCreate launching the auth screen; only a later resume means
		// the user has come back from it.
		if (this.resumedBefore) {
			if (this.authRequested) {
				final DropboxManager dropbox = DropboxManager.getInstance();

				// Now that onResume has been called, check to see if we've
				// returned from the web-based OAuth
				// flow, and if so store the returned credential and signal the
				// awaiting thread.

				String[] credentials = null;

				final Intent authData = com.dropbox.core.android.AuthActivity.a;
				if (authData != null) {
					final String token = authData.getStringExtra("ACCESS_TOKEN");
					final String secret = authData.getStringExtra("ACCESS_SECRET");
					final String uid = authData.getStringExtra("UID");

					// Credentials are taken only when token, secret and uid are all non-empty.
					if (token != null && !token.equals("") && secret != null && !secret.equals("") && uid != null && !uid.equals("")) {
						credentials = new String[] {
								token, secret
						};
					}
				}
				String uid = null;

				final Intent authData2 = com.dropbox.core.android.AuthActivity.a;
				if (authData2 != null) {
					final String token = authData2.getStringExtra("ACCESS_TOKEN");
					final String secret = authData2.getStringExtra("ACCESS_SECRET");
					final String uid2 = authData2.getStringExtra("UID");

					// Same checks as above, so uid is set exactly when credentials are.
					if (token != null && !token.equals("") && secret != null && !secret.equals("") && uid2 != null && !uid2.equals("")) {
						uid = uid2;
					}
				}

				// The value delivered as ACCESS_SECRET is stored and used as the access token.
				if (credentials != null) {
					DropboxManager.storeToken(uid, credentials[1]);
					dropbox.session = DropboxClientProvider.getClient(DropboxManager.appKey, credentials[1]);
				}

				// Signalled even without credentials so the thread blocked in connect wakes; it
				// then finds the session still null.
				dropbox.lock.lock();
				dropbox.ready.signal();
				dropbox.lock.unlock();

				this.finish();
			}
		} else {
			this.resumedBefore = true;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		final GoogleDriveStore gdrive;
		switch (requestCode) {
		case 1:
			gdrive = GoogleDriveStore.getInstance();
			// -1 is Activity.RESULT_OK; an empty account name leaves the selection unchanged.
			if (resultCode == -1 && data != null && data.getExtras() != null) {
				final String selectedAccount = data.getStringExtra("authAccount");
				if (StringUtils.isNotEmpty(selectedAccount)) {
					gdrive.selectAccount(selectedAccount);
				}
			}
			break;
		case 2:
			gdrive = GoogleDriveStore.getInstance();
			break;
		default:
			// Unknown codes neither signal nor finish.
			return;
		}

		gdrive.lock.lock();
		gdrive.condition.signal();
		gdrive.lock.unlock();

		this.finish();
	}
}
