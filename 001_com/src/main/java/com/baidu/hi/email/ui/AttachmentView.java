/*
 * A row view for one email attachment. The constructor inflates the item layout into this view,
 * caches its name, size and icon children, then installs a click listener that passes the stored
 * attachment to the selector. Callers fill the row through the text and icon setters;
 * setAttachment only records the object handed back on click and changes nothing on screen.
 */
package com.baidu.hi.email.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.email.R;
import com.baidu.hi.email.store.HiEmailAttachment;
import com.baidu.hi.widget.IconRoundImageView;

/**
 * Only the (Context, AttachmentSelector) constructor exists, so the view is built in code rather
 * than inflated from XML, and the lint check that asks for the standard view constructors is
 * silenced.
 */
@SuppressLint("ViewConstructor")
public class AttachmentView extends LinearLayout {
    /**
     * 附件选择处理接口.
     *
     */
    public interface AttachmentSelector {
        /**
         * 附件选中.
         *
         * @param attachment 附件信息
         */
        void attachmentSelector(HiEmailAttachment attachment);
    }

    private TextView nameView;

    private TextView sizeView;

    private IconRoundImageView attachmentImage;

    final AttachmentSelector selector;

    /**
     * Read when the click happens, not when the listener is set, so the latest setAttachment value
     * is passed; it is null if setAttachment was never called.
     */
    HiEmailAttachment attachment;

    public AttachmentView(final Context context, final AttachmentSelector selector) {
        super(context);

        this.selector = selector;

        initView(context);

        initListener();
    }

    private void initListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A null selector is allowed, and the click is then ignored.
                if (selector != null) {
                    selector.attachmentSelector(attachment);
                }
            }
        });
    }

    private void initView(final Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this view makes the layout's views children of this LinearLayout, which is
        // why findViewById on this finds them below.
        inflater.inflate(R.layout.hi_attachment_item, this, true);
        
        nameView = (TextView) this.findViewById(R.id.attachment_name);
        sizeView = (TextView) this.findViewById(R.id.attachment_size);
        attachmentImage = (IconRoundImageView) this.findViewById(R.id.attachment_img);
    }

    /**
     * 设置附件.
     *
     * @param attachment 附件信息
     */
    public void setAttachment(final HiEmailAttachment attachment) {
        this.attachment = attachment;
    }

    /**
     * 设置附件的图标.
     *
     * @param resId 图标资源
     */
    public void setAttachmentImg(final int resId) {
        // Each setter skips the update if its child view was not found in the inflated layout.
        if (attachmentImage != null) {
            attachmentImage.setImageResource(resId);
        }
    }

    /**
     * 设置附件名称.
     *
     * @param name 名称
     */
    public void setAttachmentName(final String name) {
        if (nameView != null) {
            nameView.setText(name);
        }
    }

    /**
     * 设置附件大小.
     *
     * @param nameSize 大小字符串
     */
    public void setAttachmentSize(final String nameSize) {
        if (sizeView != null) {
            sizeView.setText(nameSize);
        }
    }

    /**
     * 设置文字消息.
     *
     * @param text 消息
     */
    public void setAttachmentText(final String text) {
        if (attachmentImage != null) {
            attachmentImage.setIconText(text, false);
        }
    }
}
