/*
 * Abstract base screen with a title bar: setupViews binds the title and the two title buttons and
 * routes their clicks through onClick. It also hides the soft keyboard on a touch down and offers
 * a shared loading dialog. The text, focus and touch callbacks it declares are empty defaults. The
 * title setters check for null, so calling them before setupViews has no effect.
 */
package com.baidu.hi.activities;

import android.app.ProgressDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.nostra13.universalimageloader.utils.L;

public abstract class TitleBarActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
		View.OnFocusChangeListener, View.OnTouchListener {

	private ImageView mLeftBtn;
	private TextView mTitle;
	private Button mRightBtn;

	private ProgressDialog loadingDialog;

	/**
	 * Private and empty, so a left-button click does nothing and subclasses cannot override it.
	 */
	private void onLeftBtnClick() {
	}

	private void onRightBtnClick() {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// A touch that reaches the activity hides the keyboard, provided the focused view has a
		// window token.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

	/**
	 * 初始化页面上的View
	 */
	protected void setupViews() {
		// Must run after the content view is set; until then the setters skip their work.
		mTitle = (TextView) findViewById(R.id.title);
		mLeftBtn = (ImageView) findViewById(R.id.title_btn_left);
		mRightBtn = (Button) findViewById(R.id.title_btn_right);

		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
	}

	/**
	 * 设置左右按钮隐藏显示
	 * 
	 * @param showMode 左侧按钮
	 * @param showMode1 右侧按钮
	 */
	public void setBtnVisibility(int showMode, int showMode1) {
		// Takes View visibility constants, e.g. View.GONE for one button and View.VISIBLE for the
		// other.
		if (mLeftBtn != null) {
			mLeftBtn.setVisibility(showMode);
		}
		if (mRightBtn != null) {
			mRightBtn.setVisibility(showMode1);
		}
	}

	public void setTitleText(int id) {
		if (mTitle != null) {
			mTitle.setText(id);
		}
	}

	public void setTitleText(String string) {
		if (mTitle != null) {
			mTitle.setText(string);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mLeftBtn) {
			// 左侧按钮
			onLeftBtnClick();
		} else if (v == mRightBtn) {
			// 右侧按钮
			onRightBtnClick();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * 展示一个通用等待窗口
	 */
	protected void showLoading(int resId) {
		// No dialog is shown for a screen that is already finishing.
		if (!isFinishing()) { // 该Activity没有被销毁
			loadingDialog = ProgressDialog.show(this, null, getString(resId), true);
		}
	}

	/**
	 * 关闭通用等待窗口
	 */
	protected void hideLoading() {
		if (!isFinishing()) { // 该Activity没有被销毁
			if (loadingDialog != null && loadingDialog.isShowing()) {
				try {
					// Any Throwable from dismissing is logged rather than thrown.
					loadingDialog.dismiss();
				} catch (Throwable e) {
					L.e(e);
				}
			}
		}

	}
}
