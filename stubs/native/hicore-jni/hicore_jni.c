/*
 * Stand-in for hicore-jni, the native message core (connection, login, keep-alive, encryption and
 * pinyin tables) that the Java classes in com.baidu.hi.hicore call through sessionJNI. The real
 * library can't be had; this one lets the code run without a server:
 *  - the structs (LoginInfo_T, LoginResult_T, DirectMessage_T, ...) are plain records that keep
 *    what is set, so the getters return it;
 *  - the environment makes sessions, a session keeps its callbacks and sequence numbers, and a
 *    login is answered through the state callback with LS_LOGGEDIN, code 200 and a LoginResult_T
 *    whose LoginAckExtension_T carries the account as given and the login's session token
 *    (bduss_login: the account's hash and the login time in ms, in hex), whose server_time is
 *    this machine's clock (seconds), and whose imid is
 *    computed from that account (an FNV-1a hash: the same account gets the same id on every
 *    login); half a second
 *    later, from a thread of its own as the server's next packet would come, the core event
 *    1000020 (type 0) hands the user key (keyB) through the notify callback's onError; a login to
 *    the public-account channel is answered with the event 1000006 (logged in). No password is
 *    checked, and nothing connects: there is no message core;
 *  - a command posted with postMessageWithType is answered through the notify callback as the
 *    server answers it, 50 ms later from a thread of its own: the command's first line with type
 *    A (same name, version and seq), its method, code:200 and no body; a message request
 *    (msg_request, tmsg_request) also gets the server ids s_basemsgid ((time in ms << 20) + n, as
 *    the program keys its own messages) and s_msgid2 (n), n numbering the answered messages; a
 *    security verify gets a code (v_code), as when the server asks for no picture to be typed;
 *    a topic create gets the new topic's id (topic_id, numbered with the message ids) and the
 *    name the request gives (topic_name).
 *    Nothing is stored: no friends, groups or messages, and no query is answered with data;
 *  - encryption and key functions produce no output (they return 0);
 *  - pinyin conversion passes ASCII letters and spaces through and drops other characters;
 *  - user codes are the uid's decimal digits.
 * Built with: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *   -o libhicore-jni.so hicore_jni.c
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <stdio.h>
#include <pthread.h>
#include <unistd.h>
#include <time.h>

#define F(name) Java_com_baidu_hi_hicore_sessionJNI_##name

typedef struct { jlong num; jobject ref; } slot_t;

static JavaVM *g_vm;
static jclass g_jni_class;
static jmethodID g_login_notify;
static jmethodID g_evt_error;
static jmethodID g_netdetect_report;

static void set_ref(JNIEnv *env, jobject *dst, jobject value) {
    if (*dst) (*env)->DeleteGlobalRef(env, *dst);
    *dst = value ? (*env)->NewGlobalRef(env, value) : NULL;
}
static jobject get_ref(JNIEnv *env, jobject src) {
    return src ? (*env)->NewLocalRef(env, src) : NULL;
}
static int copy_none(void) { return 0; }

/* A director object: the Java object that receives the native calls. */
typedef struct { jobject self; } director_t;

typedef struct {
    jobject notify_cb;
    jobject state_cb;
    jlong seq;
    jlong logid;
} session_t;

typedef struct { jobject log_cb; int log_level; } henv_t;

static jobject g_netdetect_cb;

typedef struct {
    slot_t buf;
    slot_t ulen;
} DirectMessage_T_rec;
JNIEXPORT jlong JNICALL F(new_1DirectMessage_1T)(JNIEnv *env, jclass c) { return (jlong)(intptr_t)calloc(1, sizeof(DirectMessage_T_rec)); }
JNIEXPORT void JNICALL F(delete_1DirectMessage_1T)(JNIEnv *env, jclass c, jlong p) { DirectMessage_T_rec *r = (DirectMessage_T_rec *)(intptr_t)p; if (!r) return; if (r->buf.ref) (*env)->DeleteGlobalRef(env, r->buf.ref); if (r->ulen.ref) (*env)->DeleteGlobalRef(env, r->ulen.ref); free(r); }

typedef struct {
    slot_t clear_acc;
    slot_t from_plat;
    slot_t logid;
    slot_t method;
    slot_t reason;
} KickoutNotify_T_rec;
JNIEXPORT jlong JNICALL F(new_1KickoutNotify_1T)(JNIEnv *env, jclass c) { return (jlong)(intptr_t)calloc(1, sizeof(KickoutNotify_T_rec)); }
JNIEXPORT void JNICALL F(delete_1KickoutNotify_1T)(JNIEnv *env, jclass c, jlong p) { KickoutNotify_T_rec *r = (KickoutNotify_T_rec *)(intptr_t)p; if (!r) return; if (r->clear_acc.ref) (*env)->DeleteGlobalRef(env, r->clear_acc.ref); if (r->from_plat.ref) (*env)->DeleteGlobalRef(env, r->from_plat.ref); if (r->logid.ref) (*env)->DeleteGlobalRef(env, r->logid.ref); if (r->method.ref) (*env)->DeleteGlobalRef(env, r->method.ref); if (r->reason.ref) (*env)->DeleteGlobalRef(env, r->reason.ref); free(r); }

typedef struct {
    slot_t acc_token;
    slot_t account;
    slot_t bduss_login;
    slot_t cache_ip;
    slot_t cache_port;
    slot_t echo_time;
    slot_t hi_uss;
    slot_t hint_fail;
    slot_t hint_url;
    slot_t keep_alive;
    slot_t lidtype;
    slot_t ptoken;
    slot_t sessionid;
    slot_t sessionidlength;
    slot_t sign_time;
    slot_t stoken;
} LoginAckExtension_T_rec;
JNIEXPORT jlong JNICALL F(new_1LoginAckExtension_1T)(JNIEnv *env, jclass c) { return (jlong)(intptr_t)calloc(1, sizeof(LoginAckExtension_T_rec)); }
JNIEXPORT void JNICALL F(delete_1LoginAckExtension_1T)(JNIEnv *env, jclass c, jlong p) { LoginAckExtension_T_rec *r = (LoginAckExtension_T_rec *)(intptr_t)p; if (!r) return; if (r->acc_token.ref) (*env)->DeleteGlobalRef(env, r->acc_token.ref); if (r->account.ref) (*env)->DeleteGlobalRef(env, r->account.ref); if (r->bduss_login.ref) (*env)->DeleteGlobalRef(env, r->bduss_login.ref); if (r->cache_ip.ref) (*env)->DeleteGlobalRef(env, r->cache_ip.ref); if (r->cache_port.ref) (*env)->DeleteGlobalRef(env, r->cache_port.ref); if (r->echo_time.ref) (*env)->DeleteGlobalRef(env, r->echo_time.ref); if (r->hi_uss.ref) (*env)->DeleteGlobalRef(env, r->hi_uss.ref); if (r->hint_fail.ref) (*env)->DeleteGlobalRef(env, r->hint_fail.ref); if (r->hint_url.ref) (*env)->DeleteGlobalRef(env, r->hint_url.ref); if (r->keep_alive.ref) (*env)->DeleteGlobalRef(env, r->keep_alive.ref); if (r->lidtype.ref) (*env)->DeleteGlobalRef(env, r->lidtype.ref); if (r->ptoken.ref) (*env)->DeleteGlobalRef(env, r->ptoken.ref); if (r->sessionid.ref) (*env)->DeleteGlobalRef(env, r->sessionid.ref); if (r->sessionidlength.ref) (*env)->DeleteGlobalRef(env, r->sessionidlength.ref); if (r->sign_time.ref) (*env)->DeleteGlobalRef(env, r->sign_time.ref); if (r->stoken.ref) (*env)->DeleteGlobalRef(env, r->stoken.ref); free(r); }

typedef struct {
    slot_t bduss_login;
    slot_t cache_ip;
    slot_t cache_port;
    slot_t device_id;
    slot_t device_id_type;
    slot_t hitoken;
    slot_t hiuss;
    slot_t is_dpass;
    slot_t lidtype;
    slot_t pc_code;
    slot_t ptoken;
    slot_t riskparms;
    slot_t sign_hash;
    slot_t stoken;
    slot_t type;
    slot_t uid;
    slot_t verify_info;
} LoginInfoExtension_T_rec;
JNIEXPORT jlong JNICALL F(new_1LoginInfoExtension_1T)(JNIEnv *env, jclass c) { return (jlong)(intptr_t)calloc(1, sizeof(LoginInfoExtension_T_rec)); }
JNIEXPORT void JNICALL F(delete_1LoginInfoExtension_1T)(JNIEnv *env, jclass c, jlong p) { LoginInfoExtension_T_rec *r = (LoginInfoExtension_T_rec *)(intptr_t)p; if (!r) return; if (r->bduss_login.ref) (*env)->DeleteGlobalRef(env, r->bduss_login.ref); if (r->cache_ip.ref) (*env)->DeleteGlobalRef(env, r->cache_ip.ref); if (r->cache_port.ref) (*env)->DeleteGlobalRef(env, r->cache_port.ref); if (r->device_id.ref) (*env)->DeleteGlobalRef(env, r->device_id.ref); if (r->device_id_type.ref) (*env)->DeleteGlobalRef(env, r->device_id_type.ref); if (r->hitoken.ref) (*env)->DeleteGlobalRef(env, r->hitoken.ref); if (r->hiuss.ref) (*env)->DeleteGlobalRef(env, r->hiuss.ref); if (r->is_dpass.ref) (*env)->DeleteGlobalRef(env, r->is_dpass.ref); if (r->lidtype.ref) (*env)->DeleteGlobalRef(env, r->lidtype.ref); if (r->pc_code.ref) (*env)->DeleteGlobalRef(env, r->pc_code.ref); if (r->ptoken.ref) (*env)->DeleteGlobalRef(env, r->ptoken.ref); if (r->riskparms.ref) (*env)->DeleteGlobalRef(env, r->riskparms.ref); if (r->sign_hash.ref) (*env)->DeleteGlobalRef(env, r->sign_hash.ref); if (r->stoken.ref) (*env)->DeleteGlobalRef(env, r->stoken.ref); if (r->type.ref) (*env)->DeleteGlobalRef(env, r->type.ref); if (r->uid.ref) (*env)->DeleteGlobalRef(env, r->uid.ref); if (r->verify_info.ref) (*env)->DeleteGlobalRef(env, r->verify_info.ref); free(r); }

