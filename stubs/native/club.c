// Stand-in for the game's native library (a host, not rebuilt): the club's callbacks into the game.
// Each call is written to the log (android.util.Log, tag "game"); isCheatsOn answers false.
#include <jni.h>
#include <stdio.h>

static void logCall(JNIEnv *env, const char *call)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, call));
}

#define HELPER(name) JNIEXPORT void JNICALL Java_com_quanevo_dominiclub_Helper_00024staticFields_##name(JNIEnv *env, jobject companion) { logCall(env, #name); }
#define CLUB(name) JNIEXPORT void JNICALL Java_com_quanevo_dominiclub_DCActivity_##name(JNIEnv *env, jobject activity) { logCall(env, #name); }

HELPER(onInitDCClub)
HELPER(onDominiClubInfoUpdatedInternal)
HELPER(sendLocalBallanceCallback)
HELPER(addResCallback)
HELPER(subResCallback)
CLUB(onLoginCallback)
CLUB(onDominiClubClosedCallback)

JNIEXPORT void JNICALL Java_com_quanevo_dominiclub_DCActivity_onRegistrationCallback(JNIEnv *env, jobject activity, jint signInType, jboolean hasEmailConsent)
{
    char call[64];
    snprintf(call, sizeof call, "onRegistrationCallback %d %s", (int)signInType, hasEmailConsent ? "true" : "false");
    logCall(env, call);
}

JNIEXPORT jboolean JNICALL Java_com_quanevo_dominiclub_DCActivity_isCheatsOn(JNIEnv *env, jobject activity)
{
    logCall(env, "isCheatsOn");
    return JNI_FALSE;
}
