/*
 * Dialog that tells the user a permission was refused and offers to open the app's settings page
 * so it can be granted there. The constructor sets a type: it is fixed for the plain constructor
 * and picked from the denied permission list otherwise. That type decides the message text, which
 * buttons show and whether the dialog can be cancelled. Setters only store values. onCreate, which
 * runs on first show, binds the views, applies the stored texts and then wires the buttons, so
 * setters called after the first show never reach the views.
 */
package com.baidu.hi.utils.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.support.R;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiuiUtil;
import com.baidu.hi.utils.SystemIntentUtil;

import java.util.List;

public class PermissionDialog extends AlertDialog {

    private PermissionDialogType dialogType;
    private TextView titleView;
    private TextView msgView;
    private TextView permissionNameView;
    private ImageView iconView;
    private Button openButton;
    private Button dismissButton;

    private String titleText;
    private String msgText;
    private String permissionName;
    private String buttonText;
    private int iconRes;

    private View.OnClickListener onClickListener;


    /**
     * Dialog kinds; getValue returns the number each one is declared with, which equals its
     * declaration order.
     */
    enum PermissionDialogType{

        CLEAR_SDCard(0),
        CAMERA(1),
        CALENDAR(2),
        CONTACTS(3),
        LOCATION(4),
        MICROPHONE(5),
        PHONE(6),
        SMS(7),
        STORAGE(8),
        BOOT(9);

        private int typeNum;

        PermissionDialogType(int num){
            typeNum = num;
        }

        public int getValue(){
            return typeNum;
        }
    }

    /**
     * Plain dialog of type CLEAR_SDCard. Its message comes from setMsg, and no click listener is
     * set, so the open button does nothing until setOnClickListener is called.
     */
    public PermissionDialog(Context context) {
        super(context);
        dialogType = PermissionDialogType.CLEAR_SDCard;
    }

    /**
     * The context must be an Activity, because the default listener casts it. Groups are tested in
     * a fixed priority order and the first hit wins: storage together with phone state gives BOOT,
     * storage alone gives STORAGE, then camera, location, calendar, microphone and contacts
     * follow, and call or phone state last gives PHONE. For example, [CAMERA, RECORD_AUDIO] yields
     * CAMERA. A list matching none of these, such as SMS only, leaves dialogType null, so no
     * message text is set.
     */
    PermissionDialog(Context context, final List<String> deniedPermissions) {
        super(context);
        if(PermissionGroups.containsAny(deniedPermissions,PermissionGroups.STORAGE)){
            if(PermissionGroups.containsAny(deniedPermissions,PermissionGroups.PHONE_STATE)){
                dialogType = PermissionDialogType.BOOT;
            }else{
                dialogType = PermissionDialogType.STORAGE;
            }
        }else if(PermissionGroups.containsAny(deniedPermissions,PermissionGroups.CAMERA)){
            dialogType = PermissionDialogType.CAMERA;
        }else if(PermissionGroups.containsAny(deniedPermissions,PermissionGroups.LOCATION)){
            dialogType = PermissionDialogType.LOCATION;
        }else if(PermissionGroups.containsAny(deniedPermissions,PermissionGroups.CALENDAR)){
            dialogType = PermissionDialogType.CALENDAR;
        }else if(PermissionGroups.containsAny(deniedPermissions,PermissionGroups.MICROPHONE)){
            dialogType = PermissionDialogType.MICROPHONE;
        }else if(PermissionGroups.containsAny(deniedPermissions,PermissionGroups.CONTACTS)){
            dialogType = PermissionDialogType.CONTACTS;
        }else if(PermissionGroups.containsAny(deniedPermissions,PermissionGroups.CALL_PHONE) ||
                PermissionGroups.containsAny(deniedPermissions,PermissionGroups.PHONE_STATE)){
            dialogType = PermissionDialogType.PHONE;
        }

        // 设置默认 onClickListener
        onClickListener = createOpenSettingsListener((Activity) context);
    }

