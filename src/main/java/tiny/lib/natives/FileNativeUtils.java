/*
 * Gathers POSIX-style open-flag, whence and mode constants together with static wrappers around
 * native file calls. Each File overload turns its argument into an absolute path string and
 * delegates to the native String version. The shorter read, write, pread and pwrite overloads fill
 * in the offset, count or expected length from the buffer length and then call the native form.
 * The is... checkers decode the file type from a mode value such as the one getMode returns. Every
 * native method needs its implementing library loaded into the VM first; otherwise the call throws
 * UnsatisfiedLinkError.
 */
package tiny.lib.natives;

import java.io.File;

/**
 * Utility methods and native calls wrapper for files and streams.
 */
public final class FileNativeUtils
{
  // posix open flags from <fcntl.h>
  public static final int O_RDONLY = 0x00000000;
  public static final int O_WRONLY = 0x00000001;
  public static final int O_RDWR = 0x00000002;

  /**
   * Creation and status flags are separate bits that are OR-ed onto one access mode; for example,
   * O_WRONLY | O_CREAT | O_TRUNC gives 0x241.
   */
  public static final int O_CREAT = 0x00000040;
  public static final int O_EXCL = 0x00000080;
  public static final int O_NOCTTY = 0x00000100;
  public static final int O_TRUNC = 0x00000200;
  public static final int O_APPEND = 0x00000400;
  public static final int O_NONBLOCK = 0x00000800;
  public static final int O_NOFOLLOW = 0x00020000;
  public static final int O_NOATIME = 0x00040000;

  // whence from <stdio.h>
  public static final int SEEK_SET = 0x00000000;
  /**
   * SEEK_SET measures the lseek offset from the start of the file, SEEK_CUR from the current
   * position and SEEK_END from the end.
   */
  public static final int SEEK_CUR = 0x00000001;
  public static final int SEEK_END = 0x00000002;

  // various modes
  public static final int S_IFMT = 0x0000F000;
  /**
   * File type codes fill the S_IFMT field and are not single bits, so the checkers compare them
   * after masking. S_IFLNK, 0xA000, contains the bits of both S_IFREG (0x8000) and S_IFCHR
   * (0x2000), so a plain bit test would confuse them.
   */
  public static final int S_IFIFO = 0x00001000;
  public static final int S_IFCHR = 0x00002000;
  public static final int S_IFDIR = 0x00004000;
  public static final int S_IFBLK = 0x00006000;
  public static final int S_IFREG = 0x00008000;
  public static final int S_IFLNK = 0x0000A000;
  public static final int S_IFSOCK = 0x0000C000;

  // s_bits from <sys/stat.h>
  public static final int S_ISUID = 0x00000800;
  public static final int S_ISGID = 0x00000400;
  public static final int S_ISVTX = 0x00000200;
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
   * Each group follows the octal digit layout: S_IRWXU is 0x1C0, which is octal 0700, and a mode
   * of 0x1ED is octal 0755.
   */
  public static final int S_IRWXU = S_IRUSR | S_IWUSR | S_IXUSR;
  public static final int S_IRWXG = S_IRGRP | S_IWGRP | S_IXGRP;
  public static final int S_IRWXO = S_IROTH | S_IWOTH | S_IXOTH;

  /**
   * Private constructor; the class holds only static members.
   */
  private FileNativeUtils() {
  }
//
// Implementation
//
  public static void copyFile(File input, File output, int bufferSize) {
    // Each File overload throws NullPointerException on a null argument when it calls
    // getAbsolutePath, and resolves a relative File against the current working directory.
    copyFile(input.getAbsolutePath(), output.getAbsolutePath(), bufferSize);
  }

  public static int getMode(File path) {
    return getMode(path.getAbsolutePath());
  }

  public static long getUid(File path) {
    return getUid(path.getAbsolutePath());
  }

  public static long getGid(File path) {
    return getGid(path.getAbsolutePath());
  }

  public static void setMode(File path, int mode)  {
    setMode(path.getAbsolutePath(), mode);
  }

