/*
 * Hosts a HiWebView that fills the layout, plus an optional progress bar, and passes navigation,
 * loading and lifecycle calls straight through to the web view. The constructor applies default
 * settings and installs the clients, so callers only need to attach a callback with
 * setWebController. setOnLongClickListener installs a chrome extension that routes text selection
 * in the page. That extension stores the selected text in selectedText and shows a copy, search
 * and share menu, which is built once and reused. Callers push progress values, which drive the
 * attached bar's visibility and value.
 */
package com.baidu.hi.webapp.core.webview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.baidu.browser.sailor.BdSailorWebChromeClientExt;
import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.browser.sailor.ISailorDownloadListener;
import com.baidu.hi.HiApplication;
import com.baidu.hi.utils.ShareHelper;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.Digest;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.widget.ContextMenuDialog;

import java.util.Map;

/**
 * web容器
 */
public class HiWebViewContainer extends FrameLayout {
    /**
     * webView本体
     */
    final HiWebView webView;

    /**
     * When false, setProgress ignores updates, so the bar keeps its last state.
     */
    private boolean progressBarEnabled = true;

    /**
     * 选中文本
     */
    String selectedText;

    /**
     * Built on the first selection and reused afterwards. Its click handler reads selectedText at
     * click time, so it acts on the latest selection.
     */
    ContextMenuDialog contextMenu;
    /**
     * Kept here instead of being registered on the view. The chrome extension calls it when the
     * page reports a long press.
     */
    View.OnLongClickListener longClickListener;
    private ProgressBar mProgressBar;

    public HiWebViewContainer(final Context context) {
        super(context);
        webView = new HiWebView(context);
        // Settings are applied before the clients are installed, and both happen before the view
        // is added to the layout.
        webView.setDefaultSettings();
        webView.init();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(webView, params);
    }

    /**
     * 外部添加progressBar
     * @param progressBar 进度条，已有父布局时不添加
     * @param params      布局参数
     */
    public void attachProgressBar(final ProgressBar progressBar, final LayoutParams params) {
        // A bar that already has a parent is ignored, since ViewGroup.addView throws for such a
        // child. A later call with another bar adds that bar too and points mProgressBar at it.
        if (progressBar != null && progressBar.getParent() == null) {
            mProgressBar = progressBar;
            addView(mProgressBar, params);
        }
    }

    /**
     * 判断webview页面是否可以回退
     *
     * @return true：可以回退;false:不可以回退
     */
    public final boolean canGoBack() {
        boolean boo = false;
        if (null != webView) {
            boo = webView.canGoBack();
        }

        return boo;
    }

    /**
     * 判断webview页面是否可以前进
     *
     * @return true：可以前进;false:不可以前进
     */
    public final boolean canGoForward() {
        boolean boo = false;
        if (null != webView) {
            boo = webView.canGoForward();
        }
        return boo;
    }

    /**
     * 清除缓存（不包含disk文件）
     *
     * @param includeDiskFiles 未使用
     */
    public final void clearCache(final boolean includeDiskFiles) {
        if (null != webView) {
            webView.clearCache(false);
        }
    }

    /**
     * 销毁webview
     */
    public final void destroy() {
        if (null != webView) {
            webView.destroy();
        }
    }

    /**
     * get原来的url
     *
     * @return 当前地址
     */
    public final String getOriginalUrl() {
        // Gives an empty string only when there is no web view; otherwise the web view's value is
        // returned unchanged.
        return null != webView ? webView.getOriginalUrl() : "";
    }

    /**
     * get加载的url
     *
     * @return 当前加载地址
     */
    public final String getUrl() {
        return null != webView ? webView.getUrl() : "";
    }

    public HiWebView getWebView() {
        return webView;
    }

    /**
     * webview页面回退
     */
    public final void goBack() {
        if (null != webView) {
            webView.goBack();
        }
    }

    /**
     * webview页面前进
     */
    public final void goForward() {
        if (null != webView) {
            webView.goForward();
        }
    }

