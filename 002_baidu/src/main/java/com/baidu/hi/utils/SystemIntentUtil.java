/*
 * Builds and launches system intents for dialing, calling, SMS, mail, media viewing, settings
 * screens and sharing, with short aliases at the end that forward to the same methods. Most
 * methods log and return when the context or a required string is missing, then call startActivity
 * directly. Calling first asks for the phone permission, the permission-settings method picks a
 * MIUI editor activity by version, and the battery method needs an Activity so it can get a result
 * back.
 */
package com.baidu.hi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.baidu.hi.utils.overlaypermission.OverlayPermissionManager;
import com.baidu.hi.utils.permission.PermissionCallback;
import com.baidu.hi.utils.permission.PermissionHelper;

import java.io.File;
import java.util.List;

/**
 * 封装与系统交互的IntentUtils类.
 *
 */
public class SystemIntentUtil {
	
	/**
	 * 跳转拨号界面.
	 * 
	 * @param context 上下文
	 * @param phoneNumber 拨号号码
	 */
	public static void startTelDial(Context context, String phoneNumber) {
		// Only the context is checked; phoneNumber must be non-null because startsWith is called
		// on it.
		if (context == null) {
			LogUtil.APSE("SystemIntentUtil", "SystemIntentUtil::startTelDial context is null.");
			return;
		}
		Intent intent;
		// A number that already has the scheme is used as is; "123" becomes "tel:123", while
		// "tel:123" stays unchanged.
		if (phoneNumber.startsWith("tel:")) {
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber));
		} else {
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
		}
		context.startActivity(intent);
	}

	/**
	 * 跳转电话拨打界面.
	 *
	 * @param context 上下文
	 * @param phoneNumber 拨号号码
	 */
	public static void startTelCall(final Context context, final String phoneNumber) {
		// An empty number returns here, so no call intent is ever built with a bare "tel:".
		if (context == null || TextUtils.isEmpty(phoneNumber)) {
			LogUtil.APSE("SystemIntentUtil", "SystemIntentUtil::startTelCall context or phoneNumber is null.");
			return;
		}
        // Only an Activity can host the permission request; any other context returns without
        // doing anything.
        if (context instanceof Activity){
			PermissionHelper.PermissionRequest.with((Activity) context).callPhone().callback(new PermissionCallback() {
				@Override
				public void onPermissionGranted(int requestCode, List<String> grantedPermissions, Object[] extra) {
					// The call starts only after the permission is granted; a denial does nothing.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
					context.startActivity(intent);
				}

				@Override
				public void onPermissionDenied(int requestCode, List<String> deniedPermissions, Object[] extra,
											   boolean[] shouldShowPermissionRationales) {

				}
			}).showRationale(true).request();
		}
	}

	/**
	 * 跳转电话发短信界面.
	 * 
	 * @param context 上下文
	 * @param phoneNumber 电话号码
	 * @param smsBody 短信内容
	 */
	public static void startSendSms(Context context, String phoneNumber, String smsBody) {
		if (context == null) {
			LogUtil.APSE("SystemIntentUtil", "SystemIntentUtil::startSendSms context is null.");
			return;
		}
		Intent intent;
		// Without a number, a plain smsto: view is opened so the user can pick the recipient.
		if (TextUtils.isEmpty(phoneNumber)) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:"));
		} else if (phoneNumber.startsWith("smsto:")) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(phoneNumber));
		} else {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
		}
		String smsBodyTemp = smsBody;
		// A null body is sent as an empty string so the sms_body extra is always present.
		if (smsBody == null) {
			smsBodyTemp = "";
		}
		intent.putExtra("sms_body", smsBodyTemp);
		context.startActivity(intent);
	}

	/**
	 * 跳转电子邮箱界面.
	 * 
	 * @param context 上下文
	 * @param mailNumber 邮箱号码
	 */
	public static void startViewMail(Context context, String mailNumber) {
		if (context == null) {
			LogUtil.APSE("SystemIntentUtil", "SystemIntentUtil::startSendMail context is null.");
			return;
		}
		Intent intent;
		// As with dialing, mailNumber must be non-null, and an existing mailto: prefix is kept
		// rather than doubled.
		if (mailNumber.startsWith("mailto:")) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mailNumber));
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + mailNumber));
		}
		context.startActivity(intent);
	}

	/**
	 * 跳转系统邮件发送界面.
	 * 
	 * @param context 上下文
	 * @param title 邮件标题
	 * @param body 邮件正体
	 */
	public static void startSendMail(Context context, String title, String body) {
		if (context == null) {
			LogUtil.APSE("SystemIntentUtil", "SystemIntentUtil::startSendMail context is null.");
			return;
		}
		// The bare mailto: data leaves the recipient empty; only subject and body are filled in.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(intent);
	}

    /**
	 * 跳转音频视频播放界面.
	 * 
	 * @param context 上下文
	 * @param filePath 文件路径
	 * @param MimeType MimeType类型
	 */
	public static void startPlayMedia(Context context, String filePath, String MimeType) {
        if (context == null || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(MimeType)) {
            // When any argument is missing, the method returns and the log line only tells which
            // case applied; with all three arguments given, file existence is not checked at all.
            if (!isFileExisted(filePath)) { // 当文件不存在时
                LogUtil.APSE("SystemIntentUtil", "SystemIntentUtil::startPlayMedia filePath is not exist.");
                return;
            }
            LogUtil.APSE("SystemIntentUtil", "SystemIntentUtil::startPlayMedia context or fileType is null.");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
		// The read grant lets the receiving viewer open the content URI made below.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        File file = new File(filePath);
        // The authority is this package name plus ".fileprovider", so a FileProvider with that
        // authority must be declared; getUriForFile throws IllegalArgumentException for a file
        // outside its configured paths.
        Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider", file);
        intent.setDataAndType(contentUri, MimeType);
        context.startActivity(intent);
    }

	/**
	 * 跳转应用详情界面.
	 * 
	 * @param context 上下文
	 * @param packageName 包名
	 */
	public static void gotoAppDetails(Context context, String packageName) {
		if (context == null || TextUtils.isEmpty(packageName)) {
			LogUtil.APSE("SystemIntentUtil", "SystemIntentUtil::gotoAppDetails context or packageName is null.");
			return;
		}
		Intent intent =
				new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + packageName));
		// NEW_TASK allows this to be launched from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 跳转应用权限界面.
	 * 
	 * @param context 上下文
	 * @param packageName 包名
	 */
	public static void gotoAppPermissionSettings(Context context, String packageName) {
		if (context == null || TextUtils.isEmpty(packageName)) {
			LogUtil.APSE("SystemIntentUtil", "SystemIntentUtil::gotoAppDetails context or packageName is null.");
			return;
		}
		// A null or unknown version, including any device that is not MIUI, falls through to the
		// generic app-details screen.
		String miuiVersion = MiuiUtil.getMiuiVersionName();
		Intent localIntent = new Intent();
		if ("V6".equals(miuiVersion) || "V7".equals(miuiVersion)) {
			try {
				// The MIUI editor is opened for this app's own package, while the fallback uses
				// the packageName argument; any failure to start it, such as a missing activity,
				// falls back to app details.
				localIntent.setAction("miui.intent.action.APP_PERM_EDITOR");
				localIntent.setClassName("com.miui.securitycenter",
						"com.miui.permcenter.permissions.AppPermissionsEditorActivity");
				localIntent.putExtra("extra_pkgname", context.getPackageName());
				context.startActivity(localIntent);
			} catch (Exception e) {
				gotoAppDetails(context, packageName);
			}
		} else if ("V8".equals(miuiVersion) || "V9".equals(miuiVersion) || "V10".equals(miuiVersion)) {
			try {
				// V8 to V10 use a different editor activity class than V6 and V7, with the same
				// action and extra.
				localIntent.setAction("miui.intent.action.APP_PERM_EDITOR");
				localIntent.setClassName("com.miui.securitycenter",
						"com.miui.permcenter.permissions.PermissionsEditorActivity");
				localIntent.putExtra("extra_pkgname", context.getPackageName());
				context.startActivity(localIntent);
			} catch (Exception e) {
				gotoAppDetails(context, packageName);
			}
		} else {
			gotoAppDetails(context, packageName);
		}
	}

	/**
	 * 跳转应用电池优化界面.
	 * 
	 * @param context 上下文
	 * @param packageName 包名
	 */
	public static void gotoRequestIgnoreBatteryOptimization(Context context, String packageName) {
		if (context == null || TextUtils.isEmpty(packageName)) {
			LogUtil.APSE("SystemIntentUtil",
					"SystemIntentUtil::gotoRequestIgnoreBatteryOptimization context or packageName is null.");
			return;
		}
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
		// The second setAction replaces the first, so the intent carries the request-to-ignore
		// action, which expects the package: URI set next.
		intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
		// The next line casts context to Activity for startActivityForResult, so callers must pass
		// an Activity; the outcome arrives in its onActivityResult with request code 10001.
		intent.setData(Uri.parse("package:" + packageName));
		((Activity) context).startActivityForResult(intent, 10001);
	}

	/**
	 * description:检查悬浮窗权限.
	 * 
	 * @param context 上下文
	 * @return 检查结果
	 */
	@OverlayPermissionManager.OverlayPermissionResult
	public static int checkOverlayPermission(Context context) {
		// The returned int is one of the values marked by OverlayPermissionResult.
		return OverlayPermissionManager.checkOverlayPermission(context);
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param filePath 文件路径
	 */
	public static boolean isFileExisted(String filePath) {
		// An empty or null path is reported as not existing without touching the file system.
		if (TextUtils.isEmpty(filePath)) {
			LogUtil.APSE("SystemIntentUtil", "SystemIntentUtil::isFileExisted filePath is null.");
			return false;
		}
		return new File(filePath).exists();
	}

	// The forms the callers use, each one of the above.

	public static void dial(Context context, String phoneNumber) {
		startTelDial(context, phoneNumber);
	}

	public static void dialPhone(Context context, String phoneNumber) {
		startTelDial(context, phoneNumber);
	}

	public static void call(Context context, String phoneNumber) {
		startTelCall(context, phoneNumber);
	}

	public static void callPhone(Context context, String phoneNumber) {
		startTelCall(context, phoneNumber);
	}

	public static void sendSms(Context context, String phoneNumber, String smsBody) {
		startSendSms(context, phoneNumber, smsBody);
	}

	/**
	 * Opens a mailto: view for the address through startViewMail; no subject or body is set.
	 */
	public static void sendEmail(Context context, String mailAddress) {
		startViewMail(context, mailAddress);
	}

	public static void sendMail(Context context, String mailAddress) {
		startViewMail(context, mailAddress);
	}

	/**
	 * The file is shared through the FileProvider content URI, so the argument rules of
	 * startPlayMedia apply.
	 */
	public static void openFile(Context context, String filePath, String mimeType) {
		startPlayMedia(context, filePath, mimeType);
	}

	/** Opens a scanned address in the app that views it (the browser for a web address); nothing when no app does. */
	public static void openScanResult(Context context, String result) {
		if (context == null || TextUtils.isEmpty(result)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
		// resolveActivity returns null when no installed activity matches; returning here avoids
		// the ActivityNotFoundException that startActivity would throw.
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			return;
		}
		context.startActivity(intent);
	}

	/** Offers the text to the apps that share text, with a subject where one is given. */
	public static void shareTextWithSubject(Context context, String subject, String text) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		if (!TextUtils.isEmpty(subject)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		// The text extra is set even when text is null.
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// Wrapping the intent in a chooser makes the user pick a target each time, with the
		// subject used as the chooser title.
		context.startActivity(Intent.createChooser(intent, subject));
	}

	public static void shareText(Context context, String subject, String text) {
		shareTextWithSubject(context, subject, text);
	}

	public static void requestIgnoreBatteryOptimizations(Context context, String packageName) {
		// Needs an Activity context, as the cast in the forwarded method requires.
		gotoRequestIgnoreBatteryOptimization(context, packageName);
	}
}