  public static void setOwner(File path, long uid, long gid) {
    setOwner(path.getAbsolutePath(), uid, gid);
  }

  public static long getBlocksCount(File path) {
    return getBlocksCount(path.getAbsolutePath());
  }

  public static long getDirSize(String pathname) {
    // Passes a null mask to the native call.
    return getDirSize(pathname, null);
  }

  public static int pread(int fd, byte[] buffer, int offset, int byteCount) {
    // Passes the whole buffer length as expectByteCount, whatever offset and count are given; the
    // three-argument forms also use offset 0.
    return pread(fd, buffer, offset, byteCount, (int)buffer.length);
  }

  public static int pread(int fd, byte[] buffer, int byteCount) {
    return pread(fd, buffer, 0, byteCount, (int)buffer.length);
  }

  public static int pwrite(int fd, byte[] buffer, int offset, int byteCount) {
    return pwrite(fd, buffer, offset, byteCount, (int)buffer.length);
  }

  public static int pwrite(int fd, byte[] buffer, int byteCount) {
    return pwrite(fd, buffer, 0, byteCount, (int)buffer.length);
  }

  public static int read(int fd, byte[] buffer, int offset) {
    // Reads into the rest of the buffer: a 4096-byte buffer with offset 1000 asks for 3096 bytes.
    return read(fd, buffer, offset, (int)buffer.length - offset);
  }

  public static int read(int fd, byte[] buffer) {
    return read(fd, buffer, 0, (int)buffer.length);
  }

  public static int write(int fd, byte[] buffer, int offset) {
    // Writes the rest of the buffer from offset onward: a 4096-byte buffer with offset 1000 writes
    // a count of 3096.
    return write(fd, buffer, offset, (int)buffer.length - offset);
  }

  public static int write(int fd, byte[] buffer) {
    return write(fd, buffer, 0, (int)buffer.length);
  }

//
// Checker
//
  public static boolean isREG(int mode) {
    // Example: mode 0x41ED masks to 0x4000, so isDIR returns true and isREG returns false.
    return ((mode & S_IFMT) == S_IFREG);
  }

  public static boolean isDIR(int mode) {
    return ((mode & S_IFMT) == S_IFDIR);
  }

  public static boolean isLNK(int mode) {
    return ((mode & S_IFMT) == S_IFLNK);
  }

  public static boolean isCHR(int mode) {
    return ((mode & S_IFMT) == S_IFCHR);
  }

  public static boolean isBLK(int mode) {
    return ((mode & S_IFMT) == S_IFBLK);
  }

  public static boolean isFIFO(int mode) {
    return ((mode & S_IFMT) == S_IFIFO);
  }

  public static boolean isSOCK(int mode) {
    return ((mode & S_IFMT) == S_IFSOCK);
  }

//
// Native calls [API]
//
  public static native int open(String path, int flags);
  public static native boolean close(int fd);
  /**
   * lseek takes an int offset, while lseek64 takes a long for positions beyond the int range.
   */
  public static native int lseek(int fd, int offset, int whence);
  public static native long lseek64(int fd, long offset, int whence);

  public static native int read(int fd, byte[] buffer, int offset, int byteCount);
  /**
   * Takes the same arguments as read and write plus expectByteCount, which the shorter overloads
   * here set to buffer.length.
   */
  public static native int pread(int fd, byte[] buffer, int offset, int byteCount, int expectByteCount);
  public static native int write(int fd, byte[] buffer, int offset, int byteCount);
  public static native int pwrite(int fd, byte[] buffer, int offset, int byteCount, int expectByteCount);

  public static native int getFd(Object fd);
  public static native int getMode(String path);

  public static native void setMode(String path, int mode);
  public static native void copyFile(String srcFilename, String dstFilename, int bufferSize);

  public static native long getUid(String path);
  public static native long getGid(String path);
  public static native void setOwner(String path, long uid, long gid);

  public static native long getBlocksCount(String path);
  /**
   * maskRegex may be null, as the one-argument getDirSize passes it.
   */
  public static native long getDirSize(String pathname, String maskRegex);
}