    /**
     * 显示选择菜单
     *
     * @param left   左
     * @param top    上
     * @param right  右
     * @param bottom 下
     */
    void showSelectionMenu(final int left, final int top, final int right, final int bottom) {
        // The order of the strings fixes the positions handled below: 0 copies, 1 searches, 2
        // shares.
        if (contextMenu == null) {
            contextMenu = new ContextMenuDialog(getContext(), new String[]{
                    HiApplication.context.getString(R.string.long_click_items_copy),
                    HiApplication.context.getString(R.string.button_search),
                    HiApplication.context.getString(R.string.share_btn)
            });

            contextMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapterView, final View arg1,
                        final int position, final long arg3) {
                    // With no selected text the click is ignored and the menu stays open.
                    if (TextUtils.isEmpty(selectedText)) {
                        return;
                    }
                    switch (position) {
                        case 0:
                            Digest.copyToClipboard(getContext(), selectedText);
                            ToastUtil.showToast(R.string.qr_diaplay_copy_success);
                            break;
                        case 1:
                            // The selection is encoded with Uri.encode and appended as the search
                            // query. It then loads in this same web view through loadUrl, which
                            // drops empty URLs.
                            loadUrl("https://m.baidu.com/s?wd=" + Uri.encode(selectedText));
                            break;
                        case 2:
                            if (null != getContext()) {
                                ShareHelper.getInstance().share(getContext(), selectedText);
                            }
                            break;
                        default:
                            break;
                    }
                    // Every position that gets past the empty check, including unknown ones, ends
                    // by closing the menu and clearing the web view's focus.
                    contextMenu.dismiss();
                    webView.clearFocus();
                }
            });
        }

        // Only left and top place the menu; right and bottom are not used.
        contextMenu.showAt(this, left, top);
    }

    /**
     * 加载html
     *
     * @param baseUrl       当前url
     * @param data          加载的数据
     * @param mimeType      MIMETYPE
     * @param encoding      数据编码
     * @param historyUrl    历史url
     */
    public final void loadDataWithBaseURL(final String baseUrl, final String data, final String mimeType,
            final String encoding, final String historyUrl) {
        if (null != webView) {
            webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    /**
     * 加载url
     *
     * @param url 要加载的url
     */
    public final void loadUrl(final String url) {
        // Null or empty URLs are dropped here; the overload taking the additional map passes its
        // URL on without this check.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (null != webView) {
            webView.loadUrl(url);
        }
    }

    /**
     * 加载url
     *
     * @param url        url
     * @param additional 附加信息
     */
    public final void loadUrl(final String url, final Map<String, String> additional) {
        if (null != webView) {
            webView.loadUrl(url, additional);
        }
    }

    /**
     * 暂停
     */
    public final void onPause() {
        if (null != webView) {
            webView.onPause();
        }
    }

    /**
     * 重新回到前台时执行
     */
    public final void onResume() {
        if (null != webView) {
            webView.onResume();
        }
    }

    /**
     * webview页面重新加载
     */
    public final void reload() {
        if (null != webView) {
            webView.reload();
        }
    }

    public void setDownloadListener(final ISailorDownloadListener downloadListener) {
        if (null != webView) {
            webView.setDownloadListener(downloadListener);
        }
    }

    /**
     * 设置是否需要显示progressBar
     * @param isNeedProgressbar 是否显示
     */
    public void setIsShowProgressBar(final boolean isNeedProgressbar) {
        progressBarEnabled = isNeedProgressbar;
    }

    /**
     * 设置长按监听
     *
     * @param listener 监听器
     */
    @Override
    public void setOnLongClickListener(final OnLongClickListener listener) {
        // The listener is stored in longClickListener and not passed to the base View, so the
        // container itself gets no long-click listener. Each call installs a new chrome extension
        // on the web view.
        longClickListener = listener;
        webView.setWebChromeClientExt(new BdSailorWebChromeClientExt() {
            @Override
            public void hideSelectionActionDialogExt(final BdSailorWebView view) {
                super.hideSelectionActionDialogExt(view);
                // When the page hides its selection dialog, the app menu is closed too if it is
                // showing.
                if (null != contextMenu && contextMenu.isShowing()) {
                    contextMenu.dismiss();
                }
            }

            public void performLongClickExt(final BdSailorWebView view, final int type, final String title,
                                                 final String alt, final int x, final int y) {
                // The listener receives the web view, not the container, as its view argument.
                if (longClickListener != null) {
                    longClickListener.onLongClick(view);
                }
            }

            @Override
            public void showSelectionActionDialogExt(final BdSailorWebView view, final int left,
                                                          final int top, final int right, final int bottom, final String selectedText) {
                String url = webView.getUrl();
                // A page with no URL, or whose URL contains one specific chat page path, gets
                // neither the base selection dialog nor the app menu.
                if (null == url || url.contains("chat.corp.example/mobile/pages/mobile.html")) {
                    return;
                }
                super.showSelectionActionDialogExt(view, left, top, right, bottom, selectedText);
                // The text is stored before the menu opens, so the item handler sees this
                // selection.
                HiWebViewContainer.this.selectedText = selectedText;
                showSelectionMenu(left, top, right, bottom);
            }
        });
    }

    /**
     * 设置userAgent
     */
    public void setProductInfoOfUserAgent() {
        if (null != webView) {
            webView.setProductInfoOfUserAgent();
        }
    }

    /**
     * 更新progressBar进度
     * @param progress 进度
     */
    public void setProgress(final int progress) {
        // Example: values 0, 30, 100 on a visible bar first hide it at 0, then show it at 30
        // because it was invisible. At 100 the bar is hidden and reset to 0, then set to 100. Any
        // later value other than 0 and 100 shows it again. A bar that is GONE changes visibility
        // only at 100, which makes it INVISIBLE.
        if (mProgressBar != null && progressBarEnabled) {
            int oldVisibility = mProgressBar.getVisibility();
            if (progress == 100) {
                mProgressBar.setVisibility(INVISIBLE);
                mProgressBar.setProgress(0);
            } else if (progress != 0 && oldVisibility == INVISIBLE) {
                mProgressBar.setVisibility(VISIBLE);
            } else if (progress == 0 && oldVisibility == VISIBLE) {
                mProgressBar.setVisibility(INVISIBLE);
            }
            mProgressBar.setProgress(progress);
        }

    }

    /**
     * 设置web监听器
     *
     * @param iWebEvenListener iWebEvenListener
     */
    public void setWebController(final WebViewCallback iWebEvenListener) {
        if (null != webView) {
            // HiWebView.setWebController can rely on the clients being present, because the
            // constructor already ran init.
            webView.setWebController(iWebEvenListener);
        }
    }

    /**
     * 停止加载
     */
    public final void stopLoading() {
        if (null != webView) {
            webView.stopLoading();
        }
    }
}
