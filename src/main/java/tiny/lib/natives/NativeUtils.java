/*
 * Declares native entry points for user ids, renaming, mode and ownership changes, killAll and
 * walking the process list. loadLibrary must run before any native method here is called.
 * visitProcesses is the typed public entry to a private native that takes the callback as a plain
 * Object. The permission constants have the same values as those in FileNativeUtils.
 */
package tiny.lib.natives;

import tiny.lib.misc.common.annotation.CallbackEntry;
import tiny.lib.misc.common.annotation.ExportedApi;
import tiny.lib.misc.common.annotation.MainMethodMarker;
import tiny.lib.misc.common.annotation.ReflectionTarget;

final public class NativeUtils
{
//
// Constants
//
  public static final String LIBRARY_NAME = "nutils";

  // s_bits from <sys/stat.h>
  public static final int S_IRUSR = 0x00000100;
  public static final int S_IWUSR = 0x00000080;
  public static final int S_IXUSR = 0x00000040;
  public static final int S_IRGRP = 0x00000020;
  public static final int S_IWGRP = 0x00000010;
  public static final int S_IXGRP = 0x00000008;
  public static final int S_IROTH = 0x00000004;
  public static final int S_IWOTH = 0x00000002;
  public static final int S_IXOTH = 0x00000001;
  /**
   * S_IRWXG, for example, is 0x20 | 0x10 | 0x08 = 0x38, which is octal 070.
   */
  public static final int S_IRWXU = S_IRUSR | S_IWUSR | S_IXUSR;
  public static final int S_IRWXG = S_IRGRP | S_IWGRP | S_IXGRP;
  public static final int S_IRWXO = S_IROTH | S_IWOTH | S_IXOTH;

//
// Custom callbacks
//
  @ReflectionTarget @CallbackEntry @ExportedApi
  public interface ProcessVisitor {
    /**
     * Callback function for process visitor.
     *
     * @param pid  process identifier
     * @param name process name
     */
    @MainMethodMarker
    public boolean onVisit(int pid, String name);
  }

//
// Implementation
//
  /**
   * Load native library in to VM.
   */
  public static void loadLibrary() {
    // System.loadLibrary maps the name to the platform file name, such as libnutils.so on Android,
    // and throws UnsatisfiedLinkError if the library cannot be found.
    System.loadLibrary(LIBRARY_NAME);
  }

  //
  // Common
  //
  public static boolean visitProcesses(ProcessVisitor callback) {
    // Passes the typed callback to the native side as an Object, so Java callers still get type
    // checking on the parameter.
    return nativeVisitProcesses(callback);
  }

  //
  // Native [API]
  //
  public static native int getUid();

  public static native boolean setUid(int rid, int eid, int sid);

  public static native int getEUid();

  public static native boolean setEUid(int id);

  public static native boolean setREUid(int rid, int eid);

  public static native int rename(String oldPathname, String newPathname);

  public static native int statMode(String pathname);

  public static native boolean chmodFile(String path, int mode);

  /**
   * Takes int ids, unlike FileNativeUtils.setOwner, which takes long ones.
   */
  public static native boolean chownFile(String path, int uid, int gid);

  public static native int getFileUserId(String pathname);

  public static native int getFileGroupId(String pathname);

  public static native int killAll(String pathname, int signal);

  private static native boolean nativeVisitProcesses(Object callback);
}
