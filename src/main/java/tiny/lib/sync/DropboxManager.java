/*
 * Runs Dropbox uploads, downloads and root-folder listings on a named handler, whose messages
 * carry the kind in what and the request in obj and arrive at handleMessage. Each request first
 * needs a session: the cached one, one built from a token saved in shared preferences, or one
 * obtained by starting AuthActivity and blocking on the ready condition until that activity stores
 * the token, sets session and signals. Outcomes reach the request's callback through
 * ExFactory.post, with failures as negative codes. init must set the app key before any request
 * connects.
 */
package tiny.lib.sync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dropbox.core.e.b.af;
import com.dropbox.core.e.b.m;
import com.dropbox.core.e.b.x;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.misc.text.QueuedHandler;
import tiny.lib.sync.client.DropboxClientProvider;

/**
 * Handles Dropbox upload, download and list requests sent to its handler.
 */
public final class DropboxManager implements Handler.Callback {

  /**
   * Status values posted back are negative error codes: -1 no session, -13 download failure.
   */
  public final class DownloadRequest {
    int status = 0;

    String path;

    /**
     * May be null; then error codes are dropped and a downloaded stream is closed instead of
     * handed over.
     */
    DownloadCallback callback;

    /**
     * @param path to download.
     * @param callback to post status back from.
     */
    public DownloadRequest(final String path, final DownloadCallback callback) {
      this.path = path;
      this.callback = callback;
    }

    public final void postStatus(final int progress) {
      if (this.callback != null) {
        ExFactory.post(new Runnable() {
          @Override
          public final void run() {
            DownloadRequest.this.callback.onError(progress);
          }
        });
      }
    }
  }

  final class ListRequest {
    ListCallback callback;

    public final void postStatus(final int state) {
      if (this.callback != null) {
        ExFactory.post(new Runnable() {
          @Override
          public final void run() {
          }
        });
      }
    }
  }


  /**
   * Callback for list requests.
   */
  public interface ListCallback {}

  /**
   * Codes passed to onError: -1 when no session is available, -11 for an IOException during
   * upload, -10 for a com.dropbox.core.g failure.
   */
  public final class UploadRequest {
    int status = 0;
    /**
     * Read during the upload but never closed here, so closing it stays with the caller.
     */
    InputStream stream;
    long length;
    String path;
    UploadCallback callback;

    /**
     * @param stream of content to upload.
     * @param length of the stream.
     * @param path to write it to.
     * @param callback to post stuff back to.
     */
    public UploadRequest(final InputStream stream, final long length, final String path, final UploadCallback callback) {
      this.stream = stream;
      this.length = length;
      this.path = path;
      this.callback = callback;
    }

    public final void postStatus(final int state) {
      if (this.callback != null) {
        ExFactory.post(new Runnable() {
          @Override
          public final void run() {
            UploadRequest.this.callback.onError(state);
          }
        });
      }
    }
  }

  /**
   * The JVM initializes this holder once, on the first getInstance call, so the single instance is
   * created lazily.
   */
  static final class InstanceHolder {
    static final DropboxManager INSTANCE = new DropboxManager();

    private InstanceHolder() {}
  }


  /** Interface handling download. */
  public interface DownloadCallback {

    /** Receives the negative error code. */
    void onError(int errCode);


    /** Delivers the downloaded content stream. */
    void onStream(InputStream stream);
  }


  /**
   * Package-visible so AuthActivity builds its client with the same key.
   */
  static String appKey;

  /** Cached session. */
  com.dropbox.core.e.a_2 session;

  private static String appSecret;

  final ReentrantLock lock = new ReentrantLock();

  /**
   * Shared with AuthActivity: connect waits on this condition and the activity signals it, under
   * lock, once auth has been handled.
   */
  final Condition ready = this.lock.newCondition();

  /**
   * Messages sent to this handler reach handleMessage, because this object is passed as its
   * callback.
   */
  @NonNull
  public final QueuedHandler handler = ExExecutor.getNamedHandler("Dropbox", this);

  /** Private constructor. */
  private DropboxManager() {}


  /**
   * @return the only instance of {@link DropboxManager} that is allowed to
   *         exist.
   */
  @NonNull
  public static DropboxManager getInstance() {
    return InstanceHolder.INSTANCE;
  }


  /** Initialize the key and secret needed to auth with dropbox. */
  public static void init(final String key, final String secret) {
    // Must run before any request connects, since connect and startAuth read appKey.
    appSecret = secret;
    appKey = key;
  }


