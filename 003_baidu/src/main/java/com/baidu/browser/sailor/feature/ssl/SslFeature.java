/*
 * Shows the dialogs that follow an SSL error in a BdWebView and passes the user's choice to the
 * SslErrorHandler. onReceivedSslError checks shouldHandleSslError, then builds a security warning
 * listing each error kind with continue, view-certificate and cancel buttons, whose listeners call
 * proceed or cancel or open showSslWarningDialog. That dialog shows the certificate with the same
 * error rows and saves the handler and error in sslHandler and sslError, which showPageInfo and
 * PageInfoListener read to return to it, so it must run first. Every layout, id, string and most
 * icons are looked up by name through getIdentifier.
 */
package com.baidu.browser.sailor.feature.ssl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.core.util.BdSysUtils;
import com.baidu.browser.sailor.platform.featurecenter.Feature;
import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.webkit.sdk.SslErrorHandler;

import java.util.Date;

public class SslFeature extends Feature implements SslErrorListener {

    /**
     * Page URL for which shouldHandleSslError reports false; an SSL error on a page whose URL
     * equals it raises no dialog.
     */
    private String mPageUrl = "about:blank";
    // 命中这些host时记录日志，SSL错误仍按常规流程弹出警告
    private String[] mBlackListHosts = {
            "webapp.cbs.corp.example",
            "webapp.shahe.corp.example",
            "uil.shahe.corp.example",
            "webapp.cdn.example",
            "mic.cdn.example",
            "uil.cbs.corp.example",
            "r2.mo.corp.example",
            "t.cbs.corp.example",
            "shahe.corp.example"
    };
    /**
     * Handler and error of the last certificate-detail dialog, set only by showSslWarningDialog
     * just before it shows and read by showPageInfo's listeners and PageInfoListener to reopen it;
     * while null, showSslWarningDialog returns at once.
     */
    SslErrorHandler sslHandler;
    SslError sslError;

    public SslFeature(Context context) {
        super(context);
    }

    /**
     * Inflates the certificate layout and fills in the issued-to and issued-by names and the two
     * validity dates. Returns null when the certificate or the view's context is null; a null
     * issued-to or issued-by name leaves those fields as inflated.
     */
    private View createCertificateView(BdWebView webView, SslCertificate certificate) {
        if (null == certificate) {
            return null;
        }
        Context context = webView.getContext();
        if (null == context) {
            return null;
        }
        LayoutInflater factory = LayoutInflater.from(context);
        // Resources are resolved by name at runtime, so a renamed layout or id is not caught at
        // compile time; getIdentifier gives 0 for an unknown name.
        View layout = factory.inflate(context.getResources().getIdentifier(
                "sailor_ssl_certificate", "layout", context.getPackageName()), null);
        // Issued to:
        SslCertificate.DName issuedTo = certificate.getIssuedTo();
        if (issuedTo != null && layout != null) {
            ((TextView) layout.findViewById(context.getResources().getIdentifier(
                    "sailor_to_common", "id", context.getPackageName()))).setText(
                    issuedTo.getCName());
            ((TextView) layout.findViewById(context.getResources().getIdentifier(
                    "sailor_to_org", "id", context.getPackageName()))).setText(
                    issuedTo.getOName());
            ((TextView) layout.findViewById(context.getResources().getIdentifier(
                    "sailor_to_org_unit", "id", context.getPackageName()))).setText(
                    issuedTo.getUName());
        }

        // Issued by:
        SslCertificate.DName issuedBy = certificate.getIssuedBy();
        if (issuedBy != null && layout != null) {
            ((TextView) layout.findViewById(context.getResources().getIdentifier(
                    "sailor_by_common", "id", context.getPackageName()))).setText(
                    issuedBy.getCName());
            ((TextView) layout.findViewById(context.getResources().getIdentifier(
                    "sailor_by_org", "id", context.getPackageName()))).setText(
                    issuedBy.getOName());
            ((TextView) layout.findViewById(context.getResources().getIdentifier(
                    "sailor_by_org_unit", "id", context.getPackageName()))).setText(
                    issuedBy.getUName());
        }

        // Issued on:
        String issuedOn = formatDate(webView, certificate.getValidNotBeforeDate());
        // The date fields are written even when formatDate returned an empty string for a null
        // date.
        if (layout != null) {
            ((TextView) layout.findViewById(context.getResources().getIdentifier(
                    "sailor_issued_on", "id", context.getPackageName()))).setText(
                    issuedOn);
        }

        // Expires on:
        String expiresOn = formatDate(webView, certificate.getValidNotAfterDate());
        if (layout != null) {
            ((TextView) layout.findViewById(context.getResources().getIdentifier(
                    "sailor_expires_on", "id", context.getPackageName()))).setText(
                    expiresOn);
        }

        return layout;
    }

