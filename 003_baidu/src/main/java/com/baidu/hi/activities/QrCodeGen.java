/*
 * Shows a QR code card for a person, group, public account or corporation, picked by the intent's
 * "type" and "imid" extras. initParam reads the extras, sets the title and starts a load through
 * DataLoader. mUITask.loadData fills content, name, corpId and mObject. mUITask.loadFinish then
 * sets scale, calls drawHeader to size the code and build the round avatar, shortens content and
 * asks QrService to encode it. The encoded bitmap comes back through mUiHandler to drawQRCode,
 * which composes the whole card into one bitmap kept in tempBitmap. Save and share read
 * tempBitmap, so they do nothing until a card has been drawn.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.cache.GroupCache;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.Constant;
import com.baidu.hi.eapp.entity.DepartmentEntity;
import com.baidu.hi.eapp.logic.ShortUrlLogic;
import com.baidu.hi.eapp.logic.ShortUrlLogic.ShortUrlCallback;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.eapp.entity.CorpEntity;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.dataload.DataLoader;
import com.baidu.hi.logic.PublicAccountLogic;
import com.baidu.hi.logic.QrCodeLogic;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.mdc.core.MdcManager;
import com.baidu.hi.openapis.caller.QrBitmapResult;
import com.baidu.hi.openapis.caller.QrService;
import com.baidu.hi.utils.ApplicationInfoUtil;
import com.baidu.hi.utils.AvatarCache;
import com.baidu.hi.utils.BitmapLoader;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.PathUtil;
import com.baidu.hi.utils.CompressResult;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.utils.Md5Util;
import com.baidu.hi.utils.ActionLogUtil;
import com.baidu.hi.utils.FileNameUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.DataLoadCallback;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.ResourceUtil;
import com.baidu.hi.utils.ImageCompressor;
import com.baidu.hi.utils.ImageCompressor.CompressCallback;
import com.baidu.hi.utils.FileUtil;
import com.baidu.hi.widget.NaviBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人或群二维码显示页
 */
public class QrCodeGen extends BaseActivity {
    private static final String TAG = "QrCodeGen";

    private NaviBar naviBar;
    private ImageView qrCodeGenImage;
    /**
     * The last composed card. drawQRCode recycles it when it is replaced and onDestroy recycles
     * it. Save and share encode it to a file.
     */
    private Bitmap tempBitmap = null;

    /**
     * Display name drawn on the card. It is set in loadData and shortened in place by drawQRCode
     * when it does not fit.
     */
    String name = "";

    /**
     * Side length in pixels passed to encodeAsBitmap. drawHeader sets it from the shorter screen
     * side minus a density-scaled margin, and it stays 0 for types drawHeader does not handle.
     */
    int smallerDimension;
    /**
     * Display density. loadFinish sets it before drawHeader runs, because drawHeader's margins and
     * drawQRCode's gaps and text offsets are multiplied by it.
     */
    float scale;
    long mChatImid; // 会话ID
    int mChatType; // 会话类型
    
    /**
     * Entity found in loadData, with its class depending on mChatType. drawHeader casts it back to
     * reuse it instead of looking the entity up again.
     */
    Object mObject = null;
    /**
     * Text encoded into the QR code. loadData builds it for types 1, 2 and 7, and initParam takes
     * it from the intent for types 643 and 644. It stays null when no entity is found.
     */
    String content;
    /**
     * When positive, drawQRCode draws e_flag_icon after the name and reserves room for it. It is
     * only set from a group.
     */
    int corpId = 0;

    /**
     * Created while the activity is constructed, so it posts to that thread's looper. The encode
     * callback sends the QR bitmap here, and drawing then happens on that thread instead of inside
     * the callback.
     */
    final Handler mUiHandler = new MessageHandler(this);

    /**
     * The only load id this activity uses, so both callbacks switch on it alone.
     */
    private static final int LOAD_OBJ_ID = 0;

