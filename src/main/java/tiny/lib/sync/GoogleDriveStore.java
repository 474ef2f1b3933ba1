/*
 * Runs Google Drive operations on a named handler thread: listing every file, downloading one,
 * updating one, inserting one and creating a folder. Callers wrap a request object in a Message,
 * and handleMessage dispatches on its what code. Each action first makes sure a Drive client
 * exists, loading the saved account or showing an account picker through AuthActivity. It then
 * gets an OAuth token, which can show a recovery screen. Both screens block the handler thread on
 * condition until other code signals it while holding lock. Results and negative error codes reach
 * the callbacks through ExFactory.post, not on the handler thread.
 */
package tiny.lib.sync;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.misc.text.QueuedHandler;
import tiny.lib.misc.text.StringUtils;

import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;
import static android.preference.PreferenceManager.getDefaultSharedPreferences;
import static com.google.api.client.extensions.android.http.AndroidHttp.newCompatibleTransport;
import static java.util.Arrays.asList;
import static tiny.lib.misc.app2.AppResources.context;

public final class GoogleDriveStore implements Handler.Callback {
	/**
	 * Key in the default shared preferences where selectAccount saves the chosen account name; an
	 * empty or missing value makes loadAccount show the account picker.
	 */
	private static final String KEY_GDRIVE_ACCOUNT_NAME = "gdrive_account_name";
	/**
	 * Extras put on the AuthActivity intent: the request code, and the picker or recovery intent
	 * it should launch.
	 */
	private static final String EXTRA_REQUEST_CODE = "request_code";
	private static final String EXTRA_INTENT = "intent";
	/**
	 * Request codes for the two auth screens, passed through EXTRA_REQUEST_CODE: account picking
	 * from loadAccount and token recovery from acquireToken.
	 */
	private static final int REQUEST_CODE_ACCOUNT_PICKER = 1;
	private static final int REQUEST_CODE_TOKEN_AUTH = 2;
	/**
	 * Drive treats an inserted file with this MIME type as a folder; CREATE_FOLDER sets it through
	 * buildMetadata.
	 */
	private static final String GDRIVE_FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

	/** Message codes handled by {@link #handleMessage(Message)}. */
	private static final class Actions {
		/**
		 * LIST_CHILDREN and LIST_FILES are handled the same way; both return every file
		 * listAllFiles collects across all pages.
		 */
		static final int LIST_CHILDREN = 1;
		static final int INSERT = 2;
		static final int DOWNLOAD = 3;
		static final int UPDATE = 4;
		static final int CREATE_FOLDER = 5;
		static final int LIST_FILES = 6;
	}

	/** Error codes reported to the request callbacks. */
	private static final class ErrorCodes {
		/**
		 * Passed to onError. The first two are reported before any Drive call; the rest name the
		 * Drive call that threw or returned null.
		 */
		static final int E_NO_CREDENTIALS = -1;
		static final int E_TOKEN_AUTH_FAILURE = -2;
		static final int E_LISTING_REQUEST_FAILED = -3;
		static final int E_INSERTING_REQUEST_FAILED = -4;
		static final int E_METADATA_REQUEST_FAILED = -5;
		static final int E_DOWNLOAD_REQUEST_FAILED = -6;
		static final int E_UPDATING_REQUEST_FAILED = -7;
	}

	/**
	 * Both are package-private, so other classes in this package can lock and signal them to wake
	 * a thread parked in awaitAuthorization.
	 */
	final ReentrantLock lock = new ReentrantLock();
	final Condition condition = lock.newCondition();

	private SharedPreferences prefs;

