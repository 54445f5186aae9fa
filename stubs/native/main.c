/*
 * Stand-in for the game engine's native library "main", which is not rebuilt here.
 * It exports the four JNI functions the Java code calls and reports each call, with its
 * argument, through android.util.Log; nativeChdir also changes the working directory.
 */
#include <jni.h>
#include <unistd.h>

static void report(JNIEnv *env, const char *call, jstring arg)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring msg = (*env)->NewStringUTF(env, call);
    if (arg != NULL) {
        jmethodID concat = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, msg), "concat",
                                               "(Ljava/lang/String;)Ljava/lang/String;");
        msg = (*env)->CallObjectMethod(env, msg, concat, arg);
    }
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "main"), msg);
}

JNIEXPORT void JNICALL
Java_de_ixdara_questshock_QuestShockActivity_nativeChdir(JNIEnv *env, jclass cls, jstring path)
{
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int failed = chdir(p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    report(env, failed ? "nativeChdir failed: " : "nativeChdir ", path);
}

JNIEXPORT void JNICALL
Java_de_ixdara_questshock_MenuOverlay_nativeShowKeyboard(JNIEnv *env, jclass cls)
{
    report(env, "nativeShowKeyboard", NULL);
}

JNIEXPORT void JNICALL
Java_de_ixdara_questshock_KeyboardOverlay_nativeSendPrintableChar(JNIEnv *env, jclass cls, jchar c)
{
    report(env, "nativeSendPrintableChar ", (*env)->NewString(env, &c, 1));
}

JNIEXPORT void JNICALL
Java_de_ixdara_questshock_KeyboardOverlay_nativeRequestClose(JNIEnv *env, jclass cls)
{
    report(env, "nativeRequestClose", NULL);
}
