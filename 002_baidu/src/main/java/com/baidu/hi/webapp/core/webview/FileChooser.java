/*
 * Turns a web page's file-input request into an Android activity launch and hands the picked file
 * back to the page. openFileChooser stores the page's callback, reads the MIME type and capture
 * hint, and starts either a direct capture intent or a chooser that offers a capture app beside a
 * GET_CONTENT picker. startChooserActivity launches it and, if no activity handles it, retries
 * once with the catch-all chooser. The host must then pass the activity result to onFileChosen,
 * which reports a content URI, or the camera photo written to mFileName, to the stored callback
 * and clears it so a new request can start.
 */
package com.baidu.hi.webapp.core.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.baidu.webkit.sdk.ValueCallback;

import java.io.File;

public class FileChooser {
    /**
     * Callback of the request in progress; while it is non-null, openFileChooser ignores new
     * requests until onFileChosen clears it.
     */
    private ValueCallback uploadCallback;
    /**
     * Path the camera intent was told to write to; reset at each new request so onFileChosen only
     * falls back to a photo taken for that request.
     */
    private String mFileName;
    /**
     * Set once a result has been delivered; nothing in this class resets it.
     */
    private boolean mHandled;
    private final WebViewCallback mWebEvenListener;
    // set when the original intent failed and the generic chooser was started instead
    private boolean fallbackPending;

    public FileChooser(WebViewCallback webViewCallback) {
        mWebEvenListener = webViewCallback;
    }

    /**
     * Builds a system chooser whose extra initial entries are the given intents; callers add the
     * main picker intent as EXTRA_INTENT afterwards. The title is the string resource looked up by
     * name at run time, or the English text when there is no activity.
     */
    private Intent createChooserIntent(Intent... intents) {
        String title = "Please select file";
        if (mWebEvenListener != null && mWebEvenListener.getActivity() != null) {
            title = mWebEvenListener.getActivity().getString(mWebEvenListener.getActivity().getResources()
                    .getIdentifier("explorer_select_file", "string",
                            mWebEvenListener.getActivity().getPackageName()));
        }
        Intent chooser = new Intent("android.intent.action.CHOOSER");
        chooser.putExtra("android.intent.extra.INITIAL_INTENTS", intents);
        chooser.putExtra("android.intent.extra.TITLE", title);

        return chooser;
    }