    /**
     * Dismisses first, then opens the per-app permission page when MiuiUtil.isMIUI() is true and
     * the app details page otherwise. If no activity handles that screen, a toast and an error log
     * are shown instead.
     */
    private View.OnClickListener createOpenSettingsListener(final Activity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                try {
                    if (MiuiUtil.isMIUI()) {
                        SystemIntentUtil.gotoAppPermissionSettings(activity,activity.getPackageName());
                    } else {
                        SystemIntentUtil.gotoAppDetails(activity, activity.getPackageName());
                    }
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, activity.getString(R.string.permission_check_failure), Toast.LENGTH_SHORT).show();
                    LogUtil.e("PermissionUtil", "open app detail failure. ", e);
                }
            }
        };
    }

    /**
     * Runs after setContentView in onCreate. For CLEAR_SDCard, STORAGE, PHONE and BOOT it keeps
     * only the open button and clears cancelableFlag, overriding any earlier setCancelableFlag, so
     * those dialogs close only through that button. Other types keep both buttons, the layout's
     * icon visibility and the flag as set.
     */
    private void bindViews() {
        titleView = findViewById(R.id.title);
        msgView = findViewById(R.id.msg);
        iconView = findViewById(R.id.permission_icon);
        permissionNameView = findViewById(R.id.permission_name);
        dismissButton = findViewById(R.id.next_button);
        openButton = findViewById(R.id.next_button2);

        if(this.dialogType == PermissionDialogType.CLEAR_SDCard){
            findViewById(R.id.permission_icon_layout).setVisibility(View.VISIBLE);
            openButton.setText(R.string.permission_check_open);
            dismissButton.setVisibility(View.GONE);
            this.cancelableFlag = false;
        }
        else if(this.dialogType == PermissionDialogType.STORAGE){
            findViewById(R.id.permission_icon_layout).setVisibility(View.VISIBLE);
            openButton.setText(R.string.permission_check_open);
            dismissButton.setVisibility(View.GONE);
            this.cancelableFlag = false;
        }else if(this.dialogType == PermissionDialogType.PHONE || this.dialogType == PermissionDialogType.BOOT){
            findViewById(R.id.permission_icon_layout).setVisibility(View.GONE);
            openButton.setText(R.string.permission_check_open);
            dismissButton.setVisibility(View.GONE);
            this.cancelableFlag = false;
        }
    }


    /**
     * Title and permission name are applied only when non-empty, and the icon only for a positive
     * resource id, so unset values keep what the layout holds.
     */
    private void applyTexts() {

        if (titleView!= null && !TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }

        if (msgView != null) {
            updateMsgText();
        }

        if (permissionNameView != null && !TextUtils.isEmpty(permissionName)) {
            permissionNameView.setText(permissionName);
        }

        if (iconView != null && iconRes > 0) {
            iconView.setImageResource(iconRes);
        }
    }

    /**
     * The app name comes from the application label resource and fills each format placeholder:
     * the phone text takes it three times, storage and boot twice, and the rest once. Only
     * CLEAR_SDCard shows the text passed to setMsg; the other types ignore it.
     */
    private void updateMsgText(){
        Context context = getContext();
        ApplicationInfo info = context.getApplicationInfo();
        String appName = context.getString(info.labelRes);
        if(this.dialogType == PermissionDialogType.CLEAR_SDCard){
            msgView.setText(msgText);
        }else if(this.dialogType == PermissionDialogType.CAMERA){
            String message = context.getString(R.string.permission_camera_tips, appName);
            msgView.setText(message);
        }else if(this.dialogType == PermissionDialogType.CALENDAR){
            String message = context.getString(R.string.permission_calendar_tips, appName);
            msgView.setText(message);
        }else if(this.dialogType == PermissionDialogType.CONTACTS){
            String message = context.getString(R.string.permission_contact_tips, appName);
            msgView.setText(message);
        }else if(this.dialogType == PermissionDialogType.LOCATION){
            String message = context.getString(R.string.permission_location_tips, appName);
            msgView.setText(message);
        }else if(this.dialogType == PermissionDialogType.MICROPHONE){
            String message = context.getString(R.string.permission_microphone_tips, appName);
            msgView.setText(message);
        }else if(this.dialogType == PermissionDialogType.PHONE){
            String message = context.getString(R.string.permission_phone_tips, appName,appName,appName);
            msgView.setText(message);
        }else if(this.dialogType == PermissionDialogType.STORAGE){
            String message = context.getString(R.string.permission_storage_tips, appName,appName);
            msgView.setText(message);
        }else if(this.dialogType == PermissionDialogType.BOOT){
            String message = context.getString(R.string.permission_boot_tips, appName,appName);
            msgView.setText(message);
        }
    }

    /**
     * Runs after bindViews, so a non-empty buttonText replaces the open button label set there.
     * The cancel settings read cancelableFlag after bindViews may already have cleared it.
     */
    private void initListener() {
        if (openButton != null) {
            openButton.setOnClickListener(onClickListener);

            if (!TextUtils.isEmpty(buttonText)) {
                openButton.setText(buttonText);
            }
        }

        if(dismissButton != null){
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        setCancelable(cancelableFlag);
        setCanceledOnTouchOutside(cancelableFlag);
    }

    /**
     * Read by PermissionHelper to decide whether a dialog still showing already covers a new
     * request.
     */
    public PermissionDialogType getDialogType(){
        return this.dialogType;
    }

    //点击空白处和返回键是否有效
    private boolean cancelableFlag = true;
    /**
     * Takes effect only if set before the first show, and for CLEAR_SDCard, STORAGE, PHONE and
     * BOOT, bindViews forces it to false regardless.
     */
    public void setCancelableFlag(boolean enable){
        cancelableFlag = enable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_permission_dialog);

        bindViews();

        applyTexts();

        initListener();
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setMsg(String msgText) {
        this.msgText = msgText;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setTitle(String title) {
        this.titleText = title;
    }

    /**
     * An iconRes of zero or less leaves the layout's icon unchanged.
     */
    public void setPermissionInfo(int iconRes, String permissionName) {
        this.iconRes = iconRes;
        this.permissionName = permissionName;
    }
}
