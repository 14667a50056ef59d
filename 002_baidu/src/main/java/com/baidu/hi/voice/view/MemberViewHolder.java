/*
 * Holder for a member cell's child views, filled once when MemberAdapter inflates the cell and
 * reused through the view's tag.
 */
package com.baidu.hi.voice.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.widget.CircleImageView;

final class MemberViewHolder {
    TextView displayName;
    TextView avatarText;
    CircleImageView header;
    ImageView handIcon;
    ImageView speakingIcon;
    View statusContainer;
    TextView statusText;
    TextView subtitle;
    ImageView volumeIcon;

    MemberViewHolder() {
    }
}
