/*
 * Stand-in for the native book engine (liblanmerix.so), which is not part of this code.
 * It draws nothing: each of LanmerixViewerHelper's native methods prints one line of what the
 * engine was told, through Java's System.out so that it appears in order with the app's output.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_lanmerix_helper_LanmerixViewerHelper_nativeSetBookSize(JNIEnv *env, jclass cls, jint width, jint height) {
    char line[64];
    snprintf(line, sizeof line, "engine: book size %dx%d", (int) width, (int) height);
    say(env, line);
}

JNIEXPORT void JNICALL Java_com_lanmerix_helper_LanmerixViewerHelper_detectedBlow(JNIEnv *env, jclass cls) {
    say(env, "engine: blow detected");
}

JNIEXPORT void JNICALL Java_com_lanmerix_helper_LanmerixViewerHelper_goFirstPage(JNIEnv *env, jclass cls) {
    say(env, "engine: go to first page");
}

JNIEXPORT void JNICALL Java_com_lanmerix_helper_LanmerixViewerHelper_exitBook(JNIEnv *env, jclass cls) {
    say(env, "engine: exit book");
}