    /**
     * Uses the date-only format chosen by the context's user settings; a null date or null context
     * gives an empty string.
     */
    private String formatDate(BdWebView webView, Date date) {
        if (null == date) {
            return "";
        }
        Context context = webView.getContext();
        if (null == context) {
            return "";
        }
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
        return dateFormat.format(date);
    }

    /**
     * Shows the certificate of the view's current page rather than of an SSL error; nothing
     * appears when the view is null, has no certificate or the view cannot be built.
     */
    final void showCertificateDialog(BdWebView webView) {
        View layout = null;
        if (webView != null) {
            layout = createCertificateView(webView, webView.getCertificate());
        }
        if (layout != null) {
            Context context = webView.getContext();
            if (null == context) {
                return;
            }
            LayoutInflater factory = LayoutInflater.from(context);
            LinearLayout placeHolder = (LinearLayout) layout.findViewById(context.getResources().getIdentifier(
                    "sailor_placeholder", "id", context.getPackageName()));
            // With a root passed, inflate attaches the success layout to the placeholder and
            // returns the placeholder, so the next lookup searches inside it.
            LinearLayout ok_layout = (LinearLayout) factory.inflate(context.getResources().getIdentifier(
                    "sailor_ssl_success", "layout", context.getPackageName()), placeHolder);
            // setText with an int argument treats it as a string resource id, here the one found
            // by getIdentifier.
            if (null != ok_layout) {
                ((TextView) ok_layout.findViewById(context.getResources().getIdentifier(
                        "sailor_success", "id", context.getPackageName()))).setText(context.getResources().
                        getIdentifier("sailor_ssl_certificate_is_valid", "string", context.getPackageName()));
            }

            // OK and cancel both lead back to the page-info dialog for the same view through
            // CertOkListener and CertCancelListener.
            new AlertDialog.Builder(context).setTitle(context.getResources().getIdentifier(
                    "sailor_ssl_certificate", "string", context.getPackageName())).setIcon(
                    context.getResources().getIdentifier("sailor_ic_dialog_browser_certificate_secure",
                            "drawable", context.getPackageName()))
                    .setView(layout).setPositiveButton(context.getResources().getIdentifier(
                    "sailor_common_ok", "string", context.getPackageName())
            , new CertOkListener(this, webView)).setOnCancelListener(new CertCancelListener(this, webView)).show();

        }
    }

