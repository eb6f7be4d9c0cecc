/*
 * Stand-in for the native streaming engine "livesdk" behind com.ralrivia.livesdk.livejni.
 * The real engine can't be had here; this keeps livejni's engine state so the Java code runs:
 * a session holds the play-list index and the picture size it was started with, and a session
 * without a picture (0x0) is a sound-only (AAC) stream.
 */
#include <jni.h>

static int state = 0;      /* livedefine.ENGINE_IDLE */
static int last_error = 0; /* livedefine.ERROR_NONE */
static int initialized = 0;
static int play_index = 0;
static int src_width = 0;
static int src_height = 0;

JNIEXPORT void JNICALL Java_com_ralrivia_livesdk_livejni_initialize(JNIEnv *env, jclass cls) {
    initialized = 1;
    state = 0;
    last_error = 0;
}

JNIEXPORT void JNICALL Java_com_ralrivia_livesdk_livejni_destroy(JNIEnv *env, jclass cls) {
    initialized = 0;
    state = 0;
}

JNIEXPORT jstring JNICALL Java_com_ralrivia_livesdk_livejni_getPlayUrl(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_ralrivia_livesdk_livejni_getCurrentPlayIndex(JNIEnv *env, jclass cls) {
    return play_index;
}

JNIEXPORT jint JNICALL Java_com_ralrivia_livesdk_livejni_getStreamType(JNIEnv *env, jclass cls) {
    /* Sdk_Interface.STREAM_TYPE_TS (0) with a picture, STREAM_TYPE_AAC (1) without */
    return (src_width > 0 && src_height > 0) ? 0 : 1;
}

JNIEXPORT jint JNICALL Java_com_ralrivia_livesdk_livejni_getState(JNIEnv *env, jclass cls) {
    return state;
}

JNIEXPORT jint JNICALL Java_com_ralrivia_livesdk_livejni_getLastError(JNIEnv *env, jclass cls) {
    return last_error;
}

JNIEXPORT jint JNICALL Java_com_ralrivia_livesdk_livejni_startSession(JNIEnv *env, jclass cls,
        jobject surface, jint vSource, jint srcWidth, jint srcHeight, jint reserve) {
    if (!initialized) {
        last_error = 4; /* ERROR_UNKNOWN */
        state = 2;      /* ENGINE_ERROR */
        return -1;
    }
    play_index = vSource;
    src_width = srcWidth;
    src_height = srcHeight;
    last_error = 0;
    state = 1; /* ENGINE_READY */
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ralrivia_livesdk_livejni_stopSession(JNIEnv *env, jclass cls, jint delay) {
    src_width = 0;
    src_height = 0;
    state = 0;
    return 0;
}
