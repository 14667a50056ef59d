/*
 * Shows a shared file's name, size and type icon, read from the FShareFile passed in the "fshare"
 * intent extra, and opens the file in another app when the button is pressed. initParam and
 * initListener both use views found in initView, so initView must run first. The open button tries
 * to build a MIME-specific intent from the extension of the file path and falls back to a default
 * intent.
 */
package com.baidu.hi.file.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.email.R;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.utils.FileTypeUtils;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.JustifyTextView;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MimeTypeUtil;
import com.baidu.hi.widget.IconRoundImageView;

public class FileOpenExcess extends BaseActivity
  implements View.OnClickListener
{
  public static final String EXTRA_FSHARE = "fshare";
  private static final String TAG = "FileOpenExcess";
  private FShareFile fShareFile;
  private JustifyTextView fileNameView;
  private TextView fileSizeView;
  private IconRoundImageView fileTypeIconView;
  private Button intentButton;

  protected int getLayoutId()
  {
    return 2131362148;
  }

  protected Handler initHandler()
  {
    return null;
  }

  protected void initListener(Context paramContext)
  {
    this.intentButton.setOnClickListener(this);
  }

  protected void initParam(Context paramContext)
  {
    // When the extra is absent, fShareFile stays null and the views keep their layout defaults.
    if (getIntent() != null)
      this.fShareFile = ((FShareFile)getIntent().getParcelableExtra(EXTRA_FSHARE));
    if (this.fShareFile != null)
    {
      this.fileNameView.setMText(this.fShareFile.fileName);
      this.fileSizeView.setText(this.fShareFile.getFileReadableLength());
      // The icon resource comes from the extension of the path, while the type badge uses the
      // extension of the display name.
      this.fileTypeIconView.setImageResource(FileUtil3.getFileIconResId(FileTypeUtils.getFileExtension(this.fShareFile.filePath)));
      this.fileTypeIconView.setFileType(this.fShareFile.fileType, FileUtil3.getFileExtension(this.fShareFile.fileName), true);
    }
  }

  protected void initView(Context paramContext)
  {
    this.fileTypeIconView = ((IconRoundImageView)findViewById(R.id.file_icon));
    this.fileNameView = ((JustifyTextView)findViewById(R.id.file_name));
    this.fileSizeView = ((TextView)findViewById(2131232998));
    this.intentButton = ((Button)findViewById(2131232980));
  }

  public void onClick(View view)
  {
    // Only the open button's id gets past this switch, and every other view returns. The code
    // after it reads fShareFile, so it assumes the extra was present.
    switch (view.getId())
    {
    default:
      return;
    case 2131232980:
    }
    Intent intent = null;
    // An empty extension skips the MIME lookup, and an empty MIME type skips the specific intent;
    // either case leaves intent null.
    String extension = FileTypeUtils.getFileExtension(this.fShareFile.filePath);
    if (!TextUtils.isEmpty(extension))
    {
      String mime = MimeTypeUtil.getMimeType(extension);
      LogUtil.d("FileOpenExcess", "mime " + mime);
      if (!TextUtils.isEmpty(mime))
        intent = FileTypeUtils.buildOpenIntent(this, this.fShareFile.filePath, mime, extension);
      LogUtil.d("FileOpenExcess", "intent " + intent);
    }
    // fall back to a generic intent when no mime-specific one could be built
    if (intent == null)
      intent = FileTypeUtils.buildDefaultIntent(this, this.fShareFile.filePath);
    FileTypeUtils.startIntent(this, intent);
  }
}
