/* Stand-in for liblogencrypt, which encrypts log lines with a key built into the real library.
 * That key can't be had here: the stand-in returns the line as it is, unencrypted. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_baidu_hi_utils_LogEncryptUtil_getLogEncryptString(JNIEnv *env, jobject self, jstring text) {
    return text;
}
