/*
 * Declares the native entry points behind a C++ session core: create, free and field get/set calls
 * for login, verify-code, direct-message, kickout, login-result and risk-parameter structs, the
 * session, environment and callback methods, and free helper functions over byte, int and long
 * arrays. Native objects are handled as long addresses, and each member call takes that address
 * together with the matching Java proxy object. Control runs both ways: Java calls the native
 * methods, and native code calls back through the public static SwigDirector_ methods, which
 * forward to the Java callback object it hands in. The static initializer runs swig_module_init
 * once when the class is first initialized, before any of these methods can run.
 */
package com.baidu.hi.hicore;

import java.math.BigInteger;

/**
 * Only static members are declared, so the class is never used through an instance. Every *_set
 * method takes (address, proxy, value) and every *_get method takes (address, proxy). The proxy
 * argument holds a strong reference to the Java object for the length of the call, so the garbage
 * collector cannot reclaim the proxy, and with it possibly the native object, while native code
 * still reads the address.
 */
public class sessionJNI {
  /**
   * Returns the address of a newly created native struct as a long. That long is the only handle
   * Java holds to it. The address is later released through delete_LoginInfoExtension_T, so losing
   * the value leaves nothing to pass to that call.
   */
  public final static native long new_LoginInfoExtension_T();
  public final static native void delete_LoginInfoExtension_T(long jarg1);
  /**
   * Struct fields typed as strings cross as java.lang.String in both directions. The struct is
   * named by jarg1, and jarg1_ is its proxy. The same shape repeats for every text field of this
   * struct down to device_id_type.
   */
  public final static native void LoginInfoExtension_T_uid_set(long jarg1, LoginInfoExtension_T jarg1_, String jarg2);
  public final static native String LoginInfoExtension_T_uid_get(long jarg1, LoginInfoExtension_T jarg1_);
  public final static native void LoginInfoExtension_T_pc_code_set(long jarg1, LoginInfoExtension_T jarg1_, String jarg2);
  public final static native String LoginInfoExtension_T_pc_code_get(long jarg1, LoginInfoExtension_T jarg1_);
  public final static native void LoginInfoExtension_T_type_set(long jarg1, LoginInfoExtension_T jarg1_, String jarg2);
  public final static native String LoginInfoExtension_T_type_get(long jarg1, LoginInfoExtension_T jarg1_);
  public final static native void LoginInfoExtension_T_ptoken_set(long jarg1, LoginInfoExtension_T jarg1_, String jarg2);
  public final static native String LoginInfoExtension_T_ptoken_get(long jarg1, LoginInfoExtension_T jarg1_);
  public final static native void LoginInfoExtension_T_stoken_set(long jarg1, LoginInfoExtension_T jarg1_, String jarg2);
  public final static native String LoginInfoExtension_T_stoken_get(long jarg1, LoginInfoExtension_T jarg1_);
  public final static native void LoginInfoExtension_T_verify_info_set(long jarg1, LoginInfoExtension_T jarg1_, String jarg2);
  public final static native String LoginInfoExtension_T_verify_info_get(long jarg1, LoginInfoExtension_T jarg1_);
  public final static native void LoginInfoExtension_T_lidtype_set(long jarg1, LoginInfoExtension_T jarg1_, String jarg2);
  public final static native String LoginInfoExtension_T_lidtype_get(long jarg1, LoginInfoExtension_T jarg1_);
  public final static native void LoginInfoExtension_T_bduss_login_set(long jarg1, LoginInfoExtension_T jarg1_, String jarg2);
  public final static native String LoginInfoExtension_T_bduss_login_get(long jarg1, LoginInfoExtension_T jarg1_);
  public final static native void LoginInfoExtension_T_hiuss_set(long jarg1, LoginInfoExtension_T jarg1_, String jarg2);
  public final static native String LoginInfoExtension_T_hiuss_get(long jarg1, LoginInfoExtension_T jarg1_);
  public final static native void LoginInfoExtension_T_hitoken_set(long jarg1, LoginInfoExtension_T jarg1_, String jarg2);
  public final static native String LoginInfoExtension_T_hitoken_get(long jarg1, LoginInfoExtension_T jarg1_);
  public final static native void LoginInfoExtension_T_cache_ip_set(long jarg1, LoginInfoExtension_T jarg1_, String jarg2);
  public final static native String LoginInfoExtension_T_cache_ip_get(long jarg1, LoginInfoExtension_T jarg1_);
  /**
   * cache_port is one of only two int fields in this struct; the other is sign_hash. Both use the
   * same address-plus-proxy signature as the string fields, with an int value.
   */
  public final static native void LoginInfoExtension_T_cache_port_set(long jarg1, LoginInfoExtension_T jarg1_, int jarg2);
  public final static native int LoginInfoExtension_T_cache_port_get(long jarg1, LoginInfoExtension_T jarg1_);
  public final static native void LoginInfoExtension_T_is_dpass_set(long jarg1, LoginInfoExtension_T jarg1_, String jarg2);
  public final static native String LoginInfoExtension_T_is_dpass_get(long jarg1, LoginInfoExtension_T jarg1_);
  public final static native void LoginInfoExtension_T_device_id_set(long jarg1, LoginInfoExtension_T jarg1_, String jarg2);
  public final static native String LoginInfoExtension_T_device_id_get(long jarg1, LoginInfoExtension_T jarg1_);
  public final static native void LoginInfoExtension_T_device_id_type_set(long jarg1, LoginInfoExtension_T jarg1_, String jarg2);
  public final static native String LoginInfoExtension_T_device_id_type_get(long jarg1, LoginInfoExtension_T jarg1_);
  public final static native void LoginInfoExtension_T_sign_hash_set(long jarg1, LoginInfoExtension_T jarg1_, int jarg2);
  public final static native int LoginInfoExtension_T_sign_hash_get(long jarg1, LoginInfoExtension_T jarg1_);
  /**
   * riskparms is a nested struct, not a scalar. The setter takes the nested value as its own
   * address plus its own proxy. The getter returns only a long address, which the caller must wrap
   * itself; a result of 0 has no struct behind it.
   */
  public final static native void LoginInfoExtension_T_riskparms_set(long jarg1, LoginInfoExtension_T jarg1_, long jarg2, risk_params jarg2_);
  public final static native long LoginInfoExtension_T_riskparms_get(long jarg1, LoginInfoExtension_T jarg1_);
  /**
   * VerifyCode_T has four fields: v_url, v_code, v_time and v_period. All four are strings,
   * including the time and period values, so any numeric handling of them happens outside these
   * accessors.
   */
  public final static native long new_VerifyCode_T();
  public final static native void delete_VerifyCode_T(long jarg1);
  public final static native void VerifyCode_T_v_url_set(long jarg1, VerifyCode_T jarg1_, String jarg2);
  public final static native String VerifyCode_T_v_url_get(long jarg1, VerifyCode_T jarg1_);
  public final static native void VerifyCode_T_v_code_set(long jarg1, VerifyCode_T jarg1_, String jarg2);
  public final static native String VerifyCode_T_v_code_get(long jarg1, VerifyCode_T jarg1_);
  public final static native void VerifyCode_T_v_time_set(long jarg1, VerifyCode_T jarg1_, String jarg2);
  public final static native String VerifyCode_T_v_time_get(long jarg1, VerifyCode_T jarg1_);
  public final static native void VerifyCode_T_v_period_set(long jarg1, VerifyCode_T jarg1_, String jarg2);
  public final static native String VerifyCode_T_v_period_get(long jarg1, VerifyCode_T jarg1_);
  public final static native long new_DirectMessage_T();
  public final static native void delete_DirectMessage_T(long jarg1);
  /**
   * The length field ulen is a long and the payload buf is a raw byte[]. The two are set and read
   * through separate calls, so nothing in these declarations ties the array's size to ulen;
   * callers set each one on its own.
   */
  public final static native long DirectMessage_T_ulen_get(long jarg1, DirectMessage_T jarg1_);
  public final static native void DirectMessage_T_ulen_set(long jarg1, DirectMessage_T jarg1_, long jarg2);
  public final static native byte[] DirectMessage_T_buf_get(long jarg1, DirectMessage_T jarg1_);
  public final static native void DirectMessage_T_buf_set(long jarg1, DirectMessage_T jarg1_, byte[] jarg2);
  /**
   * LoginInfo_T holds string credentials and device fields, one boolean, and two nested structs.
   * The nested ones are ext, a LoginInfoExtension_T, and v_code, a VerifyCode_T, and both are
   * passed by address.
   */
  public final static native long new_LoginInfo_T();
  public final static native void delete_LoginInfo_T(long jarg1);
  public final static native void LoginInfo_T_account_set(long jarg1, LoginInfo_T jarg1_, String jarg2);
  public final static native String LoginInfo_T_account_get(long jarg1, LoginInfo_T jarg1_);
  public final static native void LoginInfo_T_password_set(long jarg1, LoginInfo_T jarg1_, String jarg2);
  public final static native String LoginInfo_T_password_get(long jarg1, LoginInfo_T jarg1_);
  /**
   * auto_login is the only boolean field among the structs here. JNI maps it straight to a Java
   * boolean, with no int conversion on this side.
   */
  public final static native void LoginInfo_T_auto_login_set(long jarg1, LoginInfo_T jarg1_, boolean jarg2);
  public final static native boolean LoginInfo_T_auto_login_get(long jarg1, LoginInfo_T jarg1_);
  /**
   * Like riskparms, these nested-struct accessors take or return a raw address. ext_get and
   * v_code_get hand back a long that still has to be wrapped in a LoginInfoExtension_T or
   * VerifyCode_T proxy before its fields can be read.
   */
  public final static native void LoginInfo_T_ext_set(long jarg1, LoginInfo_T jarg1_, long jarg2, LoginInfoExtension_T jarg2_);
  public final static native long LoginInfo_T_ext_get(long jarg1, LoginInfo_T jarg1_);
  public final static native void LoginInfo_T_v_code_set(long jarg1, LoginInfo_T jarg1_, long jarg2, VerifyCode_T jarg2_);
  public final static native long LoginInfo_T_v_code_get(long jarg1, LoginInfo_T jarg1_);
  public final static native void LoginInfo_T_bind_device_id_set(long jarg1, LoginInfo_T jarg1_, String jarg2);
  public final static native String LoginInfo_T_bind_device_id_get(long jarg1, LoginInfo_T jarg1_);
  public final static native void LoginInfo_T_appid_set(long jarg1, LoginInfo_T jarg1_, String jarg2);
  public final static native String LoginInfo_T_appid_get(long jarg1, LoginInfo_T jarg1_);
  public final static native void LoginInfo_T_newUserName_set(long jarg1, LoginInfo_T jarg1_, String jarg2);
  public final static native String LoginInfo_T_newUserName_get(long jarg1, LoginInfo_T jarg1_);
  public final static native void LoginInfo_T_device_set(long jarg1, LoginInfo_T jarg1_, String jarg2);
  public final static native String LoginInfo_T_device_get(long jarg1, LoginInfo_T jarg1_);
  public final static native void LoginInfo_T_backup_ip_set(long jarg1, LoginInfo_T jarg1_, String jarg2);
  public final static native String LoginInfo_T_backup_ip_get(long jarg1, LoginInfo_T jarg1_);
  /**
   * LoginAckExtension_T mixes string fields with four int fields (cache_port, keep_alive,
   * echo_time, sign_time) and a session id. The session id is stored as a byte array beside a
   * separate int length.
   */
  public final static native long new_LoginAckExtension_T();
  public final static native void delete_LoginAckExtension_T(long jarg1);
  public final static native void LoginAckExtension_T_ptoken_set(long jarg1, LoginAckExtension_T jarg1_, String jarg2);
  public final static native String LoginAckExtension_T_ptoken_get(long jarg1, LoginAckExtension_T jarg1_);
  public final static native void LoginAckExtension_T_stoken_set(long jarg1, LoginAckExtension_T jarg1_, String jarg2);
  public final static native String LoginAckExtension_T_stoken_get(long jarg1, LoginAckExtension_T jarg1_);
  public final static native void LoginAckExtension_T_lidtype_set(long jarg1, LoginAckExtension_T jarg1_, String jarg2);
  public final static native String LoginAckExtension_T_lidtype_get(long jarg1, LoginAckExtension_T jarg1_);
  public final static native void LoginAckExtension_T_bduss_login_set(long jarg1, LoginAckExtension_T jarg1_, String jarg2);
  public final static native String LoginAckExtension_T_bduss_login_get(long jarg1, LoginAckExtension_T jarg1_);
  public final static native void LoginAckExtension_T_account_set(long jarg1, LoginAckExtension_T jarg1_, String jarg2);
  public final static native String LoginAckExtension_T_account_get(long jarg1, LoginAckExtension_T jarg1_);
  public final static native void LoginAckExtension_T_acc_token_set(long jarg1, LoginAckExtension_T jarg1_, String jarg2);
  public final static native String LoginAckExtension_T_acc_token_get(long jarg1, LoginAckExtension_T jarg1_);
  public final static native void LoginAckExtension_T_hi_uss_set(long jarg1, LoginAckExtension_T jarg1_, String jarg2);
  public final static native String LoginAckExtension_T_hi_uss_get(long jarg1, LoginAckExtension_T jarg1_);
  public final static native void LoginAckExtension_T_cache_ip_set(long jarg1, LoginAckExtension_T jarg1_, String jarg2);
  public final static native String LoginAckExtension_T_cache_ip_get(long jarg1, LoginAckExtension_T jarg1_);
  public final static native void LoginAckExtension_T_cache_port_set(long jarg1, LoginAckExtension_T jarg1_, int jarg2);
  public final static native int LoginAckExtension_T_cache_port_get(long jarg1, LoginAckExtension_T jarg1_);
  public final static native void LoginAckExtension_T_hint_url_set(long jarg1, LoginAckExtension_T jarg1_, String jarg2);
  public final static native String LoginAckExtension_T_hint_url_get(long jarg1, LoginAckExtension_T jarg1_);
  public final static native void LoginAckExtension_T_hint_fail_set(long jarg1, LoginAckExtension_T jarg1_, String jarg2);
  public final static native String LoginAckExtension_T_hint_fail_get(long jarg1, LoginAckExtension_T jarg1_);
  public final static native void LoginAckExtension_T_keep_alive_set(long jarg1, LoginAckExtension_T jarg1_, int jarg2);
  public final static native int LoginAckExtension_T_keep_alive_get(long jarg1, LoginAckExtension_T jarg1_);
  public final static native void LoginAckExtension_T_echo_time_set(long jarg1, LoginAckExtension_T jarg1_, int jarg2);
  public final static native int LoginAckExtension_T_echo_time_get(long jarg1, LoginAckExtension_T jarg1_);
  public final static native void LoginAckExtension_T_sign_time_set(long jarg1, LoginAckExtension_T jarg1_, int jarg2);
  public final static native int LoginAckExtension_T_sign_time_get(long jarg1, LoginAckExtension_T jarg1_);
  /**
   * sessionid and sessionidlength are separate fields with separate setters. Writing one does not
   * change the other through these declarations, so a caller that replaces the byte array decides
   * on its own whether the length field still matches.
   */
  public final static native void LoginAckExtension_T_sessionid_set(long jarg1, LoginAckExtension_T jarg1_, byte[] jarg2);
  public final static native byte[] LoginAckExtension_T_sessionid_get(long jarg1, LoginAckExtension_T jarg1_);
  public final static native void LoginAckExtension_T_sessionidlength_set(long jarg1, LoginAckExtension_T jarg1_, int jarg2);
  public final static native int LoginAckExtension_T_sessionidlength_get(long jarg1, LoginAckExtension_T jarg1_);
  /**
   * KickoutNotify_T pairs one long field, logid, with four string fields: reason, method,
   * from_plat and clear_acc.
   */
  public final static native long new_KickoutNotify_T();
  public final static native void delete_KickoutNotify_T(long jarg1);
  public final static native void KickoutNotify_T_logid_set(long jarg1, KickoutNotify_T jarg1_, long jarg2);
  public final static native long KickoutNotify_T_logid_get(long jarg1, KickoutNotify_T jarg1_);
  public final static native void KickoutNotify_T_reason_set(long jarg1, KickoutNotify_T jarg1_, String jarg2);
  public final static native String KickoutNotify_T_reason_get(long jarg1, KickoutNotify_T jarg1_);
  public final static native void KickoutNotify_T_method_set(long jarg1, KickoutNotify_T jarg1_, String jarg2);
  public final static native String KickoutNotify_T_method_get(long jarg1, KickoutNotify_T jarg1_);
  public final static native void KickoutNotify_T_from_plat_set(long jarg1, KickoutNotify_T jarg1_, String jarg2);
  public final static native String KickoutNotify_T_from_plat_get(long jarg1, KickoutNotify_T jarg1_);
  public final static native void KickoutNotify_T_clear_acc_set(long jarg1, KickoutNotify_T jarg1_, String jarg2);
  public final static native String KickoutNotify_T_clear_acc_get(long jarg1, KickoutNotify_T jarg1_);
  /**
   * LoginResult_T is the largest result struct. It holds long-typed codes and counters, one int
   * port, string fields, the byte-array s4seed, and three nested structs passed by address: v_code
   * (VerifyCode_T), ext (LoginAckExtension_T) and kickoutnotify (KickoutNotify_T).
   */
  public final static native long new_LoginResult_T();
  public final static native void delete_LoginResult_T(long jarg1);
  public final static native void LoginResult_T_logid_set(long jarg1, LoginResult_T jarg1_, long jarg2);
  public final static native long LoginResult_T_logid_get(long jarg1, LoginResult_T jarg1_);
  public final static native void LoginResult_T_ack_code_set(long jarg1, LoginResult_T jarg1_, long jarg2);
  public final static native long LoginResult_T_ack_code_get(long jarg1, LoginResult_T jarg1_);
  public final static native void LoginResult_T_v_code_set(long jarg1, LoginResult_T jarg1_, long jarg2, VerifyCode_T jarg2_);
  public final static native long LoginResult_T_v_code_get(long jarg1, LoginResult_T jarg1_);
  public final static native void LoginResult_T_port_set(long jarg1, LoginResult_T jarg1_, int jarg2);
  public final static native int LoginResult_T_port_get(long jarg1, LoginResult_T jarg1_);
  public final static native void LoginResult_T_ext_set(long jarg1, LoginResult_T jarg1_, long jarg2, LoginAckExtension_T jarg2_);
  public final static native long LoginResult_T_ext_get(long jarg1, LoginResult_T jarg1_);
  public final static native void LoginResult_T_domain_set(long jarg1, LoginResult_T jarg1_, String jarg2);
  public final static native String LoginResult_T_domain_get(long jarg1, LoginResult_T jarg1_);
  public final static native void LoginResult_T_imid_set(long jarg1, LoginResult_T jarg1_, String jarg2);
  public final static native String LoginResult_T_imid_get(long jarg1, LoginResult_T jarg1_);
  /**
   * s4seed crosses as a byte[] with no length field of its own in this struct, unlike sessionid in
   * LoginAckExtension_T, so its array length is the only size a Java caller sees.
   */
  public final static native void LoginResult_T_s4seed_set(long jarg1, LoginResult_T jarg1_, byte[] jarg2);
  public final static native byte[] LoginResult_T_s4seed_get(long jarg1, LoginResult_T jarg1_);
  public final static native void LoginResult_T_first_use_set(long jarg1, LoginResult_T jarg1_, long jarg2);
  public final static native long LoginResult_T_first_use_get(long jarg1, LoginResult_T jarg1_);
  public final static native void LoginResult_T_visible_ip_set(long jarg1, LoginResult_T jarg1_, long jarg2);
  public final static native long LoginResult_T_visible_ip_get(long jarg1, LoginResult_T jarg1_);
  public final static native void LoginResult_T_baiduer_set(long jarg1, LoginResult_T jarg1_, long jarg2);
  public final static native long LoginResult_T_baiduer_get(long jarg1, LoginResult_T jarg1_);
  public final static native void LoginResult_T_baiduer_info_set(long jarg1, LoginResult_T jarg1_, long jarg2);
  public final static native long LoginResult_T_baiduer_info_get(long jarg1, LoginResult_T jarg1_);
  public final static native void LoginResult_T_server_time_set(long jarg1, LoginResult_T jarg1_, String jarg2);
  public final static native String LoginResult_T_server_time_get(long jarg1, LoginResult_T jarg1_);
  public final static native void LoginResult_T_redirect_times_set(long jarg1, LoginResult_T jarg1_, long jarg2);
  public final static native long LoginResult_T_redirect_times_get(long jarg1, LoginResult_T jarg1_);
  /**
   * This getter returns a long address like the other nested fields. A caller must test it for 0
   * before wrapping it in a KickoutNotify_T.
   */
  public final static native void LoginResult_T_kickoutnotify_set(long jarg1, LoginResult_T jarg1_, long jarg2, KickoutNotify_T jarg2_);
  public final static native long LoginResult_T_kickoutnotify_get(long jarg1, LoginResult_T jarg1_);
  /**
   * The session interface methods all start with the session's address and its IHiCoreSession
   * proxy. Callback parameters such as IEvtCallback are passed as their own address-plus-proxy
   * pair, so the callback must already have a native address when it is registered.
   */
  public final static native void IHiCoreSession_set_notify_callback(long jarg1, IHiCoreSession jarg1_, long jarg2, IEvtCallback jarg2_);
  public final static native boolean IHiCoreSession_initSession(long jarg1, IHiCoreSession jarg1_);
  public final static native boolean IHiCoreSession_deinitSession(long jarg1, IHiCoreSession jarg1_);
  /**
   * login takes two struct-like arguments: the LoginInfo_T to send and the ILoginCallback to
   * notify. Each comes as an address followed by its proxy. The boolean result is returned to the
   * caller unchanged.
   */
  public final static native boolean IHiCoreSession_login(long jarg1, IHiCoreSession jarg1_, long jarg2, LoginInfo_T jarg2_, long jarg3, ILoginCallback jarg3_);
  public final static native boolean IHiCoreSession_login2X(long jarg1, IHiCoreSession jarg1_, byte[] jarg2, int jarg3);
  /**
   * Overloads are split by suffix. The __SWIG_0 form takes one more trailing long than the
   * __SWIG_1 form, so each overload has its own distinct native symbol. The same pattern holds for
   * postMessage, postMessageWithType and postBatchMessage.
   */
  public final static native boolean IHiCoreSession_loginToPublicAccount__SWIG_0(long jarg1, IHiCoreSession jarg1_, byte[] jarg2, int jarg3, long jarg4);
  public final static native boolean IHiCoreSession_loginToPublicAccount__SWIG_1(long jarg1, IHiCoreSession jarg1_, byte[] jarg2, int jarg3);
  public final static native boolean IHiCoreSession_logout(long jarg1, IHiCoreSession jarg1_);
  public final static native boolean IHiCoreSession_cancelLogin(long jarg1, IHiCoreSession jarg1_);
  public final static native boolean IHiCoreSession_goOffline(long jarg1, IHiCoreSession jarg1_);
  /**
   * The message to post is a DirectMessage_T given by address and proxy. The trailing long of the
   * __SWIG_0 form is the only difference from __SWIG_1.
   */
  public final static native boolean IHiCoreSession_postMessage__SWIG_0(long jarg1, IHiCoreSession jarg1_, long jarg2, DirectMessage_T jarg2_, long jarg3);
  public final static native boolean IHiCoreSession_postMessage__SWIG_1(long jarg1, IHiCoreSession jarg1_, long jarg2, DirectMessage_T jarg2_);
  public final static native boolean IHiCoreSession_postMessageWithType__SWIG_0(long jarg1, IHiCoreSession jarg1_, long jarg2, DirectMessage_T jarg2_, int jarg3, long jarg4);
  public final static native boolean IHiCoreSession_postMessageWithType__SWIG_1(long jarg1, IHiCoreSession jarg1_, long jarg2, DirectMessage_T jarg2_, int jarg3);
  public final static native boolean IHiCoreSession_postBatchMessage__SWIG_0(long jarg1, IHiCoreSession jarg1_, byte[] jarg2, int jarg3, long jarg4);
  public final static native boolean IHiCoreSession_postBatchMessage__SWIG_1(long jarg1, IHiCoreSession jarg1_, byte[] jarg2, int jarg3);
  public final static native void IHiCoreSession_sendKeepAlive(long jarg1, IHiCoreSession jarg1_);
  /**
   * seq and next_logid take no arguments beyond the session and return a long straight from native
   * code. Nothing on the Java side caches or increments these values.
   */
  public final static native long IHiCoreSession_seq(long jarg1, IHiCoreSession jarg1_);
  public final static native long IHiCoreSession_next_logid(long jarg1, IHiCoreSession jarg1_);
  public final static native long IHiCoreSession_relocate_ip(long jarg1, IHiCoreSession jarg1_, String jarg2);
  public final static native void IHiCoreSession_dnsLookup(long jarg1, IHiCoreSession jarg1_, String jarg2, int jarg3, int jarg4);
  public final static native void IHiCoreSession_forcesendfail(long jarg1, IHiCoreSession jarg1_);
  /**
   * encryptData and decryptData each take two byte arrays, each followed by int arguments, and
   * return an int. The arrays are the only parameters through which native code can pass bytes
   * back, because ints are passed by value.
   */
  public final static native int IHiCoreSession_encryptData(long jarg1, IHiCoreSession jarg1_, byte[] jarg2, int jarg3, int jarg4, byte[] jarg5, int jarg6);
  public final static native int IHiCoreSession_decryptData(long jarg1, IHiCoreSession jarg1_, byte[] jarg2, int jarg3, int jarg4, byte[] jarg5, int jarg6);
  public final static native void IHiCoreSession_networkChanged(long jarg1, IHiCoreSession jarg1_, int jarg2);
  /**
   * These three status getters return native state as a Java String. Any structure inside that
   * string is left to the caller to parse.
   */
  public final static native String IHiCoreSession_get_ips_stat(long jarg1, IHiCoreSession jarg1_);
  public final static native String IHiCoreSession_get_connection_stat(long jarg1, IHiCoreSession jarg1_);
  public final static native String IHiCoreSession_get_LastSuccessConnectInfo(long jarg1, IHiCoreSession jarg1_);
  public final static native void IHiCoreSession_setIpV6Enable(long jarg1, IHiCoreSession jarg1_, boolean jarg2);
  public final static native void IHiCoreSession_dumpSelf(long jarg1, IHiCoreSession jarg1_);
  /**
   * set_state_callback registers an ILoginCallback by address and proxy, the same way login does,
   * but outside any single login call.
   */
  public final static native void IHiCoreSession_set_state_callback(long jarg1, IHiCoreSession jarg1_, long jarg2, ILoginCallback jarg2_);
  /**
   * HiCoreSession repeats the IHiCoreSession method list one for one and in the same order, with
   * its own proxy type in the second slot. It also has its own new_ and delete_ pair.
   */
  public final static native long new_HiCoreSession();
  public final static native void delete_HiCoreSession(long jarg1);
  public final static native void HiCoreSession_set_notify_callback(long jarg1, HiCoreSession jarg1_, long jarg2, IEvtCallback jarg2_);
  public final static native boolean HiCoreSession_initSession(long jarg1, HiCoreSession jarg1_);
  public final static native boolean HiCoreSession_deinitSession(long jarg1, HiCoreSession jarg1_);
  public final static native boolean HiCoreSession_login(long jarg1, HiCoreSession jarg1_, long jarg2, LoginInfo_T jarg2_, long jarg3, ILoginCallback jarg3_);
  public final static native boolean HiCoreSession_login2X(long jarg1, HiCoreSession jarg1_, byte[] jarg2, int jarg3);
  public final static native boolean HiCoreSession_loginToPublicAccount__SWIG_0(long jarg1, HiCoreSession jarg1_, byte[] jarg2, int jarg3, long jarg4);
  public final static native boolean HiCoreSession_loginToPublicAccount__SWIG_1(long jarg1, HiCoreSession jarg1_, byte[] jarg2, int jarg3);
  public final static native boolean HiCoreSession_logout(long jarg1, HiCoreSession jarg1_);
  public final static native boolean HiCoreSession_cancelLogin(long jarg1, HiCoreSession jarg1_);
  public final static native boolean HiCoreSession_goOffline(long jarg1, HiCoreSession jarg1_);
  public final static native boolean HiCoreSession_postMessage__SWIG_0(long jarg1, HiCoreSession jarg1_, long jarg2, DirectMessage_T jarg2_, long jarg3);
  public final static native boolean HiCoreSession_postMessage__SWIG_1(long jarg1, HiCoreSession jarg1_, long jarg2, DirectMessage_T jarg2_);
  public final static native boolean HiCoreSession_postMessageWithType__SWIG_0(long jarg1, HiCoreSession jarg1_, long jarg2, DirectMessage_T jarg2_, int jarg3, long jarg4);
  public final static native boolean HiCoreSession_postMessageWithType__SWIG_1(long jarg1, HiCoreSession jarg1_, long jarg2, DirectMessage_T jarg2_, int jarg3);
  public final static native boolean HiCoreSession_postBatchMessage__SWIG_0(long jarg1, HiCoreSession jarg1_, byte[] jarg2, int jarg3, long jarg4);
  public final static native boolean HiCoreSession_postBatchMessage__SWIG_1(long jarg1, HiCoreSession jarg1_, byte[] jarg2, int jarg3);
  public final static native void HiCoreSession_sendKeepAlive(long jarg1, HiCoreSession jarg1_);
  public final static native long HiCoreSession_seq(long jarg1, HiCoreSession jarg1_);
  public final static native long HiCoreSession_next_logid(long jarg1, HiCoreSession jarg1_);
  public final static native long HiCoreSession_relocate_ip(long jarg1, HiCoreSession jarg1_, String jarg2);
  public final static native void HiCoreSession_dnsLookup(long jarg1, HiCoreSession jarg1_, String jarg2, int jarg3, int jarg4);
  public final static native void HiCoreSession_forcesendfail(long jarg1, HiCoreSession jarg1_);
  public final static native int HiCoreSession_encryptData(long jarg1, HiCoreSession jarg1_, byte[] jarg2, int jarg3, int jarg4, byte[] jarg5, int jarg6);
  public final static native int HiCoreSession_decryptData(long jarg1, HiCoreSession jarg1_, byte[] jarg2, int jarg3, int jarg4, byte[] jarg5, int jarg6);
  public final static native void HiCoreSession_networkChanged(long jarg1, HiCoreSession jarg1_, int jarg2);
  public final static native String HiCoreSession_get_ips_stat(long jarg1, HiCoreSession jarg1_);
  public final static native String HiCoreSession_get_connection_stat(long jarg1, HiCoreSession jarg1_);
  public final static native String HiCoreSession_get_LastSuccessConnectInfo(long jarg1, HiCoreSession jarg1_);
  public final static native void HiCoreSession_setIpV6Enable(long jarg1, HiCoreSession jarg1_, boolean jarg2);
  public final static native void HiCoreSession_dumpSelf(long jarg1, HiCoreSession jarg1_);
  public final static native void HiCoreSession_set_state_callback(long jarg1, HiCoreSession jarg1_, long jarg2, ILoginCallback jarg2_);
  /**
   * Converts a HiCoreSession address into the address of its IHiCoreSession base, for passing a
   * concrete session where the interface type is expected. The input and output addresses can
   * differ under C++ inheritance, so the raw long must not be reused without this conversion.
   */
  public final static native long HiCoreSession_SWIGUpcast(long jarg1);
  /**
   * No new_IHiCoreSession is declared here. Interface session objects therefore come from
   * elsewhere, for example the address that HiCoreEnv_createSession returns, and are only freed
   * through this call.
   */
  public final static native void delete_IHiCoreSession(long jarg1);
  /**
   * IHiCoreCallback has only this constructor and delete_IHiCoreCallback further down; no fields
   * or methods are declared for it.
   */
  public final static native long new_IHiCoreCallback();
  /**
   * IEvtCallback is a director type: Java subclasses implement its methods, and native code
   * reaches them through the SwigDirector_IEvtCallback_* upcalls below. It has a new/delete pair,
   * an upcast to its base address, and ownership and connect hooks.
   */
  public final static native long new_IEvtCallback();
  public final static native long IEvtCallback_SWIGUpcast(long jarg1);
  public final static native void delete_IEvtCallback(long jarg1);
  /**
   * change_ownership moves responsibility for freeing the native object between the Java side and
   * the native side. The take_or_release flag selects the direction.
   */
  public final static native void IEvtCallback_change_ownership(IEvtCallback obj, long cptr, boolean take_or_release);
  /**
   * director_connect binds the Java object obj to the native object at cptr, so native virtual
   * calls on that object reach the Java overrides. mem_own says whether Java owns the native
   * memory. weak_global says whether the native side keeps only a weak reference to obj, in which
   * case obj must stay reachable from Java or callbacks can find it gone.
   */
  public final static native void IEvtCallback_director_connect(IEvtCallback obj, long cptr, boolean mem_own, boolean weak_global);
  /**
   * These calls go from Java into the native notify, onError, onDnsLookup, onRiskInfoRequired and
   * onApnInfo. They carry the same data as the matching SwigDirector_ upcalls, but in the
   * Java-to-native direction.
   */
  public final static native void IEvtCallback_notify(long jarg1, IEvtCallback jarg1_, byte[] jarg2, int jarg3, long jarg4);
  public final static native void IEvtCallback_onError(long jarg1, IEvtCallback jarg1_, long jarg2, int jarg3, byte[] jarg4, int jarg5);
  public final static native void IEvtCallback_onDnsLookup(long jarg1, IEvtCallback jarg1_, byte[] jarg2, int jarg3, int jarg4);
  public final static native void IEvtCallback_onRiskInfoRequired(long jarg1, IEvtCallback jarg1_, long jarg2, risk_params jarg2_);
  /**
   * onApnInfo is the only IEvtCallback member that returns a value, a String handed back across
   * the boundary.
   */
  public final static native String IEvtCallback_onApnInfo(long jarg1, IEvtCallback jarg1_);
  /**
   * ILoginCallback follows the director pattern of IEvtCallback. Its notify has two overloads:
   * __SWIG_0 carries a LoginResult_T by address and proxy, and __SWIG_1 carries only the int state
   * and long code.
   */
  public final static native long new_ILoginCallback();
  public final static native void delete_ILoginCallback(long jarg1);
  public final static native long ILoginCallback_SWIGUpcast(long jarg1);
  public final static native void ILoginCallback_change_ownership(ILoginCallback obj, long cptr, boolean take_or_release);
  public final static native void ILoginCallback_director_connect(ILoginCallback obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void ILoginCallback_notify__SWIG_0(long jarg1, ILoginCallback jarg1_, int jarg2, long jarg3, long jarg4, LoginResult_T jarg4_);
  public final static native void ILoginCallback_notify__SWIG_1(long jarg1, ILoginCallback jarg1_, int jarg2, long jarg3);
  /**
   * IHiCoreNetDetectCallback has one reported value, a String passed to reportNetStatus. It is
   * registered globally through setNetDetectCallback rather than on a session.
   */
  public final static native long new_IHiCoreNetDetectCallback();
  public final static native void delete_IHiCoreNetDetectCallback(long jarg1);
  public final static native long IHiCoreNetDetectCallback_SWIGUpcast(long jarg1);
  public final static native void IHiCoreNetDetectCallback_change_ownership(IHiCoreNetDetectCallback obj, long cptr, boolean take_or_release);
  public final static native void IHiCoreNetDetectCallback_director_connect(IHiCoreNetDetectCallback obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void IHiCoreNetDetectCallback_reportNetStatus(long jarg1, IHiCoreNetDetectCallback jarg1_, String jarg2);
  /**
   * ILogCallback has change_ownership and director_connect but, unlike the other three director
   * callbacks, no SWIGUpcast entry. Its address is therefore passed as is wherever it is accepted.
   */
  public final static native long new_ILogCallback();
  public final static native void delete_ILogCallback(long jarg1);
  public final static native void ILogCallback_change_ownership(ILogCallback obj, long cptr, boolean take_or_release);
  public final static native void ILogCallback_director_connect(ILogCallback obj, long cptr, boolean mem_own, boolean weak_global);
  /**
   * The four log levels d, w, e and i share one shape, a byte array plus an int, so text arrives
   * as bytes. Decoding it to characters is left to the Java implementation.
   */
  public final static native void ILogCallback_d(long jarg1, ILogCallback jarg1_, byte[] jarg2, int jarg3);
  public final static native void ILogCallback_w(long jarg1, ILogCallback jarg1_, byte[] jarg2, int jarg3);
  public final static native void ILogCallback_e(long jarg1, ILogCallback jarg1_, byte[] jarg2, int jarg3);
  public final static native void ILogCallback_i(long jarg1, ILogCallback jarg1_, byte[] jarg2, int jarg3);
  /**
   * HiCoreEnv owns session creation. initEnv takes a String and returns a boolean, createSession
   * returns a session address as a long, and destroySession takes that session back as an address
   * plus proxy. A session address should therefore not outlive the environment call that destroys
   * it.
   */
  public final static native long new_HiCoreEnv();
  public final static native void delete_HiCoreEnv(long jarg1);
  public final static native boolean HiCoreEnv_initEnv(long jarg1, HiCoreEnv jarg1_, String jarg2);
  public final static native boolean HiCoreEnv_deinitEnv(long jarg1, HiCoreEnv jarg1_);
  public final static native long HiCoreEnv_createSession(long jarg1, HiCoreEnv jarg1_, String jarg2);
  public final static native void HiCoreEnv_destroySession(long jarg1, HiCoreEnv jarg1_, long jarg2, HiCoreSession jarg2_);
  /**
   * netDetect, setNetDetectCallback and hicoreChangeLogLevel are free functions with no
   * environment or session address. Whatever they change is process-wide on the native side rather
   * than tied to one HiCoreEnv.
   */
  public final static native void netDetect(String jarg1);
  public final static native void setNetDetectCallback(long jarg1, IHiCoreNetDetectCallback jarg1_);
  public final static native void HiCoreEnv_set_log_callback(long jarg1, HiCoreEnv jarg1_, long jarg2, ILogCallback jarg2_);
  /**
   * Log level can be set two ways: this free function, or HiCoreEnv_changeLogLevel on a specific
   * environment. Both take a single int.
   */
  public final static native void hicoreChangeLogLevel(int jarg1);
  public final static native void HiCoreEnv_enableLog(long jarg1, HiCoreEnv jarg1_, int jarg2);
  /**
   * openLogFile has two overloads. __SWIG_0 takes a path string plus an int, and __SWIG_1 takes
   * the path alone. Each returns a boolean that reaches the caller unchanged.
   */
  public final static native boolean HiCoreEnv_openLogFile__SWIG_0(long jarg1, HiCoreEnv jarg1_, String jarg2, int jarg3);
  public final static native boolean HiCoreEnv_openLogFile__SWIG_1(long jarg1, HiCoreEnv jarg1_, String jarg2);
  public final static native void HiCoreEnv_closeLogFile(long jarg1, HiCoreEnv jarg1_);
  public final static native void HiCoreEnv_changeLogLevel(long jarg1, HiCoreEnv jarg1_, int jarg2);
  public final static native void delete_IHiCoreCallback(long jarg1);
  /**
   * These free functions work on byte arrays with int arguments and return an int, with no session
   * or environment handle. Any state they use is not tied to a HiCoreSession.
   */
  public final static native int GlobaldecryptData(byte[] jarg1, int jarg2, int jarg3, byte[] jarg4);
  public final static native int aesDecrypt(byte[] jarg1, int jarg2, byte[] jarg3, int jarg4);
  public final static native int aesEncrypt(byte[] jarg1, int jarg2, byte[] jarg3, int jarg4);
  public final static native int commonAesDecrypt(byte[] jarg1, int jarg2, byte[] jarg3, int jarg4);
  public final static native int commonAesEncrypt(byte[] jarg1, int jarg2, byte[] jarg3, int jarg4);
  /**
   * decryptUserKey takes two byte arrays and one int. Its int result and the second array are the
   * only ways a result can come back to Java.
   */
  public final static native int decryptUserKey(byte[] jarg1, int jarg2, byte[] jarg3);
  /**
   * Java passes primitives by value, and String and BigInteger are immutable. The long[], byte[]
   * and int[] parameters are therefore the only routes by which these functions can return data
   * beyond their boolean result.
   */
  public final static native boolean get_user_id_jni(String jarg1, int jarg2, long[] jarg3);
  public final static native boolean get_user_code_jni(BigInteger jarg1, byte[] jarg2, int[] jarg3);
  /**
   * preHiBoxLogin takes three strings, an int and a byte array with a trailing int, and returns an
   * int status directly.
   */
  public final static native int preHiBoxLogin(String jarg1, int jarg2, String jarg3, String jarg4, byte[] jarg5, int jarg6);
  /**
   * The pinyin and query helpers take code points and results as int[] and byte[] arrays. Those
   * arrays are the only parameters native code could fill for the caller; the int return comes
   * back unchanged.
   */
  public final static native int match_UniChr_BypinyinChar_jni(int[] jarg1, int[] jarg2, byte[] jarg3, byte[] jarg4, int[] jarg5, int jarg6, int jarg7);
  public final static native int convert_hanzi_to_pystring_jni(int[] jarg1, int jarg2, byte[] jarg3, String jarg4);
  public final static native int get_query_analysis_cnt_jni(int[] jarg1, int jarg2);
  /**
   * risk_params has fourteen fields, ip through os_version, and every one is a string, including
   * sizes and versions. Numeric formatting of those values is up to whoever fills the struct.
   */
  public final static native long new_risk_params();
  public final static native void delete_risk_params(long jarg1);
  public final static native void risk_params_ip_set(long jarg1, risk_params jarg1_, String jarg2);
  public final static native String risk_params_ip_get(long jarg1, risk_params jarg1_);
  public final static native void risk_params_sdk_version_set(long jarg1, risk_params jarg1_, String jarg2);
  public final static native String risk_params_sdk_version_get(long jarg1, risk_params jarg1_);
  public final static native void risk_params_app_version_set(long jarg1, risk_params jarg1_, String jarg2);
  public final static native String risk_params_app_version_get(long jarg1, risk_params jarg1_);
  public final static native void risk_params_imei_set(long jarg1, risk_params jarg1_, String jarg2);
  public final static native String risk_params_imei_get(long jarg1, risk_params jarg1_);
  public final static native void risk_params_mac_set(long jarg1, risk_params jarg1_, String jarg2);
  public final static native String risk_params_mac_get(long jarg1, risk_params jarg1_);
  public final static native void risk_params_device_sn_set(long jarg1, risk_params jarg1_, String jarg2);
  public final static native String risk_params_device_sn_get(long jarg1, risk_params jarg1_);
  public final static native void risk_params_mem_size_set(long jarg1, risk_params jarg1_, String jarg2);
  public final static native String risk_params_mem_size_get(long jarg1, risk_params jarg1_);
  public final static native void risk_params_storage_set(long jarg1, risk_params jarg1_, String jarg2);
  public final static native String risk_params_storage_get(long jarg1, risk_params jarg1_);
  public final static native void risk_params_file_system_set(long jarg1, risk_params jarg1_, String jarg2);
  public final static native String risk_params_file_system_get(long jarg1, risk_params jarg1_);
  public final static native void risk_params_disk_size_set(long jarg1, risk_params jarg1_, String jarg2);
  public final static native String risk_params_disk_size_get(long jarg1, risk_params jarg1_);
  public final static native void risk_params_wifi_set(long jarg1, risk_params jarg1_, String jarg2);
  public final static native String risk_params_wifi_get(long jarg1, risk_params jarg1_);
  public final static native void risk_params_model_set(long jarg1, risk_params jarg1_, String jarg2);
  public final static native String risk_params_model_get(long jarg1, risk_params jarg1_);
  public final static native void risk_params_cpu_set(long jarg1, risk_params jarg1_, String jarg2);
  public final static native String risk_params_cpu_get(long jarg1, risk_params jarg1_);
  public final static native void risk_params_os_version_set(long jarg1, risk_params jarg1_, String jarg2);
  public final static native String risk_params_os_version_get(long jarg1, risk_params jarg1_);

  // Upcalls from the native layer into the Java director objects.
  public static void SwigDirector_IEvtCallback_notify(IEvtCallback jself, byte[] buf, int len, long logid) {
    // jself is the Java object linked to the native callback through director_connect. Arguments
    // pass through unchanged, so buf and len arrive exactly as native code supplied them.
    jself.notify(buf, len, logid);
  }
  /**
   * Forwards the long code, the int type and the byte buffer with its length to the Java onError
   * override in the same order.
   */
  public static void SwigDirector_IEvtCallback_onError(IEvtCallback jself, long code, int type, byte[] buf, int len) {
    jself.onError(code, type, buf, len);
  }
  /**
   * Forwards the DNS result bytes, their length and the int type unchanged to the Java onDnsLookup
   * override.
   */
  public static void SwigDirector_IEvtCallback_onDnsLookup(IEvtCallback jself, byte[] buf, int len, int type) {
    jself.onDnsLookup(buf, len, type);
  }
  public static void SwigDirector_IEvtCallback_onRiskInfoRequired(IEvtCallback jself, long params) {
    // A native address of 0 becomes null, so the Java override must handle a null risk_params. Any
    // other address is wrapped with false as the second constructor argument, which under the SWIG
    // proxy convention marks the struct as not owned by the wrapper. The override should not keep
    // the wrapper past the call.
    jself.onRiskInfoRequired((params == 0) ? null : new risk_params(params, false));
  }
  public static String SwigDirector_IEvtCallback_onApnInfo(IEvtCallback jself) {
    // The String returned by the Java override becomes the native result of onApnInfo. A null
    // return reaches native code as well.
    return jself.onApnInfo();
  }
  public static void SwigDirector_ILoginCallback_notify__SWIG_0(ILoginCallback jself, int state, long code, long result) {
    // The int state from native code is turned into a LoginState_T before the override sees it, so
    // Java code deals only with enum values.
    LoginState_T loginState = LoginState_T.swigToEnum(state);
    // The result address is handled like risk_params: 0 gives null, and any other value gets a
    // non-owning LoginResult_T wrapper. Overrides must allow a null result even in the overload
    // that carries one.
    jself.notify(loginState, code, (result == 0) ? null : new LoginResult_T(result, false));
  }
  public static void SwigDirector_ILoginCallback_notify__SWIG_1(ILoginCallback jself, int state, long code) {
    // The overload without a result converts the state the same way and passes the long code
    // unchanged.
    jself.notify(LoginState_T.swigToEnum(state), code);
  }
  public static void SwigDirector_IHiCoreNetDetectCallback_reportNetStatus(IHiCoreNetDetectCallback jself, String status) {
    // Forwards the status string unchanged to the Java reportNetStatus override.
    jself.reportNetStatus(status);
  }
  public static void SwigDirector_ILogCallback_d(ILogCallback jself, byte[] buf, int len) {
    // Each log-level upcall forwards the raw byte buffer and its length unchanged. d, w, e and i
    // differ only in which Java method they call.
    jself.d(buf, len);
  }
  public static void SwigDirector_ILogCallback_w(ILogCallback jself, byte[] buf, int len) {
    jself.w(buf, len);
  }
  public static void SwigDirector_ILogCallback_e(ILogCallback jself, byte[] buf, int len) {
    jself.e(buf, len);
  }
  public static void SwigDirector_ILogCallback_i(ILogCallback jself, byte[] buf, int len) {
    jself.i(buf, len);
  }

  static {
    // Runs once per class load, before any static method of sessionJNI executes. The native
    // library that implements it must already be loaded at that point, or class initialization
    // fails with UnsatisfiedLinkError.
    swig_module_init();
  }

  /**
   * Private and native, so it is reached only through the static initializer above.
   */
  private final static native void swig_module_init();
}
