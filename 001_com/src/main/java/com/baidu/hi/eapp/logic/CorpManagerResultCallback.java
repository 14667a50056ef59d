/*
 * Callback for corp lookups. Implementers must be ready for a call on the asking thread (a stored
 * corp) or from the HTTP listener (a server answer).
 */
package com.baidu.hi.eapp.logic;

import com.baidu.hi.eapp.entity.CorpEntity;
import com.baidu.hi.eapp.entity.CorpLightInfo;

/**
 * Hears how a corp's details were looked up (CorpInfoManager.getCorpInfo): the whole corp, its
 * short form, a server answer that could not be stored, or no answer from the server.
 */
public interface CorpManagerResultCallback {

    void onReceiveCorpAllInfo(CorpEntity corpInfo);

    void onReceiveCorpLightInfo(CorpLightInfo corpLightInfo);

    void onNetSuccessCacheFail();

    void onNetFail();
}
