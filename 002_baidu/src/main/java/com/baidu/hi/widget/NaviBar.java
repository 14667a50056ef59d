/*
 * A title bar view that inflates one of two bar layouts into itself and finds its back, second
 * back, forward, second forward, notification, progress, center icon, title and center radio-group
 * children. Its setters act on whichever of those children were found. When XML attributes are
 * present, loadAttributes inflates first and only then applies texts, images, default finish
 * listeners and the page_type visibility preset, because every setter needs the child references
 * that inflation fills in. Visibility and title setters register a one-shot layout listener that
 * recomputes the title's maximum width from the widths of the non-GONE side views, keeping the
 * title centered against the wider side.
 */
package com.baidu.hi.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.activities.ForwardClickListener;
import com.baidu.hi.qr.R;

public class NaviBar extends RelativeLayout {
	/**
	 * Child views are looked up in inflateLayout. They stay null when the one-argument constructor
	 * is used or the inflated layout lacks the id, which is why every setter checks for null.
	 */
	Button backButton = null;
	Button forwardButton = null;
	Button backButton2 = null;

	private ImageView notificationIcon = null;
	Button forwardButton2 = null;
	private TextView forwardButton2Text = null;	// 数字提示text
	TextView titleText = null;

	View progressBar = null;
	/**
	 * Center radio group and its two buttons; setCenterMenuVisibility shows either these or
	 * titleText, never both.
	 */
	private RadioGroup centerRadioGroup = null;
	private RadioButton centerLeftButton = null;
	private RadioButton centerRightButton = null;
	ImageView centerIcon = null;
	/**
	 * Display width in pixels and the fallback title width from dimen m_7, both read in
	 * inflateLayout and used by setTitleMaxWidth.
	 */
	int screenWidth;
	int minTitleWidth;

	/**
	 * Inflates nothing, so every child field stays null and all setters below do nothing.
	 */
	public NaviBar(Context context) {
		super(context);
	}

