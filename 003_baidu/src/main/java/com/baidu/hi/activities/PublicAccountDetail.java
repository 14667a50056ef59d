/*
 * Shows one public account's profile and lets the user follow or unfollow it, switch message
 * receiving, pin its conversation, share it, clear its chat history and use items the account
 * defines in its profile. initParam takes the serialized account from the intent extras, prefers
 * the followed copy in PublicAccountLogic's cache, otherwise fetches the detail, and then
 * refreshView fills every view. The add, delete and block loaders report to onSuccess/onFailure,
 * which turn each result into a Message on mHandler, so handleMessage does the cache, database and
 * view updates on the main thread. infoPublic, the static publicAccountId, lastScheme/lastBlock
 * and mIsTop are shared by the listeners, the callbacks and handleMessage. initListener
 * dereferences the view fields, so initView must have run before it.
 */
package com.baidu.hi.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.eapp.logic.EappManager2.AccountDetailCallback;
import com.baidu.hi.entity.FormConfig;
import com.baidu.hi.entity.ShareInfo;
import com.baidu.hi.entity.TopChat;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.net.AddPublicAccountLoader;
import com.baidu.hi.callback.RequestTag;
import com.baidu.hi.callback.Callback;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.DialogManager.DialogCallback;
import com.baidu.hi.logic.ChatHistoryNotifier;
import com.baidu.hi.logic.PopupMenuManager;
import com.baidu.hi.logic.PublicAccountLogic;
import com.baidu.hi.logic.PublicAccountLogic.PublicAccountCallback;
import com.baidu.hi.logic.SelectCallbackManager;
import com.baidu.hi.logic.MessageTopLogic;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.entity.MenuItem;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.WebAppLogReport;
import com.baidu.hi.utils.ImageLoaderUtil;
import com.baidu.hi.utils.ActivityUtil;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity_;
import com.baidu.hi.widget.NaviBar;
import com.baidu.hi.widget.RoundImageView;
import com.baidu.hi.widget.Switch;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicAccountDetail extends BaseActivity implements Callback {

    /**
     * Log tag passed to every LogUtil call in this class.
     */
    private static final String TAG = "PublicAccountDetail";

    // 添加一个从哪里过来的扩展
    private static final String FROM = "PublicAccountDetail_from";

    /**
     * Dialog selectors for showAlert and cancelAlert. ALL_ALERT is only accepted by cancelAlert,
     * where it dismisses both dialogs.
     */
    private static final int ADDING_ALERT = 1;

    private static final int DELETING_ALERT = 2;

    private static final int ALL_ALERT = 3;

    /**
     * Message codes for mHandler. Some share a value with the alert selectors (ADD_SUCCESS and
     * DELETING_ALERT are both 2), but the two sets are only compared in separate switches, so they
     * never meet.
     */
    private static final int ADD_SUCCESS = 2;

    private static final int ADD_FAIL = 3;

    private static final int DELETE_SUCCESS = 4;

    private static final int DELETE_FAIL = 5;

    private static final int BLOCK_SUCCESS = 6;

    /** 更新详细界面Ui消息. */
    private static final int UPDATE_DETAIL_UI = 1;

    /** 禁用/取消禁用主公号 */
    private static final int DISABLE_CANCEL_FOLLOW = 1;

    private NaviBar naviBar;

    /* 公号头像 */
    private RoundImageView paHead;

    /* 公号名字 */
    private TextView paName;

    /* 功能介绍内容 */
    private TextView paFunctionDescribe;

    /* 认证描述内容 */
    private TextView paAuthenticationDescribe;

    /* 是否接收该公号消息 */
    private RelativeLayout paIsReceiveMsgLayout;

    /* 是否接收该公号消息 */
    private Switch paIsReceiveMsgSwitch;


    /* 置顶会话 */
    private RelativeLayout paIsTopConversationLayout;

    /* 置顶会话 */
    Switch paIsTopConversationSwitch;

    /* 发消息 */
    private Button paChat;

    /* 添加公号 */
    private Button paAdd;

    /* 认证 */
    private LinearLayout layVerify;

    /* 公号二维码 */
    private RelativeLayout publicAccountQrLayout;

    /** e标识 */
    private ImageView eFlagIcon;

    /** 个性化选项. */
    private LinearLayout accountFunction;

    /**
     * The account being shown. It is replaced by the cached followed copy, by the fetched detail,
     * by the intent copy or by the contact parsed from a successful add response, and it stays
     * null until one of these arrives.
     */
    PublicAccount infoPublic;

    /* 任务加载 */
    private com.baidu.hi.net.DeletePublicAccountLoader deleteLoader;

    AddPublicAccountLoader addLoader;

    private com.baidu.hi.net.BlockPublicAccountSetLoader blockLoader;

    /**
     * Block flag, 0 or 1, derived from lastScheme in setPublicScheme, sent as "type" and written
     * back to the cached account on BLOCK_SUCCESS.
     */
    private int lastBlock;

    /**
     * Scheme last chosen with the receive switch: 1 when switched on, 3 when switched off.
     */
    int lastScheme;

    /**
     * Popup positions of the three menu actions, reassigned each time the menu opens. -1 marks an
     * action the current menu lacks; a clicked position is never negative, so -1 never matches.
     */
    int menuItemClear = -1;
    int menuItemQuit = -1;
    int menuItemRecommand = -1;

    /**
     * Progress dialogs for the add and delete requests. Each is null while no such dialog is
     * showing.
     */
    private AlertDialog addingAlert;

    private AlertDialog deletingAlert;
    /**
     * Last known pin state of the conversation: 1 means pinned, anything else means not pinned. It
     * is set from the database read and from the matching TopChat message, and the top switch
     * listener compares against it.
     */
    int mIsTop;

    /** 公众号的imid. */
    public static long publicAccountId = 0;
    /**
     * Holds the FROM extra, which is null when the extra is absent, and it becomes the source
     * field of a shared card.
     */
    String from = "";

    /**
     * Both handlers are created on the main thread with the default looper, so their messages and
     * posted runnables run on the main thread.
     */
    final Handler mHandler = new DetailHandler(this);

    final Handler shareSuccessHandler = new ShareSuccessHandler(this);

    /**
     * The layout is set directly in onCreate instead of through this value.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the window feature to be requested before setContentView, and both
        // steps happen before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.public_account_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Handler initHandler() {
        return mHandler;
    }

    /**
     * A right fling closes the screen.
     */
    @Override
    protected void checkFling(int direction) {
        if (direction == GESTURE_FLING_RIGHT) {
            finish();
        }
    }

    /**
     * Every touch is routed through the base class's dispatchTouchProcess.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        return dispatchTouchProcess(e);
    }

    @Override
    protected void initListener(Context context) {
        paIsTopConversationSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton group, boolean checkedId) {
                // Ignores a state that already matches mIsTop. For example, checked true with
                // mIsTop 1 returns at once, so setting the switch to the stored state starts no
                // update.
                if ((checkedId && mIsTop == 1) || (!checkedId && mIsTop == 0)) {
                    return;
                }
                //更新数据库，并且向服务器更新
                paIsTopConversationSwitch.beginUpdate();

                // The listener can fire before infoPublic is loaded, so it falls back to the
                // followed cache for the current id.
                if (infoPublic == null) {
                    infoPublic = PublicAccountLogic.getInstance().getFollowedAccountFromCache(publicAccountId);
                }

                if (null != infoPublic) {
                    // The TopChat carries puid, chat type and the current mIsTop value. mIsTop is
                    // not changed here; handleMessage changes it when a matching TopChat message
                    // arrives.
                    TopChat conversationSetting = new TopChat(infoPublic.getPuid()
                            , infoPublic.getChatType());
                    conversationSetting.setTop(mIsTop);

                    MessageTopLogic.getInstance().toggleTopInfo(conversationSetting);
                } else {
                    // Without an account nothing can be updated, so the switch is flipped back and
                    // a failure toast is shown.
                    paIsTopConversationSwitch.setChecked(!checkedId);
                    Toast.makeText(PublicAccountDetail.this
                            , HiApplication.getInstance().getString(R.string.op_failed)
                            , Toast.LENGTH_SHORT).show();
                }

                paIsTopConversationSwitch.endUpdate();
            }
        });

        // The add button shows the cancellable progress dialog, then posts {"puid": id}. The
        // answer comes back through onSuccess or onFailure and ends as ADD_SUCCESS or ADD_FAIL.
        paAdd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showAlert(ADDING_ALERT);
                if (null == addLoader) {
                    addLoader = new AddPublicAccountLoader();
                    addLoader.addListener(PublicAccountDetail.this);
                }

                JSONObject postData = new JSONObject();
                try {
                    postData.put("puid", publicAccountId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                addLoader.setParams(postData);
                addLoader.load(PublicAccountDetail.this);
            }
        });

        // Maps the switch state to a scheme (on 1, off 3). setPublicScheme turns scheme 3 into
        // block 1 and scheme 1 into block 0 before it sends the request.
        paIsReceiveMsgSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                lastScheme = isChecked ? 1 : 3;
                setPublicScheme(lastScheme);
            }
        });

        // Opening the chat needs the account in the cache, followed or not. Open Chat,
        // AddPublicAccount and AddFriendOrGroup screens in activities are finished first, then
        // Chat starts with the imid and intent type 7 and this screen closes.
        paChat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicAccount account = PublicAccountLogic.getInstance().
                                                        getAccountFromCache(publicAccountId);

                if (account != null) {
                    for (Activity activity : activities) {
                        if (activity instanceof Chat) {
                            activity.finish();
                        }
                        if (activity instanceof AddPublicAccount) {
                            activity.finish();
                        }
                        if (activity instanceof AddFriendOrGroup) {
                            activity.finish();
                        }
                    }
                    ActivityUtil.startActivity(PublicAccountDetail.this, Chat.class, "chatUserImid", publicAccountId,
                            "chat_intent_type", 7);
                    finish();
                }
            }
        });

        // The QR row is only shown for a followed account, and infoPublic is set at that point.
        // The generator gets type 7 and the account imid.
        publicAccountQrLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublicAccountDetail.this, QrCodeGen.class);
                intent.putExtra("type", 7);
                intent.putExtra("imid", infoPublic.getImid());
                startActivity(intent);
            }
        });

        // The menu is only offered for an account in the followed cache; otherwise a toast asks
        // the user to add it first.
        naviBar.setForwardListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicAccount account = PublicAccountLogic.getInstance().
                        getFollowedAccountFromCache(publicAccountId);
                if(account != null) {
                    String[] mPopMenuTexts;
                    int[] mPopMenuIcons;

                    // When bit 0 of ability is clear, the menu has share, clear and quit at
                    // positions 0, 1 and 2. When it is set, clear is the only item and sits at
                    // position 0.
                    if ((account.getAbility() & 1) != 1) {
                        mPopMenuTexts = getResources().getStringArray(R.array.public_menu_strs_recommand_quit);
                        mPopMenuIcons = new int[] {
                                R.drawable.share_menu,
                                R.drawable.public_menu_delete,
                                R.drawable.public_menu_quit,
                        };
                        menuItemRecommand = 0;
                        menuItemClear = 1;
                        menuItemQuit = 2;
                    } else {
                        mPopMenuTexts = getResources().getStringArray(R.array.public_menu_strs);
                        mPopMenuIcons = new int[] {
                                R.drawable.public_menu_delete,
                        };
                        menuItemClear = 0;
                        menuItemQuit = -1;
                        menuItemRecommand = -1;
                    }

                    PopupMenuManager.getInstance().showPopupMenu(R.id.chat_mainLayout, v, PublicAccountDetail.this
                            , mPopMenuTexts
                            , mPopMenuIcons
                            , new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    LogUtil.d("", "");
                                    // The shared card uses the account name as title and falls
                                    // back to the vcard string when the name is null or empty. The
                                    // id goes into param unless it is -1.
                                    if (position == menuItemRecommand) {
                                        // 分享
                                        if (null != infoPublic) {
                                            ShareInfo sharePublicAccount = new ShareInfo();

                                            sharePublicAccount.setPlatform("android");
                                            String title = infoPublic.getName();
                                            if(title != null) {
                                                if(title.length() == 0) {
                                                    title = getString(R.string.vcard);
                                                }
                                            }else {
                                                title = getString(R.string.vcard);
                                            }
                                            sharePublicAccount.setTitle(title);
                                            sharePublicAccount.setDigest(infoPublic.getDescription());
                                            sharePublicAccount.setThumbUrl(infoPublic.getAvatarUrl());
                                            sharePublicAccount.setLinkUrl("www.shareportal.example");
                                            sharePublicAccount.setContentType(ContentType.VCARDPUBLIC);
                                            if(publicAccountId != -1L) {
                                                sharePublicAccount.setParam(publicAccountId + "");
                                            }
                                            sharePublicAccount.source = from;
                                            SelectCallbackManager.getInstance().share(PublicAccountDetail.this, sharePublicAccount, shareSuccessHandler, null, false);
                                        }

                                    } else if (position == menuItemClear) {
                                        // 删除
                                        DialogManager.getInstance().showClearConversationDialog(new DialogCallback() {
                                            @Override
                                            public boolean leftLogic() {
                                                // Confirming deletes the stored messages for the
                                                // puid, reports the cleared conversation with chat
                                                // type 7 and finishes any open Chat screen.
                                                // rightLogic only closes the dialog.
                                                MessageDao p2pService = MessageDao.getInstance();
                                                if (null != p2pService) {
                                                    p2pService.deleteMessagesOf(infoPublic.getPuid());
                                                }
                                                Toast.makeText(PublicAccountDetail.this, HiApplication.getInstance().getString(R.string.delete_conv_success), Toast.LENGTH_LONG).show();

                                                ChatHistoryNotifier.getInstance().onConversationCleared(infoPublic.getPuid(), 7);


                                                for (Activity activity : activities) {
                                                    if (activity instanceof Chat) {
                                                        activity.finish();
                                                    }
                                                }

                                                return true;
                                            }

                                            @Override
                                            public boolean rightLogic() {
                                                return true;
                                            }
                                        });
                                    } else if (position == menuItemQuit) {
                                        DialogManager.getInstance().showQuitPublicAccountDialog(new DialogCallback() {
                                            @Override
                                            public boolean leftLogic() {
                                                // 删除
                                                sendDeletePublicAccountHttpRequest();
                                                return true;
                                            }

                                            @Override
                                            public boolean rightLogic() {
                                                return true;
                                            }
                                        }, infoPublic.getName());
                                    }
                                }
                            });
                } else {
                    Toast.makeText(PublicAccountDetail.this, HiApplication.getInstance().getString(R.string.share_after_add), Toast.LENGTH_LONG).show();
                }
            }
        });

        /** 长按个性化复制选择. */
        accountFunction.setOnLongClickListener(new OnLongClickListener(){

            @Override
            public boolean onLongClick(View v) {
            	// A long press offers the description for copying. Returning false leaves the long
            	// click unconsumed.
            	DialogManager
                	.getInstance()
                	.showCopyDialog(PublicAccountDetail.this,
                			getResources().getString(R.string.public_account_function_head),
                			infoPublic.getDescription());
                return false;
            }
        });

        layVerify.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Same as the description row, but for the verification text.
				DialogManager
            	.getInstance()
            	.showCopyDialog(PublicAccountDetail.this,
            			getResources().getString(R.string.public_account_authentication_head),
            			infoPublic.getVerifyInfo());
			return false;
			}
		});
    }

    @Override
    protected void initParam(Context context) {
        Intent i=getIntent();
        // getStringExtra returns null when FROM is absent, so from can be null after this line.
        from=i.getStringExtra(FROM);


        Bundle bundle = getIntent().getExtras();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.default_headicon_public)
        .showImageOnFail(R.drawable.default_headicon_public)
        .cacheInMemory(true)
        .cacheOnDisk(true).displayer(new SimpleBitmapDisplayer())
        .build();

        // This is the account passed by the caller. When it is null, nothing is loaded and the
        // views keep their layout defaults.
        final PublicAccount account = (PublicAccount) bundle.getSerializable("account");

        LogUtil.d(TAG, "---account.id->"+(account != null?account.getImid():0));
        // 如果在已关注过的列表中，则继续使用原有数据
        if(account != null) {
            // The followed cache copy wins over the intent copy. When the account is missing from
            // that cache, the menu button is hidden, because the menu only works for followed
            // accounts.
            infoPublic=PublicAccountLogic.getInstance().getFollowedAccountFromCache(account.getPuid());
            if (infoPublic == null) {
                naviBar.setForwardVisibility(View.GONE);
            }
            if(infoPublic != null && infoPublic.isFollowed()) {	// 该公号信息曾经被关注过
                refreshView();
            } else {	// 在关注列表中找不到此公号，需要重新获取下该公号的信息
                LogUtil.d(TAG, "---infoPublic->null");

                // A copy that is not followed gets its detail fetched. Every view update in the
                // callbacks is posted to mHandler, so refreshView runs on the main thread.
                com.baidu.hi.eapp.logic.EappManager2.getInstance().fetchAccountDetail(account.getPuid(),new AccountDetailCallback() {

                    @Override
                    public void onsuccess(final PublicAccount info) {
                        // With no detail, the intent copy is shown and marked not followed.
                        if(info == null) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    infoPublic = account;
                                    infoPublic.setFollowed(false);
                                    refreshView();
                                }
                            });
                            return;
                        }
                        // The fetched detail is marked not followed and saved to the cache before
                        // it becomes infoPublic. infoPublic is assigned in the callback's thread,
                        // before the refresh is posted.
                        info.setFollowed(false);
                        PublicAccountLogic.getInstance().saveAccount(info);
                        infoPublic = info;
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                refreshView();
                            }
                        });
                    }

                    @Override
                    public void onFail() {
                        // On failure, the intent copy is shown with its followed flag left as it
                        // came.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                infoPublic = account;
                                refreshView();
                            }
                        });
                    }

                });
            }
        }
    }

    /**
     * Only result code 200 from the share flow shows the sent toast; other codes are ignored.
     */
    void handleShareSuccessMessage(Message msg) {
        if (msg.what == 200) {
            Toast.makeText(PublicAccountDetail.this
                    , getString(R.string.sendok)
                    , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on the main thread for every message posted by the loaders, by the alert cancel
     * listeners and by the codes that DetailHandler forwards.
     */
    void handleMessage(Message msg) {

        switch (msg.what) {
            case ADD_SUCCESS:
                // onSuccess has already replaced infoPublic with the parsed contact, so that
                // version is saved and shown. The menu button comes back only when the parsed
                // account is followed.
                PublicAccountLogic.getInstance().saveAccount(infoPublic);
                refreshView();
                cancelAlert(ADDING_ALERT);
                ToastUtil.showToast(R.string.public_account_add_success);
                if (infoPublic.isFollowed()) {
                    naviBar.setForwardVisibility(View.VISIBLE);
                }
                break;
            case ADD_FAIL:
                cancelAlert(ADDING_ALERT);
                // Message text from onFailure wins. Otherwise arg1 402, taken from the response
                // "code", picks the no-permission text, and everything else, including a cancelled
                // dialog whose message has arg1 0, gets the generic failure text.
                if(msg.obj != null && !TextUtils.isEmpty((String) msg.obj)) {
                    ToastUtil.showToast((String)msg.obj);
                } else {
                    if(msg.arg1 == 402) {
                        ToastUtil.showToast(R.string.public_account_add_fail_no_permission);
                    } else {
                        ToastUtil.showToast(R.string.public_account_add_fail);
                    }
                }
                break;
            case DELETE_SUCCESS:
                cancelAlert(DELETING_ALERT);
                ToastUtil.showToast(R.string.public_account_delete_success);
                // Remove this conversation
                com.baidu.hi.db.ConversationDBUtil conversationDao = com.baidu.hi.db.ConversationDBUtil.getInstance();
                if (null != conversationDao) {
                    conversationDao.deleteWhere("opposite_uid =?",new String[]{String.valueOf(infoPublic.getPuid())});
                }

                UIEvent.getInstance().sendEvent(53);
                com.baidu.hi.eapp.database.PublicAccountDBUtil eappManager = com.baidu.hi.eapp.database.PublicAccountDBUtil.getInstance();
                if(eappManager != null) {
                	eappManager.deleteById(infoPublic.getPuid());
                }
                UIEvent.getInstance().sendEvent(12397);

                for (Activity activity : activities) {
                    if (activity instanceof Chat) {
                        activity.finish();
                    }
                    if (activity instanceof AddPublicAccount) {
                        activity.finish();
                    }
                    if (activity instanceof PublicAccountActivity) {
                        activity.finish();
                    }
                    if (activity instanceof AddFriendOrGroup) {
                        activity.finish();
                    }
                    if (activity instanceof CommonWebView) {
                        activity.finish();
                    }
                }

                finish();

                break;
            case DELETE_FAIL:
                cancelAlert(DELETING_ALERT);
                ToastUtil.showToast(R.string.public_account_delete_fail);
                break;
            case BLOCK_SUCCESS:
            	// The new scheme and block values go to the cached followed copy only. The switch
            	// is then set from the stored scheme: 1, 2 and 4 switch it on and every other
            	// value off, while refreshView treats only 1 and 4 as on.
            	PublicAccount account =  PublicAccountLogic.getInstance().getFollowedAccountFromCache(publicAccountId);
            	if(account != null) {
            		account.setScheme(lastScheme);
            		account.setBlock(lastBlock);
            		PublicAccountLogic eapp = PublicAccountLogic.getInstance();

                    if(eapp != null) {
                    	eapp.updateAccount(account);

                        if (paIsReceiveMsgSwitch != null) {
                            switch (account.getScheme()) {
                                case 1:
                                case 2:
                                case 4: {
                                    paIsReceiveMsgSwitch.setCheckedFast(true);
                                    break;
                                }
                                default: {
                                    paIsReceiveMsgSwitch.setCheckedFast(false);
                                }
                            }
                        }
                    }

                    UIEvent.getInstance().sendEvent(327684);
            	}
                break;
            case 131091:
                // Only a TopChat for this puid and chat type is applied. Its pin value is stored
                // in mIsTop before the switch is set, so the switch listener sees a state that
                // matches and does nothing.
                TopChat conversationSetting = (TopChat)msg.obj;
                if (null == conversationSetting
                        || infoPublic == null
                        || conversationSetting.getChatId() != infoPublic.getPuid()
                        || conversationSetting.getChatType() != infoPublic.getChatType()) {
                    return;
                }
                mIsTop = conversationSetting.isTop();
                if (conversationSetting.isTop() == 1) {
                    paIsTopConversationSwitch.setCheckedFast(true);
                } else {
                    paIsTopConversationSwitch.setCheckedFast(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Binds every view field; the listeners and refreshView use these fields without null checks.
     */
    @Override
    protected void initView(Context context) {
        paHead=(RoundImageView) findViewById(R.id.public_account_icon);
        paName=(TextView)findViewById(R.id.public_account_name);
        paFunctionDescribe=(TextView)findViewById(R.id.public_account_function_describe);
        paAuthenticationDescribe=(TextView) findViewById(R.id.public_account_authentication_describe);
        paIsReceiveMsgLayout=(RelativeLayout)findViewById(R.id.public_is_receive_msg_layout);
        paIsReceiveMsgSwitch=(Switch)findViewById(R.id.public_setting_receive_msg);
        paIsTopConversationLayout = (RelativeLayout) findViewById(R.id.top_conversation_layout);
        paIsTopConversationSwitch = (Switch)findViewById(R.id.top_conversation_switch);
        paChat=(Button)findViewById(R.id.public_account_to_chat);
        paAdd=(Button)findViewById(R.id.public_account_to_add);
        layVerify=(LinearLayout)findViewById(R.id.lay_verify);
        publicAccountQrLayout = (RelativeLayout)findViewById(R.id.public_account_qr_layout);
        naviBar=(NaviBar)findViewById(R.id.navibar_layout);
        eFlagIcon = (ImageView)findViewById(R.id.eFlagIcon);
        accountFunction=(LinearLayout)findViewById(R.id.public_account_function_container);
    }
    
    /**
     * Rebuilds profile_layout from the followed cached account's FormConfig. The section stays
     * hidden when the account is not followed or the profile is null or empty. Each field inflates
     * one row, and its type decides what is added: "button" opens an in-app web page at the field
     * value, "text" shows the value, "checkbox" shows a switch, and "app" opens the value as a
     * URI. A row of any other type is inflated but never added.
     */
    private void initProfile() {
    	final PublicAccount account=PublicAccountLogic.getInstance().getFollowedAccountFromCache(publicAccountId);
    	
    	final LinearLayout profileLayout = (LinearLayout) findViewById(R.id.profile_layout);
    	
    	if(account != null) {
    		profileLayout.setVisibility(View.GONE);
    		
    		final FormConfig profile = account.getProfile();
    	    
    	    if(profile == null) {
    	    	profileLayout.setVisibility(View.GONE);
    	    } else {
    	    	if(profile.size() <= 0) {
        	    	profileLayout.setVisibility(View.GONE);
        	    	return;
        	    }
        	    // Old rows are cleared first so that each refreshView call does not add the rows
        	    // again.
        	    profileLayout.removeAllViews();
        	    profileLayout.setVisibility(View.VISIBLE);
        	    
        	    final List<MenuItem> listMenu = profile.getFields();
        	    
        	    if(listMenu != null) {
        	    	for(int i = 0; i < listMenu.size(); i++) {
        	    		final MenuItem menu = listMenu.get(i);
        	    		View view = null;
        	    		view = View.inflate(PublicAccountDetail.this, R.layout.hi_plus_item, null);
        	    		((TextView)view.findViewById(R.id.hiplus_item_text)).setText(menu.getName());
        	    		
        	    		final Switch itemSwitch = (Switch) view.findViewById(R.id.hiplus_item_switch);
        	    		itemSwitch.setVisibility(View.GONE);
        	    		TextView text = (TextView)view.findViewById(R.id.hiplus_item_content);
        	    		text.setVisibility(View.GONE);
        	    		if("button".equals(menu.getType())) {
        	    			profileLayout.addView(view);
        	    			view.setOnClickListener(new OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                        Intent intent = new Intent(PublicAccountDetail.this, HiAppActivity_.class);
                                        intent.putExtra("hi_app_url", menu.getValue());
                                        intent.putExtra("is_root", true);
                                        intent.putExtra("title", menu.getName());
                                        intent.putExtra("type", 0);
                                        intent.putExtra("common_webview_intent_public_account", publicAccountId);
                                        WebAppLogReport.getInstance().setType(4);
                                        WebAppLogReport.getInstance().setPublicAccountId(publicAccountId);
                                        WebAppLogReport.getInstance().setAgentId(String.valueOf(infoPublic.getAgentId()));
                                        WebAppLogReport.getInstance().setCorpId(infoPublic.getCorpId());
                                        startActivity(intent);
                                }
                            });
        	    		} else if("text".equals(menu.getType())) {
        	    			profileLayout.addView(view);
        	    			text.setVisibility(View.VISIBLE);
        	    			text.setText(menu.getValue());
        	    		} else if("checkbox".equals(menu.getType())) {
        	    			profileLayout.addView(view);
        	    			itemSwitch.setVisibility(View.VISIBLE);
        	    			// The tag holds the last committed value, and the listener returns
        	    			// when the new state equals it. Updating the tag before setChecked in
        	    			// the revert path stops that call from sending the setting again.
        	    			itemSwitch.setTag(menu.isChecked());
        	    			itemSwitch.setChecked(menu.isChecked());
        	    			
        	    			itemSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView,
                                        final boolean isChecked) {
                                    if(((Boolean)itemSwitch.getTag()).booleanValue() == isChecked) {
                                        return;
                                    }
        
                                    // The change is applied and saved before the server call. When
                                    // doInEnd runs, the previous value is restored on the main
                                    // thread, saved again and reported in a toast naming the
                                    // field.
                                    menu.setChecked(isChecked);
                                    account.getProfile().setFields(listMenu);
                                    itemSwitch.setTag(menu.isChecked());
                                    PublicAccountLogic.getInstance().saveAccount(account);
                                    PublicAccountLogic.getInstance().putSetting(publicAccountId, menu.getValue(), isChecked, new PublicAccountCallback() {
        
                                        @Override
                                        public void doInEnd(Object object) {
                                            // 设置失败时恢复原来的选中状态
                                            mHandler.post(new Runnable() {
        
                                                @Override
                                                public void run() {
                                                    menu.setChecked(!isChecked);
                                                    itemSwitch.setTag(menu.isChecked());
                                                    itemSwitch.setChecked(menu.isChecked());
                                                    account.getProfile().setFields(listMenu);
                                                    PublicAccountLogic.getInstance().saveAccount(account);
                                                    Toast.makeText(PublicAccountDetail.this, getString(R.string.public_account_setting_toast, menu.getName()), Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    });
                                }
                            });
        	    		} else if("app".equals(menu.getType())) {
        	    			profileLayout.addView(view);
        	    			view.setOnClickListener(new OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Any exception, such as no app handling the URI, is
                                        // logged instead of crashing.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(menu.getValue())));
                                    } catch (Exception e) {
                                        LogUtil.e(TAG, "startActivity", e);
                                    }
                                }
                            });
        	    		}
        	    	}
        	    }
    	    }
    	    
    	    
    	} else {
    		profileLayout.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Schemes 1 and 4 give block 0 and every other scheme gives block 1; for example, scheme 3
     * from the switched-off state sends type 1. The request is only sent when the account is in
     * the cache, and success comes back as BLOCK_SUCCESS.
     */
    void setPublicScheme(final int isChecked2) {
        switch (isChecked2) {
        case 1:
        case 4:
            lastBlock = 0;
            break;
        default:
            lastBlock = 1;
            break;
        }
        
    	PublicAccount pubAccount=PublicAccountLogic.getInstance().getAccountFromCache(publicAccountId);
    	if(pubAccount != null) {
    		if(null==blockLoader){
                blockLoader=new com.baidu.hi.net.BlockPublicAccountSetLoader();
                blockLoader.addListener(PublicAccountDetail.this);

            }
            JSONObject jData=new JSONObject();

            try {
                jData.put("puid", publicAccountId);
                jData.put("type",lastBlock);
            } catch (JSONException e) {
                e.printStackTrace();

            }
            blockLoader.setParams(jData);
            blockLoader.load(PublicAccountDetail.this);
    	}
    }
    
    /**
     * State for an account that is not followed: only the add button shows, and the receive, chat,
     * QR and pin controls are hidden.
     */
    private void setNoAddedView() {
        paAdd.setVisibility(View.VISIBLE);
        paIsReceiveMsgLayout.setVisibility(View.GONE);
        paChat.setVisibility(View.GONE);
        publicAccountQrLayout.setVisibility(View.GONE);
        paIsTopConversationLayout.setVisibility(View.GONE);
    }
    
    /**
     * State for a followed account: the add button is hidden and the receive, chat, QR and pin
     * controls are shown.
     */
    private void setAddedView() {
        paAdd.setVisibility(View.GONE);
        paIsReceiveMsgLayout.setVisibility(View.VISIBLE);
        paChat.setVisibility(View.VISIBLE);
        publicAccountQrLayout.setVisibility(View.VISIBLE);
        paIsTopConversationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 公号二维码的隐藏逻辑
     */
    private void hideAddandRemoveBtn() {
        paAdd.setVisibility(View.GONE);
        publicAccountQrLayout.setVisibility(View.GONE);
    }

    /**
     * Does nothing while infoPublic is null. Otherwise it stores the puid in the static id and
     * fills every view. A null or literal "null" avatar URL shows the default icon. A description
     * is only set when it is non-empty and not "null", so otherwise the layout text stays.
     */
    void refreshView() {
        if(infoPublic != null) {
            publicAccountId=infoPublic.getPuid();
            //显示头像
            if (infoPublic.getAvatarUrl() != null && !infoPublic.getAvatarUrl().equals("null")) {
                ImageLoaderUtil.getInstance().displayImage(infoPublic.getAvatarUrl(), paHead);
            } else {
                paHead.setImageResource(R.drawable.default_headicon_public);
            }
            //显示名字
            paName.setText(infoPublic.getName());
            //显示功能介绍
            if (infoPublic.getDescription() != null&&!"null".equals(infoPublic.getDescription())) {
                paFunctionDescribe.setText(infoPublic.getDescription());
            }
            if (!TextUtils.isEmpty(infoPublic.getDescription())&&!"null".equals(infoPublic.getDescription())) {
                paFunctionDescribe.setText(infoPublic.getDescription());
            }
            //显示认证
            if (infoPublic.getVerifyInfo() == null) {
                paAuthenticationDescribe.setVisibility(View.GONE);
                layVerify.setVisibility(View.GONE);
            } else if (infoPublic.getVerifyInfo().equals("null")) {
                layVerify.setVisibility(View.GONE);
            } else {
                layVerify.setVisibility(View.VISIBLE);
                paAuthenticationDescribe.setVisibility(View.VISIBLE);
                paAuthenticationDescribe.setText(infoPublic.getVerifyInfo());
            }
            //根据是否关注，显示不同按钮
            if (infoPublic != null && infoPublic.isFollowed()) {
                setAddedView();
            } else {
                setNoAddedView();
            }

            // ability 为 1 时隐藏添加按钮和二维码
            if (infoPublic != null && (infoPublic.getAbility() & 1) == 1) {
                hideAddandRemoveBtn();
            }

            initProfile();

            // 根据接收公号消息的状态，更新ui
            if(infoPublic != null && infoPublic.isFollowed()) {
                switch (infoPublic.getScheme()) {
                    case 1:
                    case 4: {
                        if (paIsReceiveMsgSwitch != null) {
                            paIsReceiveMsgSwitch.setCheckedFast(true);
                        }
                        break;
                    }
                    default: {
                        if (paIsReceiveMsgSwitch != null) {
                            paIsReceiveMsgSwitch.setCheckedFast(false);
                        }
                    }
                }
            }

            // 使用户必须先关注了，才会显示二维码图标
            if(infoPublic != null && infoPublic.isFollowed()) {
                // 需要判断此公号是否为 e 标识公号，如果是的话，二维码不显示
                if (isCorpPublic(infoPublic.getCorpId())) {
                    publicAccountQrLayout.setVisibility(View.GONE);
                    eFlagIcon.setVisibility(View.VISIBLE);
                } else {
                    publicAccountQrLayout.setVisibility(View.VISIBLE);
                    eFlagIcon.setVisibility(View.GONE);
                }
            } else {
                publicAccountQrLayout.setVisibility(View.GONE);
                eFlagIcon.setVisibility(View.GONE);
            }
            // The top status is read using puid here, as in the switch listener and the 131091
            // check.
            setConversationIsTopStatus(infoPublic.getPuid(), infoPublic.getChatType());
        }
    }

    /**
     * Shows the deleting dialog and posts {"puid": id} with the lazily created delete loader; the
     * answer arrives in onSuccess or onFailure.
     */
    void sendDeletePublicAccountHttpRequest() {
        showAlert(DELETING_ALERT);
        if (null == deleteLoader) {
            deleteLoader = new com.baidu.hi.net.DeletePublicAccountLoader();
            deleteLoader.addListener(PublicAccountDetail.this);
        }

        JSONObject postData = new JSONObject();
        try {
            postData.put("puid", publicAccountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        deleteLoader.setParams(postData);
        deleteLoader.load(PublicAccountDetail.this);
    }

    @Override
    public void onSuccess(RequestTag response, String responseString) {
        LogUtil.d(TAG, "onSuccess:" + responseString);
        Message msg = mHandler.obtainMessage();

        if (response.getClass() == AddPublicAccountLoader.class) {
            try {
                JSONObject objBody = new JSONObject(responseString);
                if (objBody.has("contact")) {
                    infoPublic = PublicAccountLogic.getInstance().parseAccount(objBody.getJSONObject("contact"));
                    msg.what = ADD_SUCCESS;
                    mHandler.sendMessage(msg);
                    return;
                }
                if(objBody.has("code")) {
                    msg.arg1 = objBody.getInt("code");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            msg.what = ADD_FAIL;
            mHandler.sendMessage(msg);
        } else if (response.getClass() == com.baidu.hi.net.DeletePublicAccountLoader.class) {
            msg.what = DELETE_SUCCESS;
            mHandler.sendMessage(msg);
        } else if (response.getClass() == com.baidu.hi.net.BlockPublicAccountSetLoader.class) {
            msg.what = BLOCK_SUCCESS;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onFailure(RequestTag response, String error) {
        Message msg = mHandler.obtainMessage();

        LogUtil.d(TAG, "onFailure:" + error);

        if (response.getClass() == AddPublicAccountLoader.class) {
            msg.what = ADD_FAIL;
            msg.obj = error;
            mHandler.sendMessage(msg);
        } else if (response.getClass() == com.baidu.hi.net.DeletePublicAccountLoader.class) {
            msg.what = DELETE_FAIL;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * A dialog is dismissed and its field cleared only when it is showing; a dialog that exists
     * but is not showing keeps its field.
     */
    private void cancelAlert(int which) {
        switch (which) {
            case ADDING_ALERT: {
                if (addingAlert != null) {
                    if (addingAlert.isShowing()) {
                        addingAlert.dismiss();
                        addingAlert = null;
                    }
                }
                break;
            }
            case DELETING_ALERT: {
                if (null != deletingAlert) {
                    if (deletingAlert.isShowing()) {
                        deletingAlert.dismiss();
                        deletingAlert = null;
                    }
                } break;
            }
            case ALL_ALERT: {
                if (null != addingAlert) {
                    if (addingAlert.isShowing()) {
                        addingAlert.dismiss();
                        addingAlert = null;
                    }
                }
                if (null != deletingAlert) {
                    if (deletingAlert.isShowing()) {
                        deletingAlert.dismiss();
                        deletingAlert = null;
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing open dialogs before destruction stops Android reporting a leaked window.
        cancelAlert(ALL_ALERT);
        super.onDestroy();
    }

    /**
     * Both dialogs can be cancelled with back but not by touching outside. Cancelling finishes the
     * screen and posts the matching failure code, so handleMessage still runs its dismiss and
     * toast.
     */
    void showAlert(int which) {
        switch (which) {
            case ADDING_ALERT: {
                addingAlert = ProgressDialog.show(PublicAccountDetail.this, null, getString(R.string.public_adding));
                addingAlert.setCancelable(true);
                addingAlert.setCanceledOnTouchOutside(false);
                addingAlert.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        PublicAccountDetail.this.finish();
                        Message msg = new Message();
                        msg.what = ADD_FAIL;
                        mHandler.sendMessage(msg);
                    }
                });
                break;
            }
            case DELETING_ALERT: {
                deletingAlert = ProgressDialog.show(PublicAccountDetail.this, null, getString(R.string.public_deleting));
                deletingAlert.setCancelable(true);
                deletingAlert.setCanceledOnTouchOutside(false);
                deletingAlert.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        PublicAccountDetail.this.finish();
                        Message msg = new Message();
                        msg.what = DELETE_FAIL;
                        mHandler.sendMessage(msg);
                    }
                });
                break;
            }
        }
    }

    /**
     * The corp id passed in, despite the parameter name, is checked against the current corp by
     * CorpLogic.
     */
    private boolean isCorpPublic(long publicAccountId) {
        return com.baidu.hi.eapp.logic.CorpLogic.getInstance().isCurrentCorp(publicAccountId);
    }

    /**
     * Reads the pin state from the conversation table on a pool thread. onPostExecute runs on the
     * main thread, stores the value in mIsTop and sets the switch, with 1 meaning pinned.
     */
    private void setConversationIsTopStatus(final long opposite_uid, final int chat_type) {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return com.baidu.hi.db.ConversationDBUtil.getInstance().getTopStatus(opposite_uid, chat_type);
            }
            @Override
            protected void onPostExecute(Integer integer) {
                mIsTop = integer;
                if (integer == 1) {
                    paIsTopConversationSwitch.setCheckedFast(true);
                } else {
                    paIsTopConversationSwitch.setCheckedFast(false);
                }
            }
        };
        if (task.getStatus() != AsyncTask.Status.RUNNING) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Holds the activity weakly, so a queued message does not keep a finished activity alive; once
     * the activity is collected, messages are dropped.
     */
    private static class DetailHandler extends Handler {

        private final WeakReference<PublicAccountDetail> activityRef;

        DetailHandler(PublicAccountDetail activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final PublicAccountDetail activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleMessage(msg);
        }
    }

    /**
     * Works like DetailHandler, but passes messages to handleShareSuccessMessage for the share
     * flow's result.
     */
    private static class ShareSuccessHandler extends Handler {

        private final WeakReference<PublicAccountDetail> activityRef;

        ShareSuccessHandler(PublicAccountDetail activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final PublicAccountDetail activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleShareSuccessMessage(msg);
        }
    }

}
