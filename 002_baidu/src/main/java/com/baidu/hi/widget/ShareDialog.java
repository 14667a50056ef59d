/*
 * Fills an inflated share layout from the values given to the setters and hands it to
 * DialogManager, which wraps it in a dialog with a fixed title and cancel and send buttons wired
 * to the callback. The setters only store fields and create reads them once, so all of them must
 * be called before it. Each create builds a fresh view and dialog.
 */
package com.baidu.hi.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.ShareInfo;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.utils.ImageLoader;

/**
 * Asks before something is shared: to whom (the title), what (the shared item's picture, title
 * and summary) and the line that goes with it; cancel and send call the callback's left and right
 * logic.
 */
public class ShareDialog {

    private final Activity activity;
    private final DialogManager.DialogCallback callback;
    private String title;
    private ShareInfo shareInfo;
    private String content;

    public ShareDialog(Activity activity, DialogManager.DialogCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Builds the dialog; the caller shows it.
     */
    public Dialog create() {
        // Inflated without a parent, so the root's own layout attributes are not turned into
        // layout parameters here.
        View view = LayoutInflater.from(activity).inflate(R.layout.share_dialog, null);
        TextView targetView = (TextView) view.findViewById(R.id.share_dialog_target);
        ImageView thumbView = (ImageView) view.findViewById(R.id.share_dialog_thumb);
        TextView itemTitleView = (TextView) view.findViewById(R.id.share_dialog_item_title);
        TextView itemSummaryView = (TextView) view.findViewById(R.id.share_dialog_item_summary);
        TextView contentView = (TextView) view.findViewById(R.id.share_dialog_content);

        targetView.setText(title);
        // With no share info, the item title, summary and picture keep whatever the layout gives
        // them.
        if (shareInfo != null) {
            itemTitleView.setText(shareInfo.getTitle());
            itemSummaryView.setText(shareInfo.getDescription());
            // A missing thumbnail URL hides the picture instead of leaving an empty box; a URL is
            // handed to ImageLoader to fill the view.
            if (!TextUtils.isEmpty(shareInfo.getThumbUrl())) {
                ImageLoader.getInstance().displayImage(shareInfo.getThumbUrl(), thumbView);
            } else {
                thumbView.setVisibility(View.GONE);
            }
        }
        // An empty or null line hides its view entirely.
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(content);
        }
        return DialogManager.getInstance().createViewDialog(activity,
                activity.getString(R.string.share_dialog_title), view,
                activity.getString(R.string.share_dialog_cancel), activity.getString(R.string.share_dialog_submit),
                callback);
    }
}
