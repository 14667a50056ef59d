/*
 * Shows the login form built by LoginLayout, checks that the username and password are filled in,
 * and authenticates them on a background AsyncTask through the SDK's session manager. On success
 * the Ticket goes to the SessionManager. Then any intent passed in the "pending_intent" extra is
 * started, RESULT_OK is returned with the account name, and the activity finishes. Views are
 * looked up by the tag names that LoginLayout assigns, so those strings must match in both
 * classes. Background work goes through executeTask and removeTask, and onStop calls cancelTasks.
 */
package com.baidu.eap.lib.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.eap.lib.AuthException;
import com.baidu.eap.lib.R;
import com.baidu.eap.lib.b.Logger;
import com.baidu.eap.lib.AuthSdk;
import com.baidu.eap.lib.internal.SessionManager;
import com.baidu.eap.lib.internal.SessionManagerBase;
import com.baidu.eap.lib.internal.TicketBundles;
import com.baidu.eap.lib.models.Ticket;

public final class LoginActivity extends LoginUiActivity implements View.OnClickListener {

    /**
     * Intent to start after a successful login, taken from the "pending_intent" extra
     */
    private Intent pendingIntent;

    // UI references.
    EditText usernameField;
    EditText passwordField;
    View loginButton;
    View resetUsernameView;
    View resetPasswordView;
    private View contentView;
    private TextView noticeView;

    /**
     * The AsyncTask returns either the authenticate result or the caught AuthException as a plain
     * Object, so onPostExecute tells success from failure by the runtime type.
     */
    private void loginWithTicket(final Ticket ticket) {
        Logger.debug("after");
        executeTask(new AsyncTask<Object, Void, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                Logger.debug("logging");
                try {
                    return ((SessionManagerBase) AuthSdk.getSessionManager()).authenticate(ticket);
                } catch (AuthException ex) {
                    // Returning the exception instead of throwing it carries the failure from the
                    // worker thread to the UI thread, where handleException can deal with it.
                    return ex;
                }
            }

            @Override
            protected void onPostExecute(final Object result) {
                Logger.debug("logging...finish");
                // Progress is hidden and the task removed on every outcome, before the result is
                // examined.
                showProgress(false);
                removeTask(this);
                if (isCancelled()) {
                    return;
                }
                if (result instanceof AuthException) {
                    AuthException error = (AuthException) result;
                    error.printStackTrace();
                    LoginActivity.this.handleException(error);
                } else if (result instanceof Boolean) {
                    if ((Boolean) result) {
                        handleTicket(ticket);
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                showProgress(true);
            }
        });
    }

    private boolean hasUsername() {
        return !TextUtils.isEmpty(usernameField.getText());
    }

    private boolean hasPassword() {
        return !TextUtils.isEmpty(passwordField.getText());
    }

    /**
     * A ticket that does not need device binding is saved, which also finishes the activity.
     */
    private void handleTicket(Ticket ticket) {
        Logger.debug("entered");
        if (ticket.requireBindDevice()) {
            throw new IllegalStateException("Unimplemented");
        } else {
            saveTicket(ticket);
        }
    }

    /**
     * Shared by the form login and onActivityResult. It passes false because the login happened
     * inside this screen, so the receiver's notifyLogin is skipped.
     */
    private void saveTicket(Ticket ticket) {
        SessionManager sessionManager = (SessionManager) AuthSdk.getSessionManager();
        sessionManager.handleTicket(ticket);

        finishLoginSuccess(false);
    }

    /**
     * The account name is read after the ticket has reached the session manager. With externalCall
     * true, the session manager's receiver is also told about the login.
     */
    public void finishLoginSuccess(boolean externalCall) {
        Logger.info("onLoginSuccessAndFinish!");

        if (pendingIntent != null) {
            startActivity(pendingIntent);
        }

        final Intent data = new Intent();
        // Whatever getAccountName returns at this point is what the calling activity receives
        // under "account" with RESULT_OK.
        final String currentAccount = AuthSdk.getSessionManager().getAccountName();
        data.putExtra("account", currentAccount);
        setResult(RESULT_OK, data);

        if (externalCall) {
            SessionManagerBase sessionManager = (SessionManagerBase) AuthSdk.getSessionManager();
            sessionManager.getReceiver().notifyLogin(this, currentAccount);
        }

        finish();
    }

