/* Stand-in for libmarsxlog, the native log appender behind com.baidu.hi.plugin.logcenter.log.HiLog.
 * It writes each record as one plain text line to LOGDIR/PREFIX.xlog: no compression and no
 * encryption (the public key is not used), and no asynchronous buffer, so a flush has nothing to do. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *out;
static int level;

static const char *LEVELS = "VDIWEFN";

static void write_line(int lvl, const char *tag, const char *msg) {
    pthread_mutex_lock(&lock);
    if (out != NULL && lvl >= level) {
        fprintf(out, "%c/%s: %s\n", (lvl >= 0 && lvl < 7) ? LEVELS[lvl] : '?', tag ? tag : "", msg ? msg : "");
        fflush(out);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_baidu_hi_plugin_logcenter_log_HiLog_appenderOpen(JNIEnv *env, jclass cls,
        jint lvl, jint mode, jstring cacheDir, jstring logDir, jstring prefix, jstring pubKey) {
    const char *dir = (*env)->GetStringUTFChars(env, logDir, NULL);
    const char *name = (*env)->GetStringUTFChars(env, prefix, NULL);
    char path[4096];
    snprintf(path, sizeof path, "%s/%s.xlog", dir, name);
    pthread_mutex_lock(&lock);
    if (out != NULL) fclose(out);
    out = fopen(path, "a");
    level = lvl;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, logDir, dir);
    (*env)->ReleaseStringUTFChars(env, prefix, name);
}

JNIEXPORT void JNICALL Java_com_baidu_hi_plugin_logcenter_log_HiLog_setLogLevel(JNIEnv *env, jclass cls, jint lvl) {
    level = lvl;
}

JNIEXPORT void JNICALL Java_com_baidu_hi_plugin_logcenter_log_HiLog_setAppenderMode(JNIEnv *env, jclass cls, jint mode) {
}

JNIEXPORT void JNICALL Java_com_baidu_hi_plugin_logcenter_log_HiLog_setConsoleLogOpen(JNIEnv *env, jclass cls, jboolean open) {
}

JNIEXPORT void JNICALL Java_com_baidu_hi_plugin_logcenter_log_HiLog_setErrLogOpen(JNIEnv *env, jclass cls, jboolean open) {
}

JNIEXPORT void JNICALL Java_com_baidu_hi_plugin_logcenter_log_HiLog_logWrite(JNIEnv *env, jclass cls, jobject info, jstring log) {
    jclass infoClass = (*env)->GetObjectClass(env, info);
    jint lvl = (*env)->GetIntField(env, info, (*env)->GetFieldID(env, infoClass, "level", "I"));
    jstring tag = (jstring) (*env)->GetObjectField(env, info, (*env)->GetFieldID(env, infoClass, "tag", "Ljava/lang/String;"));
    const char *t = tag ? (*env)->GetStringUTFChars(env, tag, NULL) : NULL;
    const char *m = log ? (*env)->GetStringUTFChars(env, log, NULL) : NULL;
    write_line(lvl, t, m);
    if (t) (*env)->ReleaseStringUTFChars(env, tag, t);
    if (m) (*env)->ReleaseStringUTFChars(env, log, m);
}

JNIEXPORT void JNICALL Java_com_baidu_hi_plugin_logcenter_log_HiLog_logWrite2(JNIEnv *env, jclass cls, jint lvl,
        jstring tag, jstring filename, jstring funcName, jint line, jint pid, jlong tid, jlong maintid, jstring log) {
    const char *t = tag ? (*env)->GetStringUTFChars(env, tag, NULL) : NULL;
    const char *m = log ? (*env)->GetStringUTFChars(env, log, NULL) : NULL;
    write_line(lvl, t, m);
    if (t) (*env)->ReleaseStringUTFChars(env, tag, t);
    if (m) (*env)->ReleaseStringUTFChars(env, log, m);
}

JNIEXPORT jint JNICALL Java_com_baidu_hi_plugin_logcenter_log_HiLog_getLogLevel(JNIEnv *env, jobject self) {
    return level;
}

JNIEXPORT void JNICALL Java_com_baidu_hi_plugin_logcenter_log_HiLog_appenderFlush(JNIEnv *env, jobject self, jboolean sync) {
    pthread_mutex_lock(&lock);
    if (out != NULL) fflush(out);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_baidu_hi_plugin_logcenter_log_HiLog_appenderClose(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    if (out != NULL) fclose(out);
    out = NULL;
    pthread_mutex_unlock(&lock);
}
