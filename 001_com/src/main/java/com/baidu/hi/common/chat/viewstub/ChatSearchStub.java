/*
 * Controls the title bar of a search-results screen. initTitleBar finds or inflates the bar.
 * attach binds back, which closes the activity with search animations, and close, which hides the
 * bar and notifies the listener. initSearchBar puts the expand hint with the keyword into the back
 * view. The three share the view fields, so initTitleBar must run before the other two have
 * anything to act on.
 */
package com.baidu.hi.common.chat.viewstub;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.push.R;
import com.baidu.hi.utils.StatusBarUtils;

/**
 * Title bar for search results. A null or empty keyword means no expand hint is shown.
 */
public class ChatSearchStub {

    /**
     * Fixed at construction; initSearchBar formats it into the hint text.
     */
    private final String keyword;
    private ViewStub barStub;
    private Button closeButton;
    private TextView backView;
    /**
     * Package-private; the close click hides this container as a whole.
     */
    RelativeLayout barLayout;
    ChatSearchListener listener;

    public ChatSearchStub(final String keyword) {
        this.keyword = keyword;
    }

    public void setListener(final ChatSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Call initTitleBar first. Nothing is bound unless both the back view and the close button were
     * found. A close click uses barLayout and listener, which must be set by then.
     */
    public void attach(final Activity activity) {
        if (backView != null && closeButton != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (activity != null) {
                        activity.finish();
                        // Called right after finish so the closing transition uses these search
                        // animations.
                        activity.overridePendingTransition(R.anim.chat_search_down_in, R.anim.chat_search_fade_out);
                    }
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The bar is hidden before the listener runs, so the listener sees it already
                    // gone.
                    barLayout.setVisibility(View.GONE);
                    listener.onSearchClosed();
                }
            });
        }
    }

    /**
     * Inflates the stub once. If the stub is gone because it was already inflated, the same ids
     * are found on the activity instead. barStub then stays null, so the lookup repeats on each
     * call.
     */
    public void initTitleBar(final Activity activity) {
        // barStub is non-null only after a successful inflate, which guards against inflating
        // twice.
        if (barStub == null) {
            barStub = (ViewStub) activity.findViewById(R.id.search_stub);
            if (barStub != null) {
                View barView = barStub.inflate();
                barLayout = (RelativeLayout) barView.findViewById(R.id.titlebar_container);
                backView = (TextView) barView.findViewById(R.id.register_title);
                closeButton = (Button) barView.findViewById(R.id.close);
            } else {
                barLayout = (RelativeLayout) activity.findViewById(R.id.titlebar_container);
                backView = (TextView) activity.findViewById(R.id.register_title);
                closeButton = (Button) activity.findViewById(R.id.close);
            }

            // A translucent status bar overlaps the bar, so top padding of the status bar height
            // pushes the content below it. This replaces any existing padding.
            if (barLayout != null && StatusBarUtils.isTranslucentStatus(activity)) {
                barLayout.setPadding(0, StatusBarUtils.getStatusBarHeight(activity), 0, 0);
            }
        }
    }

    public void initSearchBar(final Activity activity) {
        // backView is non-null only after initTitleBar, so calling this first does nothing.
        if (!TextUtils.isEmpty(keyword) && backView != null) {
            // The formatted string is parsed as HTML, so the resource may carry markup around the
            // keyword.
            String expandTip = String
                    .format(activity.getString(com.baidu.hi.email.R.string.chat_search_expand_search_result),
                            keyword);
            backView.setText(Html.fromHtml(expandTip));
        }
    }

    /**
     * Called once the bar has been hidden by its close button.
     */
    public interface ChatSearchListener {
        void onSearchClosed();
    }
}
