/*
 * Renders a shared contact card in chat for four card kinds: public account, friend, group and
 * phone contact. The constructor takes the item type from the message's card type, and inflateView
 * caches the card views. bindData reads the ShareInfo and sets the title and label. It then fills
 * the subtitle, avatar and corp badge for each kind from local ContactManager or GroupManager
 * data. When local data is missing it hands the views to ShareLogic to fill later. The container
 * serves as both header and background view, and there is no footer.
 */
package com.baidu.hi.common.chat.listitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.eapp.entity.DepartmentEntity;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.ShareAppInfo;
import com.baidu.hi.entity.ShareInfo;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.ShareLogic;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.ChatListView;
import com.baidu.hi.widget.CircleImageView;

import java.util.List;

/**
 * The ShareLogic.AppInfoCallback methods have empty bodies, so app-info results and failures
 * change nothing here.
 */
public class VCardChatListItem extends ChatItemBase implements ShareLogic.AppInfoCallback {

    /**显示的头像. */
    private CircleImageView avatarView;
    /**显示卡片名称. */
    private TextView titleView;
    /**显示卡片账号. */
    private TextView subtitleView;
    /**显示卡片类型的标签. */
    private TextView typeLabel;
    /**背景View. */
    private LinearLayout container;
    /**全信认证标志 */
    private ImageView corpLogo;
    /**文字大小. */
    private static final float[] TEXT_SIZES = {14f, 16f, 14f};

    public VCardChatListItem(Context context, int fragmentType, ChatListView parent) {
        super(context, fragmentType, parent);
        layoutResId = R.layout.item_chat_vcard;
        // 通过消息来确定卡片类型
        type = chatInformation.getCardType();
    }