    /**
     * Shows the page URL and title, with nulls shown as empty text. When fromSsl is true, both OK
     * and cancel reopen the SSL warning from the stored sslHandler and sslError, so the user goes
     * back to the dialog they came from.
     */
    void showPageInfo(BdWebView webView, boolean fromSsl) {
        if (webView != null) {
            Context context = webView.getContext();
            if (null == context) {
                return;
            }
            LayoutInflater factory = LayoutInflater.from(context);
            View certLayout = factory.inflate(context.getResources().getIdentifier(
                    "sailor_page_info", "layout", context.getPackageName()), null);
            String url = webView.getUrl();
            String title = webView.getTitle();
            if (url == null) {
                url = "";
            }
            if (title == null) {
                title = "";
            }
            if (certLayout != null) {
                ((TextView) certLayout.findViewById(context.getResources().getIdentifier(
                        "sailor_address", "id", context.getPackageName()))).setText(url);
                ((TextView) certLayout.findViewById(context.getResources().getIdentifier(
                        "sailor_title", "id", context.getPackageName()))).setText(title);
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context).setTitle(
                    context.getResources().getIdentifier("sailor_page_info", "string", context.getPackageName())).
                    setIcon(17301659).setView(certLayout)
                    .setPositiveButton(context.getResources().getIdentifier(
                            "sailor_common_ok", "string", context.getPackageName()),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    if (fromSsl) {
                                        showSslWarningDialog(webView, sslHandler, sslError);
                                    }
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                        public void onCancel(DialogInterface dialog) {
                            if (fromSsl) {
                                showSslWarningDialog(webView, sslHandler, sslError);
                            }
                        }
                    });

            // The view-certificate button appears when coming from an SSL warning or when the page
            // has a certificate; PageInfoListener then chooses between the SSL dialog and the
            // plain certificate dialog.
            if (fromSsl || webView.getCertificate() != null) {
                alertDialogBuilder.setNeutralButton(context.getResources().getIdentifier("sailor_view_certificate",
                        "string", context.getPackageName()), new PageInfoListener(this, fromSsl, webView));
            }

            alertDialogBuilder.show();
        }
    }

    /**
     * Builds the certificate view for the error's certificate and adds one warning row per error
     * kind present, in the order untrusted, mismatch, expired, not yet valid; an error flagged
     * both expired and mismatch gets the mismatch row above the expired row. A null handler,
     * error, certificate layout, context, placeholder or row ends the method with nothing shown
     * and no state stored.
     */
    final void showSslWarningDialog(BdWebView webView, SslErrorHandler handler, SslError error) {
        if (null == handler || null == error) {
            return;
        }

        // Stores the handler and the error for later use
        View layout = null;
        SslCertificate cert = error.getCertificate();
        layout = createCertificateView(webView, cert);
        if (layout == null) {
            return;
        }
        Context context = webView.getContext();
        if (null == context) {
            return;
        }
        LayoutInflater factory = LayoutInflater.from(context);

        // error feedback and certificate
        LinearLayout placeHolder = (LinearLayout) layout.findViewById(context.getResources().getIdentifier(
                "sailor_placeholder", "id", context.getPackageName()));
        // The error rows go into this container inside the certificate layout; without it there is
        // nowhere to attach them.
        if (null == placeHolder) {
            return;
        }

        // First, it checks to see if it has the various errors.
        if (error.hasError(SslError.SSL_UNTRUSTED)) {
            // We have an error, inflate the warning layout and attach it to
            // the dialog.
            LinearLayout ssl_warning = (LinearLayout) factory.inflate(context.getResources().getIdentifier(
                    "sailor_ssl_warning", "layout", context.getPackageName()), null);
            if (null == ssl_warning) {
                return;
            }
            ((TextView) ssl_warning.findViewById(context.getResources().getIdentifier(
                    "sailor_warning", "id", context.getPackageName()))).setText(context.getResources().getIdentifier(
                    "sailor_ssl_untrusted", "string", context.getPackageName()));
            placeHolder.addView(ssl_warning);
        }
        // Each flag is tested on its own, so one error can add several rows.
        if (error.hasError(SslError.SSL_IDMISMATCH)) {
            // We have an error, inflate the warning layout and attach it to
            // the dialog.
            LinearLayout ssl_warning = (LinearLayout) factory.inflate(context.getResources().getIdentifier(
                    "sailor_ssl_warning", "layout", context.getPackageName()), null);
            if (null == ssl_warning) {
                return;
            }
            ((TextView) ssl_warning.findViewById(context.getResources().getIdentifier(
                    "sailor_warning", "id", context.getPackageName()))).setText(context.getResources().getIdentifier(
                    "sailor_ssl_mismatch", "string", context.getPackageName()));
            placeHolder.addView(ssl_warning);
        }
        if (error.hasError(SslError.SSL_EXPIRED)) {
            // We have an error, inflate the warning layout and attach it to
            // the dialog.
            LinearLayout ssl_warning = (LinearLayout) factory.inflate(context.getResources().getIdentifier(
                    "sailor_ssl_warning", "layout", context.getPackageName()), null);
            if (null == ssl_warning) {
                return;
            }
            ((TextView) ssl_warning.findViewById(context.getResources().getIdentifier(
                    "sailor_warning", "id", context.getPackageName()))).setText(context.getResources().getIdentifier(
                    "sailor_ssl_expired", "string", context.getPackageName()));
            placeHolder.addView(ssl_warning);
        }
        if (error.hasError(SslError.SSL_NOTYETVALID)) {
            // We have an error, inflate the warning layout and attach it to
            // the dialog.
            LinearLayout ssl_warning = (LinearLayout) factory.inflate(context.getResources().getIdentifier(
                    "sailor_ssl_warning", "layout", context.getPackageName()), null);
            if (null == ssl_warning) {
                return;
            }
            ((TextView) ssl_warning.findViewById(context.getResources().getIdentifier(
                    "sailor_warning", "id", context.getPackageName()))).setText(context.getResources().getIdentifier(
                    "sailor_ssl_not_yet_valid", "string", context.getPackageName()));
            placeHolder.addView(ssl_warning);
        }

        // Stored only after every early return has passed, so showPageInfo and PageInfoListener
        // reopen the dialog for the last error that got this far.
        sslHandler = handler;
        sslError = error;
        // OK, page-info and cancel go to SslCertOkListener, SslPageInfoListener and
        // SslCertCancelListener, each given this view; the OK and cancel listeners also get the
        // handler and error.
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getIdentifier("sailor_ssl_certificate", "string", context.getPackageName()))
                .setIcon(context.getResources().getIdentifier("sailor_ic_dialog_browser_certificate_partially_secure",
                        "drawable", context.getPackageName())).setView(layout)
                .setPositiveButton(context.getResources().getIdentifier("sailor_common_ok",
                        "string", context.getPackageName()), new SslCertOkListener(this, webView, handler, error))
                .setNeutralButton(context.getResources().getIdentifier("sailor_page_info_view",
                        "string", context.getPackageName()), new SslPageInfoListener(this, webView))
                .setOnCancelListener(new SslCertCancelListener(this, webView, handler, error)).show();
    }


    @Override
    public String getName() {
        return "SSL";
    }

    /**
     * 返回是否需要弹出SSL警告；命中黑名单的host仅记录日志，仍需弹出警告。
     */
    public boolean shouldHandleSslError(BdWebView webView, SslErrorHandler handler, SslError error) {
        // Returns false only when the view's URL equals mPageUrl, for example a view at
        // about:blank while mPageUrl holds its starting value. A blacklisted host and any
        // exception, such as one from a null view, both give true, so the warning still appears.
        try {
            String host = Uri.parse(webView.getUrl()).getHost();
            if (TextUtils.equals(mPageUrl, webView.getUrl())) {
                return false;
            }

            for (String loadingHost : mBlackListHosts) {
                if (TextUtils.equals(host, loadingHost)) {
                    BdLog.d("SSL precheck hit the black list");
                    break;
                }
            }

        } catch (Exception e) {
            BdLog.e("SSL precheck exception!");
            return true;
        }
        return true;
    }

    @Override
    public void onReceivedSslError(BdWebView webView, SslErrorHandler handler,
                                   SslError error) {
        // Any exception while building or showing the dialog is caught and printed, so none
        // reaches the caller.
        try {
            // A false precheck returns before any UI is built.
            if (!shouldHandleSslError(webView, handler, error)) {
                return;
            }
            Context context = webView.getContext();
            if (null == context) {
                return;
            }
            LayoutInflater factory = LayoutInflater.from(context);
            // Outer warning layout whose placeholder gets one row per error kind; if either is
            // missing the rows are built but not attached, and the dialog is still shown.
            View sslWarningLayout = factory.inflate(context.getResources().getIdentifier(
                    "sailor_ssl_warnings", "layout", context.getPackageName()), null);
            LinearLayout placeHolder = null;
            if (sslWarningLayout != null) {
                placeHolder = (LinearLayout) sslWarningLayout.findViewById(context.getResources().getIdentifier(
                        "sailor_placeholder", "id", context.getPackageName()));
            }

            // First, it checks to see if it has the various errors.
            // We have an error, inflate the warning layout and attach it to
            // the dialog.
            if (error.hasError(SslError.SSL_UNTRUSTED)) {
                // Same four error kinds in the same order as showSslWarningDialog, but a missing
                // row or placeholder is skipped here instead of ending the method.
                LinearLayout ssl_warning = (LinearLayout) factory.inflate(context.getResources().getIdentifier(
                        "sailor_ssl_warning", "layout", context.getPackageName()), null);
                if (ssl_warning != null) {
                    ((TextView) ssl_warning.findViewById(context.getResources().getIdentifier(
                            "sailor_warning", "id", context.getPackageName()))).setText(context.getResources().getIdentifier(
                            "sailor_ssl_untrusted", "string", context.getPackageName()));
                }
                if (placeHolder != null) {
                    placeHolder.addView(ssl_warning);
                }
            }
            if (error.hasError(SslError.SSL_IDMISMATCH)) {
                // We have an error, inflate the warning layout and attach it to
                // the dialog.
                LinearLayout ssl_warning = (LinearLayout) factory.inflate(context.getResources().getIdentifier(
                        "sailor_ssl_warning", "layout", context.getPackageName()), null);
                if (ssl_warning != null) {
                    ((TextView) ssl_warning.findViewById(context.getResources().getIdentifier(
                            "sailor_warning", "id", context.getPackageName()))).setText(context.getResources().getIdentifier(
                            "sailor_ssl_mismatch", "string", context.getPackageName()));
                }
                if (placeHolder != null) {
                    placeHolder.addView(ssl_warning);
                }
            }
            if (error.hasError(SslError.SSL_EXPIRED)) {
                // We have an error, inflate the warning layout and attach it to
                // the dialog.
                LinearLayout ssl_warning = (LinearLayout) factory.inflate(context.getResources().getIdentifier(
                        "sailor_ssl_warning", "layout", context.getPackageName()), null);
                if (ssl_warning != null) {
                    ((TextView) ssl_warning.findViewById(context.getResources().getIdentifier(
                            "sailor_warning", "id", context.getPackageName()))).setText(context.getResources().getIdentifier(
                            "sailor_ssl_expired", "string", context.getPackageName()));
                }
                if (placeHolder != null) {
                    placeHolder.addView(ssl_warning);
                }
            }
            if (error.hasError(SslError.SSL_NOTYETVALID)) {
                // We have an error, inflate the warning layout and attach it to
                // the dialog.
                LinearLayout ssl_warning = (LinearLayout) factory.inflate(context.getResources().getIdentifier(
                        "sailor_ssl_warning", "layout", context.getPackageName()), null);
                if (ssl_warning != null) {
                    ((TextView) ssl_warning.findViewById(context.getResources().getIdentifier(
                            "sailor_warning", "id", context.getPackageName()))).setText(context.getResources().getIdentifier(
                            "sailor_ssl_not_yet_valid", "string", context.getPackageName()));
                }
                if (placeHolder != null) {
                    placeHolder.addView(ssl_warning);
                }
            }

            // No dialog appears unless the context is an Activity on top; otherwise the handler
            // is cancelled here.
            if ((context instanceof Activity) && BdSysUtils.isRunningTop((Activity) context)) {

            } else {
                // Without an Activity context that BdSysUtils reports as running on top, no dialog
                // is built; cancelling here still gives the handler an answer.
                handler.cancel();
                return;
            }

            // Continue proceeds, cancel and dismissal cancel, and view-certificate opens
            // showSslWarningDialog with the same handler and error, leaving the answer to that
            // dialog's listeners.
            new AlertDialog.Builder(context).setTitle(context.getResources().getIdentifier(
                    "sailor_security_warning", "string", context.getPackageName())).setIcon(
                    android.R.drawable.ic_dialog_alert).setView(sslWarningLayout)
                    .setPositiveButton(context.getResources().getIdentifier(
                            "sailor_ssl_continue", "string", context.getPackageName()),
                            new SslProceedListener(this, handler))
                    .setNeutralButton(context.getResources().getIdentifier("sailor_view_certificate",
                            "string", context.getPackageName()),
                            new SslViewCertListener(this, webView, handler, error))
                    .setNegativeButton(context.getResources().getIdentifier("sailor_common_cancel",
                            "string", context.getPackageName()),
                            new SslCancelButtonListener(this, handler))
                    .setOnCancelListener(new SslCancelListener(this, handler))
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
