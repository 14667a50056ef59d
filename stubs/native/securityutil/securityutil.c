/* Stand-in for libsecurityutil, whose AES functions use a key built into the real library.
 * That key can't be had here, so the stand-in encrypts and decrypts nothing: it writes no bytes
 * and returns 0, the length of what it wrote. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_baidu_hi_mop_securityutilJNI_commonAesEncrypt(JNIEnv *env, jclass cls,
        jbyteArray raw, jint len, jbyteArray cipher, jint cipherLen) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_baidu_hi_mop_securityutilJNI_commonAesDecrypt(JNIEnv *env, jclass cls,
        jbyteArray cipher, jint len, jbyteArray raw, jint rawLen) {
    return 0;
}
