/* Stand-in for the maker's native library nutils (its compiled code can't be had), compiled for
 * this machine by .ci/natives. It plays the rooted device's side of the calls the phone daemon
 * makes: the device's socket files stand in this process (tiny.lib.natives.net), so chmod and chown
 * of them succeed and change no file on this machine; the device runs no other process to visit.
 * The uid calls answer as root. */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_tiny_lib_natives_NativeUtils_chmodFile(JNIEnv *env, jclass c, jstring path, jint mode) {
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_tiny_lib_natives_NativeUtils_chownFile(JNIEnv *env, jclass c, jstring path, jint uid, jint gid) {
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_tiny_lib_natives_NativeUtils_nativeVisitProcesses(JNIEnv *env, jclass c, jobject callback) {
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_tiny_lib_natives_NativeUtils_getUid(JNIEnv *env, jclass c) {
	return 0;
}

JNIEXPORT jint JNICALL Java_tiny_lib_natives_NativeUtils_getEUid(JNIEnv *env, jclass c) {
	return 0;
}
