/*
 * Builds the whole login screen in code: a banner pinned to the bottom, and a centred, scrolling
 * form with a logo, username and password rows, error text, a login button and notice text. Each
 * view the activity needs is tagged "id:" plus a name through tagView, and LoginUiActivity finds
 * views by those tags, so the names here must match what LoginActivity asks for. The background,
 * logo and button colours come from the LoginConfig singleton, with fixed defaults for null
 * values. Images are looked up first as "res/<name>.png" beside the class, then as drawable
 * resources, then replaced by a grey placeholder.
 */
package com.baidu.eap.lib.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.bpit.android.utils.ViewConfigurationHelper;
import com.baidu.eap.lib.R;
import com.baidu.eap.lib.LoginConfig;
import com.baidu.eap.lib.ui.drawables.ButtonBackgroundDrawable;

import java.io.File;
import java.io.InputStream;

public class LoginLayout extends RelativeLayout {
    private static int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    private static int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
    private LoginConfig loginConfig;

    public LoginLayout(final Context context) {
        super(context);
        init(context);
    }

    public LoginLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoginLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The imeActionId argument becomes the EditText's view id, not an IME action. The reset icon's
     * ALIGN_TOP and ALIGN_BOTTOM rules point at that id. Tags are built from name, so "Username"
     * yields "editTextUsername" and "imageViewResetUsername", the names LoginActivity looks up.
     */
    private RelativeLayout createInputRow(String name, String hint, String drawableName,
                                          ViewGroup.LayoutParams layoutParams, int inputType, int imeActionId) {

        EditText field = new EditText(getContext());
        field.setId(imeActionId);
        field.setSelectAllOnFocus(true);
        field.setHint(hint);
        field.setBackgroundColor(Color.TRANSPARENT);
        field.setCompoundDrawablePadding(dpToPx(22));
        field.setCompoundDrawablesWithIntrinsicBounds(loadDrawable(drawableName), null, null, null);
        // The 32dp right padding leaves room for the reset icon, which is added after the field
        // and so sits on top of it at the right edge.
        field.setPadding(dpToPx(16), 0, dpToPx(32), 0);
        field.setTextColor(Color.BLACK);
        field.setTextSize(18);
        field.setHintTextColor(Color.parseColor("#c8c8c8"));
        field.setEllipsize(TextUtils.TruncateAt.END);
        field.setInputType(inputType);
        field.setTypeface(Typeface.MONOSPACE);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        lp.addRule(CENTER_VERTICAL);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(ALIGN_PARENT_LEFT);

        field.setLayoutParams(lp);

        ImageView reset = new ImageView(getContext());
        reset.setImageDrawable(loadDrawable("ic_error_grey"));
        reset.setPadding(dpToPx(12), 0, dpToPx(12), 0);
        // The icon starts hidden; LoginActivity shows it while its field has focus.
        reset.setVisibility(View.INVISIBLE);

        lp = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(ALIGN_TOP, field.getId());
        lp.addRule(ALIGN_BOTTOM, field.getId());
        reset.setLayoutParams(lp);

        RelativeLayout layout = new RelativeLayout(getContext());
        tagView("editText" + name, field);
        layout.addView(field);
        tagView("imageViewReset" + name, reset);
        layout.addView(reset);
        layout.setLayoutParams(layoutParams);
        return layout;
    }

    /**
     * Adds a full-width 1dp line in the same grey as the hint text.
     */
    private void addDivider(LinearLayout parent) {
        final View divider = new View(getContext());
        divider.setBackgroundColor(Color.parseColor("#c8c8c8"));

        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT, dpToPx(1));