  /** Processes an upload (0), download (1) or list (2) request. */
  @Override
  public final boolean handleMessage(@NonNull final Message message) {
    // A message whose what is not 0, 1 or 2 matches no case and is still reported as handled.
    switch (message.what) {
    case 0:
      final UploadRequest uploadRequest = (UploadRequest) message.obj;
      if (uploadRequest.callback != null) {
        ExFactory.post(new Runnable() {
          @Override
          public final void run() {
          }
        });
      }
      // ensureSession may block this thread until auth finishes; with no session the request ends
      // with -1.
      if (!this.ensureSession()) {
        uploadRequest.postStatus(-1);
      } else {
        if (uploadRequest.callback != null) {
          ExFactory.post(new Runnable() {
            @Override
            public final void run() {
            }
          });
        }
        // Request paths are taken as relative: "a/b.txt" becomes "/a/b.txt".
        final String path = "/" + uploadRequest.path;
        try {
          final com.dropbox.core.e.b.b_2 files = this.session.b;
          final com.dropbox.core.e.b.a_2.a_3 uploadArg = com.dropbox.core.e.b.a_2.a(path);
          final x uploader = new x(files, uploadArg);
          uploader.a.a(af.b);

          final InputStream stream = uploadRequest.stream;
          // onComplete is posted only if this call returns without throwing.
          uploader.a().a(stream);
          if (uploadRequest.callback != null) {
            ExFactory.post(new Runnable() {
              @Override
              public final void run() {
                uploadRequest.callback.onComplete();
              }
            });
          }
        } catch (final IOException e0) {
          uploadRequest.postStatus(-11);
        } catch (final com.dropbox.core.g e) {
          uploadRequest.postStatus(-10);
        }
      }

      break;
    case 1:
      final DownloadRequest downloadRequest = (DownloadRequest) message.obj;
      if (downloadRequest.callback != null) {
        ExFactory.post(new Runnable() {
          @Override
          public final void run() {
          }
        });
      }
      if (!this.ensureSession()) {
        downloadRequest.postStatus(-1);
      } else {
        if (downloadRequest.callback != null) {
          ExFactory.post(new Runnable() {
            @Override
            public final void run() {
            }
          });
        }
        final String path = "/" + downloadRequest.path;
        try {
          final com.dropbox.core.f result = this.session.b.a(new com.dropbox.core.e.b.e(path), Collections.emptyList());
          if (result.b) {
            throw new IllegalStateException("This downloader is already closed.");
          }
          final InputStream stream = result.a;
          // With a callback, the open stream is handed to onStream and becomes its owner;
          // otherwise it is closed at once so it is not left open.
          if (downloadRequest.callback != null) {
            ExFactory.post(new Runnable() {
              @Override
              public final void run() {
                downloadRequest.callback.onStream(stream);
              }
            });
          } else {
            try {
              stream.close();
            } catch (final IOException e1) {}
          }
        } catch (final com.dropbox.core.g e) {
          downloadRequest.postStatus(-13);
        }
      }

      break;
    case 2:
      final ListRequest listRequest = (ListRequest) message.obj;
      if (listRequest.callback != null) {
        ExFactory.post(new Runnable() {
          @Override
          public final void run() {
          }
        });
      }
      if (!this.ensureSession()) {
        listRequest.postStatus(-1);
      } else {
        if (listRequest.callback != null) {
          ExFactory.post(new Runnable() {
            @Override
            public final void run() {
            }
          });
        }
        try {
          // The listing result is not kept; any com.dropbox.core.g failure posts -10.
          this.session.b.a(new m("/")).a();
          if (listRequest.callback != null) {
            ExFactory.post(new Runnable() {
              @Override
              public final void run() {
              }
            });
          }
        } catch (final com.dropbox.core.g e) {
          listRequest.postStatus(-10);
        }
      }

      break;
    }
    return true;
  }

  /**
   * Validate that the current session is a dropbox client we can work with.
   *
   * @return whether a session is available.
   */
  private boolean ensureSession() {
    // Reuses the cached session; connect runs only while none exists and may still leave it null.
    if (this.session != null) {
      return true;
    } else {
      this.connect();
      return this.session != null;
    }
  }

  /** Uses a stored token, or starts the auth flow and waits for it to finish. */
  private void connect() {
    final String[] credentials = loadStoredToken();
    if (credentials != null) {
      // credentials[0] is the saved ACCESS_TOKEN entry.
      this.session = DropboxClientProvider.getClient(appKey, credentials[0]);
    } else {
      // AuthActivity sets session before signalling only when it received credentials, so after
      // the wait session may still be null; an interrupt ends the wait with session unchanged.
      launchAuth();
      try {
        this.lock.lock();
        this.ready.await();
        this.lock.unlock();
      } catch (final InterruptedException e) {}
    }
  }

  private static void launchAuth() {
    final Context context = AppResources.context;
    // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is not
    // an Activity; request code 3 makes AuthActivity begin the Dropbox flow.
    context.startActivity(new Intent(context, AuthActivity.class).putExtra("request_code", 3).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
  }


  static void startAuth(final Context context) {
    final String key = appKey;
    // The auth intent is started only when this check returns true; otherwise nothing is launched.
    if (com.dropbox.core.android.AuthActivity.a(context, key)) {
      final Intent next = com.dropbox.core.android.AuthActivity.a(context, key, "www.dropbox.com", "1");
      context.startActivity(next);
    }
  }

  /** @return the stored credentials, if any. */
  @Nullable
  private static String[] loadStoredToken() {
    // Mode 0 keeps the file private to the app; both entries must be present, else null sends
    // connect into the auth flow.
    final SharedPreferences prefs = AppResources.context.getSharedPreferences("dropbox_account_prefs_v2", 0);
    final String token = prefs.getString("ACCESS_TOKEN", null);
    final String userId = prefs.getString("ACCESS_UID", null);
    if (token != null && userId != null) {
      return new String[] {
          token, userId
      };
    }
    return null;
  }

  /** Stores the user id and the access token. */
  static void storeToken(final String userId, final String secret) {
    final SharedPreferences prefs = AppResources.context.getSharedPreferences("dropbox_account_prefs_v2", 0);
    final SharedPreferences.Editor edit = prefs.edit();
    edit.putString("ACCESS_UID", userId);
    edit.putString("ACCESS_TOKEN", secret);
    // commit writes synchronously, so the token is saved before AuthActivity signals the waiting
    // thread.
    edit.commit();
  }


  /**
   * Callback for upload requests.
   */
  public interface UploadCallback {

    /** Called when the upload has finished. */
    void onComplete();

    void onError(int state);

  }
}