typedef struct {
    slot_t account;
    slot_t appid;
    slot_t auto_login;
    slot_t backup_ip;
    slot_t bind_device_id;
    slot_t device;
    slot_t ext;
    slot_t newUserName;
    slot_t password;
    slot_t v_code;
} LoginInfo_T_rec;
JNIEXPORT jlong JNICALL F(new_1LoginInfo_1T)(JNIEnv *env, jclass c) { return (jlong)(intptr_t)calloc(1, sizeof(LoginInfo_T_rec)); }
JNIEXPORT void JNICALL F(delete_1LoginInfo_1T)(JNIEnv *env, jclass c, jlong p) { LoginInfo_T_rec *r = (LoginInfo_T_rec *)(intptr_t)p; if (!r) return; if (r->account.ref) (*env)->DeleteGlobalRef(env, r->account.ref); if (r->appid.ref) (*env)->DeleteGlobalRef(env, r->appid.ref); if (r->auto_login.ref) (*env)->DeleteGlobalRef(env, r->auto_login.ref); if (r->backup_ip.ref) (*env)->DeleteGlobalRef(env, r->backup_ip.ref); if (r->bind_device_id.ref) (*env)->DeleteGlobalRef(env, r->bind_device_id.ref); if (r->device.ref) (*env)->DeleteGlobalRef(env, r->device.ref); if (r->ext.ref) (*env)->DeleteGlobalRef(env, r->ext.ref); if (r->newUserName.ref) (*env)->DeleteGlobalRef(env, r->newUserName.ref); if (r->password.ref) (*env)->DeleteGlobalRef(env, r->password.ref); if (r->v_code.ref) (*env)->DeleteGlobalRef(env, r->v_code.ref); free(r); }

typedef struct {
    slot_t ack_code;
    slot_t baiduer;
    slot_t baiduer_info;
    slot_t domain;
    slot_t ext;
    slot_t first_use;
    slot_t imid;
    slot_t kickoutnotify;
    slot_t logid;
    slot_t port;
    slot_t redirect_times;
    slot_t s4seed;
    slot_t server_time;
    slot_t v_code;
    slot_t visible_ip;
} LoginResult_T_rec;
JNIEXPORT jlong JNICALL F(new_1LoginResult_1T)(JNIEnv *env, jclass c) { return (jlong)(intptr_t)calloc(1, sizeof(LoginResult_T_rec)); }
JNIEXPORT void JNICALL F(delete_1LoginResult_1T)(JNIEnv *env, jclass c, jlong p) { LoginResult_T_rec *r = (LoginResult_T_rec *)(intptr_t)p; if (!r) return; if (r->ack_code.ref) (*env)->DeleteGlobalRef(env, r->ack_code.ref); if (r->baiduer.ref) (*env)->DeleteGlobalRef(env, r->baiduer.ref); if (r->baiduer_info.ref) (*env)->DeleteGlobalRef(env, r->baiduer_info.ref); if (r->domain.ref) (*env)->DeleteGlobalRef(env, r->domain.ref); if (r->ext.ref) (*env)->DeleteGlobalRef(env, r->ext.ref); if (r->first_use.ref) (*env)->DeleteGlobalRef(env, r->first_use.ref); if (r->imid.ref) (*env)->DeleteGlobalRef(env, r->imid.ref); if (r->kickoutnotify.ref) (*env)->DeleteGlobalRef(env, r->kickoutnotify.ref); if (r->logid.ref) (*env)->DeleteGlobalRef(env, r->logid.ref); if (r->port.ref) (*env)->DeleteGlobalRef(env, r->port.ref); if (r->redirect_times.ref) (*env)->DeleteGlobalRef(env, r->redirect_times.ref); if (r->s4seed.ref) (*env)->DeleteGlobalRef(env, r->s4seed.ref); if (r->server_time.ref) (*env)->DeleteGlobalRef(env, r->server_time.ref); if (r->v_code.ref) (*env)->DeleteGlobalRef(env, r->v_code.ref); if (r->visible_ip.ref) (*env)->DeleteGlobalRef(env, r->visible_ip.ref); free(r); }

typedef struct {
    slot_t v_code;
    slot_t v_period;
    slot_t v_time;
    slot_t v_url;
} VerifyCode_T_rec;
JNIEXPORT jlong JNICALL F(new_1VerifyCode_1T)(JNIEnv *env, jclass c) { return (jlong)(intptr_t)calloc(1, sizeof(VerifyCode_T_rec)); }
JNIEXPORT void JNICALL F(delete_1VerifyCode_1T)(JNIEnv *env, jclass c, jlong p) { VerifyCode_T_rec *r = (VerifyCode_T_rec *)(intptr_t)p; if (!r) return; if (r->v_code.ref) (*env)->DeleteGlobalRef(env, r->v_code.ref); if (r->v_period.ref) (*env)->DeleteGlobalRef(env, r->v_period.ref); if (r->v_time.ref) (*env)->DeleteGlobalRef(env, r->v_time.ref); if (r->v_url.ref) (*env)->DeleteGlobalRef(env, r->v_url.ref); free(r); }

typedef struct {
    slot_t app_version;
    slot_t cpu;
    slot_t device_sn;
    slot_t disk_size;
    slot_t file_system;
    slot_t imei;
    slot_t ip;
    slot_t mac;
    slot_t mem_size;
    slot_t model;
    slot_t os_version;
    slot_t sdk_version;
    slot_t storage;
    slot_t wifi;
} risk_params_rec;
JNIEXPORT jlong JNICALL F(new_1risk_1params)(JNIEnv *env, jclass c) { return (jlong)(intptr_t)calloc(1, sizeof(risk_params_rec)); }
JNIEXPORT void JNICALL F(delete_1risk_1params)(JNIEnv *env, jclass c, jlong p) { risk_params_rec *r = (risk_params_rec *)(intptr_t)p; if (!r) return; if (r->app_version.ref) (*env)->DeleteGlobalRef(env, r->app_version.ref); if (r->cpu.ref) (*env)->DeleteGlobalRef(env, r->cpu.ref); if (r->device_sn.ref) (*env)->DeleteGlobalRef(env, r->device_sn.ref); if (r->disk_size.ref) (*env)->DeleteGlobalRef(env, r->disk_size.ref); if (r->file_system.ref) (*env)->DeleteGlobalRef(env, r->file_system.ref); if (r->imei.ref) (*env)->DeleteGlobalRef(env, r->imei.ref); if (r->ip.ref) (*env)->DeleteGlobalRef(env, r->ip.ref); if (r->mac.ref) (*env)->DeleteGlobalRef(env, r->mac.ref); if (r->mem_size.ref) (*env)->DeleteGlobalRef(env, r->mem_size.ref); if (r->model.ref) (*env)->DeleteGlobalRef(env, r->model.ref); if (r->os_version.ref) (*env)->DeleteGlobalRef(env, r->os_version.ref); if (r->sdk_version.ref) (*env)->DeleteGlobalRef(env, r->sdk_version.ref); if (r->storage.ref) (*env)->DeleteGlobalRef(env, r->storage.ref); if (r->wifi.ref) (*env)->DeleteGlobalRef(env, r->wifi.ref); free(r); }