        divider.setLayoutParams(lp);
        parent.addView(divider);
    }

    private Drawable loadDrawable(String name) {
        // In a layout editor preview, the placeholder is returned without touching streams or
        // resources.
        if (isInEditMode()) {
            return getResDefaultDrawable();
        }

        final InputStream in = getClass().getResourceAsStream("res/" + name + ".png");
        if (in != null) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                // Marking the bitmap as XXHIGH (480 dpi) makes BitmapDrawable scale it to the
                // screen. A 96px-wide image shows 48px wide on a 240 dpi display.
                bitmap.setDensity(DisplayMetrics.DENSITY_XXHIGH);
            }
            return new BitmapDrawable(getResources(), bitmap);
        } else {
            // find in resource id
            int resId = getContext().getResources().getIdentifier(name, "drawable", getContext().getPackageName());
            if (resId != 0) {
                return getContext().getResources().getDrawable(resId);
            }
        }
        // The exception is only printed, never thrown, so callers always receive a drawable.
        new IllegalStateException("res file " + "res/" + name + ".png" + " in class " + this.getClass().getName()
                + " does not exist").printStackTrace();
        return getResDefaultDrawable();
    }

    /**
     * From top to bottom: logo, divider, a white box with the username row, divider and password
     * row, divider, error text, button and notice. All of it is wrapped in a ScrollView so it can
     * scroll when the screen is too short.
     */
    private ViewGroup createLoginForm() {
        LinearLayout loginForm = new LinearLayout(getContext());
        loginForm.setOrientation(LinearLayout.VERTICAL);

        ImageView logo = new ImageView(getContext());
        logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        logo.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, dpToPx(100));
        layoutParams.setMargins(0, 0, 0, dpToPx(30));
        logo.setLayoutParams(layoutParams);

        Drawable defaultLogoDrawable = loadDrawable("ic_uuap_logo");
        Drawable logoDrawable = defaultLogoDrawable;
        if (loginConfig.logoUri != null) {
            // Any exception while loading the configured logo, such as an unknown drawable name,
            // falls back to the bundled "ic_uuap_logo".
            try {
                logoDrawable = loadUriDrawable(loginConfig.logoUri);
            } catch (Exception e) {
                e.printStackTrace();
                logoDrawable = defaultLogoDrawable;
            }
        }
        logo.setImageDrawable(logoDrawable);
        loginForm.addView(logo);

        addDivider(loginForm);

        LinearLayout formInputContainer = new LinearLayout(getContext());
        formInputContainer.setOrientation(LinearLayout.VERTICAL);
        formInputContainer.setPadding(dpToPx(16), 0, dpToPx(16), 0);
        formInputContainer.setBackgroundColor(Color.WHITE);
        final LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        formInputContainer.setLayoutParams(flp);

        final LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(MATCH_PARENT, dpToPx(48));
        // text1 and text2 give the two fields distinct ids, which the relative rules inside each
        // row rely on. The username uses the email-address keyboard variation, and the password
        // uses the masked password variation.
        View row = createInputRow("Username", getString(R.string.login_username_hint), "ic_username", ilp,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, android.R.id.text1);
        formInputContainer.addView(row);

        addDivider(formInputContainer);

        row = createInputRow("Password", getString(R.string.password_hint), "ic_password", ilp, InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD, android.R.id.text2);
        formInputContainer.addView(row);

        loginForm.addView(formInputContainer);
        addDivider(loginForm);

        TextView errorMessage = new TextView(getContext());
        errorMessage.setId(android.R.id.message);
        errorMessage.setText(R.string.login_error_wrong_password);
        errorMessage.setCompoundDrawablePadding(dpToPx(4));
        errorMessage.setCompoundDrawablesWithIntrinsicBounds(loadDrawable("ic_error_red"), null, null, null);
        errorMessage.setTextColor(Color.parseColor("#FD0505"));
        errorMessage.setGravity(Gravity.CENTER);
        // The error text is built with the wrong-password string and red icon but starts
        // invisible.
        errorMessage.setVisibility(View.INVISIBLE);

        final LinearLayout.LayoutParams elp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        elp.setMargins(dpToPx(26), dpToPx(6), dpToPx(26), dpToPx(6));
        errorMessage.setLayoutParams(elp);
        tagView("error", errorMessage);
        loginForm.addView(errorMessage);

        Integer btnStart = null;
        Integer btnEnd = null;
        Integer btnText = 0xFFFFFFFF;
        // The gradient colours are used only when both start and end are configured; otherwise
        // both stay null for ButtonBackgroundDrawable. The text defaults to opaque white.
        if (loginConfig.buttonStartColor != null && loginConfig.buttonEndColor != null) {
            btnStart = loginConfig.buttonStartColor;
            btnEnd = loginConfig.buttonEndColor;
        }

        if (loginConfig.buttonTextColor != null) {
            btnText = loginConfig.buttonTextColor;
        }

        Button btn = new Button(getContext());
        btn.setId(android.R.id.button1);
        btn.setText(R.string.login_login_wide);
        btn.setTextColor(btnText);
        btn.setBackgroundDrawable(new ButtonBackgroundDrawable(getContext(), btnStart, btnEnd));
        // The button text is sized in dp. The fields use setTextSize(18), which is in sp.
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        btn.setPadding(0, 0, 0, 0);
        btn.setGravity(Gravity.CENTER);

        final LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(MATCH_PARENT, dpToPx(40));
        blp.setMargins(dpToPx(26), 0, dpToPx(26), dpToPx(22));
        btn.setLayoutParams(blp);
        tagView("imageButtonLogin", btn);
        loginForm.addView(btn);

        TextView noticeMessage = new TextView(getContext());
        noticeMessage.setId(android.R.id.hint);
        noticeMessage.setGravity(Gravity.CENTER);
        noticeMessage.setSingleLine();
        noticeMessage.setTextSize(16);
        noticeMessage.setTextColor(Color.parseColor("#999999"));
        noticeMessage.setEllipsize(TextUtils.TruncateAt.END);
        noticeMessage.setText("");
        // The notice is one ellipsized line that starts empty and invisible.
        noticeMessage.setVisibility(View.INVISIBLE);

        final LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        nlp.setMargins(dpToPx(26), 0, dpToPx(26), 0);
        noticeMessage.setLayoutParams(nlp);
        tagView("textViewNotice", noticeMessage);
        loginForm.addView(noticeMessage);

        ScrollView scroller = new ScrollView(getContext());
        scroller.setBackgroundColor(Color.parseColor("#f0f0f0"));
        scroller.addView(loginForm);

        return scroller;
    }

    /**
     * The "file" and "files" schemes decode the path if the file exists. "res" passes the
     * scheme-specific part to loadDrawable, so "res:logo" loads "res/logo.png". "drawable" looks
     * up an app drawable by name. Any other scheme, or a missing file, returns null.
     */
    private Drawable loadUriDrawable(final Uri uri) {
        if (uri == null) return null;

        final String scheme = uri.getScheme();
        if ("file".equals(scheme) || "files".equals(scheme)) {
            final String path = uri.getPath();
            final File file = new File(path);
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                return new BitmapDrawable(getResources(), bitmap);
            }
        } else if ("res".equals(scheme)) {
            return loadDrawable(uri.getSchemeSpecificPart());
        } else if ("drawable".equals(scheme)) {
            Resources res = getContext().getResources();
            return res.getDrawable(res.getIdentifier(uri.getSchemeSpecificPart(), "drawable",
                    getContext().getPackageName()));
        }
        return null;
    }

    /**
     * Grey placeholder used in edit mode and when no image is found.
     */
    private Drawable getResDefaultDrawable() {
        ColorDrawable drawable = new ColorDrawable(Color.parseColor("#aaaaaa"));
        drawable.setBounds(dpToPx(48), dpToPx(48), dpToPx(48), dpToPx(48));
        return drawable;
    }

    private String getString(int id) {
        return getContext().getString(id);
    }

    /**
     * Runs from every constructor. loginConfig must be assigned first because createLoginForm
     * reads it.
     */
    private void init(Context context) {
        loginConfig = LoginConfig.getInstance();

        int bgColor = Color.parseColor("#f0f0f0");
        if (loginConfig.backgroundColor != null) {
            bgColor = loginConfig.backgroundColor;
        }
        setBackgroundColor(bgColor);

        TextView uuapName = new TextView(context);
        uuapName.setText(getString(R.string.uuap_name));
        uuapName.setTextColor(Color.parseColor("#999999"));
        uuapName.setTextSize(12);
        uuapName.setPadding(0, 0, 0, dpToPx(24));
        uuapName.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // The banner is added first and pinned to the bottom, and the form is centred in the
        // remaining space.
        lp.addRule(ALIGN_PARENT_BOTTOM);
        uuapName.setLayoutParams(lp);
        tagView("uuapBanner", uuapName);
        addView(uuapName);

        ViewGroup loginForm = createLoginForm();

        // On tablets the form gets the fixed standard width from ViewConfigurationHelper; on
        // phones it takes the full width. Both are centred.
        if (ViewConfigurationHelper.isTablet(context)) {
            lp = new RelativeLayout.LayoutParams(
                    ViewConfigurationHelper.getStandardWidthInPx(context), WRAP_CONTENT);
            lp.addRule(CENTER_IN_PARENT);
            loginForm.setLayoutParams(lp);
            addView(loginForm);
        } else {
            lp = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            lp.addRule(CENTER_IN_PARENT);
            loginForm.setLayoutParams(lp);
            addView(loginForm);
        }
    }

    /**
     * The cast truncates toward zero. At density 1.5, 22dp becomes 33px and 1dp becomes 1px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    /**
     * The "id:" prefix is what LoginUiActivity.findView prepends and ID_PATTERN strips.
     */
    protected void tagView(String id, View view) {
        view.setTag("id:" + id);
    }
}
