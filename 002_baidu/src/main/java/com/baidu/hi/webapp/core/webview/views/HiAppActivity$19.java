/*
 * Click listener for the share/more button: when sharing is allowed and the network is connected,
 * it shows the supplied menu items in an icon popup and turns the picked position into an action
 * code through actionMap. Codes 0 and 5 to 8 share prepareShareMessage in different ways or, if no
 * message is prepared yet, ask the page for its HTML through the JS bridge. Code 1 refreshes, 2
 * copies the page URL, 3 opens it through openInBrowser, and 4 opens the public account detail.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baidu.hi.logic.MenuPopupManager;
import com.baidu.hi.logic.ShareLogic;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.Digest;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.ShareContentHelper;
import com.baidu.hi.utils.ShareUtils;
import com.baidu.hi.webapp.core.MenuItemFastJson;
import com.baidu.wallet.balance.R;

import java.util.List;

/**
 * share
 */
class HiAppActivity$19 implements View.OnClickListener {
    final /* synthetic */ HiAppActivity this$0;
    /**
     * Menu items shown in the popup, in display order.
     */
    final /* synthetic */ List menuItems;
    /**
     * Maps a popup position to an action code; the switch below reads it twice, once to pick the
     * group and once to pick the share variant.
     */
    final /* synthetic */ SparseIntArray actionMap;

    HiAppActivity$19(final HiAppActivity activity, final List list, final SparseIntArray sparseArray) {
        this.this$0 = activity;
        this.menuItems = list;
        this.actionMap = sparseArray;
    }