	public NaviBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Skipped in the layout editor preview, so the editor shows an empty RelativeLayout.
		if (!isInEditMode()) {
			loadAttributes(attrs, context);
		}
	}

	public NaviBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			loadAttributes(attrs, context);
		}
	}

	/**
	 * Treats a missing view as GONE so width sums can ignore it.
	 */
	private int getVisibilityOrGone(final View view) {
		return view == null ? GONE : view.getVisibility();
	}

	private void loadAttributes(AttributeSet attrs, Context context) {
		// Without attributes the light layout is inflated and no page_type preset runs, so every
		// side button stays GONE as inflateLayout left it.
		if (attrs == null) {
			inflateLayout(context, false, false);
		} else {
			final Resources resources = this.getResources();
			// Attributes are read by raw name from the res-auto namespace; the two layout flags
			// are read first because inflateLayout needs them before any other setter can work.
			final boolean blackNavibar = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto",
					"black_navibar", false);
			final boolean centerMenu = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto",
					"center_menu", false);
			inflateLayout(context, blackNavibar, centerMenu);
			// Resource attributes default to 0, and each step below treats 0 as not set.
			final int titleInt = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
					"text", 0);
			final int backTitleInt = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
					"back_text", 0);
			final int forwardTitleInt = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
					"forward_text", 0);
			final int backImg = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
					"back_img", 0);
			final int forwardImg = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
					"forward_img", 0);
			final int forward2BtnImg = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
					"forward2_img", 0);
			final int centerIconImg = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
					"center_icon_img", 0);
			final int pageType = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto",
					"page_type", 0);

			boolean backDefaultFinish = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto",
					"back_default", false);
			boolean forwardDefaultFinish = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto",
					"forward_default", false);

			// Styleable entries 3 and 4 are read as a color state list and a pixel size for the
			// back button text; a size of 0 is ignored, and the array is recycled once both are
			// read.
			final TypedArray ta = context.obtainStyledAttributes(attrs, com.baidu.hi.R.styleable.NaviBar);
			if (ta != null) {
				if (ta.hasValue(3)) {
					final ColorStateList color
							= ta.getColorStateList(3);
					if (color != null) {
						setBackTitleColor(color);
					}
				}

				if (ta.hasValue(4)) {
					final int size = ta.getDimensionPixelSize(4, 0);
					if (size != 0) {
						setBackTitleSize(size);
					}
				}
				ta.recycle();
			}

			if (titleInt != 0) {
				setTitle(resources.getString(titleInt));
			}

			if (backTitleInt != 0) {
				setBackTitleInt(resources.getString(backTitleInt));
			}

			if (forwardTitleInt != 0) {
				setForwardTitleInt(resources.getString(forwardTitleInt));
			}

			// back_img is applied after back_text, so when both are given the image background
			// replaces the text selector background that setBackTitleInt installs.
			if (backImg != 0) {
				setBackImg(backImg);
			}

			if (forwardImg != 0) {
				setForwardImg(forwardImg);
			}

			if (forward2BtnImg != 0) {
				setForward2BtnImg(forward2BtnImg);
			}

			if (centerIconImg != 0) {
				setCenterIconDrawable(centerIconImg);
			}

			// The finish listeners replace any click listener already on the button; page_type 2
			// binds the back one again in applyNaviType.
			if (backDefaultFinish) {
				bindBackFinishListener();
			}
			if (forwardDefaultFinish) {
				bindForwardFinishListener();
			}
			// The preset runs last among the attribute steps, so its visibility choices override
			// the GONE state inflateLayout set.
			applyNaviType(pageType);
		}
		// Runs on both paths so the title width is recalculated after the first layout pass.
		setTitleMaxWidth(titleText);
	}

	/**
	 * Visible and INVISIBLE views both contribute their width; only a GONE or null view
	 * contributes 0.
	 */
	private int getViewWidthOrZero(final View view) {
		return getVisibilityOrGone(view)
				== View.GONE ? 0 : view.getWidth();
	}

	/**
	 * 绑定返回按钮关闭activity
	 */
	private void bindBackFinishListener() {
		if (backButton != null) {
			backButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finishes the host only when the button's own context is an Activity; any
					// other context makes the click do nothing.
					Context context = v.getContext();
					if  (context instanceof Activity) {
						((Activity) context).finish();
					}
				}
			});
		}
	}

	/**
	 * 绑定forward按钮关闭activity
	 */
	private void bindForwardFinishListener() {
		if (forwardButton != null) {
			forwardButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same rule as the back button: the click finishes only an Activity context.
					Context context = v.getContext();
					if  (context instanceof Activity) {
						((Activity) context).finish();
					}
				}
			});
		}
	}

	/**
	 * 初始化
	 */
	private void inflateLayout(Context context, boolean blackNavibar, boolean centerMenu) {
		// The layout is attached with this view as root, so its children become children of the
		// bar and findViewById below can reach them.
		if (blackNavibar) {
			LayoutInflater.from(context).inflate(R.layout.title_bar_black, this, true);
		} else {
			LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
		}
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		minTitleWidth = this.getResources().getDimensionPixelSize(R.dimen.m_7);

		progressBar = findViewById(R.id.title_progressbar);
		// Each child is hidden right after lookup through the public setters, which also queue a
		// title width listener on that child.
		setProgressBarVisibility(View.GONE);
		centerIcon = (ImageView) findViewById(R.id.center_icon);
		setCenterIconVisibility(View.GONE);

		// Ids come from several R classes; a lookup that finds nothing leaves the field null.
		backButton = (Button) findViewById(com.baidu.wallet.balance.R.id.back_btn);
		setBackVisibility(View.GONE);
		backButton2 = (Button) findViewById(R.id.bt_back2);
		setBackButton2Visibility(View.GONE);
		forwardButton = (Button) findViewById(R.id.bt_forward);
		setForwardVisibility(View.GONE);
		notificationIcon = (ImageView) findViewById(R.id.title_bar_notification_icon);
		setNotificationVisibility(View.GONE);
		forwardButton2 = (Button) findViewById(R.id.forward_btn2);
		setForwardBtn2Visibility(View.GONE);
		forwardButton2Text = (TextView) findViewById(R.id.forward_btn2_num_tx);
		// A count of 0 hides the badge text.
		setForwardBtn2Num(0);
		titleText = (TextView) findViewById(com.baidu.hi.sapi2.R.id.title_text);
		centerRadioGroup = findViewById(R.id.title_radio_group_id);
		centerLeftButton = findViewById(R.id.title_radio_left_btn_id);
		centerRightButton = findViewById(R.id.title_radio_right_btn_id);
		// Hiding the center menu also makes the title visible, so a fresh bar shows the title
		// rather than the radio group.
		setCenterMenuVisibility(View.GONE);
	}

	/**
	 * 设置背景资源，资源id为0时忽略
	 */
	private void setBackgroundResIfSet(View view, int drawableRes) {
		// A resource id of 0 is ignored, so unset attributes leave the layout's own background in
		// place.
		if (view != null) {
			if (drawableRes != 0) {
				view.setBackgroundResource(drawableRes);
			}
		}
	}

	/**
	 * 初始化类型
	 */
	private void applyNaviType(int pageType) {
		// Uses the Int setters, which change visibility without registering a width listener;
		// loadAttributes registers one right after. Values 3 and 4 give the same result, as do 5
		// and 6; 7 also shows the second forward button and center icon, and any unlisted value
		// behaves like 0.
		switch (pageType) {
		case 0:// 默认
			setBackVisibilityInt(View.VISIBLE);
			setForwardVisibilityInt(View.GONE);
			break;
		case 2:// 默认，返回按钮关闭页面
			setBackVisibilityInt(View.VISIBLE);
			setForwardVisibilityInt(View.GONE);
			bindBackFinishListener();
			break;
		case 1:// 全部隐藏
			setBackVisibilityInt(View.GONE);
			setForwardVisibilityInt(View.GONE);
			break;
		case 3:
			setBackVisibilityInt(View.VISIBLE);
			setForwardVisibilityInt(View.VISIBLE);
			break;
		case 4:
			setBackVisibilityInt(View.VISIBLE);
			setForwardVisibilityInt(View.VISIBLE);
			break;
		case 5:
			setBackVisibilityInt(View.GONE);
			setForwardVisibilityInt(View.VISIBLE);
			break;
		case 6:
			setBackVisibilityInt(View.GONE);
			setForwardVisibilityInt(View.VISIBLE);
			break;
		case 7:// 四个元素
			setBackVisibilityInt(View.VISIBLE);
			setForwardVisibilityInt(View.VISIBLE);
			setForwardBtn2Visibility(View.VISIBLE);
			setCenterIconVisibility(View.VISIBLE);
			break;
		default: // 默认
			setBackVisibilityInt(View.VISIBLE);
			setForwardVisibilityInt(View.GONE);
			break;
		}
	}

	private void setBackButton2VisibilityInt(final int visibility) {
		if (backButton2 != null) {
			backButton2.setVisibility(visibility);
		}
	}

	private void setBackTitleColor(final ColorStateList colorStateList) {
		if (backButton != null) {
			backButton.setTextColor(colorStateList);
		}
	}

	private void setBackTitleInt(final String backTitle) {
		if (backButton != null) {
			backButton.setText(backTitle);
			// Showing text swaps the background to the text selector, replacing any image
			// background.
			backButton.setBackgroundResource(R.drawable.general_tx_selector);
		}
	}

	/**
	 * 设置后退按钮标题的字体大小
	 * 
	 * <p>
	 * Set the font size of the back button title
	 * </p>
	 *
	 * @param size
	 *            字体大小 The font size
	 */
	private void setBackTitleSize(final float size) {
		if (backButton != null) {
			// The size comes from getDimensionPixelSize and is already in pixels, so
			// COMPLEX_UNIT_PX keeps it from being scaled again.
			backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	private void setCenterIconVisibilityInt(final int visibility) {
		if (centerIcon != null) {
			centerIcon.setVisibility(visibility);
		}
	}

	private void setForwardBtn2VisibilityInt(final int visibility) {
		if (forwardButton2 != null) {
			forwardButton2.setVisibility(visibility);
		}
	}

	private void setForwardTextColor(@ColorInt int color) {
		if (forwardButton != null) {
			forwardButton.setTextColor(color);
		}
	}

	private void setForwardTitleInt(final String forwardTitle) {
		if (forwardButton != null) {
			forwardButton.setText(forwardTitle);
			forwardButton.setBackgroundResource(R.drawable.general_tx_selector);
		}
	}

	private void setForwardVisibilityInt(final int visibility) {
		if (forwardButton != null) {
			forwardButton.setVisibility(visibility);
		}
	}

	private void setProgressBarVisibilityInt(final int visibility) {
		if (progressBar != null) {
			progressBar.setVisibility(visibility);
		}
	}

	/**
	 * Registers on the given view's tree observer and removes itself on the first global layout,
	 * so each call computes once. The title may use the screen width minus twice the wider side:
	 * with screenWidth 1080, left side 200 and right side 150, the limit is 1080 - 2*200 = 680. If
	 * the sides take half the screen or more, the result is 0 or less and minTitleWidth is used
	 * instead.
	 */
	private void setTitleMaxWidth(final View anchor) {
		if (titleText != null && anchor != null) {
			anchor.getViewTreeObserver().addOnGlobalLayoutListener(
					new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					anchor.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
					// Right side is forward, second forward and center icon; left side is back,
					// second back and progress bar.
					final int rightWidth = sumWidths(forwardButton, forwardButton2, centerIcon);
					final int leftWidth = sumWidths(backButton, backButton2, progressBar);
					final int validWidth = screenWidth - 2 * (rightWidth > leftWidth ? rightWidth : leftWidth);
					titleText.setMaxWidth(validWidth > 0 ? validWidth : minTitleWidth);
				}
			});
		}
	}

	/**
	 * Package-visible helper summing three widths, each 0 when its view is null or GONE.
	 */
	int sumWidths(final View view1, final View view2, final View view3) {
		return getViewWidthOrZero(view1) + getViewWidthOrZero(view2) + getViewWidthOrZero(view3);
	}

	public View getForwardBtn2() {
		return forwardButton2;
	}

	public View getForwardBtn2Txt() {
		return forwardButton2Text;
	}

	public View getProgressBar() {
		return progressBar;
	}

	public TextView getTextView() {
		return titleText;
	}

	/**
	 * 在最左边位置显示文字
	 */
	public void setBackTextRes(@StringRes int resId) {
		// Unlike setBackTitle, this clears the background so only the text shows.
		if (backButton != null) {
			backButton.setBackground(null);
			backButton.setText(resId);
		}
	}

	/**
	 * 设置左边图片，清空文字
	 */
	public void setBackImageRes(@DrawableRes int resId) {
		if (backButton != null) {
			// Clears the text so the drawable is the button's only content.
			backButton.setText("");
			backButton.setBackground(ResourcesCompat.getDrawable(getResources(), resId, null));
		}
	}

	/**
	 * 在最右边位置显示文字
	 */
	public void setForwardTextRes(@StringRes int resId) {
		if (forwardButton != null) {
			forwardButton.setBackground(null);
			forwardButton.setText(resId);
		}
	}

	/**
	 * 设置backButton2图片背景
	 * 
	 * <p>
	 * Sets the background image of the back button 2
	 * </p>
	 *
	 * @param resId
	 *            背景 resource ID
	 *            The background image resource ID
	 */
	public void setBackButton2Img(@DrawableRes int resId) {
		// A resId of 0 is ignored by setBackgroundResIfSet.
		if (backButton2 != null) {
			setBackgroundResIfSet(backButton2, resId);
		}
	}

	/**
	 * 关闭按钮的监听事件
	 * 
	 * <p>
	 * Listen for the close button
	 * </p>
	 *
	 * @param lis
	 *            监听事件 Listener
	 */
	public void setBackButton2Listener(OnClickListener lis) {
		if (backButton2 != null) {
			backButton2.setOnClickListener(lis);
		}
	}

	/**
	 * 设置backbutton2标题
	 * 
	 * <p>
	 * Set the backbutton2 title
	 * </p>
	 *
	 * @param backTitle2
	 *            后退按钮2标题 Back button2 title
	 */
	public void setBackButton2Title(String backTitle2) {
		if (backButton2 != null) {
			backButton2.setText(backTitle2);
			backButton2.setBackgroundResource(R.drawable.general_tx_selector);
		}
	}

	/**
	 * 设置后退按钮2的可见性
	 * 
	 * <p>
	 * Set the BackButton2<br>
	 * Example: {@link #setBackButton2Visibility(int) calling function
	 * setBackButton2Visibility} (View.VISIBLE) display button<br>
	 * {@link #setBackButton2Visibility(int) calling function
	 * setBackButton2Visibility} (View.GONE) hidden button<br>
	 * </p>
	 *
	 * @param visibility
	 *            The visibility mode
	 */
	public void setBackButton2Visibility(int visibility) {
		setBackButton2VisibilityInt(visibility);
		// The second back button counts toward the left side, so the title limit is recalculated
		// after the next layout.
		setTitleMaxWidth(backButton2);
	}

	/**
	 * 设置返回的按钮id
	 */
	public void setBackButtonId(@IdRes int id) {
		if (backButton != null) {
			backButton.setId(id);
		}
	}

	public void setBackEnable(boolean enabled) {
		if (backButton != null) {
			backButton.setEnabled(enabled);
		}
	}

	/**
	 * 设置后退按钮的背景
	 * 
	 * <p>
	 * Set the background image of the back button
	 * </p>
	 *
	 * @param resId
	 *            背景 resource ID The background image resource id
	 */
	public void setBackImg(int resId) {
		setBackgroundResIfSet(backButton, resId);
	}

	/**
	 * 后退按钮的监听事件
	 * 
	 * <p>
	 * Listen for the back button
	 * </p>
	 *
	 * @param l
	 *            监听事件 Listener
	 */
	public void setBackListener(OnClickListener l) {
		if (backButton != null) {
			backButton.setOnClickListener(l);
		}
	}

	/**
	 * 设置后退按钮标题
	 * 
	 * <p>
	 * Set the back button title
	 * </p>
	 *
	 * @param backTitle
	 *            The back title
	 */
	public void setBackTitle(String backTitle) {
		// New text changes the back button's width, so the title limit is recalculated after
		// layout.
		setBackTitleInt(backTitle);
		setTitleMaxWidth(backButton);
	}

	/**
	 * 设置返回按钮可见
	 * 
	 * <p>
	 * Sets the BackButton visibility Example: {@link #setBackVisibility(int)
	 * calling function setBackVisibility} (View.VISIBLE) For display
	 * button<br>
	 * {@link #setBackVisibility(int) calling function setBackVisibility}
	 * (View.GONE) For hidden button<br>
	 * </p>
	 * 
	 * @param visibility
	 *            The visibility status
	 */
	public void setBackVisibility(final int visibility) {
		setBackVisibilityInt(visibility);
		setTitleMaxWidth(backButton);
	}

	/**
	 * Public variant that changes visibility without recalculating the title width.
	 */
	public void setBackVisibilityInt(final int visibility) {
		if (backButton != null) {
			backButton.setVisibility(visibility);
		}
	}

	/**
	 * 设置中间左右切换按钮的监听事件
	 * 
	 * @param listener
	 *            监听事件
	 */
	public void setCenterBtnsCheckedChangeListener(OnCheckedChangeListener listener) {
		if (centerRadioGroup != null) {
			centerRadioGroup.setOnCheckedChangeListener(listener);
		}
	}

	/**
	 * 设置中间图标
	 */
	public void setCenterIconDrawable(int resID) {
		if (centerIcon != null) {
			centerIcon.setImageResource(resID);
		}
	}

	/**
	 * 设置中间图标
	 */
	public void setCenterIconDrawable(Drawable drawable) {
		if (centerIcon != null) {
			centerIcon.setImageDrawable(drawable);
		}
	}

	/**
	 * 设置中间图标的点击监听
	 */
	public void setCenterIconListener(OnClickListener l) {
		if (centerIcon != null) {
			centerIcon.setOnClickListener(l);
		}
	}

	/**
	 * 设置中间图标可见性
	 */
	public void setCenterIconVisibility(final int visibility) {
		setCenterIconVisibilityInt(visibility);
		setTitleMaxWidth(centerIcon);
	}

	/*
	 * 设置中间RadioGroup左按钮文字
	 */
	public void setCenterLeftBtnText(String centerLeftBtnText) {
		if (centerLeftButton != null) {
			centerLeftButton.setText(centerLeftBtnText);
		}
	}

	/**
	 * 选中中间RadioGroup的左按钮或右按钮
	 * 
	 * @param isLeftBtn
	 *            true 选中左按钮，false 选中右按钮
	 */
	public void setCenterMenuChecked(boolean isLeftBtn) {
		// Sets both buttons explicitly rather than relying on the group to uncheck the other one.
		if (isLeftBtn) {
			if (centerLeftButton != null) {
				centerLeftButton.setChecked(true);
			}
			if (centerRightButton != null) {
				centerRightButton.setChecked(false);
			}
		} else {
			if (centerLeftButton != null) {
				centerLeftButton.setChecked(false);
			}
			if (centerRightButton != null) {
				centerRightButton.setChecked(true);
			}
		}
	}

	/**
	 * 设置中间RadioGroup可见性，如果可见，标题隐藏
	 */
	public void setCenterMenuVisibility(int visibility) {
		// Only GONE hides the group; VISIBLE and INVISIBLE both show it as VISIBLE and hide the
		// title.
		if (visibility == View.GONE) {
			if (centerRadioGroup != null) {
				centerRadioGroup.setVisibility(View.GONE);
			}
			if (titleText != null) {
				titleText.setVisibility(View.VISIBLE);
			}
		} else {
			if (centerRadioGroup != null) {
				centerRadioGroup.setVisibility(View.VISIBLE);
			}
			if (titleText != null) {
				titleText.setVisibility(View.GONE);
			}
		}
	}

	/*
	 * 设置中间RadioGroup右按钮文字
	 */
	public void setCenterRightBtnText(String centerRightBtnText) {
		if (centerRightButton != null) {
			centerRightButton.setText(centerRightBtnText);
		}
	}

	/**
	 * 设置forwardButton2背景图片
	 */
	public void setForward2BtnImg(final int resID) {
		if (forwardButton2 != null) {
			setBackgroundResIfSet(forwardButton2, resID);
		}
	}

	/**
	 * 设置监听事件
	 */
	public void setForwardBtn2Listener(final View.OnClickListener listener) {
		if (forwardButton2 != null) {
			forwardButton2.setOnClickListener(listener);
		}
	}

	/**
	 * 设置数字提示，超过99显示99+
	 */
	public void setForwardBtn2Num(final int num) {
		// A count of 0 or less hides and clears the badge; 5 shows "5" and 150 shows "99+".
		if (forwardButton2Text != null) {
			if (num <= 0) {
				forwardButton2Text.setVisibility(View.GONE);
				forwardButton2Text.setText(null);
				return;
			}
			forwardButton2Text.setVisibility(View.VISIBLE);
			forwardButton2Text.setText(num > 99 ? "99+" : String.valueOf(num));
		}
	}

	/**
	 * 设置forwardButton2的可见性
	 * 
	 * <p>
	 * Set the FowardButton2 Example: {@link #setForwardBtn2Visibility(int)
	 * calling function setForwardBtn2Visibility} (View.VISIBLE) For display
	 * button<br>
	 * {@link #setForwardBtn2Visibility(int) calling function
	 * setForwardBtn2Visibility} (View.GONE) For hidden button<br>
	 * </p>
	 *
	 * @param visibility
	 *            The visibility status
	 */
	public void setForwardBtn2Visibility(int visibility) {
		setForwardBtn2VisibilityInt(visibility);
		setTitleMaxWidth(forwardButton2);
	}

	/**
	 * 设置forwardButton的id
	 */
	public void setForwardButtonId(@IdRes int id) {
		if (forwardButton != null) {
			forwardButton.setId(id);
		}
	}

	/**
	 * 设置forwardButton是否可用，并设置对应的文字颜色
	 */
	public void setForwardEnable(boolean enabled) {
		// The text color follows the flag, c_7 when enabled and c_12 when disabled;
		// setForwardTextColor does nothing if the button is missing.
		if (forwardButton != null) {
			forwardButton.setEnabled(enabled);
		}
		if (enabled) {
			setForwardTextColor(getResources().getColor(R.color.c_7));
		} else {
			setForwardTextColor(getResources().getColor(R.color.c_12));
		}
	}

	/**
	 * 设置forward按钮的背景图片
	 * 
	 * <p>
	 * Set the Forward button image background
	 * </p>
	 *
	 * @param resId
	 *            背景图片 resource ID The background image resource id
	 */
	public void setForwardImg(int resId) {
		setBackgroundResIfSet(forwardButton, resId);
	}

	/**
	 * 设置forward按钮的监听事件
	 * 
	 * <p>
	 * Set the Forward button listener
	 * </p>
	 *
	 * @param l
	 *            监听事件 Listener
	 */
	public void setForwardListener(OnClickListener l) {
		if (forwardButton != null) {
			// A ForwardClickListener is handed the notificationIcon view, which may be null,
			// before being attached.
			if (l instanceof ForwardClickListener) {
				ForwardClickListener nativeListener = (ForwardClickListener) l;
				nativeListener.setNotificationIcon(notificationIcon);
				forwardButton.setOnClickListener(nativeListener);
			}
			forwardButton.setOnClickListener(l);
		}
	}

	/**
	 * 设置forward按钮标题内容
	 * 
	 * <p>
	 * Set the Forward button title
	 * </p>
	 *
	 * @param forwardTitle
	 *            按钮标题 The Forward button title
	 */
	public void setForwardTitle(String forwardTitle) {
		setForwardTitleInt(forwardTitle);
		setTitleMaxWidth(forwardButton);
	}

	/**
	 * 设置forward 按钮的可见性
	 * 
	 * <p>
	 * Set the Forward button Example: {@link #setForwardVisibility(int)
	 * calling function setForwardVisibility} (View.VISIBLE) display button<br>
	 * {@link #setForwardVisibility(int) calling function setForwardVisibility}
	 * (View.GONE) hidden button<br>
	 * </p>
	 *
	 * @param visibility
	 *            The visibility mode
	 */
	public void setForwardVisibility(int visibility) {
		setForwardVisibilityInt(visibility);
		setTitleMaxWidth(forwardButton);
	}

	public void setNotificationVisibility(final int visibility) {
		if (notificationIcon != null) {
			notificationIcon.setVisibility(visibility);
		}
	}

	/**
	 * 设置导航栏的进度条状态
	 */
	public void setProgressBarVisibility(int visibility) {
		setProgressBarVisibilityInt(visibility);
		// The progress bar counts toward the left side width.
		setTitleMaxWidth(progressBar);
	}

	/**
	 * Sets titlebar title content Example:
	 * 
	 * <pre>
	 * <code>
	 * NaviBar naviBar = (NaviBar)findViewById(R.id.titleBar);
	 * naviBar.setTitle("titleBarText");
	 * </code>
	 * </pre>
	 *
	 * @param title
	 *            标题 titleText
	 */
	public void setTitle(String title) {
		// Setting the title does not trigger a width recalculation; the limit depends only on the
		// side views.
		if (titleText != null) {
			titleText.setText(title);
		}
	}
}
