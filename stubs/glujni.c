/*
 * Stand-in for the game's native engine library "glujni" (not rebuilt): it implements every
 * native method of com.nordanix.android.GluJNI so that the Java shell runs. initJNILink answers
 * 0; nativeChecksum computes what GluUtil.computeChecksum computes; systemEvent 7 (checksum)
 * returns the sum of its bytes; systemEvent 3 (destroy) calls back
 * GluJNICallback.systemEvent(1, 0, null) as an engine does once it has shut down. Everything
 * else answers 0. Where the environment names a file in GLUJNI_LOG, each call is written to it
 * as a line (the method, its numbers and its byte strings), so that the start and the tests can
 * see what reached the engine. Built by the Maven build with gcc.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdarg.h>

/* Appends one line to the GLUJNI_LOG file: printf-style text, then each byte array as text. */
static void record(JNIEnv *env, jbyteArray str, const char *fmt, ...)
{
	const char *path = getenv("GLUJNI_LOG");
	if (path == NULL)
		return;
	FILE *f = fopen(path, "a");
	if (f == NULL)
		return;
	va_list ap;
	va_start(ap, fmt);
	vfprintf(f, fmt, ap);
	va_end(ap);
	if (str != NULL)
	{
		jsize len = (*env)->GetArrayLength(env, str);
		jbyte *bytes = (*env)->GetByteArrayElements(env, str, NULL);
		fputc(' ', f);
		for (jsize i = 0; i < len && bytes[i] != 0; ++i)
			fputc(bytes[i] == '\n' ? ' ' : bytes[i], f);
		(*env)->ReleaseByteArrayElements(env, str, bytes, JNI_ABORT);
	}
	fputc('\n', f);
	fclose(f);
}

#define FN(name) JNICALL Java_com_nordanix_android_GluJNI_##name

JNIEXPORT jint FN(initNativeLibrary)(JNIEnv *env, jclass c, jint w, jint h, jint depth,
		jbyteArray a, jbyteArray b, jbyteArray d, jbyteArray e, jbyteArray f, jbyteArray g,
		jbyteArray i, jbyteArray j, jbyteArray k, jbyteArray l, jbyteArray m, jbyteArray n)
{
	record(env, NULL, "initNativeLibrary %d %d %d", w, h, depth);
	return 0;
}
JNIEXPORT void FN(tickAndDraw)(JNIEnv *env, jclass c, jint w, jint h) { record(env, NULL, "tickAndDraw %d %d", w, h); }
JNIEXPORT void FN(setJavaGeneratedConstants)(JNIEnv *env, jclass c, jint a, jint b, jint d, jint e,
		jint f, jint g, jint h, jint i, jint j, jint k, jint l, jint m, jint n, jint o, jint p)
{
	record(env, NULL, "setJavaGeneratedConstants %d %d %d %d %d %d %d %d %d %d %d %d %d %d %d", a, b, d, e, f, g, h, i, j, k, l, m, n, o, p);
}

JNIEXPORT jint FN(systemEvent)(JNIEnv *env, jclass c, jint event, jint param, jbyteArray str)
{
	record(env, str, "systemEvent %d %d", event, param);
	if (event == 7 && str != NULL)
	{
		jsize len = (*env)->GetArrayLength(env, str);
		jbyte *bytes = (*env)->GetByteArrayElements(env, str, NULL);
		jint sum = 0;
		for (jsize i = 0; i < len; ++i)
			sum += (unsigned char) bytes[i];
		(*env)->ReleaseByteArrayElements(env, str, bytes, JNI_ABORT);
		return sum;
	}
	if (event == 3)
	{
		jclass cb = (*env)->FindClass(env, "com/nordanix/android/GluJNICallback");
		if (cb == NULL)
			return 0;
		jmethodID m = (*env)->GetStaticMethodID(env, cb, "systemEvent", "(II[B)I");
		if (m != NULL)
			(*env)->CallStaticIntMethod(env, cb, m, 1, 0, NULL);
	}
	return 0;
}

