/*
 * Opens what a share message carries, in one of three ways. An http or https url goes to an app
 * that claims it or to the web page. With a numeric appKey, the id is first checked as an
 * enterprise app and then as a group app. Any other text is read as a JSON list of enterprise-app
 * entries and the first startable one is started. The http path hands the title, and sometimes
 * hiAppKey, to ToastUtil.openUrl in one Bundle that the lookup callbacks also fill in.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.entity.json.EappMsgUrlJsonEntity;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.email.R;
import com.baidu.hi.group.applogic.GroupAppLogic;
import com.baidu.hi.group.bean.GroupApp;
import com.baidu.hi.logic.AppOpenLogic;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.utils.AppStateUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity_;

import java.util.List;
import java.util.Locale;

/**
 * 消息中链接的打开处理
 */
public class ShareLinkOpener {
    /**
     * 打开分享消息中的链接或企业应用.
     * @param url url
     */
    public void handleEappUrl(final Context context, final long msgId, final int onWifiDownloadStatus,
                              final String url, final String title, final String appKey) {
        // An empty url does nothing at all.
        if (!TextUtils.isEmpty(url)) {
            // Debug log under the tag "ChatItemShare", with the raw url or JSON text.
            LogUtil.d("ChatItemShare", url);
            // Only http and https go this way. Both paths below return, so the web page at the end
            // is never reached from here.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // Logged as "#<uid>#<url>".
                AppStateUtil.recordUrlOpen("#" + MessageManager.getInstance().getCurrentUid() + "#" + url);
                // Every http open below receives this same Bundle, so the title travels with the
                // url whichever branch opens it.
                final Bundle data = new Bundle();
                if (!TextUtils.isEmpty(title)) {
                    data.putString("common_webview_intent_share", title);
                }
                // Without a usable numeric appKey ("0", empty or non-digits), an app that can
                // handle the url is tried first, then the web page.
                if (TextUtils.isEmpty(appKey) || "0".equals(appKey) || !TextUtils.isDigitsOnly(appKey)) {
                    // 无appKey时先尝试用应用打开，否则用网页打开
                    if (!AppOpenLogic.getInstance().tryOpenApp(context, url)) {
                        // The Bundle here holds at most the title, never hiAppKey, since no app id
                        // was known.
                        ToastUtil.openUrl(context, url, data);
                    }
                    return;
                }
                // isDigitsOnly has already ruled out signs and letters, so for example "1024"
                // becomes the id 1024.
                final long appId = Long.parseLong(appKey);
                // The enterprise app is looked up first and the group app second, and both must
                // fail before the notice toast appears. The shared bundle gets hiAppKey before
                // opening, so the page can tell which app the link belongs to.
                EappLogic.getInstance().getEappDetail(appId, new EappLogic.DetailCallback() {
                    @Override
                    public void onDetail(final EappEntity entity) {
                        // The key is stored as the original string, for example "1024", not as the
                        // parsed long.
                        data.putString("hiAppKey", appKey);
                        ToastUtil.openUrl(context, url, data);
                    }

                    @Override
                    public void onFail() {
                        // 再按群应用查询
                        GroupAppLogic.getInstance().getAppByAgentId(appId, new GroupAppLogic.AppCallback() {
                            @Override
                            public void onSuccess(final GroupApp groupApp) {
                                data.putString("hiAppKey", appKey);
                                ToastUtil.openUrl(context, url, data);
                            }

                            @Override
                            public void onFail() {
                                // Only this toast shows when the id is neither an enterprise app
                                // nor a group app; the url is not opened.
                                Toast.makeText(context, R.string.group_app_notify, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });

                return;
            } else {
                // 非url内容按json解析企业应用信息，解析失败时按网页打开
                try {
                    // Non-http text must be a JSON array of entries. A parse exception here is
                    // caught below and falls through to the in-app web page.
                    final List<EappMsgUrlJsonEntity> entities = JSON.parseArray(url, EappMsgUrlJsonEntity.class);
                    // A null list is treated as a failure to open, with the toast, and does not
                    // fall through to the web page.
                    if (entities == null) {
                        Toast.makeText(context, R.string.open_eapp_fail, Toast.LENGTH_LONG).show();
                        return;
                    }

                    for (final EappMsgUrlJsonEntity entity : entities) {
                        // Null items, as in "[null]", are skipped rather than failing the whole
                        // list.
                        if (entity == null) {
                            continue;
                        }
                        // A null terminal stays null and matches neither value. Other values
                        // compare case-insensitively, so "Android" matches.
                        final String terminal = entity.getTerminal() == null
                                ? entity.getTerminal() : entity.getTerminal().toLowerCase(Locale.getDefault());

                        if ("android".equals(terminal) || "mobile".equals(terminal)) {
                            // Entries for other terminals, or without an agent id, never reach the
                            // auth check.
                            if (!TextUtils.isEmpty(entity.getAgentid())) {
                                try {
                                    // A non-numeric agent id throws here and is caught just below,
                                    // so the loop goes on to the next entry instead of reaching
                                    // the outer catch.
                                    final long agentId = Long.parseLong(entity.getAgentid());
                                    // The first matching entry with an agent id decides the
                                    // outcome. Without corp auth the method stops with a toast. A
                                    // successful start stops it too. A failed start moves on to
                                    // the next entry.
                                    if (!CorpLogic.getInstance().isCurrentCorpAuthed()) {
                                        Toast.makeText(context, R.string.open_eapp_noauth, Toast.LENGTH_LONG).show();
                                        return;
                                    } else if (EappLogic.getInstance()
                                            .startEappByType(context, agentId, entity.getType(), entity.getUrl())) {
                                        return;
                                    }
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Reached when no entry could be started.
                    Toast.makeText(context, R.string.open_eapp_fail, Toast.LENGTH_LONG).show();
                    return;
                } catch (final Exception e) {
                    // 解析失败，按网页打开
                }
            }

            // Reached only when the JSON branch threw outside the per-entry catch. The url text is
            // then opened as a root page in the app web view.
            AppStateUtil.recordUrlOpen("#" + MessageManager.getInstance().getCurrentUid() + "#" + url);
            // The activity gets the same title key as the Bundle above, so the page reads the
            // title the same way on both paths.
            Intent intent = new Intent(context, HiAppActivity_.class);
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("common_webview_intent_share", title);
            }
            intent.putExtra("hi_app_url", url);
            intent.putExtra("is_root", true);
            intent.putExtra("type", 0);
            context.startActivity(intent);
        }
    }
}
