/*
 * Installs click listeners on a multi-link chat item whose body lists news entries. bind() parses
 * the entries once, and every listener captures that list. The first entry is clicked through the
 * content view when there is one entry, or through the frame layout when there are more; each
 * later entry has its own detail layout. Each click opens the entry's URL through the shared
 * ShareLinkOpener, takes the title from the matching XpDecoder item, and reports the click
 * position.
 */
package com.baidu.hi.common.chat.click;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.common.chat.listitem.MultiLinkItemView;
import com.baidu.hi.common.chat.listitem.ShareLinkOpener;
import com.baidu.hi.entity.NewsItem;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.utils.AppStateUtil;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.xpmsg.XpDecoder;

import java.util.List;

public class LinkListClick extends ChatClickBase {
    /**
     * One opener per handler, shared by all listeners that bind() installs.
     */
    final ShareLinkOpener linkOpener = new ShareLinkOpener();

    LinkListClick(Context context, ChatItem listItem) {
        super(context, listItem);
    }

    @Override
    public void bind() {
        // Items that are not a MultiLinkItemView get no listeners at all.
        if (listItem instanceof MultiLinkItemView) {
            final RelativeLayout[] subItems = ((MultiLinkItemView) listItem).getDetailLayouts();

            // With an empty list neither branch runs, so no listener is set; sizes 1 and above 1
            // exclude each other, so only one first-entry listener is installed.
            final List<NewsItem> newsItems = NewsItem.parseNewsItems(chatInformation.getMsgBody());
            if (newsItems.size() == 1) {// 单条消息
                ((MultiLinkItemView) listItem).getContentView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A null first entry or an empty URL makes the click do nothing; the title
                        // falls back to an empty string when decoder item "1" does not parse to a
                        // ShareMessage.
                        if (null != newsItems.get(0) && !TextUtils.isEmpty(newsItems.get(0).url)) {
                            String link = newsItems.get(0).url;
                            String xpShareData = new XpDecoder(
                                    chatInformation.getMsgBody()).getItem("1");
                            ShareMessage shareMsg =
                                    ShareMessage.parse(xpShareData);
                            long shareFriendId = chatInformation.getOppositeUid();
                            int shareContentType = chatInformation.getMsgType();
                            linkOpener.handleEappUrl(context, shareFriendId,
                                    shareContentType, link, shareMsg != null ? shareMsg.getTitle() : "", "");
                            AppStateUtil.logLinkClick("#" + MessageManager.getInstance().getCurrentChatId() + "#" + link);
                            // Position -1 marks the single-entry case in the click report.
                            BusinessReport.reportClick(chatInformation, -1);
                        }
                    }
                });
            }
            if (newsItems.size() > 1) {// 多条消息
                ((MultiLinkItemView) listItem).getFrameLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != newsItems.get(0) && !TextUtils.isEmpty(newsItems.get(0).url)) {
                            String link = newsItems.get(0).url;
                            String xpShareData = new XpDecoder(
                                    chatInformation.getMsgBody()).getItem("1");
                            ShareMessage shareMsg =
                                    ShareMessage.parse(xpShareData);
                            long shareFriendId = chatInformation.getOppositeUid();
                            int shareContentType = chatInformation.getMsgType();
                            linkOpener.handleEappUrl(context, shareFriendId,
                                    shareContentType, link, shareMsg != null ? shareMsg.getTitle() : "", "");
                            AppStateUtil.logLinkClick("#" + MessageManager.getInstance().getCurrentChatId() + "#" + link);
                            // Position 1 marks the first entry of a list with several entries.
                            BusinessReport.reportClick(chatInformation, 1);
                        }
                    }
                });

                // Detail layout i stands for entry i+1 and decoder key i+2, so subItems must hold
                // at least size-1 layouts. With three entries, subItems[0] opens entry 1 with key
                // "2" and reports 2, and subItems[1] opens entry 2 with key "3" and reports 3.
                for (int index = 0; index < newsItems.size() - 1; index++) {
                    final int position = index;
                    subItems[index].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != newsItems.get(position + 1) && !TextUtils.isEmpty(newsItems.get(position + 1).url)) {
                                String link = newsItems.get(position + 1).url;
                                long shareFriendId = chatInformation.getOppositeUid();
                                int shareContentType = chatInformation.getMsgType();
                                ShareMessage shareMsg = ShareMessage.parse(new XpDecoder(
                                        chatInformation.getMsgBody()).getItem("" + (position + 2)));
                                linkOpener.handleEappUrl(context, shareFriendId,
                                        shareContentType, link, shareMsg != null ? shareMsg.getTitle() : "", "");
                                // Unlike the first-entry listeners, these clicks do not call
                                // logLinkClick.
                                BusinessReport.reportClick(chatInformation, position + 2);// 多条消息点击位置从第二条开始
                            }
                        }
                    });
                }
            }
        }
    }
}