    @Override
    public View inflateView(View parent) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        iconView = (ImageView) view.findViewById(R.id.item_common_chat_head);
        titleView = (TextView) view.findViewById(R.id.tv_vcard_title);
        subtitleView = (TextView) view.findViewById(R.id.tv_vcard_subtitle);
        typeLabel = (TextView) view.findViewById(R.id.tv_vcard_type);
        container = (LinearLayout) view.findViewById(R.id.ll_vcard_main_container);
        avatarView = (CircleImageView) view.findViewById(R.id.civ_vcard_avatar);
        corpLogo = (ImageView) view.findViewById(R.id.chat_item_vcard_corp_logo);
        displayName = (TextView) view.findViewById(R.id.tv_display_name_item_chat);
        view.setTag(this);
        return view;
    }

    @Override
    public View getHeaderView() {
        return container;
    }

    @Override
    public View getBackgroundView() {
        return container;
    }

    @Override
    public View getFooterView() {
        return null;
    }

    @SuppressLint({"ResourceAsColor", "SetTextI18n"})
    @Override
    public void bindData() {
        final ShareInfo info = (ShareInfo) chatInformation.getShareMessage();
        if (info == null) {
            return;
        }
        // param holds the card's numeric id; a value Long.valueOf cannot parse throws
        // NumberFormatException out of bindData.
        final long imId = Long.valueOf(info.param);
        // A null or blank title falls back to the generic vcard label.
        if (info.getTitle()!= null && info.getTitle().trim().length() != 0) {
            titleView.setText(info.getTitle());
        } else {
            titleView.setText(HiApplication.getInstance().getString(R.string.vcard));
        }

        super.updateGroupDisplayName(chatInformation);
        // Reset before the switch so each case starts with a visible subtitle and no center text.
        // Only the friend and phone-contact cases hide the subtitle, and only phone contact sets
        // center text.
        subtitleView.setVisibility(View.VISIBLE);
        avatarView.setCenterText(null);
        // Card kinds outside the four cases keep the reset subtitle, the earlier label and the
        // earlier avatar.
        switch (info.getVCardType()) {
            case VCARDPUBLIC :
                subtitleView.setText(info.getAccount());
                corpLogo.setVisibility(View.GONE);
                typeLabel.setText(HiApplication.getInstance().getString(R.string.vcard_public));
                // Inline avatar data wins over the URL. If it yields no bytes, the avatar is left
                // unchanged and the URL is not tried.
                if (null != info.getAvatarData() && info.getAvatarData().length() > 0) {
                    byte[] buf = info.getAvatarBytes();
                    if (buf != null && buf.length > 0) {
                        avatarView.setImageBitmap(BitmapFactory.decodeByteArray(
                                buf, 0, buf.length));
                    }
                } else {
                    ImageLoader.getInstance().displayImage(info.getAvatarUrl(), avatarView);
                }
                break;
            case VCARDFRIEND:
                corpLogo.setVisibility(View.GONE);
                boolean isNeedGetName = false;
                // A blank title hides the account subtitle and tells ShareLogic to fetch the name
                // when the contact is not local.
                if (TextUtils.isEmpty(info.getTitle())) {
                    isNeedGetName = true;
                    subtitleView.setVisibility(View.GONE);
                } else {
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(context.getResources()
                            .getString(R.string.vcard_account_prefix) + info.getAccount());
                }
                Contact contact = ContactManager.getInstance().getContactById(imId);
                // A local contact supplies the display name. For corp users, its first department
                // fills the subtitle; with no departments, ShareLogic looks up the department for
                // the views.
                if (contact != null) {
                    titleView.setText(contact.getDisplayName());
                    // 需要判断公司id
                    if (AccountManager.getInstance().getCurrentAccount().isCorpUser()) {
                        // 获取列表
                        List<DepartmentEntity> departments = contact.getDepartments();
                        if (departments != null && departments.size() > 0) {
                            corpLogo.setVisibility(View.VISIBLE);
                            subtitleView.setVisibility(View.VISIBLE);
                            subtitleView.setText(context.getResources()
                                    .getString(R.string.vcard_group_dept_prefix)
                                    + departments.get(0).getDepartmentName());
                        } else {
                            ShareLogic.getInstance()
                                    .displayVCardDept(imId, subtitleView, corpLogo);
                        }
                    }

                } else {
                    // Friends not found locally are resolved by ShareLogic, which receives the
                    // title, subtitle and badge views to fill.
                    ShareLogic.getInstance().displayLeftVCardFriend(imId, titleView, subtitleView, corpLogo, isNeedGetName);
                }

                typeLabel.setText(HiApplication.getInstance().getString(R.string.vcard_friend));

                String imgurl = "";
                // The head file name is the md5 plus ".jpg". With no md5, an empty name goes to
                // the loader along with the online default icon.
                if (!TextUtils.isEmpty(info.getHeadMd5())) {
                    imgurl = info.getHeadMd5() + ".jpg";
                }
                LogUtil.i("VCardShare", imgurl);
                ImageLoader2.getInstance().loadHead(imgurl, com.baidu.hi.push.R.drawable.default_headicon_online,
                        avatarView, imId, true, "chat_head");
                break;
            case VCARDGROUP:
                subtitleView.setText(context.getResources().getString(R.string.vcard_group_account_prefix) + info.param);
                corpLogo.setVisibility(View.GONE);
                Group group = GroupManager.getInstance().getGroupById(imId);
                // A local group shows the badge only for corp users, and only when its corpId is
                // 1; otherwise the badge stays hidden.
                if (null != group) {
                    if (AccountManager.getInstance().getCurrentAccount().isCorpUser()) {
                        // 需要判断公司id
                        if (group.corpId == 1) {
                            corpLogo.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // For groups not found locally, ShareLogic decides whether to show the badge.
                    ShareLogic.getInstance().showBadgeWhenEnabled(imId, corpLogo);
                }

                typeLabel.setText(HiApplication.getInstance().getString(R.string.vcard_group));

                String icStr = "";
                if (!TextUtils.isEmpty(info.getHeadMd5())) {
                    icStr = info.getHeadMd5() + ".jpg";
                }
                LogUtil.i("VCardShare", icStr);
                ImageLoader2.getInstance().loadGroupHead(icStr, info.getTitle(),
                        com.baidu.hi.push.R.drawable.default_headicon_group, avatarView, imId, true, "groups");
                break;
            case PHONE_CONTACT:
                typeLabel.setText(HiApplication.getInstance().getString(R.string.vcard_phone_contact));
                subtitleView.setVisibility(View.GONE);
                // Phone contacts get a transparent fill and a plain colour image with digits drawn
                // over it.
                avatarView.setFillColorResource(android.R.color.transparent);
                avatarView.setImageResource(com.baidu.hi.push.R.color.call_stranger_head);
                final String title = info.getTitle();
                if (title != null) {
                    String tel = title;
                    int length = title.length();
                    // Shows the last four characters, so "5550001234" gives "1234"; titles shorter
                    // than four characters are shown whole.
                    if (length >= 4) {
                        tel = title.substring(length - 4, length);
                    }
                    avatarView.setCenterText(tel);
                }
                break;
            default:
                break;
        }
        
        // Sizes are set after the switch, so every card kind, including the default case, gets
        // them.
        typeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZES[0] + getFontScale());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZES[1] + getFontScale());
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZES[2] + getFontScale());
        super.updateAvatar(chatInformation);
    }

    @Override
    public void onAppInfo(ShareAppInfo appInfoByHtml) {
    }

    @Override
    public void onFail(int errorCode, String errorMsg) {

    }

}