    /**
     * DataLoader callback: loadData resolves the entity behind mChatType and mChatImid, and
     * loadFinish starts QR generation from the content it produced.
     */
    private final DataLoadCallback mUITask = new DataLoadCallback() {
        @Override
        public void loadData(int id) {
            switch (id) {
            case LOAD_OBJ_ID: {
                // For types outside this switch nothing is set, so content stays null and name
                // stays empty.
                switch (mChatType) {
                case 2: {
                    GroupManager groupManager = GroupManager.getInstance();
                    Group group = groupManager.getGroup(mChatImid);
                    if (null != group) {
                        // The QR text and name come from the cached group. The group is then
                        // reread from the database by gid to refresh corpId, and the cache is
                        // updated with the fresh copy.
                        content = QrCodeLogic.getInstance().buildQrUrl(
                                mChatType, mChatImid, group.groupName);
                        name = group.getDisplayName();
                        corpId = group.corpId;
                        group = groupManager.getGroupFromDb(group.gid);
                        if (null != group) {
                            corpId = group.corpId;
                            GroupCache.getInstance().put(group);
                        }
                    }
                    // If the database lookup returned null, mObject ends up null even though
                    // content and name were set, and drawHeader looks the group up again through
                    // GroupManager.
                    mObject = group;
                }
                    break;
                case 1: {
                    // The own account puts the account field into the URL and leaves mObject null.
                    // drawHeader reads the avatar from the current user instead.
                    if (mChatImid == AccountUtil.getInstance().getCurrentUser().imid) {
                        content = QrCodeLogic.getInstance().buildQrUrl(
                                mChatType, mChatImid,
                                AccountUtil.getInstance().getCurrentUser().account);
                        name = AccountUtil.getInstance().getCurrentUser().getDisplayName();
                    } else {
                        Friend friend = FriendManager.getInstance().getFriend(mChatImid);
                        if (friend != null) {
                            content = QrCodeLogic.getInstance()
                                    .buildQrUrl(mChatType, mChatImid, friend.baiduId);
                            name = friend.getDisplayName();
                        }
                        // mObject may be null here when the friend is not found, and content then
                        // stays null.
                        mObject = friend;
                    }
                }
                    break;
                case 7: {
                    PublicAccount account = PublicAccountLogic.getInstance()
                            .getAccountFromCache(mChatImid);
                    if (account != null) {
                        content = QrCodeLogic.getInstance().buildQrUrl(mChatType, mChatImid,
                                account.getName());
                        name = account.getDisplayName();
                    }
                    mObject = account;
                    break;
                }
                case 643:{
                    // content was already set in initParam for this type, so only the name is
                    // filled here.
                    mObject = EappContactLogic.getInstance().getCorpRootDepartment();
                    name = ((DepartmentEntity) mObject).getDepartmentName();
                    break;
                }
                case 644:{
                    mObject = EappManager.getInstance().getCorpEntity();
                    name = ((CorpEntity) mObject).getCorpName();
                    // For 644 the corporate logo is loaded here. drawHeader keeps a non-null
                    // headBitmap for this type instead of clearing it.
                    headBitmap = BitmapLoader.getInstance().loadBitmap(
                            ((CorpEntity) mObject).getLogo());
                    break;
                }
                default:
                    break;
                }

                break;
            }
            }
        }

        @Override
        public void loadFinish(int id) {
            switch (id) {
            case LOAD_OBJ_ID: {
                // scale must be set before drawHeader, since smallerDimension and the later layout
                // depend on it.
                scale = getResources().getDisplayMetrics().density;
                drawHeader();
                
                try {
                    // Only the shortened string passed to the callback is encoded; the Result
                    // value is not checked. The encoded bitmap is posted to mUiHandler rather than
                    // drawn in the callback.
                    ShortUrlLogic.shortenUrl(content, new ShortUrlCallback() {
                        @Override
                        public void onResult(ShortUrlLogic.Result res, String result) {
                            QrService qrService = MdcManager.getInstance().getProtocolInterpreter()
                                    .create(QrService.class);
                            qrService.encodeAsBitmap(QrCodeGen.this, result, smallerDimension,
                                    scale, new QrBitmapResult() {
                                        @Override
                                        public void onResult(Bitmap bitmap) {
                                            // The message keeps its default what value; the
                                            // handler only looks at obj.
                                            Message msg = new Message();
                                            msg.obj = bitmap;
                                            mUiHandler.sendMessage(msg);
                                        }
                                    });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(QrCodeGen.this, R.string.qr_gen_fail, Toast.LENGTH_LONG).show();
                }
            }
                break;
            }
        }

    };

    /**
     * Holds the activity through a WeakReference so that a pending message does not keep a
     * finished activity reachable. Messages that arrive after the activity was collected are
     * dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<QrCodeGen> ownerRef;

        MessageHandler(final QrCodeGen owner) {
            this.ownerRef = new WeakReference<QrCodeGen>(owner);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final QrCodeGen owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            owner.handleMessage(msg);
        }
    }

    /**
     * A null bitmap is ignored, so a failed encode leaves the image empty without a message.
     */
    void handleMessage(final Message msg) {
        if (msg != null) {
            Bitmap bmp = (Bitmap) (msg.obj);
            if (bmp != null) {
                drawQRCode(bmp);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.qr_code_gen;
    }

    @Override
    protected Handler initHandler() {
        // No base-class handler is used; QR results go through mUiHandler instead.
        return null;
    }

    @Override
    protected void initView(Context context) {
        qrCodeGenImage = (ImageView) findViewById(R.id.qr_code_gen_image);
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        naviBar.setForwardVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener(Context context) {
        // Types other than 643 and 644 save directly from the forward button. Those two show a
        // list instead, where position 0 shares and 1 saves, so the order of
        // R.array.staff_invite_by_qrcode must match.
        if (mChatType != 643
                && mChatType != 644) {
            naviBar.setForwardListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveQrCodeToAlbum();
                }
            });
        } else {
            naviBar.setForwardListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogManager.getInstance().showListDialog(QrCodeGen.this,
                            getString(R.string.staff_invite_qrcode),
                            getResources().getStringArray(R.array.staff_invite_by_qrcode),
                            new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {
                                    switch (position) {
                                    case 0:
                                        shareQrCodeToFriend();
                                        break;
                                    case 1:
                                        saveQrCodeToAlbum();
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            });
                }
            });
        }
    }

    @Override
    protected void checkFling(int direction) {
        // A right fling closes the page.
        if (direction == GESTURE_FLING_RIGHT) {
            QrCodeGen.this.finish();
        }
    }

    @Override
    protected void initParam(Context context) {
        // Missing extras read as -1 and close the activity. finish only schedules the close, so
        // the logging, title setup and load below still run.
        mChatType = getIntent().getIntExtra("type", -1);
        mChatImid = getIntent().getLongExtra("imid", -1);
        if (mChatType == -1 || mChatImid == -1) {
            QrCodeGen.this.finish();
        }

        ActionLogUtil.logOpenQr("" + mChatImid);
        switch (mChatType) {
        case 2:
            ActionLogUtil.logOpenGroupQr("" + mChatImid);
            naviBar.setTitle(getResources().getString(R.string.qr_gen_title_group));
            break;
        case 1:
            ActionLogUtil.logOpenPersonalQr("" + mChatImid);
            naviBar.setTitle(getResources().getString(R.string.qr_gen_title));
            break;
        case 7:
            naviBar.setTitle(getResources().getString(R.string.qr_gen_title_public_account));
            break;
        case 643:
            // For corp types, the QR content comes from the caller unchanged instead of being
            // built by QrCodeLogic.
            content = getIntent().getStringExtra("content");
            naviBar.setTitle(getResources().getString(R.string.corp_card_qrcode));
            naviBar.setForwardImg(R.drawable.friend_data_title_right_btn_selector);
            break;
        case 644:
            content = getIntent().getStringExtra("content");
            naviBar.setTitle(getResources().getString(R.string.corp_card_qrcode));
            naviBar.setForwardImg(R.drawable.friend_data_title_right_btn_selector);
            break;
        default:
            break;
        }

        // Starts the load; mUITask.loadData and then loadFinish follow, which eventually leads to
        // drawQRCode.
        DataLoader.getInstance().load(this, LOAD_OBJ_ID, mUITask);
    }

    @Override
    protected void onDestroy() {
        // Frees the composed card. After this, save and share have nothing valid to read.
        if (null != tempBitmap){
            tempBitmap.recycle();
            tempBitmap = null;
        }
        
        super.onDestroy();
    }

    /**
     * Avatar drawn under the code and reused as the centre image. For 644 loadData fills it, and
     * drawHeader otherwise builds it scaled to headSize and rounded. drawQRCode recycles it at the
     * end, so each new card needs a fresh drawHeader.
     */
    Bitmap headBitmap = null;

    /**
     * 绘制二维码和对应的提示
     * 
     * @param qrcode
     *            二维码
     */
    private void drawQRCode(final Bitmap qrcode) {
        // Centre image inside the code: the avatar when present, otherwise the qr_mid drawable.
        Bitmap converBitmap = headBitmap;
        if (null == converBitmap) {
            int resId = R.drawable.qr_mid;
            if ("com.baidu.hi".contains("duenergy")) {
                resId = R.drawable.qr_mid_duenergy;
            }
            converBitmap = BitmapFactory.decodeResource(getResources(), resId);
        }

        if (qrcode == null) {
            return;
        }

        if (qrCodeGenImage == null) {
            qrcode.recycle();
            return;
        }

        // Any drawing cache held by the view is recycled before the new card is set.
        Bitmap assistBitmap = qrCodeGenImage.getDrawingCache();
        if (assistBitmap != null) {
            assistBitmap.recycle();
        }

        Paint paint = new Paint();
        // Spacing of 11.666667 dp in pixels, e.g. scale 3.0 gives 35.
        int gap = (int) (11.666667f * scale);
        Bitmap src = null;
        try {
            // The card adds 6 px on each side of the code and below it holds the avatar row. For
            // example, a 1000 px code, a 108 px head and a gap of 35 give 1012 by 1175
            // (1000+108+35+32).
            src = Bitmap.createBitmap(qrcode.getWidth() + 12, qrcode.getHeight()
                    + headBitmap.getHeight() + gap + 32, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            MiscUtils.tryGc();
            Toast.makeText(QrCodeGen.this, R.string.qr_gen_fail, Toast.LENGTH_LONG).show();
            return;
        }

        // Cleared to fully transparent so that the corners outside the rounded background stay
        // see-through.
        src.eraseColor(0);
        Canvas canvas = new Canvas(src);
        qrCodeGenImage.setImageBitmap(src);

        if (headBitmap == null) {
            return;
        }
        // 底部的背景
        RectF rf = new RectF();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.WHITE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The background ends one pixel inside the bitmap's right and bottom edges, and corner
        // radius is 6 dp.
        rf.set(0, 0, qrcode.getWidth() + 11, qrcode.getHeight() + headBitmap.getHeight() + gap + 31);
        canvas.drawRoundRect(rf, 6 * scale, 6 * scale, paint);
        qrCodeGenImage.setImageBitmap(src);

        // 底部描边
        RectF rect = new RectF();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFCCCCCC);
        paint.setStrokeWidth(2);
        rect.set(0, 0, qrcode.getWidth() + 11, qrcode.getHeight() + headBitmap.getHeight() + gap
                + 31);
        canvas.drawRoundRect(rect, 6 * scale, 6 * scale, paint);
        qrCodeGenImage.setImageBitmap(src);

        // 画二维码
        canvas.drawBitmap(qrcode, 6, 6, null);
        qrCodeGenImage.setImageBitmap(src);

        // 头像背景
        float headLeft = (qrcode.getWidth() - converBitmap.getWidth()) / 2 + 5;
        float headTop = (qrcode.getHeight() - converBitmap.getHeight()) / 2 + 5;
        // Corporate cards put a white rounded plate 5 px larger on each side behind the centre
        // image.
        if (mChatType == 643
                || mChatType == 644) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            RectF hr = new RectF(headLeft - 5, headTop - 5, headLeft + converBitmap.getWidth() + 5,
                    headTop + converBitmap.getHeight() + 5);
            canvas.drawRoundRect(hr, 15, 15, paint);
        }
        canvas.drawBitmap(BitmapUtil.roundCorners(converBitmap, 5.f), headLeft, headTop, null);
        qrCodeGenImage.setImageBitmap(src);

        paint.setColor(0xFFCCCCCC);
        paint.setStrokeWidth(1);

        // A divider one pixel below the code, inset by the m_4 dimension at both ends.
        float margin = getResources().getDimension(R.dimen.m_4);
        canvas.drawLine(0 + margin, qrcode.getHeight() + 1, qrcode.getWidth() + 12 - margin,
                qrcode.getHeight() + 1, paint);
        qrCodeGenImage.setImageBitmap(src);

        // 画头像
        canvas.drawBitmap(headBitmap, gap, qrcode.getHeight() + gap, null);
        qrCodeGenImage.setImageBitmap(src);

        // When the avatar served as the centre image, converBitmap and headBitmap are the same
        // object.
        if (converBitmap != null) {
            converBitmap.recycle();
            converBitmap = null;
        }

        // 画名字
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getResources().getDimension(R.dimen.f_2));
        paint.setColor(getResources().getColor(R.color.c_2));
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setAntiAlias(true);
        int maxWidth;
        Bitmap flagBitmap = null;
        // The name's width limit is the code width minus the avatar and three gaps, and minus the
        // flag width for corporate groups. Without the flag, 1000 − 108 − 105 gives 787.
        if (corpId > 0) {
            BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.e_flag_icon);
            flagBitmap = bd.getBitmap();
            maxWidth = qrcode.getWidth() - headBitmap.getWidth() - gap * 3
                    - bd.getIntrinsicWidth();
        } else {
            maxWidth = qrcode.getWidth() - headBitmap.getWidth() - gap * 3;
        }

        // Characters are dropped from the end until the name fits. If any were dropped, "..." is
        // appended and more characters are dropped until name plus "..." fits, so a shortened name
        // always ends in "...".
        String oldName = name;
        while (paint.measureText(name) > maxWidth) {
            name = name.substring(0, name.length() - 1);
        }
        if (name.length() < oldName.length()) {
            String shortName = name + "...";
            while (paint.measureText(shortName) > maxWidth) {
                name = name.substring(0, name.length() - 1);
                shortName = name + "...";
            }
            name = shortName;
        }

        // The name starts two gaps right of the card edge past the avatar, with its baseline 30 dp
        // below the code.
        canvas.drawText(name, headBitmap.getWidth() + gap + gap,
                qrcode.getHeight() + 30 * scale, paint);
        int nameW = (int) paint.measureText(name);
        // The flag goes one gap after the measured name, 1.5 gaps below the code.
        if (corpId > 0) {
            canvas.drawBitmap(flagBitmap, nameW + headBitmap.getWidth() + gap * 3,
                    qrcode.getHeight() + gap * 1.5f, null);
        }

        // 画次名称
        qrCodeGenImage.setImageBitmap(src);
        paint.setTextSize(getResources().getDimension(R.dimen.f_3));
        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(getResources().getColor(R.color.c_3));
        paint.setAntiAlias(true);

        // A type-specific prompt goes 20 dp below the name, and only the personal prompt formats
        // in the app label. Types outside these five get no second line.
        if (mChatType == 1) {
            canvas.drawText(
                    getResources().getString(R.string.qr_gen_scan_p,
                            ApplicationInfoUtil.getAppLabel(this)),
                    headBitmap.getWidth() + gap + gap,
                    qrcode.getHeight() + 30 * scale + 20 * scale, paint);
            qrCodeGenImage.setImageBitmap(src);
        } else if (mChatType == 2) {
            canvas.drawText(getResources().getString(R.string.qr_gen_scan_g),
                    headBitmap.getWidth() + gap + gap,
                    qrcode.getHeight() + 30 * scale + 20 * scale, paint);
            qrCodeGenImage.setImageBitmap(src);
        } else if (mChatType == 7) {
            canvas.drawText(getResources().getString(R.string.qr_gen_scan_pa),
                    headBitmap.getWidth() + gap + gap,
                    qrcode.getHeight() + 30 * scale + 20 * scale, paint);
            qrCodeGenImage.setImageBitmap(src);
        } else if (mChatType == 643
                || mChatType == 644) {
            canvas.drawText(getResources().getString(R.string.qr_gen_scan_corp),
                    headBitmap.getWidth() + gap + gap,
                    qrcode.getHeight() + 30 * scale + 20 * scale, paint);
            qrCodeGenImage.setImageBitmap(src);
        }

        qrCodeGenImage.setImageBitmap(src);

        // The previous card is recycled before the new one is kept. The QR bitmap and avatar are
        // recycled because they were made only for this card.
        if (tempBitmap != null) {
            tempBitmap.recycle();
            tempBitmap = null;
        }

        tempBitmap = src;
        qrcode.recycle();
        if (headBitmap != null) {
            headBitmap.recycle();
            headBitmap = null;
        }
    }

    /**
     * Computes the QR code size from the screen and loads the avatar shown below it,
     * scaled to the head size and rounded.
     */
    void drawHeader() {
        // minSide becomes the shorter of screen width and height. A zero size calls finish, but
        // execution still continues.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int minSide = point.x;
        int height = point.y;
        if (minSide == 0 || height == 0) {
            QrCodeGen.this.finish();
        }
        if (minSide >= height) {
            minSide = height;
        }

        // Reset on each call. For 644 the logo from loadData is kept, and every other type
        // rebuilds headBitmap.
        smallerDimension = 0;
        if (mChatType != 644) {
            headBitmap = null;
        }
        int headSize;
        // Avatar height in pixels: the chat_head dimension, or 108 for corporate types.
        if (mChatType != 644 && mChatType != 643) {
            headSize = getResources().getDimensionPixelSize(R.dimen.chat_head);
        } else {
            headSize = 108;
        }

        if (mChatType == 1 && mChatImid == AccountUtil.getInstance().getCurrentUser().imid) {
            // Personal codes leave 50 dp of margin, e.g. 1080 − 150 gives 930 at scale 3. The
            // other types below leave 65 dp, giving 885.
            smallerDimension = (int) (minSide - 50 * scale);
            String head = AccountUtil.getInstance().getCurrentUser().avatar;
            String headName = "";
            if (head != null && head.length() > 0) {
                // The built-in head key is the avatar name up to its first dot, e.g. "abc.jpg"
                // gives "abc". The dot is escaped because split takes a regular expression.
                String[] parts = head.split("\\.");
                if (parts.length >= 1) {
                    headName = parts[0];
                }
            }
            // A built-in head is copied so it can be recycled later. Otherwise the cached head
            // file is decoded at headSize, and if it is missing the default online head is used.
            if (ResourceUtil.isDefaultHead(headName)) {
                headBitmap = copyOfDefaultHead(headName);
            } else {
                String path = PathUtil.getHeadIconPath(head);
                if (new File(path).exists()) {
                    headBitmap = BitmapUtil.decodeFile(path, headSize, Bitmap.Config.RGB_565);
                }
            }
            if (headBitmap == null) {
                headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_headicon_online);
            }
        } else if (mChatType == 1 && mChatImid != AccountUtil.getInstance().getCurrentUser().imid) {
            smallerDimension = (int) (minSide - 50 * scale);
            // Reuses the friend from loadData when it is present, so the second lookup only
            // happens when loadData found nothing.
            Friend friend = mObject != null ? (Friend) mObject : null;
            if (friend == null) {
                friend = FriendManager.getInstance().getFriend(mChatImid);
            }
            if (friend != null) {
                String head = friend.avatar;
                String headName = "";
                if (head != null && head.length() > 0) {
                    String[] parts = head.split("\\.");
                    if (parts.length >= 1) {
                        headName = parts[0];
                    }
                }
                if (ResourceUtil.isDefaultHead(headName)) {
                    headBitmap = copyOfDefaultHead(headName);
                } else {
                    String path = PathUtil.getHeadIconPath(head);
                    if (new File(path).exists()) {
                        headBitmap = BitmapUtil.decodeFile(path, headSize, Bitmap.Config.RGB_565);
                    }
                }
            }
            if (headBitmap == null) {
                headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_headicon_online);
            }
        } else if (mChatType == 2) {
            smallerDimension = (int) (minSide - scale * 65);
            Group group = mObject != null ? (Group) mObject : null;
            if (group == null) {
                group = GroupManager.getInstance().getGroup(mChatImid);
            }
            if (group != null) {
                // corpId is refreshed here too, from whichever group instance is used.
                corpId = group.corpId;
                String head = Group.buildHeadUrl(group.head);
                String headName = "";
                if (head != null && head.length() > 0) {
                    String[] parts = head.split("\\.");
                    if (parts.length >= 1) {
                        headName = parts[0];
                    }
                }
                if (ResourceUtil.isDefaultHead(headName)) {
                    headBitmap = copyOfDefaultHead(headName);
                } else {
                    String path = PathUtil.getHeadIconPath(head);
                    if (new File(path).exists()) {
                        headBitmap = BitmapUtil.decodeFile(path, headSize, Bitmap.Config.RGB_565);
                    }
                }
            }
            if (headBitmap == null) {
                if (group != null) {
                    String displayName = Group.getDisplayName(group.remark, group.groupName);
                    if (!TextUtils.isEmpty(displayName)) {
                        // 群名生成的头像缓存
                        String key = group.gid + "@" + 11 + "@" + displayName;
                        Bitmap cached = AvatarCache.getInstance().getBitmap(key);
                        if (cached != null) {
                            headBitmap = cached.copy(Bitmap.Config.ARGB_8888, true);
                        } else {
                            // On a cache miss, a name avatar of hw_1 size is generated without
                            // storing it.
                            int size = (int) getResources().getDimension(R.dimen.hw_1);
                            headBitmap = BitmapUtil.createNameAvatar(group.gid, displayName, size, size);
                        }
                    } else {
                        headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_headicon_group);
                    }
                } else {
                    headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_headicon_group);
                }
            }
        } else if (mChatType == 7) {
            smallerDimension = (int) (minSide - scale * 65);
            PublicAccount account = mObject != null ? (PublicAccount) mObject : null;
            if (account == null) {
                account = PublicAccountLogic.getInstance().getAccountFromCache(mChatImid);
            }
            if (account != null) {
                // The public account head is stored under a file name derived from its avatar URL
                // with ".png" added. Without that file, the default public head is used.
                String path = Constant.PUBLIC_ACCOUNT_HEAD_DIR
                        + FileNameUtil.toFileName(account.getAvatarUrl()) + ".png";
                if (new File(path).exists()) {
                    headBitmap = BitmapUtil.decodeSampledFile(path, 1);
                } else {
                    headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_headicon_public);
                }
            }
            if (headBitmap == null) {
                headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_headicon_public);
            }
        } else if (mChatType == 643) {
            smallerDimension = (int) (minSide - scale * 65);
            // The logo name is derived from the current user's corp id, not from mChatImid.
            String logoName = FileNameUtil.toCorpLogoName(
                    String.valueOf(AccountUtil.getInstance().getCurrentUser().getCorpId()));
            if (ResourceUtil.isDefaultHead(logoName)) {
                headBitmap = copyOfDefaultHead(logoName);
            } else {
                String path = PathUtil.getHeadIconPath(logoName + ".png");
                if (new File(path).exists()) {
                    headBitmap = BitmapUtil.decodeFile(path, headSize, Bitmap.Config.RGB_565);
                }
            }
            if (headBitmap == null) {
                headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_headicon_online);
            }
        } else if (mChatType == 644) {
            smallerDimension = (int) (minSide - scale * 65);
            // The logo from loadData is used when present, otherwise the default corp logo.
            if (headBitmap == null) {
                headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_corp_logo);
            }
        }

        // Scales so that the height equals headSize while keeping the aspect ratio (a 216 px
        // square with headSize 108 gives a ratio of 0.5 and 108 px), then rounds it with radius
        // hw_1 / 2. The source and the scaled bitmap are recycled, and only the rounded result is
        // kept.
        if (headBitmap != null) {
            float bitmapHeight = headBitmap.getHeight();
            float bitmapWidth = headBitmap.getWidth();
            Matrix matrix = new Matrix();
            float ratio = headSize / bitmapHeight;
            matrix.postScale(ratio, ratio);
            Bitmap scaled = Bitmap.createBitmap(headBitmap, 0, 0, (int) bitmapWidth, (int) bitmapHeight,
                    matrix, true);
            Bitmap rounded = BitmapUtil.toRoundBitmap(scaled,
                    (int) (getResources().getDimension(R.dimen.hw_1) / 2.0f));
            if (headBitmap != null) {
                headBitmap.recycle();
                headBitmap = null;
            }
            if (scaled != null) {
                scaled.recycle();
            }
            headBitmap = rounded;
        }
    }

    void saveQrCodeToAlbum() {
        if (null != qrCodeGenImage) {
            Bitmap bitmap = tempBitmap;
            if (null != bitmap) {
                // The file name joins the current millis, "-" and a random double times 1000,
                // fraction digits included, e.g. "12345-523.78.jpg".
                String file = Constant.IMAGE_SAVE_DIR + System.currentTimeMillis() + "-"
                        + Math.random() * 1000 + ".jpg";

                // Saved as JPEG at quality 100. A failed write shows the failure toast and skips
                // the broadcast.
                boolean ok = BitmapUtil.saveBitmap(bitmap, file, 100, Bitmap.CompressFormat.JPEG);
                if (!ok) {
                    Toast.makeText(QrCodeGen.this, R.string.qr_gen_save_fail, Toast.LENGTH_LONG)
                            .show();
                    return;
                }

                // The media scan broadcast lets the gallery list the new file.
                Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                Uri localUri = Uri.fromFile(new File(file));
                localIntent.setData(localUri);
                QrCodeGen.this.sendBroadcast(localIntent);

                Toast.makeText(QrCodeGen.this, R.string.qr_gen_save_success, Toast.LENGTH_LONG).show();
                ActionLogUtil.logSaveQr("" + mChatImid);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes through the inherited dispatchTouchProcess instead of the default
        // dispatch.
        return dispatchTouchProcess(ev);
    }

    /**
     * 分享二维码到好友
     */
    void shareQrCodeToFriend() {
        // Only result code 1 is handled, and only with a bitmap and a valid md5. The bitmap is
        // recycled because the message needs only the md5 values. The full-image md5 and size are
        // added when present. Other codes are ignored without feedback.
        final CompressCallback uploadCallback = new CompressCallback() {
            @Override
            public void onResult(final int error, final CompressResult result) {
                LogUtil.i(TAG, "onOperateFinish->resultCode:" + error);
                switch (error) {
                    case 1:
                        if (result != null && result.bitmap != null
                                && Md5Util.isValidMd5(result.md5)) {
                            result.bitmap.recycle();
                            ChatMessage2 chatInformation = new ChatMessage2();
                            chatInformation.setMsgType(3);
                            chatInformation.setMd5(result.md5);
                            if (result.isFullImage) {
                                chatInformation.setXlargeMd5(result.xlargeMd5);
                                chatInformation.setXlargeSize(result.xlargeSize);
                            }

                            List<ChatMessage2> messages = new ArrayList<>();
                            messages.add(chatInformation);

                            MessageManager.getInstance().forwardMessages(QrCodeGen.this, messages,
                                    false);
                        }
                        break;
                }
            }
        };

        final Bitmap bitmap = tempBitmap;
        if (null != bitmap) {
            // The card is written like in saveQrCodeToAlbum but without a media scan or toast, and
            // a failed write returns silently.
            final String file = Constant.IMAGE_SAVE_DIR + System.currentTimeMillis() + "-"
                    + Math.random() * 1000 + ".jpg";

            boolean ok = BitmapUtil.saveBitmap(bitmap, file, 100, Bitmap.CompressFormat.JPEG);
            if (!ok) {
                return;
            }
            final File imageFile = new File(file);
            if (imageFile.exists()) {
                // The file md5 becomes the upload file name. It is computed and compressed on
                // TaskExecutor, and uploadCallback receives the result.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        String filename = FileUtil.getFileMd5(file) + ".jpg";
                        LogUtil.i(TAG, "filename:" + filename);
                        ImageCompressor.compressAndNotify(true, imageFile.length(), false, file, filename, uploadCallback);
                    }
                });
            }
        }
    }

    /**
     * A copy of the built-in head's bitmap: the drawable's own bitmap is shared with every view
     * that shows that head, so only the copy may be recycled here.
     */
    private static Bitmap copyOfDefaultHead(String headName) {
        // The copy is immutable, which is enough because callers only read, scale and then recycle
        // it.
        Integer resId = ResourceUtil.getDefaultHeadResId(headName);
        return ((BitmapDrawable) HiApplication.context.getResources()
                .getDrawable(resId.intValue())).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }
}