    /**
     * Each call creates DCIM/browser-photos if needed and stores a new timestamped path in
     * mFileName, such as .../browser-photos/<millis>.jpg. The output extra asks the camera app to
     * save the picture there, which is why its result may carry no intent data.
     */
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        File externalDataDir = Environment.getExternalStoragePublicDirectory("DCIM");
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        mFileName = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra("output", Uri.fromFile(new File(mFileName)));
        return cameraIntent;
    }

    private static Intent createCamcorderIntent() {
        return new Intent("android.media.action.VIDEO_CAPTURE");
    }

    private static Intent createMicrophoneIntent() {
        return new Intent("android.provider.MediaStore.RECORD_SOUND");
    }

    /**
     * Catch-all chooser for any openable file type, plus camera, camcorder and sound-recorder
     * entries; building it also sets a new mFileName through createCameraIntent.
     */
    private Intent createIntent() {
        Intent i = new Intent("android.intent.action.GET_CONTENT");
        i.addCategory("android.intent.category.OPENABLE");
        i.setType("*/*");
        Intent chooser = createChooserIntent(createCameraIntent(), createCamcorderIntent(), createMicrophoneIntent());
        chooser.putExtra("android.intent.extra.INTENT", i);
        return chooser;
    }

    /**
     * With no listener or activity nothing starts and the callback stays stored. Both attempts use
     * request code 4, so either result returns under the same code.
     */
    private void startChooserActivity(Intent intent) {
        if (mWebEvenListener != null && mWebEvenListener.getActivity() != null) {
            try {
                mWebEvenListener.getActivity().startActivityForResult(intent, 4);
            } catch (ActivityNotFoundException e) {
                try {
                    // While this flag is set, onFileChosen drops a cancel result (code 0) without
                    // calling the callback.
                    fallbackPending = true;
                    mWebEvenListener.getActivity().startActivityForResult(createIntent(), 4);
                } catch (ActivityNotFoundException e1) {
                    // If even the fallback cannot start, only a long toast with the upload-failure
                    // string is shown and no result reaches the callback.
                    if (mWebEvenListener.getActivity() != null) {
                        Toast.makeText(mWebEvenListener.getActivity(), mWebEvenListener.getActivity().
                                getString(mWebEvenListener.getActivity().getResources().
                                        getIdentifier("explorer_upload_fail", "string", mWebEvenListener.getActivity().
                                                getPackageName())), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private static Intent createGetContentIntent(String type) {
        Intent i = new Intent("android.intent.action.GET_CONTENT");
        i.addCategory("android.intent.category.OPENABLE");
        i.setType(type);
        return i;
    }

    /**
     * resultCode uses Android's values: -1 is RESULT_OK and 0 is RESULT_CANCELED.
     */
    public void onFileChosen(int resultCode, Intent intent) {
        Uri result = null;
        if (resultCode == 0 && fallbackPending) {
            fallbackPending = false;
            return;
        }
        // A picker returns the chosen URI as the intent's data; any code other than RESULT_OK
        // leaves result null, which the page receives as no file.
        if (intent != null && resultCode == -1) {
            result = intent.getData();
        }

        File f = mFileName != null ? new File(mFileName) : null;
        // Camera case: with RESULT_OK, no returned intent and the photo file present, the file URI
        // is used, and a media-scan broadcast makes the new picture visible to media apps.
        if (result == null && intent == null && resultCode == -1 && f != null && f.exists() && mWebEvenListener != null && mWebEvenListener.getActivity() != null) {
            result = Uri.fromFile(f);
            mWebEvenListener.getActivity().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", result));
        }
        uploadCallback.onReceiveValue(result);
        // Clearing the callback lets the next openFileChooser call go through.
        this.uploadCallback = null;
        mHandled = true;
        fallbackPending = false;
    }

    public boolean isHandled() {
        return mHandled;
    }

    public void openFileChooser(ValueCallback filePathCallback, String acceptType, String capture) {
        if (uploadCallback != null) return;
        this.uploadCallback = filePathCallback;
        String[] parts = acceptType.split(";");
        String mimeType = parts[0];

        // A non-empty capture argument replaces the default "filesystem".
        String captureValue = "filesystem";
        if (capture.length() > 0) {
            captureValue = capture;
        }

        if (capture.equals("filesystem")) {
            for (String part : parts) {
                String[] split = part.split("=");
                if (split.length == 2) {
                    String key = split[0];
                    String value = split[1];
                    if ("capture".equals(key)) {
                        captureValue = value;
                    }
                }
            }
        }

        // The image and default branches set it again through createCameraIntent; the audio and
        // video branches leave it null, so onFileChosen has no photo to fall back on.
        mFileName = null;
        // For audio, image and video, the matching capture value launches that capture app alone;
        // any other value shows a chooser offering the capture app next to a GET_CONTENT picker
        // for the same type. Every other MIME type gets the catch-all chooser.
        switch (mimeType) {
            case "audio/*":
                if (captureValue.equals("microphone")) {
                    startChooserActivity(createMicrophoneIntent());
                } else {
                    Intent chooser = createChooserIntent(createMicrophoneIntent());
                    chooser.putExtra("android.intent.extra.INTENT", createGetContentIntent("audio/*"));
                    startChooserActivity(chooser);
                }
                break;
            case "image/*":
                if (captureValue.equals("camera")) {
                    startChooserActivity(createCameraIntent());
                } else {
                    Intent chooser = createChooserIntent(createCameraIntent());
                    chooser.putExtra("android.intent.extra.INTENT", createGetContentIntent("image/*"));
                    startChooserActivity(chooser);
                }
                break;
            case "video/*":
                if (captureValue.equals("camcorder")) {
                    startChooserActivity(createCamcorderIntent());
                } else {
                    Intent chooser = createChooserIntent(createCamcorderIntent());
                    chooser.putExtra("android.intent.extra.INTENT", createGetContentIntent("video/*"));
                    startChooserActivity(chooser);
                }
                break;
            default:
                startChooserActivity(createIntent());
                break;
        }
    }
}
