/* Stand-in for the maker's native library tinymisc (its compiled code can't be had): an empty
 * shared library, compiled for this machine by .ci/natives, that NativeLoader can unpack and
 * System.load. The view injectors resolve resource names in Java (LicenseHelper). */