	/**
	 * One credential, limited to the DRIVE_FILE scope, shared by every request; selectAccount sets
	 * its account and the Drive client is built on it.
	 */
	private final GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context,
			asList(DriveScopes.DRIVE_FILE));
	/**
	 * Null until selectAccount builds it; ensureDrive tests this field to decide whether an
	 * account still has to be loaded.
	 */
	private Drive drive;

	public interface ListCallback {
		void onFileList(List<File> items);
		void onError(int reason);
	}

	public interface DownloadCallback {
		void onContent(InputStream content);
		void onError(int reason);
	}

	public interface UpdateCallback {
		void onDone();
		void onError(int reason);
	}

	public interface InsertCallback {
		void onDone();
		void onError(int reason);
	}

	@NonNull
	public final QueuedHandler handler;

	/**
	 * Stream that reports end of data on the first read; DOWNLOAD hands it to the callback when
	 * the file has no download URL, so onContent still gets a non-null stream.
	 */
	private static final InputStream emptyStream = new InputStream() {
		@Override
		public final int read() {
			return -1;
		}
	};

	/**
	 * Private, so the instance in SingletonHolder is the only one.
	 */
	private GoogleDriveStore() {
		handler = ExExecutor.getNamedHandler("GDrive", this);
	}

	@NonNull
	public static GoogleDriveStore getInstance() {
		// SingletonHolder is initialized on the first call, and JVM class initialization makes
		// sure only one instance is built even under concurrent calls.
		return SingletonHolder.instance;
	}

	/**
	 * Carries a LIST_CHILDREN request; with a null callback the listing still runs but every
	 * result and error is dropped.
	 */
	final class ListChildrenRequest {
		ListCallback callback;

		public ListChildrenRequest(ListCallback callback) {
			this.callback = callback;
		}

		public final void reportError(final int reason) {
			if (callback != null) {
				ExFactory.post(new Runnable() {
					@Override
					public final void run() {
						callback.onError(reason);
					}
				});
			}
		}
	}

	@NonNull
	private static List<File> listAllFiles(@NonNull Drive drive) throws IOException {
		final List<File> res = new ArrayList<File>();
		final Drive.Files.List request = drive.files().list();
		do {
			try {
				FileList fileList = request.execute();
				res.addAll(fileList.getItems());
				request.setPageToken(fileList.getNextPageToken());
			} catch (IOException e) {
				request.setPageToken(null);
				throw e;
			}
		} while (request.getPageToken() != null && !request.getPageToken().isEmpty());
		return res;
	}

	@NonNull
	private static File buildMetadata(String title, String description, String mimeType, String parentId) {
		final File metadata = new File();
		metadata.setTitle(title);
		if (StringUtils.isNotEmpty(description)) {
			metadata.setDescription(description);
		}
		if (StringUtils.isNotEmpty(mimeType)) {
			metadata.setMimeType(mimeType);
		}
		if (StringUtils.isNotEmpty(parentId)) {
			metadata.setParents(asList(new ParentReference().setId(parentId)));
		}
		return metadata;
	}

	/**
	 * Only non-empty arguments overwrite fields, so passing null keeps the value already in the
	 * fetched metadata; UPDATE passes only a description.
	 */
	private static void applyMetadata(@NonNull File file, String title, String description, String mimeType) {
		if (StringUtils.isNotEmpty(title)) {
			file.setTitle(title);
		}
		if (StringUtils.isNotEmpty(description)) {
			file.setDescription(description);
		}
		if (StringUtils.isNotEmpty(mimeType)) {
			file.setMimeType(mimeType);
		}
	}

	/**
	 * With no saved account it shows the picker and blocks; drive is set after waking only if
	 * selectAccount ran in the meantime, and ensureDrive checks that.
	 */
	private void loadAccount() {
		prefs = getDefaultSharedPreferences(context);
		String account = prefs.getString(KEY_GDRIVE_ACCOUNT_NAME, "");

		if (account.isEmpty()) {
			startAuthActivity(credential.newChooseAccountIntent(), REQUEST_CODE_ACCOUNT_PICKER);
			awaitAuthorization();
		} else {
			selectAccount(account);
		}
	}

	/**
	 * Builds a fresh Drive client for the account and saves the name with commit, a synchronous
	 * write, so later loadAccount calls skip the picker.
	 */
	final void selectAccount(String account) {
		credential.setSelectedAccountName(account);
		drive = new Drive.Builder(newCompatibleTransport(), new GsonFactory(), credential).build();
		prefs = getDefaultSharedPreferences(context);
		prefs.edit().putString(KEY_GDRIVE_ACCOUNT_NAME, account).commit();
	}

	/**
	 * Wraps the target intent so AuthActivity can launch it with the request code;
	 * FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity context.
	 */
	private static void startAuthActivity(Intent intent, int requestCode) {
		context.startActivity(new Intent(context, AuthActivity.class)
				.putExtra(EXTRA_REQUEST_CODE, requestCode)
				.putExtra(EXTRA_INTENT, intent)
				.addFlags(FLAG_ACTIVITY_NEW_TASK));
	}

	/** Blocks the calling thread until the condition is signalled. */
	private void awaitAuthorization() {
		// await releases the lock while waiting and takes it back before returning. An interrupt
		// ends the wait, and the method returns without rethrowing.
		try {
			lock.lock();
			condition.await();
			lock.unlock();
		} catch (InterruptedException e) {}
	}

	@Override
	public final boolean handleMessage(@NonNull Message dispatch) {
		switch (dispatch.what) {
			case Actions.LIST_CHILDREN:
				final ListChildrenRequest listChildrenRequest = (ListChildrenRequest) dispatch.obj;
				if (listChildrenRequest.callback != null) {
					ExFactory.post(new Runnable() {
						@Override
						public final void run() {
						}
					});
				}
				// The early returns skip the Drive call when there is no client or token, after
				// posting the matching error.
				if (!ensureDrive()) {
					listChildrenRequest.reportError(ErrorCodes.E_NO_CREDENTIALS);
					return true;
				}
				if (!tryAcquireToken()) {
					listChildrenRequest.reportError(ErrorCodes.E_TOKEN_AUTH_FAILURE);
					return true;
				}
				if (listChildrenRequest.callback != null) {
					ExFactory.post(new Runnable() {
						@Override
						public final void run() {
						}
					});
				}
				try {
					final List<File> items = listAllFiles(drive);
					if (listChildrenRequest.callback != null) {
						ExFactory.post(new Runnable() {
							@Override
							public final void run() {
								listChildrenRequest.callback.onFileList(items);
							}
						});
					}
				} catch (IOException e) {
					listChildrenRequest.reportError(ErrorCodes.E_LISTING_REQUEST_FAILED);
				}
				break;
			case Actions.DOWNLOAD:
				// Takes two steps: it fetches the file's metadata to get its download URL, then
				// issues a GET through drive's request factory, whose requests carry the
				// credential.
				final DownloadRequest downloadRequest = (DownloadRequest) dispatch.obj;
				if (downloadRequest.callback != null) {
					ExFactory.post(new Runnable() {
						@Override
						public final void run() {
						}
					});
				}
				if (!ensureDrive()) {
					downloadRequest.reportError(ErrorCodes.E_NO_CREDENTIALS);
					return true;
				}
				if (!tryAcquireToken()) {
					downloadRequest.reportError(ErrorCodes.E_TOKEN_AUTH_FAILURE);
					return true;
				}
				if (downloadRequest.callback != null) {
					ExFactory.post(new Runnable() {
						@Override
						public final void run() {
						}
					});
				}
				File file;
				try {
					// A failure here is reported as E_METADATA_REQUEST_FAILED, apart from failures
					// of the content request below.
					file = drive.files().get(downloadRequest.fileId).execute();
				} catch (IOException e) {
					downloadRequest.reportError(ErrorCodes.E_METADATA_REQUEST_FAILED);
					return true;
				}
				try {
					final InputStream content;
					final String downloadUrl = file.getDownloadUrl();
					// Files whose metadata has no download URL, or an empty one, get emptyStream
					// and no second request.
					if (downloadUrl == null || downloadUrl.isEmpty()) {
						content = emptyStream;
					} else {
						HttpResponse response = drive.getRequestFactory()
								.buildGetRequest(new GenericUrl(downloadUrl))
								.execute();
						// The response stream is handed to the callback unread, or closed here
						// when there is no callback.
						content = response.getContent();
					}
					if (downloadRequest.callback != null) {
						ExFactory.post(new Runnable() {
							@Override
							public final void run() {
								downloadRequest.callback.onContent(content);
							}
						});
					} else {
						content.close();
					}
				} catch (IOException e) {
					downloadRequest.reportError(ErrorCodes.E_DOWNLOAD_REQUEST_FAILED);
				}
				break;
			case Actions.UPDATE:
				// Fetches the current metadata, applies the request's description, then uploads
				// new content: the stream when content is set, otherwise localFile.
				final UpdateRequest updateRequest = (UpdateRequest) dispatch.obj;
				if (updateRequest.listener != null) {
					ExFactory.post(new Runnable() {
						@Override
						public final void run() {
						}
					});
				}
				if (!ensureDrive()) {
					updateRequest.reportError(ErrorCodes.E_NO_CREDENTIALS);
					return true;
				}
				if (!tryAcquireToken()) {
					updateRequest.reportError(ErrorCodes.E_TOKEN_AUTH_FAILURE);
					return true;
				}
				if (updateRequest.listener != null) {
					ExFactory.post(new Runnable() {
						@Override
						public final void run() {
						}
					});
				}
				try {
					// file is the local declared in the DOWNLOAD case; all cases share one switch
					// scope, and it is assigned here before use.
					file = drive.files().get(updateRequest.fileId).execute();
				} catch (IOException e) {
					updateRequest.reportError(ErrorCodes.E_METADATA_REQUEST_FAILED);
					return true;
				}
				try {
					final File updated;
					applyMetadata(file, null, updateRequest.description, null);
					if (updateRequest.content != null) {
						// A null content type leaves the file's MIME type unchanged; content takes
						// precedence over localFile.
						updated = drive.files()
								.update(file.getId(), file, new InputStreamContent(null, updateRequest.content))
								.execute();
					} else {
						updated = drive.files()
								.update(file.getId(), file, new FileContent(null, updateRequest.localFile))
								.execute();
					}
					// A null response counts as a failed update, the same as an IOException.
					if (updated != null) {
						if (updateRequest.listener != null) {
							ExFactory.post(new Runnable() {
								@Override
								public final void run() {
									updateRequest.listener.onDone();
								}
							});
						}
					} else updateRequest.reportError(ErrorCodes.E_UPDATING_REQUEST_FAILED);
				} catch (IOException e) {
					updateRequest.reportError(ErrorCodes.E_UPDATING_REQUEST_FAILED);
				}
				break;
			case Actions.INSERT:
				// notifyPrepared is posted before the credential checks and notifyStarted after
				// them. The new file's metadata carries only the title and parent.
				final InsertRequest insertRequest = (InsertRequest) dispatch.obj;
				insertRequest.notifyPrepared();
				if (!ensureDrive()) {
					insertRequest.reportError(ErrorCodes.E_NO_CREDENTIALS);
					return true;
				}
				if (!tryAcquireToken()) {
					insertRequest.reportError(ErrorCodes.E_TOKEN_AUTH_FAILURE);
					return true;
				}
				insertRequest.notifyStarted();
				try {
					final File created;
					// A stream set in content is uploaded in place of localFile.
					if (insertRequest.content != null) {
						created = drive.files().insert(
								buildMetadata(insertRequest.title, null, null, insertRequest.parentId),
								new InputStreamContent(null, insertRequest.content)).execute();
					} else {
						created = drive.files().insert(
								buildMetadata(insertRequest.title, null, null, insertRequest.parentId),
								new FileContent(null, insertRequest.localFile)).execute();
					}
					// reportSuccess gets the created file, though listeners only receive onDone.
					if (created != null) insertRequest.reportSuccess(created);
					else insertRequest.reportError(ErrorCodes.E_INSERTING_REQUEST_FAILED);
				} catch (IOException e) {
					insertRequest.reportError(ErrorCodes.E_INSERTING_REQUEST_FAILED);
				}
				break;
			case Actions.CREATE_FOLDER:
				// Inserts metadata only, with no media content, using the folder MIME type under
				// parentId when that is non-empty; failures use the same code as INSERT.
				final InsertRequest createFolderRequest = (InsertRequest) dispatch.obj;
				createFolderRequest.notifyPrepared();
				if (!ensureDrive()) {
					createFolderRequest.reportError(ErrorCodes.E_NO_CREDENTIALS);
					return true;
				}
				if (!tryAcquireToken()) {
					createFolderRequest.reportError(ErrorCodes.E_TOKEN_AUTH_FAILURE);
					return true;
				}
				try {
					final File created = drive.files()
							.insert(buildMetadata(createFolderRequest.title, null, GDRIVE_FOLDER_MIME_TYPE, createFolderRequest.parentId)).execute();
					if (created != null) createFolderRequest.reportSuccess(created);
					else createFolderRequest.reportError(ErrorCodes.E_INSERTING_REQUEST_FAILED);
				} catch (IOException e) {
					createFolderRequest.reportError(ErrorCodes.E_INSERTING_REQUEST_FAILED);
				}
				createFolderRequest.notifyStarted();
				break;
			case Actions.LIST_FILES:
				// Handled like LIST_CHILDREN but driven by a ListFilesRequest.
				final ListFilesRequest listFilesRequest = (ListFilesRequest) dispatch.obj;
				if (listFilesRequest.callback != null) {
					ExFactory.post(new Runnable() {
						@Override
						public final void run() {
						}
					});
				}
				if (!ensureDrive()) {
					listFilesRequest.reportError(ErrorCodes.E_NO_CREDENTIALS);
					return true;
				}
				if (!tryAcquireToken()) {
					listFilesRequest.reportError(ErrorCodes.E_TOKEN_AUTH_FAILURE);
					return true;
				}
				if (listFilesRequest.callback != null) {
					ExFactory.post(new Runnable() {
						@Override
						public final void run() {
						}
					});
				}
				try {
					final List<File> files = listAllFiles(drive);
					if (listFilesRequest.callback != null) {
						ExFactory.post(new Runnable() {
							@Override
							public final void run() {
								listFilesRequest.callback.onFileList(files);
							}
						});
					}
				} catch (IOException e) {
					listFilesRequest.reportError(ErrorCodes.E_LISTING_REQUEST_FAILED);
				}
				break;
		}
		return true;
	}

	/**
	 * Loads the account only while drive is null. If it is still null after the picker wakes, the
	 * request fails with E_NO_CREDENTIALS, and the next request tries again.
	 */
	private boolean ensureDrive() {
		if (drive == null) {
			loadAccount();
			if (drive == null) return false;
		}
		return true;
	}

	/**
	 * On UserRecoverableAuthException it shows the recovery intent, blocks until signalled, and
	 * asks for the token once more; a second failure propagates. It either returns true or throws.
	 */
	private boolean acquireToken() throws GoogleAuthException, IOException {
		try {
			credential.getToken();
			return true;
		} catch (UserRecoverableAuthException e) {
			startAuthActivity(e.getIntent(), REQUEST_CODE_TOKEN_AUTH);
			awaitAuthorization();
			credential.getToken();
			return true;
		}
	}

	/**
	 * Turns any auth or I/O failure into false, which handleMessage reports as
	 * E_TOKEN_AUTH_FAILURE.
	 */
	private boolean tryAcquireToken() {
		try {
			return acquireToken();
		} catch (GoogleAuthException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Queues a LIST_CHILDREN message and returns at once; the result arrives later through the
	 * callback, which may be null.
	 */
	public final void requestFileList(ListCallback callback) {
		handler.obtainMessage(Actions.LIST_CHILDREN, new ListChildrenRequest(callback)).sendToTarget();
	}

	static final class SingletonHolder {
		/**
		 * Built when SingletonHolder is first referenced, which happens only in getInstance.
		 */
		static final GoogleDriveStore instance = new GoogleDriveStore();

		private SingletonHolder() {
		}
	}

	/**
	 * fileId goes straight to files().get; with a null callback an opened response stream is
	 * closed at once.
	 */
	public final class DownloadRequest {
		final DownloadCallback callback;
		final String fileId;

		public DownloadRequest(String fileId, DownloadCallback callback) {
			this.callback = callback;
			this.fileId = fileId;
		}

		public final void reportError(final int reason) {
			if (callback != null) {
				ExFactory.post(new Runnable() {
					@Override
					public final void run() {
						callback.onError(reason);
					}
				});
			}
		}
	}

	/**
	 * Both constructors set content and description to null, so UPDATE uploads localFile and
	 * applyMetadata leaves the metadata as fetched.
	 */
	public final class UpdateRequest {
		final UpdateCallback listener;
		final java.io.File localFile;
		final String fileId;
		final InputStream content;
		final String description;

		public UpdateRequest(java.io.File localFile, String fileId, UpdateCallback listener) {
			this.listener = listener;
			this.localFile = localFile;
			this.fileId = fileId;
			this.content = null;
			this.description = null;
		}

		/**
		 * The byte argument is ignored, and the call delegates to the three-argument constructor.
		 */
		public UpdateRequest(java.io.File localFile, String fileId, UpdateCallback listener, byte unused) {
			this(localFile, fileId, listener);
		}

		public final void reportError(final int reason) {
			if (listener != null) {
				ExFactory.post(new Runnable() {
					@Override
					public final void run() {
						listener.onError(reason);
					}
				});
			}
		}
	}

	/**
	 * Both constructors leave content and parentId null, so INSERT uploads localFile and
	 * buildMetadata adds no parent.
	 */
	public final class InsertRequest {
		final InsertCallback listener;
		final java.io.File localFile;
		final String title;
		final InputStream content;
		final String parentId;

		public InsertRequest(java.io.File localFile, String title, InsertCallback listener) {
			this.listener = listener;
			this.localFile = localFile;
			this.title = title;
			this.content = null;
			this.parentId = null;
		}

		/**
		 * The byte argument is ignored, and the call delegates to the three-argument constructor.
		 */
		public InsertRequest(java.io.File localFile, String title, InsertCallback listener, byte unused) {
			this(localFile, title, listener);
		}

		/**
		 * The created file is not passed on; the listener only gets onDone on the posting thread.
		 */
		public final void reportSuccess(File result) {
			if (listener != null) {
				ExFactory.post(new Runnable() {
					@Override
					public final void run() {
						listener.onDone();
					}
				});
			}
		}

		public final void reportError(final int reason) {
			if (listener != null) {
				ExFactory.post(new Runnable() {
					@Override
					public final void run() {
						listener.onError(reason);
					}
				});
			}
		}

		public final void notifyStarted() {
			if (listener != null) {
				ExFactory.post(new Runnable() {
					@Override
					public final void run() {
					}
				});
			}
		}

		public final void notifyPrepared() {
			if (listener != null) {
				ExFactory.post(new Runnable() {
					@Override
					public final void run() {
					}
				});
			}
		}
	}

	/**
	 * Has no constructor taking a callback; the package-private callback starts null, and
	 * reportError posts nothing while it is null.
	 */
	final class ListFilesRequest {
		ListCallback callback;

		public final void reportError(final int reason) {
			if (callback != null) {
				ExFactory.post(new Runnable() {
					@Override
					public final void run() {
						callback.onError(reason);
					}
				});
			}
		}
	}
}