JNIEXPORT void JNICALL F(LoginInfoExtension_1T_1uid_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->uid.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginInfoExtension_1T_1uid_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->uid.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginInfoExtension_1T_1pc_1code_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->pc_code.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginInfoExtension_1T_1pc_1code_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->pc_code.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginInfoExtension_1T_1type_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->type.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginInfoExtension_1T_1type_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->type.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginInfoExtension_1T_1ptoken_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->ptoken.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginInfoExtension_1T_1ptoken_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->ptoken.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginInfoExtension_1T_1stoken_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->stoken.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginInfoExtension_1T_1stoken_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->stoken.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginInfoExtension_1T_1verify_1info_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->verify_info.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginInfoExtension_1T_1verify_1info_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->verify_info.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginInfoExtension_1T_1lidtype_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->lidtype.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginInfoExtension_1T_1lidtype_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->lidtype.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginInfoExtension_1T_1bduss_1login_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->bduss_login.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginInfoExtension_1T_1bduss_1login_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->bduss_login.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginInfoExtension_1T_1hiuss_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->hiuss.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginInfoExtension_1T_1hiuss_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->hiuss.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginInfoExtension_1T_1hitoken_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->hitoken.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginInfoExtension_1T_1hitoken_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->hitoken.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginInfoExtension_1T_1cache_1ip_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->cache_ip.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginInfoExtension_1T_1cache_1ip_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->cache_ip.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginInfoExtension_1T_1cache_1port_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jint jarg2) {
    if (jarg1) ((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->cache_port.num = (jlong)jarg2;
}
JNIEXPORT jint JNICALL F(LoginInfoExtension_1T_1cache_1port_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jint)((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->cache_port.num : 0;
}
JNIEXPORT void JNICALL F(LoginInfoExtension_1T_1is_1dpass_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->is_dpass.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginInfoExtension_1T_1is_1dpass_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->is_dpass.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginInfoExtension_1T_1device_1id_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->device_id.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginInfoExtension_1T_1device_1id_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->device_id.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginInfoExtension_1T_1device_1id_1type_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->device_id_type.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginInfoExtension_1T_1device_1id_1type_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->device_id_type.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginInfoExtension_1T_1sign_1hash_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jint jarg2) {
    if (jarg1) ((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->sign_hash.num = (jlong)jarg2;
}
JNIEXPORT jint JNICALL F(LoginInfoExtension_1T_1sign_1hash_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jint)((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->sign_hash.num : 0;
}
JNIEXPORT void JNICALL F(LoginInfoExtension_1T_1riskparms_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_) {
    if (jarg1) ((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->riskparms.num = (jlong)jarg2;
}
JNIEXPORT jlong JNICALL F(LoginInfoExtension_1T_1riskparms_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jlong)((LoginInfoExtension_T_rec *)(intptr_t)jarg1)->riskparms.num : 0;
}
JNIEXPORT void JNICALL F(VerifyCode_1T_1v_1url_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((VerifyCode_T_rec *)(intptr_t)jarg1)->v_url.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(VerifyCode_1T_1v_1url_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((VerifyCode_T_rec *)(intptr_t)jarg1)->v_url.ref) : NULL;
}
JNIEXPORT void JNICALL F(VerifyCode_1T_1v_1code_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((VerifyCode_T_rec *)(intptr_t)jarg1)->v_code.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(VerifyCode_1T_1v_1code_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((VerifyCode_T_rec *)(intptr_t)jarg1)->v_code.ref) : NULL;
}
JNIEXPORT void JNICALL F(VerifyCode_1T_1v_1time_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((VerifyCode_T_rec *)(intptr_t)jarg1)->v_time.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(VerifyCode_1T_1v_1time_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((VerifyCode_T_rec *)(intptr_t)jarg1)->v_time.ref) : NULL;
}
JNIEXPORT void JNICALL F(VerifyCode_1T_1v_1period_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((VerifyCode_T_rec *)(intptr_t)jarg1)->v_period.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(VerifyCode_1T_1v_1period_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((VerifyCode_T_rec *)(intptr_t)jarg1)->v_period.ref) : NULL;
}
JNIEXPORT jlong JNICALL F(DirectMessage_1T_1ulen_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jlong)((DirectMessage_T_rec *)(intptr_t)jarg1)->ulen.num : 0;
}
JNIEXPORT void JNICALL F(DirectMessage_1T_1ulen_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2) {
    if (jarg1) ((DirectMessage_T_rec *)(intptr_t)jarg1)->ulen.num = (jlong)jarg2;
}
JNIEXPORT jbyteArray JNICALL F(DirectMessage_1T_1buf_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jbyteArray)get_ref(env, ((DirectMessage_T_rec *)(intptr_t)jarg1)->buf.ref) : NULL;
}
JNIEXPORT void JNICALL F(DirectMessage_1T_1buf_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jbyteArray jarg2) {
    if (jarg1) set_ref(env, &((DirectMessage_T_rec *)(intptr_t)jarg1)->buf.ref, jarg2);
}
JNIEXPORT void JNICALL F(LoginInfo_1T_1account_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginInfo_T_rec *)(intptr_t)jarg1)->account.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginInfo_1T_1account_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginInfo_T_rec *)(intptr_t)jarg1)->account.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginInfo_1T_1password_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginInfo_T_rec *)(intptr_t)jarg1)->password.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginInfo_1T_1password_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginInfo_T_rec *)(intptr_t)jarg1)->password.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginInfo_1T_1auto_1login_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jboolean jarg2) {
    if (jarg1) ((LoginInfo_T_rec *)(intptr_t)jarg1)->auto_login.num = (jlong)jarg2;
}
JNIEXPORT jboolean JNICALL F(LoginInfo_1T_1auto_1login_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jboolean)((LoginInfo_T_rec *)(intptr_t)jarg1)->auto_login.num : 0;
}
JNIEXPORT void JNICALL F(LoginInfo_1T_1ext_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_) {
    if (jarg1) ((LoginInfo_T_rec *)(intptr_t)jarg1)->ext.num = (jlong)jarg2;
}
JNIEXPORT jlong JNICALL F(LoginInfo_1T_1ext_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jlong)((LoginInfo_T_rec *)(intptr_t)jarg1)->ext.num : 0;
}
JNIEXPORT void JNICALL F(LoginInfo_1T_1v_1code_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_) {
    if (jarg1) ((LoginInfo_T_rec *)(intptr_t)jarg1)->v_code.num = (jlong)jarg2;
}
JNIEXPORT jlong JNICALL F(LoginInfo_1T_1v_1code_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jlong)((LoginInfo_T_rec *)(intptr_t)jarg1)->v_code.num : 0;
}
JNIEXPORT void JNICALL F(LoginInfo_1T_1bind_1device_1id_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginInfo_T_rec *)(intptr_t)jarg1)->bind_device_id.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginInfo_1T_1bind_1device_1id_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginInfo_T_rec *)(intptr_t)jarg1)->bind_device_id.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginInfo_1T_1appid_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginInfo_T_rec *)(intptr_t)jarg1)->appid.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginInfo_1T_1appid_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginInfo_T_rec *)(intptr_t)jarg1)->appid.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginInfo_1T_1newUserName_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginInfo_T_rec *)(intptr_t)jarg1)->newUserName.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginInfo_1T_1newUserName_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginInfo_T_rec *)(intptr_t)jarg1)->newUserName.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginInfo_1T_1device_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginInfo_T_rec *)(intptr_t)jarg1)->device.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginInfo_1T_1device_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginInfo_T_rec *)(intptr_t)jarg1)->device.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginInfo_1T_1backup_1ip_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginInfo_T_rec *)(intptr_t)jarg1)->backup_ip.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginInfo_1T_1backup_1ip_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginInfo_T_rec *)(intptr_t)jarg1)->backup_ip.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginAckExtension_1T_1ptoken_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginAckExtension_T_rec *)(intptr_t)jarg1)->ptoken.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginAckExtension_1T_1ptoken_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginAckExtension_T_rec *)(intptr_t)jarg1)->ptoken.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginAckExtension_1T_1stoken_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginAckExtension_T_rec *)(intptr_t)jarg1)->stoken.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginAckExtension_1T_1stoken_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginAckExtension_T_rec *)(intptr_t)jarg1)->stoken.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginAckExtension_1T_1lidtype_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginAckExtension_T_rec *)(intptr_t)jarg1)->lidtype.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginAckExtension_1T_1lidtype_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginAckExtension_T_rec *)(intptr_t)jarg1)->lidtype.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginAckExtension_1T_1bduss_1login_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginAckExtension_T_rec *)(intptr_t)jarg1)->bduss_login.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginAckExtension_1T_1bduss_1login_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginAckExtension_T_rec *)(intptr_t)jarg1)->bduss_login.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginAckExtension_1T_1account_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginAckExtension_T_rec *)(intptr_t)jarg1)->account.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginAckExtension_1T_1account_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginAckExtension_T_rec *)(intptr_t)jarg1)->account.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginAckExtension_1T_1acc_1token_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginAckExtension_T_rec *)(intptr_t)jarg1)->acc_token.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginAckExtension_1T_1acc_1token_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginAckExtension_T_rec *)(intptr_t)jarg1)->acc_token.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginAckExtension_1T_1hi_1uss_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginAckExtension_T_rec *)(intptr_t)jarg1)->hi_uss.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginAckExtension_1T_1hi_1uss_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginAckExtension_T_rec *)(intptr_t)jarg1)->hi_uss.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginAckExtension_1T_1cache_1ip_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginAckExtension_T_rec *)(intptr_t)jarg1)->cache_ip.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginAckExtension_1T_1cache_1ip_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginAckExtension_T_rec *)(intptr_t)jarg1)->cache_ip.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginAckExtension_1T_1cache_1port_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jint jarg2) {
    if (jarg1) ((LoginAckExtension_T_rec *)(intptr_t)jarg1)->cache_port.num = (jlong)jarg2;
}
JNIEXPORT jint JNICALL F(LoginAckExtension_1T_1cache_1port_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jint)((LoginAckExtension_T_rec *)(intptr_t)jarg1)->cache_port.num : 0;
}
JNIEXPORT void JNICALL F(LoginAckExtension_1T_1hint_1url_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginAckExtension_T_rec *)(intptr_t)jarg1)->hint_url.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginAckExtension_1T_1hint_1url_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginAckExtension_T_rec *)(intptr_t)jarg1)->hint_url.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginAckExtension_1T_1hint_1fail_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginAckExtension_T_rec *)(intptr_t)jarg1)->hint_fail.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginAckExtension_1T_1hint_1fail_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginAckExtension_T_rec *)(intptr_t)jarg1)->hint_fail.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginAckExtension_1T_1keep_1alive_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jint jarg2) {
    if (jarg1) ((LoginAckExtension_T_rec *)(intptr_t)jarg1)->keep_alive.num = (jlong)jarg2;
}
JNIEXPORT jint JNICALL F(LoginAckExtension_1T_1keep_1alive_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jint)((LoginAckExtension_T_rec *)(intptr_t)jarg1)->keep_alive.num : 0;
}
JNIEXPORT void JNICALL F(LoginAckExtension_1T_1echo_1time_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jint jarg2) {
    if (jarg1) ((LoginAckExtension_T_rec *)(intptr_t)jarg1)->echo_time.num = (jlong)jarg2;
}
JNIEXPORT jint JNICALL F(LoginAckExtension_1T_1echo_1time_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jint)((LoginAckExtension_T_rec *)(intptr_t)jarg1)->echo_time.num : 0;
}
JNIEXPORT void JNICALL F(LoginAckExtension_1T_1sign_1time_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jint jarg2) {
    if (jarg1) ((LoginAckExtension_T_rec *)(intptr_t)jarg1)->sign_time.num = (jlong)jarg2;
}
JNIEXPORT jint JNICALL F(LoginAckExtension_1T_1sign_1time_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jint)((LoginAckExtension_T_rec *)(intptr_t)jarg1)->sign_time.num : 0;
}
JNIEXPORT void JNICALL F(LoginAckExtension_1T_1sessionid_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jbyteArray jarg2) {
    if (jarg1) set_ref(env, &((LoginAckExtension_T_rec *)(intptr_t)jarg1)->sessionid.ref, jarg2);
}
JNIEXPORT jbyteArray JNICALL F(LoginAckExtension_1T_1sessionid_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jbyteArray)get_ref(env, ((LoginAckExtension_T_rec *)(intptr_t)jarg1)->sessionid.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginAckExtension_1T_1sessionidlength_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jint jarg2) {
    if (jarg1) ((LoginAckExtension_T_rec *)(intptr_t)jarg1)->sessionidlength.num = (jlong)jarg2;
}
JNIEXPORT jint JNICALL F(LoginAckExtension_1T_1sessionidlength_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jint)((LoginAckExtension_T_rec *)(intptr_t)jarg1)->sessionidlength.num : 0;
}
JNIEXPORT void JNICALL F(KickoutNotify_1T_1logid_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2) {
    if (jarg1) ((KickoutNotify_T_rec *)(intptr_t)jarg1)->logid.num = (jlong)jarg2;
}
JNIEXPORT jlong JNICALL F(KickoutNotify_1T_1logid_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jlong)((KickoutNotify_T_rec *)(intptr_t)jarg1)->logid.num : 0;
}
JNIEXPORT void JNICALL F(KickoutNotify_1T_1reason_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((KickoutNotify_T_rec *)(intptr_t)jarg1)->reason.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(KickoutNotify_1T_1reason_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((KickoutNotify_T_rec *)(intptr_t)jarg1)->reason.ref) : NULL;
}
JNIEXPORT void JNICALL F(KickoutNotify_1T_1method_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((KickoutNotify_T_rec *)(intptr_t)jarg1)->method.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(KickoutNotify_1T_1method_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((KickoutNotify_T_rec *)(intptr_t)jarg1)->method.ref) : NULL;
}
JNIEXPORT void JNICALL F(KickoutNotify_1T_1from_1plat_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((KickoutNotify_T_rec *)(intptr_t)jarg1)->from_plat.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(KickoutNotify_1T_1from_1plat_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((KickoutNotify_T_rec *)(intptr_t)jarg1)->from_plat.ref) : NULL;
}
JNIEXPORT void JNICALL F(KickoutNotify_1T_1clear_1acc_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((KickoutNotify_T_rec *)(intptr_t)jarg1)->clear_acc.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(KickoutNotify_1T_1clear_1acc_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((KickoutNotify_T_rec *)(intptr_t)jarg1)->clear_acc.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginResult_1T_1logid_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2) {
    if (jarg1) ((LoginResult_T_rec *)(intptr_t)jarg1)->logid.num = (jlong)jarg2;
}
JNIEXPORT jlong JNICALL F(LoginResult_1T_1logid_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jlong)((LoginResult_T_rec *)(intptr_t)jarg1)->logid.num : 0;
}
JNIEXPORT void JNICALL F(LoginResult_1T_1ack_1code_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2) {
    if (jarg1) ((LoginResult_T_rec *)(intptr_t)jarg1)->ack_code.num = (jlong)jarg2;
}
JNIEXPORT jlong JNICALL F(LoginResult_1T_1ack_1code_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jlong)((LoginResult_T_rec *)(intptr_t)jarg1)->ack_code.num : 0;
}
JNIEXPORT void JNICALL F(LoginResult_1T_1v_1code_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_) {
    if (jarg1) ((LoginResult_T_rec *)(intptr_t)jarg1)->v_code.num = (jlong)jarg2;
}
JNIEXPORT jlong JNICALL F(LoginResult_1T_1v_1code_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jlong)((LoginResult_T_rec *)(intptr_t)jarg1)->v_code.num : 0;
}
JNIEXPORT void JNICALL F(LoginResult_1T_1port_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jint jarg2) {
    if (jarg1) ((LoginResult_T_rec *)(intptr_t)jarg1)->port.num = (jlong)jarg2;
}
JNIEXPORT jint JNICALL F(LoginResult_1T_1port_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jint)((LoginResult_T_rec *)(intptr_t)jarg1)->port.num : 0;
}
JNIEXPORT void JNICALL F(LoginResult_1T_1ext_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_) {
    if (jarg1) ((LoginResult_T_rec *)(intptr_t)jarg1)->ext.num = (jlong)jarg2;
}
JNIEXPORT jlong JNICALL F(LoginResult_1T_1ext_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jlong)((LoginResult_T_rec *)(intptr_t)jarg1)->ext.num : 0;
}
JNIEXPORT void JNICALL F(LoginResult_1T_1domain_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginResult_T_rec *)(intptr_t)jarg1)->domain.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginResult_1T_1domain_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginResult_T_rec *)(intptr_t)jarg1)->domain.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginResult_1T_1imid_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginResult_T_rec *)(intptr_t)jarg1)->imid.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginResult_1T_1imid_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginResult_T_rec *)(intptr_t)jarg1)->imid.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginResult_1T_1s4seed_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jbyteArray jarg2) {
    if (jarg1) set_ref(env, &((LoginResult_T_rec *)(intptr_t)jarg1)->s4seed.ref, jarg2);
}
JNIEXPORT jbyteArray JNICALL F(LoginResult_1T_1s4seed_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jbyteArray)get_ref(env, ((LoginResult_T_rec *)(intptr_t)jarg1)->s4seed.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginResult_1T_1first_1use_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2) {
    if (jarg1) ((LoginResult_T_rec *)(intptr_t)jarg1)->first_use.num = (jlong)jarg2;
}
JNIEXPORT jlong JNICALL F(LoginResult_1T_1first_1use_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jlong)((LoginResult_T_rec *)(intptr_t)jarg1)->first_use.num : 0;
}
JNIEXPORT void JNICALL F(LoginResult_1T_1visible_1ip_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2) {
    if (jarg1) ((LoginResult_T_rec *)(intptr_t)jarg1)->visible_ip.num = (jlong)jarg2;
}
JNIEXPORT jlong JNICALL F(LoginResult_1T_1visible_1ip_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jlong)((LoginResult_T_rec *)(intptr_t)jarg1)->visible_ip.num : 0;
}
JNIEXPORT void JNICALL F(LoginResult_1T_1baiduer_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2) {
    if (jarg1) ((LoginResult_T_rec *)(intptr_t)jarg1)->baiduer.num = (jlong)jarg2;
}
JNIEXPORT jlong JNICALL F(LoginResult_1T_1baiduer_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jlong)((LoginResult_T_rec *)(intptr_t)jarg1)->baiduer.num : 0;
}
JNIEXPORT void JNICALL F(LoginResult_1T_1baiduer_1info_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2) {
    if (jarg1) ((LoginResult_T_rec *)(intptr_t)jarg1)->baiduer_info.num = (jlong)jarg2;
}
JNIEXPORT jlong JNICALL F(LoginResult_1T_1baiduer_1info_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jlong)((LoginResult_T_rec *)(intptr_t)jarg1)->baiduer_info.num : 0;
}
JNIEXPORT void JNICALL F(LoginResult_1T_1server_1time_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((LoginResult_T_rec *)(intptr_t)jarg1)->server_time.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(LoginResult_1T_1server_1time_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((LoginResult_T_rec *)(intptr_t)jarg1)->server_time.ref) : NULL;
}
JNIEXPORT void JNICALL F(LoginResult_1T_1redirect_1times_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2) {
    if (jarg1) ((LoginResult_T_rec *)(intptr_t)jarg1)->redirect_times.num = (jlong)jarg2;
}
JNIEXPORT jlong JNICALL F(LoginResult_1T_1redirect_1times_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jlong)((LoginResult_T_rec *)(intptr_t)jarg1)->redirect_times.num : 0;
}
JNIEXPORT void JNICALL F(LoginResult_1T_1kickoutnotify_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_) {
    if (jarg1) ((LoginResult_T_rec *)(intptr_t)jarg1)->kickoutnotify.num = (jlong)jarg2;
}
JNIEXPORT jlong JNICALL F(LoginResult_1T_1kickoutnotify_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jlong)((LoginResult_T_rec *)(intptr_t)jarg1)->kickoutnotify.num : 0;
}
/* A core event (IEvtCallback.onError) with a text in its buffer, to a notify callback. */
static void core_event(JNIEnv *env, jobject cb, jlong code, jint type, const char *text) {
    jsize len = (jsize)strlen(text); jbyteArray buf;
    if (!cb || !g_evt_error) return;
    buf = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, buf, 0, len, (const jbyte *)text);
    (*env)->CallStaticVoidMethod(env, g_jni_class, g_evt_error, cb, code, type, buf, len);
    (*env)->DeleteLocalRef(env, buf);
}
/* The core's own thread after a login: half a second later the user key (keyB) arrives. */
static void *user_key_thread(void *arg) {
    JNIEnv *env; jobject cb = (jobject)arg;
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, NULL) != JNI_OK) return NULL;
    usleep(500000);
    core_event(env, cb, 1000020, 0, "hicore-stand-in-key");
    (*env)->DeleteGlobalRef(env, cb);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}
