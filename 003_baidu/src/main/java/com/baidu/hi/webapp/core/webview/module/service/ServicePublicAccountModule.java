/*
 * Opens a public account's detail screen from a page call: open reads id and name, parses the id
 * as a long, and starts PublicAccountDetail with an account object in the extras under "account".
 * A cached account is passed whole; otherwise a fresh one carrying only the uid and, if given, the
 * name.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.hi.activities.PublicAccountDetail;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.logic.PublicAccountLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.utils.HiModule;

public class ServicePublicAccountModule extends HiModule{
    private static final String TAG = "ServicePublicAccountMod";

    /**
     * A missing or non-numeric id, such as "12a", makes parseLong throw; the failure is only
     * logged and the page gets no reply, since no helper is used.
     */
    @JSBridgeMethod
    public void open(JBMap jbMap){
        try{
            String id = jbMap.getString("id");
            String name=jbMap.getString("name");
            showPublicAccount(getContext(), Long.parseLong(id), name);

        }catch(Exception e){
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public String[] getMultiModule() {
        return new String[]{"service", "publicaccount"};
    }


    /**
     * Both branches build the same intent; only the account object put into it differs.
     */
    private void showPublicAccount(Context ctx, long p_Uid, String name) {
        PublicAccount account = PublicAccountLogic.getInstance().getAccountFromCache(p_Uid);
        if (account != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("account", account);
            Intent accountIntent = new Intent();
            accountIntent.putExtras(bundle);
            accountIntent.setClass(ctx, PublicAccountDetail.class);
            ctx.startActivity(accountIntent);
        } else { // 没有缓存时只传入 id 和名称
            PublicAccount accountRequest = new PublicAccount();
            accountRequest.setUid(p_Uid);
            if (name!=null) {
                accountRequest.setName(name);
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("account", accountRequest);
            Intent accountIntent = new Intent();
            accountIntent.putExtras(bundle);
            accountIntent.setClass(ctx, PublicAccountDetail.class);
            ctx.startActivity(accountIntent);
        }
    }
}