    @Override
    public void onClick(View view) {
        // Without canShare or a connection, the click does nothing.
        if (this.this$0.canShare && NetworkUtil.isConnected()) {
            String[] menuName = new String[this.menuItems.size()];
            int[] menuIcon = new int[this.menuItems.size()];
            int i = 0;

            // Names and icons share index i, so popup position i refers to item i of menuItems and
            // to key i of actionMap.
            for (MenuItemFastJson menuItem : (List<MenuItemFastJson>) this.menuItems) {
                menuName[i] = menuItem.getName();
                menuIcon[i] = menuItem.getIconId();
                i++;
            }

            MenuPopupManager.getInstance().showIconMenu(R.id.root, view, this.this$0, menuName, menuIcon, new AdapterView.OnItemClickListener() {
                @SuppressLint({"NewApi"})
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // SparseIntArray.get returns 0 for a missing key, so a position absent from
                    // actionMap takes the code-0 path.
                    switch (HiAppActivity$19.this.actionMap.get(position)) {
                        case 0:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            if (HiAppActivity$19.this.this$0.prepareShareMessage != null) {
                                switch (HiAppActivity$19.this.actionMap.get(position)) {
                                    case 0:
                                        ShareLogic.getInstance().share(HiAppActivity$19.this.this$0, HiAppActivity$19.this.this$0.prepareShareMessage, HiAppActivity$19.this.this$0.shareSuccessHandler, null, false);
                                        // After sharing, the share URL is reported to
                                        // BusinessReport with code 1.
                                        BusinessReport.report(1, HiAppActivity$19.this.this$0.prepareShareMessage.shareUrl);
                                        break;
                                    case 5:
                                        String targetUrl = HiAppActivity$19.this.this$0.prepareShareMessage.getTargetUrl();
                                        // An empty target URL falls back to
                                        // mController.getOriginalUrl(), so a message with no
                                        // target shares the page currently loaded.
                                        if (TextUtils.isEmpty(targetUrl)) {
                                            targetUrl = HiAppActivity$19.this.this$0.mController.getOriginalUrl();
                                        }
                                        ShareUtils.shareWebPage(HiAppActivity$19.this.this$0, HiAppActivity$19.this.this$0.prepareShareMessage.title, HiAppActivity$19.this.this$0.prepareShareMessage.thumbUrl, targetUrl);
                                        break;
                                    case 6:
                                    case 7:
                                        LogUtil.w("HiAppActivity", "Menu share to wx:" + HiAppActivity$19.this.this$0.prepareShareMessage.getTargetUrl() + ", " + HiAppActivity$19.this.this$0.prepareShareMessage.getTitle());
                                        // Codes 6 and 7 log the target and title before sharing;
                                        // they and code 8 all pass the code itself on to
                                        // shareFromMenu.
                                        ShareContentHelper.getInstance().shareFromMenu(HiAppActivity$19.this.this$0, HiAppActivity$19.this.this$0.prepareShareMessage, 0L, "", null, "", "", "", HiAppActivity$19.this.actionMap.get(position));
                                        break;
                                    case 8:
                                        ShareContentHelper.getInstance().shareFromMenu(HiAppActivity$19.this.this$0, HiAppActivity$19.this.this$0.prepareShareMessage, 0L, "", null, "", "", "", HiAppActivity$19.this.actionMap.get(position));
                                        break;
                                }
                            } else if (HiAppActivity$19.this.this$0.mController != null) {
                                LogUtil.i("HiAppActivity", "ForwardMenuClick::share->callJs");
                                // With no prepared message, the action code is handed to
                                // BaiduHiJsBridge.getHtml in the page; the trailing void(0) keeps
                                // the javascript: URL from replacing the page content.
                                HiAppActivity$19.this.this$0.mController.loadUrl("javascript:BaiduHiJsBridge.getHtml(" + HiAppActivity$19.this.actionMap.get(position) + ");void(0)");
                            }
                            break;
                        case 1:
                            if (HiAppActivity$19.this.this$0.mController != null) {
                                HiAppActivity$19.this.this$0.mController.refresh();
                            }
                            break;
                        case 2:
                            if (HiAppActivity$19.this.this$0.mController != null) {
                                String url = HiAppActivity$19.this.this$0.mController.getOriginalUrl();
                                // Copies the URL to the clipboard via Digest.copyText, shows a
                                // success toast and reports the URL with code 6.
                                Digest.copyText(HiAppActivity$19.this.this$0, url);
                                Toast.makeText(HiAppActivity$19.this.this$0, com.baidu.hi.qr.R.string.qr_diaplay_copy_success, Toast.LENGTH_LONG).show();
                                BusinessReport.report(6, url);
                            }
                            break;
                        case 3:
                            if (HiAppActivity$19.this.this$0.mController != null) {
                                // currentUrl is refreshed from the controller when one exists;
                                // otherwise its earlier value is used.
                                HiAppActivity$19.this.this$0.currentUrl = HiAppActivity$19.this.this$0.mController.getOriginalUrl();
                            }
                            // With no URL, the handler returns without opening anything.
                            if (HiAppActivity$19.this.this$0.currentUrl == null || HiAppActivity$19.this.this$0.currentUrl.length() <= 0) {
                                return;
                            }
                            if (!HiAppActivity$19.this.this$0.currentUrl.startsWith("http://") && !HiAppActivity$19.this.this$0.currentUrl.startsWith("https://") && !HiAppActivity$19.this.this$0.currentUrl.startsWith("ftp://")) {
                                HiAppActivity$19.this.this$0.currentUrl = "http://" + HiAppActivity$19.this.this$0.currentUrl;
                            }
                            if (HiAppActivity$19.this.this$0.mController != null) {
                                // The browser is opened and the normalised URL reported with code
                                // 5 only when the controller exists.
                                HiAppActivity$19.this.this$0.mController.openInBrowser(HiAppActivity$19.this.this$0.currentUrl);
                                BusinessReport.report(5, HiAppActivity$19.this.this$0.currentUrl);
                            }
                            break;
                        case 4:
                            // This is the last case, so it needs no break.
                            if (HiAppActivity$19.this.this$0.publicAccountId != -1) {
                                HiAppActivity$19.this.this$0.gotoPublicAccountDetail(HiAppActivity$19.this.this$0.publicAccountId);
                            }
                    }

                }
            });
        }
    }
}
