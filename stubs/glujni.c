/*
 * Stand-in for the game's native engine library "glujni" (not rebuilt): it implements every
 * native method of com.nordanix.android.GluJNI so that the Java shell runs. initJNILink answers
 * 0; nativeChecksum computes what GluUtil.performChecksum2 computes; systemEvent 7 (checksum)
 * returns the sum of its bytes; systemEvent 3 (destroy) calls back
 * GluJNICallback.systemEvent(1, 0, null) as an engine does once it has shut down. Everything
 * else answers 0. Built by the Maven build with gcc.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) JNICALL Java_com_nordanix_android_GluJNI_##name

JNIEXPORT jint FN(initNativeLibrary)(JNIEnv *env, jclass c, jint w, jint h, jint depth,
		jbyteArray a, jbyteArray b, jbyteArray d, jbyteArray e, jbyteArray f, jbyteArray g,
		jbyteArray i, jbyteArray j, jbyteArray k, jbyteArray l, jbyteArray m, jbyteArray n) { return 0; }
JNIEXPORT void FN(tickAndDraw)(JNIEnv *env, jclass c, jint w, jint h) {}
JNIEXPORT void FN(setJavaGeneratedConstants)(JNIEnv *env, jclass c, jint a, jint b, jint d, jint e,
		jint f, jint g, jint h, jint i, jint j, jint k, jint l, jint m, jint n, jint o, jint p) {}

JNIEXPORT jint FN(systemEvent)(JNIEnv *env, jclass c, jint event, jint param, jbyteArray str)
{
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

JNIEXPORT jint FN(initJNILink)(JNIEnv *env, jclass c, jbyteArray path, jint size) { return 0; }
JNIEXPORT void FN(updateTime)(JNIEnv *env, jclass c, jint t) {}
JNIEXPORT void FN(setAdDimensions)(JNIEnv *env, jclass c, jint x, jint y, jint sw, jint sh, jint w, jint h) {}
JNIEXPORT void FN(keyPressed)(JNIEnv *env, jclass c, jint k) {}
JNIEXPORT void FN(keyReleased)(JNIEnv *env, jclass c, jint k) {}
JNIEXPORT void FN(pointerPressed)(JNIEnv *env, jclass c, jint x, jint y, jint t) {}
JNIEXPORT void FN(pointerDragged)(JNIEnv *env, jclass c, jint x, jint y, jint t) {}
JNIEXPORT void FN(pointerReleased)(JNIEnv *env, jclass c, jint x, jint y, jint t) {}
JNIEXPORT void FN(reportAccelerometerPosition)(JNIEnv *env, jclass c, jint x, jint y, jint z) {}
JNIEXPORT jint FN(initInternalResFile)(JNIEnv *env, jclass c, jobject fd, jbyteArray path, jint start, jint len) { return 0; }
JNIEXPORT void FN(initResPaths)(JNIEnv *env, jclass c, jbyteArray a, jbyteArray b, jbyteArray d) {}
JNIEXPORT void FN(requestAudioData)(JNIEnv *env, jclass c) {}
JNIEXPORT jint FN(iapCallbackEvent)(JNIEnv *env, jclass c, jint msg, jint param, jbyteArray str) { return 0; }
JNIEXPORT void FN(testNotification)(JNIEnv *env, jclass c, jlong seconds) {}
JNIEXPORT void FN(gnsCallbackEvent)(JNIEnv *env, jclass c, jint type, jint id, jbyteArray gid) {}
JNIEXPORT void FN(javaToNativeFacebook)(JNIEnv *env, jclass c, jint id, jint ret, jbyteArray ba, jobjectArray cs) {}
JNIEXPORT void FN(initGLAttributes)(JNIEnv *env, jclass c, jint r, jint g, jint b, jint a, jint d) {}
JNIEXPORT void FN(doReferenceHandlingTest)(JNIEnv *env, jclass c, jobjectArray cs) {}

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
