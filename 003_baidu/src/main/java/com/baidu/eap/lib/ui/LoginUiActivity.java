/*
 * Owns the LoginLayout and finds its views by tag name. createLoginLayout must run before
 * findView, which searches that layout. getViewId reverses the "id:" prefix added by tagView.
 */
package com.baidu.eap.lib.ui;

import android.support.annotation.Nullable;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class LoginUiActivity extends BaseActivity {

    /**
     * \w+ matches only letters, digits and underscores, so "id:imageButtonLogin" gives
     * "imageButtonLogin".
     */
    static Pattern ID_PATTERN = Pattern.compile("id:(\\w+)");
    private LoginLayout loginLayout;

    @Nullable
    public <T extends View> T findView(String tag) {
        return (T) loginLayout.findViewWithTag("id:" + tag);
    }

    public View createLoginLayout() {
        loginLayout = new LoginLayout(this);
        return loginLayout;
    }

    @Nullable
    public String getViewId(final View view) {
        Object tag = view.getTag();
        if (tag instanceof String) {
            String idString = (String) tag;
            Matcher matcher = ID_PATTERN.matcher(idString);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }
}