/* A login: LS_LOGGEDIN (1), code 200, a result with the account, its computed id, a session token and the server time. */
static jboolean answer_login(JNIEnv *env, session_t *s, LoginInfo_T_rec *info, jobject cb) {
    LoginResult_T_rec *r; LoginAckExtension_T_rec *ext; const char *acc = NULL, *p; uint32_t h = 2166136261u; char id[16], token[32], st[24]; pthread_t t; struct timespec now;
    if (!cb || !g_login_notify) return JNI_FALSE;
    if (info && info->account.ref) acc = (*env)->GetStringUTFChars(env, (jstring)info->account.ref, NULL);
    for (p = acc; p && *p; p++) { h ^= (unsigned char)*p; h *= 16777619u; }
    if (acc) (*env)->ReleaseStringUTFChars(env, (jstring)info->account.ref, acc);
    snprintf(id, sizeof id, "%u", (h >> 1) + 1);
    r = calloc(1, sizeof *r); ext = calloc(1, sizeof *ext);
    r->ack_code.num = 200;
    set_ref(env, &r->imid.ref, (*env)->NewStringUTF(env, id));
    set_ref(env, &ext->account.ref, info ? info->account.ref : NULL);
    /* The session this login opens: the account's hash and the login time (ms). */
    clock_gettime(CLOCK_REALTIME, &now);
    snprintf(token, sizeof token, "%08x%011llx", h, (unsigned long long)now.tv_sec * 1000ULL + (unsigned long long)(now.tv_nsec / 1000000));
    set_ref(env, &ext->bduss_login.ref, (*env)->NewStringUTF(env, token));
    /* The server's time (seconds): this machine's clock. */
    snprintf(st, sizeof st, "%lld", (long long)now.tv_sec);
    set_ref(env, &r->server_time.ref, (*env)->NewStringUTF(env, st));
    r->ext.num = (jlong)(intptr_t)ext;
    (*env)->CallStaticVoidMethod(env, g_jni_class, g_login_notify, cb, (jint)1, (jlong)200, (jlong)(intptr_t)r);
    F(delete_1LoginResult_1T)(env, NULL, (jlong)(intptr_t)r);
    F(delete_1LoginAckExtension_1T)(env, NULL, (jlong)(intptr_t)ext);
    if (s && s->notify_cb && pthread_create(&t, NULL, user_key_thread, (*env)->NewGlobalRef(env, s->notify_cb)) == 0) pthread_detach(t);
    return JNI_TRUE;
}
JNIEXPORT void JNICALL F(IHiCoreSession_1set_1notify_1callback)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_) {
    session_t *s = (session_t *)(intptr_t)jarg1; if (s) set_ref(env, &s->notify_cb, jarg2_);
}
JNIEXPORT jboolean JNICALL F(IHiCoreSession_1initSession)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return JNI_TRUE;
}
JNIEXPORT jboolean JNICALL F(IHiCoreSession_1deinitSession)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return JNI_TRUE;
}
JNIEXPORT jboolean JNICALL F(IHiCoreSession_1login)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_, jlong jarg3, jobject jarg3_) {
    session_t *s = (session_t *)(intptr_t)jarg1; jobject cb = jarg3_ ? jarg3_ : (s ? s->state_cb : NULL);
    if (s && jarg3_) set_ref(env, &s->state_cb, jarg3_);
    return answer_login(env, s, (LoginInfo_T_rec *)(intptr_t)jarg2, cb);
}
JNIEXPORT jboolean JNICALL F(IHiCoreSession_1login2X)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3) {
    return JNI_FALSE;
}
JNIEXPORT jboolean JNICALL F(IHiCoreSession_1loginToPublicAccount_1_1SWIG_10)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3, jlong jarg4) {
    session_t *s = (session_t *)(intptr_t)jarg1;
    core_event(env, s ? s->notify_cb : NULL, 1000006, 0, ""); /* the public-account channel is logged in */
    return JNI_TRUE;
}
JNIEXPORT jboolean JNICALL F(IHiCoreSession_1loginToPublicAccount_1_1SWIG_11)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3) {
    session_t *s = (session_t *)(intptr_t)jarg1;
    core_event(env, s ? s->notify_cb : NULL, 1000006, 0, ""); /* the public-account channel is logged in */
    return JNI_TRUE;
}
JNIEXPORT jboolean JNICALL F(IHiCoreSession_1logout)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return JNI_TRUE;
}
JNIEXPORT jboolean JNICALL F(IHiCoreSession_1cancelLogin)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return JNI_TRUE;
}
JNIEXPORT jboolean JNICALL F(IHiCoreSession_1goOffline)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return JNI_TRUE;
}
/* A posted command's answer, handed to the notify callback from a thread of its own. */
typedef struct { jobject cb; char text[512]; jlong logid; } answer_t;
static jmethodID g_evt_notify;
static long g_server_msgid;
static void *answer_thread(void *arg) {
    answer_t *a = (answer_t *)arg; JNIEnv *env; jsize len = (jsize)strlen(a->text); jbyteArray buf;
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, NULL) == JNI_OK) {
        usleep(50000);
        buf = (*env)->NewByteArray(env, len);
        (*env)->SetByteArrayRegion(env, buf, 0, len, (const jbyte *)a->text);
        (*env)->CallStaticVoidMethod(env, g_jni_class, g_evt_notify, a->cb, buf, len, a->logid);
        (*env)->DeleteGlobalRef(env, a->cb);
        (*g_vm)->DetachCurrentThread(g_vm);
    }
    free(a); return NULL;
}
/* A posted command ("name version R seq", then "key:value" lines) is answered as the server does:
 * "name version A seq", its method, code:200, no body; a message request also gets its ids. */