    /**
     * Validates the login form and starts the login.
     * If a field is empty, an error is presented and no actual login
     * attempt is made.
     */
    void attemptLogin() {
        Logger.debug("before");

        if (!hasUsername()) {
            showErrorMessage(getString(R.string.login_error_empty_username));
            return;
        }

        if (!hasPassword()) {
            showErrorMessage(getString(R.string.login_error_empty_password));
            return;
        }

        // findView returns null when no view carries the "error" tag, so the visibility change is
        // guarded.
        showErrorMessage("");
        View errorView = findView("error");
        if (errorView != null) {
            errorView.setVisibility(View.INVISIBLE);
        }

        // remove white spaces at the two ends.
        Editable editable = usernameField.getText();
        if (editable != null) {
            usernameField.setText(editable.toString().trim());
        }
        // The username is trimmed, so "  user1 " becomes "user1", while the password is sent
        // exactly as typed, spaces included.
        loginWithTicket(new Ticket(String.valueOf(usernameField.getText()).trim(), String.valueOf(passwordField
                .getText())));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 1 brings a ticket back as a Bundle under "ticket". It is converted with
        // TicketBundles and saved, finishing this activity as a login. Other codes go to the
        // superclass.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // save the ticket returned on success
                    Bundle ticketBundle = data.getBundleExtra("ticket");
                    Ticket ticket = TicketBundles.bundleToTicket(ticketBundle);
                    saveTicket(ticket);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(final View v) {
        // getViewId strips the "id:" prefix, so tag "id:imageButtonLogin" gives
        // "imageButtonLogin". An untagged view gives null and matches no branch.
        final String id = getViewId(v);
        if ("imageButtonLogin".equals(id)) {
            attemptLogin();
        } else if ("imageViewResetUsername".equals(id)) {
            // The reset icons clear their field only while it is enabled.
            if (usernameField.isEnabled()) {
                usernameField.getText().clear();
            }
        } else if ("imageViewResetPassword".equals(id)) {
            if (passwordField.isEnabled()) {
                passwordField.getText().clear();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before the content view is set, and the
        // theme is applied before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(android.R.style.Theme_Light);
        super.onCreate(savedInstanceState);

        contentView = createLoginLayout();
        setContentView(contentView);

        Intent intent = getIntent();
        // Without the extra, pendingIntent stays null and nothing extra is started on success.
        if (intent.hasExtra("pending_intent")) {
            pendingIntent = intent.getParcelableExtra("pending_intent");
        }

        usernameField = (EditText) findView("editTextUsername");
        passwordField = (EditText) findView("editTextPassword");
        // These listeners read resetUsernameView and resetPasswordView only when focus changes,
        // after onCreate has assigned them below. Each reset icon is visible only while its field
        // has focus.
        usernameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                resetUsernameView.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
            }
        });

        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                resetPasswordView.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
            }
        });

        resetUsernameView = findView("imageViewResetUsername");
        resetPasswordView = findView("imageViewResetPassword");
        resetUsernameView.setOnClickListener(this);
        resetPasswordView.setOnClickListener(this);

        loginButton = findView("imageButtonLogin");
        if (loginButton != null) {
            loginButton.setOnClickListener(this);
        }
        noticeView = (TextView) findView("textViewNotice");

        // The keyboard's Done key, labelled with the login string, submits like the button, but
        // only while the field is enabled. Other actions return false so the default handling
        // still runs.
        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordField.setImeActionLabel(getString(R.string.login_login), EditorInfo.IME_ACTION_DONE);
        passwordField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE && textView.isEnabled()) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        cancelTasks();

        // getChangingConfigurations is 0 when the stop is not caused by a configuration change
        // such as rotation. The password therefore survives rotation but is cleared when the user
        // leaves the screen.
        if (getChangingConfigurations() == 0) {
            // clear the entered password when the screen is left
            passwordField.getText().clear();
        }
        super.onStop();
    }
}
