/*
 * Shows a user's avatar full screen with zooming and offers to save it to the photo album. The
 * "type" extra selects the mode: "me" keeps the navigation bar, whose forward button opens a menu
 * to change or save the avatar, while "friend" hides the bar, shows the bottom option button and
 * closes on a single tap. initAvatarImage loads the image for the chosen user and records its head
 * name, which every save action turns into a file path. A handler reloads the image when user-data
 * updates arrive, and mDialog tracks the open list dialog so onDestroy can dismiss it.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.activities.album.ImageViewTouch;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.PathUtil;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.widget.NaviBar;

/**
 * 查看大图
 * 
 */
public class AvatarPreview extends BaseActivity{

    private static final String TAG = "AvatarPreview";

    private NaviBar naviBar;
    private ImageViewTouch imageLargeAvatar;
    private Button moreOption;

    /**
     * Friend id from the "imid" extra; stays 0 in "me" mode or when the extra is absent.
     */
    private long imid = 0;
    private boolean isFriend;
    /**
     * Most recently shown list dialog; the save dialogs set it to null when an item is picked, and
     * onDestroy dismisses it if still set.
     */
    Dialog mDialog;

    /**
     * Avatar name set by initAvatarImage; the save actions pass it to PathUtil.getAvatarPath, so a
     * save before it is set uses an empty name.
     */
    String headName = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_avatar_preview;
    }

    @Override
    protected void initView(Context context) {
        naviBar = (NaviBar)findViewById(R.id.navibar);
        imageLargeAvatar = (ImageViewTouch)findViewById(R.id.image_large_avatar);
        moreOption = (Button)findViewById(R.id.bottom_option_btn);

        // The extra must be present, because a switch on a null String throws
        // NullPointerException. Any value other than "me" or "friend" leaves isFriend false, so
        // the current user's avatar is shown.
        String avatarType = getIntent().getStringExtra("type");
        switch (avatarType) {
            case "me":
                isFriend = false;
                moreOption.setVisibility(View.GONE);
                break;

            case "friend":
                isFriend = true;
                imid = getIntent().getLongExtra("imid",0);
                naviBar.setVisibility(View.GONE);
                moreOption.setVisibility(View.VISIBLE);
                // Friend mode has no navigation bar, so apart from the back key a single tap is
                // the only way out.
                imageLargeAvatar.setSingleTapListener(new ImageViewTouch.ImageViewTouchListener() {

                    @Override
                    public void onSingleTapConfirmed() {
                        goBack();
                    }
                });
                break;

            default:
                break;
        }

        // Must run after the mode fields are set, because it reads isFriend and imid.
        initAvatarImage();

    }

    @Override
    protected void initParam(Context context) {

    }

    @Override
    protected void initListener(Context context) {
        // Opens the change-or-save menu; it can be reached only in modes where the bar stays
        // visible.
        naviBar.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAvatarChangeWindowNewStyle();
            }
        });
        naviBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // A long press offers a single save option; returning false leaves the long click
        // unconsumed.
        imageLargeAvatar.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                mDialog = DialogManager.getInstance()
                        .showListDialog(
                                AvatarPreview.this,
                                getString(R.string.userinfo_head_photo),
                                new String[]{getResources().getString(
                                        R.string.userinfo_head_photo_save_photo)},
                                new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent,
                                                            View view, int which, long id) {
                                        mDialog = null;
                                        // Index 0 is the only entry in this one-item list.
                                        switch (which) {
                                            case 0:
                                                LogUtil.d(TAG, "headName:" + headName);
                                                BitmapUtil.saveToAlbum(getApplicationContext(), PathUtil.getAvatarPath(headName));
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                });

                return false;
            }
        });
        // The same one-item save dialog as the long press, shown from the bottom button in friend
        // mode.
        moreOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog = DialogManager.getInstance()
                        .showListDialog(
                                AvatarPreview.this,
                                getString(R.string.userinfo_head_photo),
                                new String[] { getResources().getString(
                                        R.string.userinfo_head_photo_save_photo) },
                                new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(
                                            final AdapterView<?> parent,
                                            final View view,
                                            final int which,
                                            final long id) {
                                        mDialog = null;
                                        switch (which) {
                                            case 0:
                                                LogUtil.d(TAG, "headName:" + headName);
                                                BitmapUtil.saveToAlbum(getApplicationContext(),
                                                        PathUtil.getAvatarPath(headName));
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                });
            }
        });
    }

    /**
     * Finishes with no enter animation for the screen underneath and a fade-out for this one.
     */
    void goBack(){
        finish();
        overridePendingTransition(0,R.anim.fade_out);
    }

    /**
     * Menu entries come from a string-array resource. Indexes 0 and 1 open SelfAvatarChange with
     * the "SelfAvatarChange" extra set to 1 or 2, and index 2 saves the current avatar; unlike the
     * other dialogs, this one leaves mDialog set when an item is picked.
     */
    void initAvatarChangeWindowNewStyle() {
        String[] items = getResources().getStringArray(
                R.array.userinfo_head_photo_edit_array);
        mDialog = DialogManager
                .getInstance()
                .showListDialog(this, getString(R.string.userinfo_head_photo),
                        items, new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(
                                    final AdapterView<?> parent,
                                    final View view,
                                    final int which, final long id) {

                                switch (which) {
                                    case 0:
                                        Intent intent = new Intent(AvatarPreview.this,SelfAvatarChange.class);
                                        intent.putExtra("SelfAvatarChange", 1);
                                        startActivity(intent);
                                        break;
                                    case 1:
                                        intent = new Intent(AvatarPreview.this,SelfAvatarChange.class);
                                        intent.putExtra("SelfAvatarChange", 2);
                                        startActivity(intent);
                                        break;
                                    case 2:
                                        //保存到本地
                                        LogUtil.d(TAG, "headName:" + headName);
                                        BitmapUtil.saveToAlbum(getApplicationContext(), PathUtil.getAvatarPath(headName));
                                        break;

                                    default:
                                        break;
                                }

                            }

                        });
    }

    /**
     * Supplies the handler declared below to the base class.
     */
    @Override
    protected Handler initHandler() {
        return handler;
    }

    void initAvatarImage(){
        // Friend mode looks the friend up by imid; if none is found, nothing is loaded, headName
        // keeps its previous value and no scale range is set here. Otherwise the current user's
        // head is shown.
        if(isFriend){
            naviBar.setVisibility(View.GONE);
            Friend friend = FriendManager.getInstance().getFriend(imid);
            if(friend !=null){
                headName = friend.headMd5;
                ImageLoader2.getInstance().loadHead(friend.headMd5, R.drawable.default_headicon_online,
                        imageLargeAvatar, imid, false, "AvatarPreview");
                moreOption.setVisibility(View.VISIBLE);
                imageLargeAvatar.setScaleRange(1.0f, 100.0f);
            }
        }else{
            UserInfo2 userinfo = AccountUtil.getInstance().getCurrentUser();
            headName = userinfo.head;
            LogUtil.d(TAG, "headName:" + headName);
            ImageLoader2.getInstance().loadHead(userinfo.head, R.drawable.default_headicon_online,
                    imageLargeAvatar, userinfo.imid, false, "MORE_VIEW_USER_HEADER");
            moreOption.setVisibility(View.GONE);
            imageLargeAvatar.setScaleRange(1.0f, 100.0f);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes false to the base class's setSwipeBackEnable.
        setSwipeBackEnable(false);
    }

    @SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The case logged as UPDATE_USER_INFO simply reloads the avatar.
                case 36885: {
                    LogUtil.d(TAG, "UIEventCode.UPDATE_USER_INFO");
                    initAvatarImage();
                }
                break;
                case 32: {
                    LogUtil.d(TAG, "UIEventCode.PERSONAL_UPDATE_SUCCESS");
                    // For the case logged as PERSONAL_UPDATE_SUCCESS, a pending head in
                    // SelfData.md5Head is copied to the current user and saved to preferences. It
                    // is then cleared so a repeated message does nothing, an event is sent and the
                    // avatar is reloaded.
                    if (SelfData.md5Head != null) {
                        AccountUtil.getInstance().getCurrentUser().head = SelfData.md5Head;
                        PreferenceUtil.saveAccountCookies(AccountUtil.getInstance().getCurrentUser());
                        SelfData.md5Head = null;
                        UIEvent.getInstance().send(12327);
                        initAvatarImage();
                    }
                }
                break;
            }
        };
    };

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity's window.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back-key event is taken over, to close with goBack's fade; auto-repeated
        // events fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the same 1-to-100 scale range each time the screen returns to the foreground.
        imageLargeAvatar.setScaleRange(1.0f, 100.0f);
    }

}