static jboolean answer_post(JNIEnv *env, session_t *s, jlong dm, jlong logid) {
    DirectMessage_T_rec *m = (DirectMessage_T_rec *)(intptr_t)dm; answer_t *a; jsize n; char *in, *p, *o;
    char name[32], version[32], seq[32], method[64] = "", topic[201] = ""; long id; struct timespec now; pthread_t t;
    if (!g_evt_notify) g_evt_notify = (*env)->GetStaticMethodID(env, g_jni_class, "SwigDirector_IEvtCallback_notify", "(Lcom/baidu/hi/hicore/IEvtCallback;[BIJ)V");
    if (!s || !s->notify_cb || !m || !m->buf.ref || !g_evt_notify) return JNI_FALSE;
    n = (*env)->GetArrayLength(env, (jbyteArray)m->buf.ref); in = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, (jbyteArray)m->buf.ref, 0, n, (jbyte *)in); in[n] = 0;
    if (sscanf(in, "%31s %31s %*s %31s", name, version, seq) != 3) { free(in); return JNI_FALSE; }
    if ((p = strstr(in, "\nmethod:")) != NULL) sscanf(p + 8, "%63[^\r\n]", method);
    if ((p = strstr(in, "<topic_info name=\"")) != NULL) sscanf(p + 18, "%200[^\"]", topic);
    free(in);
    a = calloc(1, sizeof *a); a->logid = logid; o = a->text;
    o += sprintf(o, "%s %s A %s\r\n", name, version, seq);
    if (*method) o += sprintf(o, "method:%s\r\n", method);
    o += sprintf(o, "code:200\r\n");
    if (!strcmp(method, "msg_request") || !strcmp(method, "tmsg_request")) {
        id = __sync_add_and_fetch(&g_server_msgid, 1); clock_gettime(CLOCK_REALTIME, &now);
        sprintf(o, "s_basemsgid:%lld\r\ns_msgid2:%ld\r\n", (((long long)now.tv_sec * 1000 + now.tv_nsec / 1000000) << 20) + (id & 0xFFFFF), id);
    }
    if (!strcmp(name, "topic") && !strcmp(method, "create")) { /* the new topic, named as asked */
        o += sprintf(o, "topic_id:%ld\r\n", __sync_add_and_fetch(&g_server_msgid, 1));
        if (*topic) sprintf(o, "topic_name:%s\r\n", topic);
    }
    if (!strcmp(name, "security") && !strcmp(method, "verify")) /* no picture to type: the code itself */
        sprintf(o, "v_code:%s\r\n", seq);
    a->cb = (*env)->NewGlobalRef(env, s->notify_cb);
    if (pthread_create(&t, NULL, answer_thread, a) != 0) { (*env)->DeleteGlobalRef(env, a->cb); free(a); return JNI_FALSE; }
    pthread_detach(t);
    return JNI_TRUE;
}
JNIEXPORT jboolean JNICALL F(IHiCoreSession_1postMessage_1_1SWIG_10)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_, jlong jarg3) {
    return JNI_FALSE;
}
JNIEXPORT jboolean JNICALL F(IHiCoreSession_1postMessage_1_1SWIG_11)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_) {
    return JNI_FALSE;
}
JNIEXPORT jboolean JNICALL F(IHiCoreSession_1postMessageWithType_1_1SWIG_10)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_, jint jarg3, jlong jarg4) {
    return answer_post(env, (session_t *)(intptr_t)jarg1, jarg2, jarg4);
}
JNIEXPORT jboolean JNICALL F(IHiCoreSession_1postMessageWithType_1_1SWIG_11)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_, jint jarg3) {
    return answer_post(env, (session_t *)(intptr_t)jarg1, jarg2, 0);
}
JNIEXPORT jboolean JNICALL F(IHiCoreSession_1postBatchMessage_1_1SWIG_10)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3, jlong jarg4) {
    return JNI_FALSE;
}
JNIEXPORT jboolean JNICALL F(IHiCoreSession_1postBatchMessage_1_1SWIG_11)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3) {
    return JNI_FALSE;
}
JNIEXPORT void JNICALL F(IHiCoreSession_1sendKeepAlive)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    (void)env;
}
JNIEXPORT jlong JNICALL F(IHiCoreSession_1seq)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    session_t *s = (session_t *)(intptr_t)jarg1; return s ? ++s->seq : 0;
}
JNIEXPORT jlong JNICALL F(IHiCoreSession_1next_1logid)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    session_t *s = (session_t *)(intptr_t)jarg1; return s ? ++s->logid : -1;
}
JNIEXPORT jlong JNICALL F(IHiCoreSession_1relocate_1ip)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    return -1;
}
JNIEXPORT void JNICALL F(IHiCoreSession_1dnsLookup)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2, jint jarg3, jint jarg4) {
    (void)env;
}
JNIEXPORT void JNICALL F(IHiCoreSession_1forcesendfail)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    (void)env;
}
JNIEXPORT jint JNICALL F(IHiCoreSession_1encryptData)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3, jint jarg4, jbyteArray jarg5, jint jarg6) {
    return copy_none();
}
JNIEXPORT jint JNICALL F(IHiCoreSession_1decryptData)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3, jint jarg4, jbyteArray jarg5, jint jarg6) {
    return copy_none();
}
JNIEXPORT void JNICALL F(IHiCoreSession_1networkChanged)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jint jarg2) {
    (void)env;
}
JNIEXPORT jstring JNICALL F(IHiCoreSession_1get_1ips_1stat)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return (*env)->NewStringUTF(env, "{}");
}
JNIEXPORT jstring JNICALL F(IHiCoreSession_1get_1connection_1stat)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return (*env)->NewStringUTF(env, "{}");
}
JNIEXPORT jstring JNICALL F(IHiCoreSession_1get_1LastSuccessConnectInfo)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return (*env)->NewStringUTF(env, "{}");
}
JNIEXPORT void JNICALL F(IHiCoreSession_1setIpV6Enable)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jboolean jarg2) {
    (void)env;
}
JNIEXPORT void JNICALL F(IHiCoreSession_1dumpSelf)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    (void)env;
}
JNIEXPORT void JNICALL F(IHiCoreSession_1set_1state_1callback)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_) {
    session_t *s = (session_t *)(intptr_t)jarg1; if (s) set_ref(env, &s->state_cb, jarg2_);
}
JNIEXPORT jlong JNICALL F(new_1HiCoreSession)(JNIEnv *env, jclass c) {
    return (jlong)(intptr_t)calloc(1, sizeof(session_t));
}
JNIEXPORT void JNICALL F(delete_1HiCoreSession)(JNIEnv *env, jclass c, jlong jarg1) {
    session_t *s = (session_t *)(intptr_t)jarg1; if (!s) return; if (s->notify_cb) (*env)->DeleteGlobalRef(env, s->notify_cb); if (s->state_cb) (*env)->DeleteGlobalRef(env, s->state_cb); free(s);
}
JNIEXPORT void JNICALL F(HiCoreSession_1set_1notify_1callback)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_) {
    session_t *s = (session_t *)(intptr_t)jarg1; if (s) set_ref(env, &s->notify_cb, jarg2_);
}
JNIEXPORT jboolean JNICALL F(HiCoreSession_1initSession)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return JNI_TRUE;
}
JNIEXPORT jboolean JNICALL F(HiCoreSession_1deinitSession)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return JNI_TRUE;
}
JNIEXPORT jboolean JNICALL F(HiCoreSession_1login)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_, jlong jarg3, jobject jarg3_) {
    session_t *s = (session_t *)(intptr_t)jarg1; jobject cb = jarg3_ ? jarg3_ : (s ? s->state_cb : NULL);
    if (s && jarg3_) set_ref(env, &s->state_cb, jarg3_);
    return answer_login(env, s, (LoginInfo_T_rec *)(intptr_t)jarg2, cb);
}
JNIEXPORT jboolean JNICALL F(HiCoreSession_1login2X)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3) {
    return JNI_FALSE;
}
JNIEXPORT jboolean JNICALL F(HiCoreSession_1loginToPublicAccount_1_1SWIG_10)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3, jlong jarg4) {
    session_t *s = (session_t *)(intptr_t)jarg1;
    core_event(env, s ? s->notify_cb : NULL, 1000006, 0, ""); /* the public-account channel is logged in */
    return JNI_TRUE;
}
JNIEXPORT jboolean JNICALL F(HiCoreSession_1loginToPublicAccount_1_1SWIG_11)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3) {
    session_t *s = (session_t *)(intptr_t)jarg1;
    core_event(env, s ? s->notify_cb : NULL, 1000006, 0, ""); /* the public-account channel is logged in */
    return JNI_TRUE;
}
JNIEXPORT jboolean JNICALL F(HiCoreSession_1logout)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return JNI_TRUE;
}
JNIEXPORT jboolean JNICALL F(HiCoreSession_1cancelLogin)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return JNI_TRUE;
}
JNIEXPORT jboolean JNICALL F(HiCoreSession_1goOffline)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return JNI_TRUE;
}
JNIEXPORT jboolean JNICALL F(HiCoreSession_1postMessage_1_1SWIG_10)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_, jlong jarg3) {
    return JNI_FALSE;
}
JNIEXPORT jboolean JNICALL F(HiCoreSession_1postMessage_1_1SWIG_11)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_) {
    return JNI_FALSE;
}
JNIEXPORT jboolean JNICALL F(HiCoreSession_1postMessageWithType_1_1SWIG_10)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_, jint jarg3, jlong jarg4) {
    return answer_post(env, (session_t *)(intptr_t)jarg1, jarg2, jarg4);
}
JNIEXPORT jboolean JNICALL F(HiCoreSession_1postMessageWithType_1_1SWIG_11)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_, jint jarg3) {
    return answer_post(env, (session_t *)(intptr_t)jarg1, jarg2, 0);
}
JNIEXPORT jboolean JNICALL F(HiCoreSession_1postBatchMessage_1_1SWIG_10)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3, jlong jarg4) {
    return JNI_FALSE;
}
JNIEXPORT jboolean JNICALL F(HiCoreSession_1postBatchMessage_1_1SWIG_11)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3) {
    return JNI_FALSE;
}
JNIEXPORT void JNICALL F(HiCoreSession_1sendKeepAlive)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    (void)env;
}
JNIEXPORT jlong JNICALL F(HiCoreSession_1seq)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    session_t *s = (session_t *)(intptr_t)jarg1; return s ? ++s->seq : 0;
}
JNIEXPORT jlong JNICALL F(HiCoreSession_1next_1logid)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    session_t *s = (session_t *)(intptr_t)jarg1; return s ? ++s->logid : -1;
}
JNIEXPORT jlong JNICALL F(HiCoreSession_1relocate_1ip)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    return -1;
}
JNIEXPORT void JNICALL F(HiCoreSession_1dnsLookup)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2, jint jarg3, jint jarg4) {
    (void)env;
}
JNIEXPORT void JNICALL F(HiCoreSession_1forcesendfail)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    (void)env;
}
JNIEXPORT jint JNICALL F(HiCoreSession_1encryptData)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3, jint jarg4, jbyteArray jarg5, jint jarg6) {
    return copy_none();
}
JNIEXPORT jint JNICALL F(HiCoreSession_1decryptData)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3, jint jarg4, jbyteArray jarg5, jint jarg6) {
    return copy_none();
}
JNIEXPORT void JNICALL F(HiCoreSession_1networkChanged)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jint jarg2) {
    (void)env;
}
JNIEXPORT jstring JNICALL F(HiCoreSession_1get_1ips_1stat)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return (*env)->NewStringUTF(env, "{}");
}
JNIEXPORT jstring JNICALL F(HiCoreSession_1get_1connection_1stat)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return (*env)->NewStringUTF(env, "{}");
}
JNIEXPORT jstring JNICALL F(HiCoreSession_1get_1LastSuccessConnectInfo)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return (*env)->NewStringUTF(env, "{}");
}
JNIEXPORT void JNICALL F(HiCoreSession_1setIpV6Enable)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jboolean jarg2) {
    (void)env;
}
JNIEXPORT void JNICALL F(HiCoreSession_1dumpSelf)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    (void)env;
}
JNIEXPORT void JNICALL F(HiCoreSession_1set_1state_1callback)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_) {
    session_t *s = (session_t *)(intptr_t)jarg1; if (s) set_ref(env, &s->state_cb, jarg2_);
}
JNIEXPORT jlong JNICALL F(HiCoreSession_1SWIGUpcast)(JNIEnv *env, jclass c, jlong jarg1) {
    return jarg1;
}
JNIEXPORT void JNICALL F(delete_1IHiCoreSession)(JNIEnv *env, jclass c, jlong jarg1) {
    session_t *s = (session_t *)(intptr_t)jarg1; if (!s) return; if (s->notify_cb) (*env)->DeleteGlobalRef(env, s->notify_cb); if (s->state_cb) (*env)->DeleteGlobalRef(env, s->state_cb); free(s);
}
JNIEXPORT jlong JNICALL F(new_1IHiCoreCallback)(JNIEnv *env, jclass c) {
    return (jlong)(intptr_t)calloc(1, sizeof(director_t));
}
JNIEXPORT jlong JNICALL F(new_1IEvtCallback)(JNIEnv *env, jclass c) {
    return (jlong)(intptr_t)calloc(1, sizeof(director_t));
}
JNIEXPORT jlong JNICALL F(IEvtCallback_1SWIGUpcast)(JNIEnv *env, jclass c, jlong jarg1) {
    return jarg1;
}
JNIEXPORT void JNICALL F(delete_1IEvtCallback)(JNIEnv *env, jclass c, jlong jarg1) {
    director_t *d = (director_t *)(intptr_t)jarg1; if (!d) return; if (d->self) (*env)->DeleteGlobalRef(env, d->self); free(d);
}
JNIEXPORT void JNICALL F(IEvtCallback_1change_1ownership)(JNIEnv *env, jclass c, jobject obj, jlong cptr, jboolean take_or_release) {
    (void)env;
}
JNIEXPORT void JNICALL F(IEvtCallback_1director_1connect)(JNIEnv *env, jclass c, jobject obj, jlong cptr, jboolean mem_own, jboolean weak_global) {
    director_t *d = (director_t *)(intptr_t)cptr; if (d) set_ref(env, &d->self, obj);
}
JNIEXPORT void JNICALL F(IEvtCallback_1notify)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3, jlong jarg4) {
    (void)env;
}
JNIEXPORT void JNICALL F(IEvtCallback_1onError)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2, jint jarg3, jbyteArray jarg4, jint jarg5) {
    (void)env;
}
JNIEXPORT void JNICALL F(IEvtCallback_1onDnsLookup)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3, jint jarg4) {
    (void)env;
}
JNIEXPORT void JNICALL F(IEvtCallback_1onRiskInfoRequired)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_) {
    (void)env;
}
JNIEXPORT jstring JNICALL F(IEvtCallback_1onApnInfo)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return NULL;
}
JNIEXPORT jlong JNICALL F(new_1ILoginCallback)(JNIEnv *env, jclass c) {
    return (jlong)(intptr_t)calloc(1, sizeof(director_t));
}
JNIEXPORT void JNICALL F(delete_1ILoginCallback)(JNIEnv *env, jclass c, jlong jarg1) {
    director_t *d = (director_t *)(intptr_t)jarg1; if (!d) return; if (d->self) (*env)->DeleteGlobalRef(env, d->self); free(d);
}
JNIEXPORT jlong JNICALL F(ILoginCallback_1SWIGUpcast)(JNIEnv *env, jclass c, jlong jarg1) {
    return jarg1;
}
JNIEXPORT void JNICALL F(ILoginCallback_1change_1ownership)(JNIEnv *env, jclass c, jobject obj, jlong cptr, jboolean take_or_release) {
    (void)env;
}
JNIEXPORT void JNICALL F(ILoginCallback_1director_1connect)(JNIEnv *env, jclass c, jobject obj, jlong cptr, jboolean mem_own, jboolean weak_global) {
    director_t *d = (director_t *)(intptr_t)cptr; if (d) set_ref(env, &d->self, obj);
}
JNIEXPORT void JNICALL F(ILoginCallback_1notify_1_1SWIG_10)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jint jarg2, jlong jarg3, jlong jarg4, jobject jarg4_) {
    (void)env;
}
JNIEXPORT void JNICALL F(ILoginCallback_1notify_1_1SWIG_11)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jint jarg2, jlong jarg3) {
    (void)env;
}
JNIEXPORT jlong JNICALL F(new_1IHiCoreNetDetectCallback)(JNIEnv *env, jclass c) {
    return (jlong)(intptr_t)calloc(1, sizeof(director_t));
}
JNIEXPORT void JNICALL F(delete_1IHiCoreNetDetectCallback)(JNIEnv *env, jclass c, jlong jarg1) {
    director_t *d = (director_t *)(intptr_t)jarg1; if (!d) return; if (d->self) (*env)->DeleteGlobalRef(env, d->self); free(d);
}
JNIEXPORT jlong JNICALL F(IHiCoreNetDetectCallback_1SWIGUpcast)(JNIEnv *env, jclass c, jlong jarg1) {
    return jarg1;
}
JNIEXPORT void JNICALL F(IHiCoreNetDetectCallback_1change_1ownership)(JNIEnv *env, jclass c, jobject obj, jlong cptr, jboolean take_or_release) {
    (void)env;
}
JNIEXPORT void JNICALL F(IHiCoreNetDetectCallback_1director_1connect)(JNIEnv *env, jclass c, jobject obj, jlong cptr, jboolean mem_own, jboolean weak_global) {
    director_t *d = (director_t *)(intptr_t)cptr; if (d) set_ref(env, &d->self, obj);
}
JNIEXPORT void JNICALL F(IHiCoreNetDetectCallback_1reportNetStatus)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    (void)env;
}
JNIEXPORT jlong JNICALL F(new_1ILogCallback)(JNIEnv *env, jclass c) {
    return (jlong)(intptr_t)calloc(1, sizeof(director_t));
}
JNIEXPORT void JNICALL F(delete_1ILogCallback)(JNIEnv *env, jclass c, jlong jarg1) {
    director_t *d = (director_t *)(intptr_t)jarg1; if (!d) return; if (d->self) (*env)->DeleteGlobalRef(env, d->self); free(d);
}
JNIEXPORT void JNICALL F(ILogCallback_1change_1ownership)(JNIEnv *env, jclass c, jobject obj, jlong cptr, jboolean take_or_release) {
    (void)env;
}
JNIEXPORT void JNICALL F(ILogCallback_1director_1connect)(JNIEnv *env, jclass c, jobject obj, jlong cptr, jboolean mem_own, jboolean weak_global) {
    director_t *d = (director_t *)(intptr_t)cptr; if (d) set_ref(env, &d->self, obj);
}
JNIEXPORT void JNICALL F(ILogCallback_1d)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3) {
    (void)env;
}
JNIEXPORT void JNICALL F(ILogCallback_1w)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3) {
    (void)env;
}
JNIEXPORT void JNICALL F(ILogCallback_1e)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3) {
    (void)env;
}
JNIEXPORT void JNICALL F(ILogCallback_1i)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jbyteArray jarg2, jint jarg3) {
    (void)env;
}
JNIEXPORT jlong JNICALL F(new_1HiCoreEnv)(JNIEnv *env, jclass c) {
    return (jlong)(intptr_t)calloc(1, sizeof(henv_t));
}
JNIEXPORT void JNICALL F(delete_1HiCoreEnv)(JNIEnv *env, jclass c, jlong jarg1) {
    henv_t *e = (henv_t *)(intptr_t)jarg1; if (!e) return; if (e->log_cb) (*env)->DeleteGlobalRef(env, e->log_cb); free(e);
}
JNIEXPORT jboolean JNICALL F(HiCoreEnv_1initEnv)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    return JNI_TRUE;
}
JNIEXPORT jboolean JNICALL F(HiCoreEnv_1deinitEnv)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return JNI_TRUE;
}
JNIEXPORT jlong JNICALL F(HiCoreEnv_1createSession)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    return (jlong)(intptr_t)calloc(1, sizeof(session_t));
}
JNIEXPORT void JNICALL F(HiCoreEnv_1destroySession)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_) {
    session_t *s = (session_t *)(intptr_t)jarg2; if (!s) return; if (s->notify_cb) (*env)->DeleteGlobalRef(env, s->notify_cb); if (s->state_cb) (*env)->DeleteGlobalRef(env, s->state_cb); free(s);
}
JNIEXPORT void JNICALL F(netDetect)(JNIEnv *env, jclass c, jstring jarg1) {
    /* No message core: every detection reports that the core is not there. */
    if (g_netdetect_cb && g_netdetect_report) {
        jstring r = (*env)->NewStringUTF(env, "{\"error\":\"no message core\"}");
        (*env)->CallStaticVoidMethod(env, g_jni_class, g_netdetect_report, g_netdetect_cb, r);
    }
}
JNIEXPORT void JNICALL F(setNetDetectCallback)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    set_ref(env, &g_netdetect_cb, jarg1_);
}
JNIEXPORT void JNICALL F(HiCoreEnv_1set_1log_1callback)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jlong jarg2, jobject jarg2_) {
    henv_t *e = (henv_t *)(intptr_t)jarg1; if (e) set_ref(env, &e->log_cb, jarg2_);
}
JNIEXPORT void JNICALL F(hicoreChangeLogLevel)(JNIEnv *env, jclass c, jint jarg1) {
    (void)env;
}
JNIEXPORT void JNICALL F(HiCoreEnv_1enableLog)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jint jarg2) {
    henv_t *e = (henv_t *)(intptr_t)jarg1; if (e) e->log_level = jarg2;
}
JNIEXPORT jboolean JNICALL F(HiCoreEnv_1openLogFile_1_1SWIG_10)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2, jint jarg3) {
    return JNI_FALSE;
}
JNIEXPORT jboolean JNICALL F(HiCoreEnv_1openLogFile_1_1SWIG_11)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    return JNI_FALSE;
}
JNIEXPORT void JNICALL F(HiCoreEnv_1closeLogFile)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    (void)env;
}
JNIEXPORT void JNICALL F(HiCoreEnv_1changeLogLevel)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jint jarg2) {
    henv_t *e = (henv_t *)(intptr_t)jarg1; if (e) e->log_level = jarg2;
}
JNIEXPORT void JNICALL F(delete_1IHiCoreCallback)(JNIEnv *env, jclass c, jlong jarg1) {
    director_t *d = (director_t *)(intptr_t)jarg1; if (!d) return; if (d->self) (*env)->DeleteGlobalRef(env, d->self); free(d);
}
JNIEXPORT jint JNICALL F(GlobaldecryptData)(JNIEnv *env, jclass c, jbyteArray jarg1, jint jarg2, jint jarg3, jbyteArray jarg4) {
    return copy_none();
}
JNIEXPORT jint JNICALL F(aesDecrypt)(JNIEnv *env, jclass c, jbyteArray jarg1, jint jarg2, jbyteArray jarg3, jint jarg4) {
    return copy_none();
}
JNIEXPORT jint JNICALL F(aesEncrypt)(JNIEnv *env, jclass c, jbyteArray jarg1, jint jarg2, jbyteArray jarg3, jint jarg4) {
    return copy_none();
}
JNIEXPORT jint JNICALL F(commonAesDecrypt)(JNIEnv *env, jclass c, jbyteArray jarg1, jint jarg2, jbyteArray jarg3, jint jarg4) {
    return copy_none();
}
JNIEXPORT jint JNICALL F(commonAesEncrypt)(JNIEnv *env, jclass c, jbyteArray jarg1, jint jarg2, jbyteArray jarg3, jint jarg4) {
    return copy_none();
}
JNIEXPORT jint JNICALL F(decryptUserKey)(JNIEnv *env, jclass c, jbyteArray jarg1, jint jarg2, jbyteArray jarg3) {
    return copy_none();
}
JNIEXPORT jboolean JNICALL F(get_1user_1id_1jni)(JNIEnv *env, jclass c, jstring jarg1, jint jarg2, jlongArray jarg3) {
    const char *s; jlong v = 0; int ok = 0; if (!jarg1 || !jarg3) return JNI_FALSE;
    s = (*env)->GetStringUTFChars(env, jarg1, NULL);
    if (s) { const char *p = s; if (*p) ok = 1; for (; *p; p++) { if (*p < '0' || *p > '9') { ok = 0; break; } v = v * 10 + (*p - '0'); }
        (*env)->ReleaseStringUTFChars(env, jarg1, s); }
    if (ok && (*env)->GetArrayLength(env, jarg3) > 0) (*env)->SetLongArrayRegion(env, jarg3, 0, 1, &v);
    return ok ? JNI_TRUE : JNI_FALSE;
}
JNIEXPORT jboolean JNICALL F(get_1user_1code_1jni)(JNIEnv *env, jclass c, jobject jarg1, jbyteArray jarg2, jintArray jarg3) {
    jclass bi; jmethodID ts; jstring str; const char *s; jsize cap, len; jint n;
    if (!jarg1 || !jarg2 || !jarg3) return JNI_FALSE;
    bi = (*env)->GetObjectClass(env, jarg1); ts = (*env)->GetMethodID(env, bi, "toString", "()Ljava/lang/String;");
    str = (jstring)(*env)->CallObjectMethod(env, jarg1, ts); if (!str) return JNI_FALSE;
    s = (*env)->GetStringUTFChars(env, str, NULL); if (!s) return JNI_FALSE;
    cap = (*env)->GetArrayLength(env, jarg2); len = (jsize)strlen(s); if (len > cap) len = cap;
    (*env)->SetByteArrayRegion(env, jarg2, 0, len, (const jbyte *)s); n = len;
    (*env)->SetIntArrayRegion(env, jarg3, 0, 1, &n);
    (*env)->ReleaseStringUTFChars(env, str, s); return JNI_TRUE;
}
JNIEXPORT jint JNICALL F(preHiBoxLogin)(JNIEnv *env, jclass c, jstring jarg1, jint jarg2, jstring jarg3, jstring jarg4, jbyteArray jarg5, jint jarg6) {
    return -1;
}
JNIEXPORT jint JNICALL F(match_1UniChr_1BypinyinChar_1jni)(JNIEnv *env, jclass c, jintArray jarg1, jintArray jarg2, jbyteArray jarg3, jbyteArray jarg4, jintArray jarg5, jint jarg6, jint jarg7) {
    return 0;
}
JNIEXPORT jint JNICALL F(convert_1hanzi_1to_1pystring_1jni)(JNIEnv *env, jclass c, jintArray jarg1, jint jarg2, jbyteArray jarg3, jstring jarg4) {
    jint *u; jsize cap, i, w = 0; jbyte *o; if (!jarg1 || !jarg3) return 0;
    cap = (*env)->GetArrayLength(env, jarg3); if (jarg2 > (*env)->GetArrayLength(env, jarg1)) jarg2 = (*env)->GetArrayLength(env, jarg1);
    u = (*env)->GetIntArrayElements(env, jarg1, NULL); o = (*env)->GetByteArrayElements(env, jarg3, NULL);
    for (i = 0; i < jarg2 && w < cap; i++) { jint ch = u[i]; if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || ch == ' ') o[w++] = (jbyte)ch; }
    (*env)->ReleaseIntArrayElements(env, jarg1, u, JNI_ABORT); (*env)->ReleaseByteArrayElements(env, jarg3, o, 0);
    return w;
}
JNIEXPORT jint JNICALL F(get_1query_1analysis_1cnt_1jni)(JNIEnv *env, jclass c, jintArray jarg1, jint jarg2) {
    return 0;
}
JNIEXPORT void JNICALL F(risk_1params_1ip_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((risk_params_rec *)(intptr_t)jarg1)->ip.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(risk_1params_1ip_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((risk_params_rec *)(intptr_t)jarg1)->ip.ref) : NULL;
}
JNIEXPORT void JNICALL F(risk_1params_1sdk_1version_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((risk_params_rec *)(intptr_t)jarg1)->sdk_version.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(risk_1params_1sdk_1version_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((risk_params_rec *)(intptr_t)jarg1)->sdk_version.ref) : NULL;
}
JNIEXPORT void JNICALL F(risk_1params_1app_1version_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((risk_params_rec *)(intptr_t)jarg1)->app_version.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(risk_1params_1app_1version_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((risk_params_rec *)(intptr_t)jarg1)->app_version.ref) : NULL;
}
JNIEXPORT void JNICALL F(risk_1params_1imei_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((risk_params_rec *)(intptr_t)jarg1)->imei.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(risk_1params_1imei_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((risk_params_rec *)(intptr_t)jarg1)->imei.ref) : NULL;
}
JNIEXPORT void JNICALL F(risk_1params_1mac_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((risk_params_rec *)(intptr_t)jarg1)->mac.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(risk_1params_1mac_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((risk_params_rec *)(intptr_t)jarg1)->mac.ref) : NULL;
}
JNIEXPORT void JNICALL F(risk_1params_1device_1sn_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((risk_params_rec *)(intptr_t)jarg1)->device_sn.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(risk_1params_1device_1sn_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((risk_params_rec *)(intptr_t)jarg1)->device_sn.ref) : NULL;
}
JNIEXPORT void JNICALL F(risk_1params_1mem_1size_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((risk_params_rec *)(intptr_t)jarg1)->mem_size.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(risk_1params_1mem_1size_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((risk_params_rec *)(intptr_t)jarg1)->mem_size.ref) : NULL;
}
JNIEXPORT void JNICALL F(risk_1params_1storage_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((risk_params_rec *)(intptr_t)jarg1)->storage.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(risk_1params_1storage_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((risk_params_rec *)(intptr_t)jarg1)->storage.ref) : NULL;
}
JNIEXPORT void JNICALL F(risk_1params_1file_1system_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((risk_params_rec *)(intptr_t)jarg1)->file_system.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(risk_1params_1file_1system_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((risk_params_rec *)(intptr_t)jarg1)->file_system.ref) : NULL;
}
JNIEXPORT void JNICALL F(risk_1params_1disk_1size_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((risk_params_rec *)(intptr_t)jarg1)->disk_size.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(risk_1params_1disk_1size_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((risk_params_rec *)(intptr_t)jarg1)->disk_size.ref) : NULL;
}
JNIEXPORT void JNICALL F(risk_1params_1wifi_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((risk_params_rec *)(intptr_t)jarg1)->wifi.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(risk_1params_1wifi_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((risk_params_rec *)(intptr_t)jarg1)->wifi.ref) : NULL;
}
JNIEXPORT void JNICALL F(risk_1params_1model_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((risk_params_rec *)(intptr_t)jarg1)->model.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(risk_1params_1model_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((risk_params_rec *)(intptr_t)jarg1)->model.ref) : NULL;
}
JNIEXPORT void JNICALL F(risk_1params_1cpu_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((risk_params_rec *)(intptr_t)jarg1)->cpu.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(risk_1params_1cpu_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((risk_params_rec *)(intptr_t)jarg1)->cpu.ref) : NULL;
}
JNIEXPORT void JNICALL F(risk_1params_1os_1version_1set)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_, jstring jarg2) {
    if (jarg1) set_ref(env, &((risk_params_rec *)(intptr_t)jarg1)->os_version.ref, jarg2);
}
JNIEXPORT jstring JNICALL F(risk_1params_1os_1version_1get)(JNIEnv *env, jclass c, jlong jarg1, jobject jarg1_) {
    return jarg1 ? (jstring)get_ref(env, ((risk_params_rec *)(intptr_t)jarg1)->os_version.ref) : NULL;
}
JNIEXPORT void JNICALL F(swig_1module_1init)(JNIEnv *env, jclass c) {
    (*env)->GetJavaVM(env, &g_vm);
    g_jni_class = (jclass)(*env)->NewGlobalRef(env, c);
    g_login_notify = (*env)->GetStaticMethodID(env, c, "SwigDirector_ILoginCallback_notify__SWIG_0", "(Lcom/baidu/hi/hicore/ILoginCallback;IJJ)V");
    g_evt_error = (*env)->GetStaticMethodID(env, c, "SwigDirector_IEvtCallback_onError", "(Lcom/baidu/hi/hicore/IEvtCallback;JI[BI)V");
    g_netdetect_report = (*env)->GetStaticMethodID(env, c, "SwigDirector_IHiCoreNetDetectCallback_reportNetStatus", "(Lcom/baidu/hi/hicore/IHiCoreNetDetectCallback;Ljava/lang/String;)V");
}
