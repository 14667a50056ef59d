/*
 * Wraps two dialogs from DialogManager behind one Dialog: a message dialog that presents the
 * privacy guide, and a web dialog that loads the agreement page. The wrapper is never shown
 * itself; show, dismiss and isShowing delegate to the inner dialogs. The guide's left button opens
 * the web dialog, whose left button brings the guide back and whose right button records consent
 * through SettingLogic and calls callback.onAgreed. Once the web dialog has been shown, the
 * guide's text and left button are rewritten to a confirm step that reopens the web dialog.
 */
package com.baidu.hi.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.SettingLogic;
import com.baidu.hi.qr.R;
import com.baidu.hi.ui.callback.AgreementCallback;
import com.baidu.hi.utils.AccountPageLauncher;

public class PrivacyGuideDialog extends Dialog {

    Dialog guideDialog;
    Dialog disagreeDialog;
    TextView retryView;
    final Activity activity;
    final AgreementCallback callback;
    RoundCornerWebView webView;
    public PrivacyGuideDialog(@NonNull Context context, AgreementCallback callback) {
        super(context);
        // The context must be an Activity; any other Context fails this cast with
        // ClassCastException.
        this.activity = (Activity) context;
        this.callback = callback;
        // The guide dialog is built at once, while the web dialog is built only when it is first
        // needed.
        initGuideDialog();
    }

    private void initGuideDialog() {
        guideDialog = DialogManager.getInstance().createMessageDialog((Context) activity,
                null,
                activity.getString("com.baidu.hi".contains("duenergy")
                        ? R.string.user_privacy_guide_de
                        : R.string.user_privacy_guide_hi),
                activity.getString(R.string.user_privacy_op_view),
                new DialogManager.DialogCallback() {
                    @Override
                    public boolean leftLogic() {
                        // The guide's left button hands control to the web dialog; the right
                        // button runs no logic of its own.
                        showDisagreeDialog();
                        return true;
                    }

                    @Override
                    public boolean rightLogic() {
                        return false;
                    }
                });
        // Neither the back key nor an outside tap can close the guide, so the user has to choose a
        // button.
        guideDialog.setCancelable(false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    void showDisagreeDialog() {
        // The web dialog and its WebView are built once and reused on every later call.
        if (disagreeDialog == null) {
            disagreeDialog = DialogManager.getInstance().createWebDialog((Context) activity,
                    null,
                    null,
                    activity.getString(R.string.user_privacy_op_disagree),
                    activity.getString(R.string.agree),
                    new DialogManager.DialogCallback() {
                        @Override
                        public boolean leftLogic() {
                            // The left button of the web dialog returns to the guide, reshowing it
                            // only if it is hidden.
                            if (guideDialog != null && !guideDialog.isShowing()) {
                                guideDialog.show();
                            }
                            return true;
                        }

                        @Override
                        public boolean rightLogic() {
                            // Agreeing destroys the WebView, stores the consent and then notifies
                            // the caller, in that order.
                            webView.destroy();
                            SettingLogic.getInstance().setUserPrivacy();
                            callback.onAgreed();
                            return true;
                        }
                    });
            disagreeDialog.setCancelable(false);

            // Hides the dialog's plain message view and shows the container holding the WebView
            // instead.
            final ViewGroup container = (ViewGroup) disagreeDialog.findViewById(R.id.dialog_urlview_container);
            container.setVisibility(View.VISIBLE);
            disagreeDialog.findViewById(com.baidu.hi.sapi2.R.id.dialog_msg).setVisibility(View.GONE);
            webView = (RoundCornerWebView) disagreeDialog.findViewById(R.id.dialog_urlview);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // On a load error the page stops and a retry text replaces the WebView; the
                    // retry view is created on the first error only and reused after that.
                    view.stopLoading();
                    if (retryView == null) {
                        retryView = new TextView(container.getContext());
                        retryView.setGravity(Gravity.CENTER);
                        retryView.setText(R.string.user_privacy_click_to_retry);
                        retryView.setTextColor(activity.getResources().getColor(R.color.c_2));
                        // Uses the left button's text size in pixels, so the retry text matches
                        // the dialog buttons.
                        retryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) disagreeDialog.findViewById(R.id.dialog_left_bt)).getTextSize());
                        retryView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retrying reloads the page and swaps the WebView back in; a new
                                // error hides it again.
                                webView.reload();
                                retryView.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                            }
                        });
                        container.addView(retryView);
                        // Layout params exist only after addView, so the retry view is set to fill
                        // the container at this point.
                        ViewGroup.LayoutParams params = retryView.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                    webView.setVisibility(View.GONE);
                    retryView.setVisibility(View.VISIBLE);
                }
            });
            webView.loadUrl(AccountPageLauncher.getAgreementUrl(activity));
            webView.setHorizontalScrollBarEnabled(true);
            WebSettings webSettings = webView.getSettings();
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setJavaScriptEnabled(true);
        }
        // Shows the web dialog only if it is not already visible.
        if (!disagreeDialog.isShowing()) {
            disagreeDialog.show();
        }
        if (guideDialog == null) {
            return;
        }
        // From now on the guide shows a disagree message and a confirm button. These edits are
        // repeated on each call and give the same result each time.
        TextView dialogMsg = (TextView) guideDialog.findViewById(com.baidu.hi.sapi2.R.id.dialog_msg);
        dialogMsg.setText("com.baidu.hi".contains("duenergy")
                ? R.string.user_privacy_guide_disagree_de
                : R.string.user_privacy_guide_disagree_hi);
        Button dialogLeftBt   = (Button) guideDialog.findViewById(R.id.dialog_left_bt);
        dialogLeftBt.setText(R.string.button_confirm);

        // This listener replaces the button's earlier click handling: it closes the guide and
        // reopens the web dialog without going through the callback's leftLogic.
        dialogLeftBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guideDialog != null && guideDialog.isShowing()) {
                    guideDialog.dismiss();
                }
                if (disagreeDialog != null && !disagreeDialog.isShowing()) {
                    disagreeDialog.show();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
        }
        if (disagreeDialog != null && disagreeDialog.isShowing()) {
            disagreeDialog.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        // True while either inner dialog is visible.
        return guideDialog != null && guideDialog.isShowing()
                || disagreeDialog != null && disagreeDialog.isShowing();
    }

    @Override
    public void show() {
        // Only the guide dialog is shown here; the web dialog appears only through
        // showDisagreeDialog.
        if (guideDialog != null) {
            guideDialog.show();
        }
    }
}