JNIEXPORT jint FN(initJNILink)(JNIEnv *env, jclass c, jbyteArray path, jint size) { record(env, path, "initJNILink %d", size); return 0; }
JNIEXPORT void FN(updateTime)(JNIEnv *env, jclass c, jint t) { record(env, NULL, "updateTime %d", t); }
JNIEXPORT void FN(setAdDimensions)(JNIEnv *env, jclass c, jint x, jint y, jint sw, jint sh, jint w, jint h) { record(env, NULL, "setAdDimensions %d %d %d %d %d %d", x, y, sw, sh, w, h); }
JNIEXPORT void FN(keyPressed)(JNIEnv *env, jclass c, jint k) { record(env, NULL, "keyPressed %d", k); }
JNIEXPORT void FN(keyReleased)(JNIEnv *env, jclass c, jint k) { record(env, NULL, "keyReleased %d", k); }
JNIEXPORT void FN(pointerPressed)(JNIEnv *env, jclass c, jint x, jint y, jint t) { record(env, NULL, "pointerPressed %d %d %d", x, y, t); }
JNIEXPORT void FN(pointerDragged)(JNIEnv *env, jclass c, jint x, jint y, jint t) { record(env, NULL, "pointerDragged %d %d %d", x, y, t); }
JNIEXPORT void FN(pointerReleased)(JNIEnv *env, jclass c, jint x, jint y, jint t) { record(env, NULL, "pointerReleased %d %d %d", x, y, t); }
JNIEXPORT void FN(reportAccelerometerPosition)(JNIEnv *env, jclass c, jint x, jint y, jint z) { record(env, NULL, "reportAccelerometerPosition %d %d %d", x, y, z); }
JNIEXPORT jint FN(initInternalResFile)(JNIEnv *env, jclass c, jobject fd, jbyteArray path, jint start, jint len) { record(env, path, "initInternalResFile %d %d", start, len); return 0; }
JNIEXPORT void FN(initResPaths)(JNIEnv *env, jclass c, jbyteArray a, jbyteArray b, jbyteArray d) { record(env, a, "initResPaths"); }
JNIEXPORT void FN(requestAudioData)(JNIEnv *env, jclass c) { record(env, NULL, "requestAudioData"); }
JNIEXPORT jint FN(iapCallbackEvent)(JNIEnv *env, jclass c, jint msg, jint param, jbyteArray str) { record(env, str, "iapCallbackEvent %d %d", msg, param); return 0; }
JNIEXPORT void FN(testNotification)(JNIEnv *env, jclass c, jlong seconds) { record(env, NULL, "testNotification %lld", (long long) seconds); }
JNIEXPORT void FN(gnsCallbackEvent)(JNIEnv *env, jclass c, jint type, jint id, jbyteArray gid) { record(env, gid, "gnsCallbackEvent %d %d", type, id); }
JNIEXPORT void FN(javaToNativeFacebook)(JNIEnv *env, jclass c, jint id, jint ret, jbyteArray ba, jobjectArray cs) { record(env, ba, "javaToNativeFacebook %d %d", id, ret); }
JNIEXPORT void FN(initGLAttributes)(JNIEnv *env, jclass c, jint r, jint g, jint b, jint a, jint d) { record(env, NULL, "initGLAttributes %d %d %d %d %d", r, g, b, a, d); }
JNIEXPORT void FN(doReferenceHandlingTest)(JNIEnv *env, jclass c, jobjectArray cs) { record(env, NULL, "doReferenceHandlingTest"); }

/*
 * Reads the first blockBit bytes of every nextBlockBit-sized block and skips the rest; each byte
 * read is shifted left by the low 4 bits of its 1-based position and added up.
 */
JNIEXPORT jlong FN(nativeChecksum)(JNIEnv *env, jclass c, jbyteArray filename, jint filenameLength,
		jint filesize, jint blockBit, jint nextBlockBit)
{
	char path[4096];
	jsize len = filenameLength < (jint) sizeof(path) - 1 ? filenameLength : (jint) sizeof(path) - 1;
	(*env)->GetByteArrayRegion(env, filename, 0, len, (jbyte *) path);
	path[len] = 0;
	FILE *f = fopen(path, "rb");
	if (f == NULL)
		return 0;
	unsigned char *buffer = malloc(blockBit);
	long long checksum = 0;
	long long bytesRead = 0;
	while (bytesRead < filesize)
	{
		if ((bytesRead & blockBit) != 0)
		{
			fseek(f, nextBlockBit - blockBit, SEEK_CUR);
			bytesRead += nextBlockBit - blockBit;
			continue;
		}
		size_t count = fread(buffer, 1, blockBit, f);
		if (count == 0)
			break;
		for (size_t i = 0; i < count; ++i)
		{
			++bytesRead;
			checksum += (long long) (buffer[i] << (bytesRead & 15));
		}
	}
	free(buffer);
	fclose(f);
	return checksum;
}
